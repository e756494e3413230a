// Stand-in for Minecraft's PlayerProfileCache, written from this project's calls: the profiles of
// players seen this session, by name and UUID.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class PlayerProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();
    private final Map<UUID, GameProfile> byUuid = new HashMap<>();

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
