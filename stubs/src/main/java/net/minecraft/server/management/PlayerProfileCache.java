// Stand-in for Minecraft's PlayerProfileCache, written from this project's calls: the profiles of
// players who have joined, by name and UUID, kept in the run folder's usercache.json (read when the
// server starts, written when it stops).
package net.minecraft.server.management;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class PlayerProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();
    private final Map<UUID, GameProfile> byUuid = new HashMap<>();
    private final File file;

    // host: the cache of the given file, read back when it exists (vanilla also takes the profile repository)
    public PlayerProfileCache(File file) {
        this.file = file;
        if (!file.isFile()) {
            return;
        }
        try {
            List<Map<String, String>> saved = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, String>>>() { }.getType());
            for (Map<String, String> entry : saved) {
                this.func_152649_a(new GameProfile(UUID.fromString(entry.get("uuid")), entry.get("name")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    // host: writes every profile to the file, name and uuid (the game does it as profiles are added)
    public void save() {
        List<Map<String, String>> saved = new ArrayList<>();
        for (GameProfile profile : this.byUuid.values()) {
            Map<String, String> entry = new HashMap<>();
            entry.put("name", profile.getName());
            entry.put("uuid", profile.getId().toString());
            saved.add(entry);
        }
        try {
            Files.write(this.file.toPath(), new Gson().toJson(saved).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + this.file, e);
        }
    }

    public void func_152649_a(GameProfile profile) {
        this.byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        this.byUuid.put(profile.getId(), profile);
    }

    @Nullable
    public GameProfile func_152655_a(String username) {
        return this.byName.get(username.toLowerCase(Locale.ROOT));
    }

    @Nullable
    public GameProfile func_152652_a(UUID uuid) {
        return this.byUuid.get(uuid);
    }
}
