// Stand-in for Minecraft's PlayerAdvancements, written from this project's calls: a player's
// progress per advancement, read from its file in the world's advancements folder and written
// back when the server saves players (the criteria granted, as JSON); criteria granted and
// revoked, and Forge's advancement event when a grant completes an advancement.
package net.minecraft.advancements;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private EntityPlayerMP player;

    private final File file;

    public PlayerAdvancements(MinecraftServer server, File file, EntityPlayerMP player) {
        this.player = player;
        this.file = file;
        if (!file.isFile()) {
            return;
        }
        try {
            // The file maps each advancement id to a list of granted criterion names, unlike the
            // game's, which stores each criterion with the date it was obtained.
            Map<String, List<String>> saved = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<String>>>() { }.getType());
            for (Map.Entry<String, List<String>> e : saved.entrySet()) {
                Advancement advancement = server.func_191949_aK().func_192778_a(new ResourceLocation(e.getKey()));
                if (advancement != null) {
                    e.getValue().forEach(this.func_192747_a(advancement)::func_192109_a);
                }
            }
        } catch (IOException e) {
            // A read failure throws here; the game logs it and goes on.
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    // host: writes the criteria granted to the player's file (the game does it when players are saved)
    public void save() {
        Map<String, List<String>> saved = new LinkedHashMap<>();
        for (Map.Entry<Advancement, AdvancementProgress> e : this.progress.entrySet()) {
            List<String> granted = new ArrayList<>();
            e.getValue().func_192102_e().forEach(granted::add);
            if (!granted.isEmpty()) {
                saved.put(e.getKey().func_192067_g().toString(), granted);
            }
        }
        this.file.getParentFile().mkdirs();
        try {
            Files.write(this.file.toPath(), new Gson().toJson(saved).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + this.file, e);
        }
    }

    public void func_192739_a(EntityPlayerMP player) {
        this.player = player;
    }

    public AdvancementProgress func_192747_a(Advancement advancement) {
        AdvancementProgress p = this.progress.get(advancement);
        if (p == null) {
            p = new AdvancementProgress();
            p.func_192099_a(advancement.func_192073_f(), advancement.func_192074_h());
            this.progress.put(advancement, p);
        }
        return p;
    }

    public boolean func_192750_a(Advancement advancement, String criterionKey) {
        AdvancementProgress progress = this.func_192747_a(advancement);
        boolean done = progress.func_192105_a();
        if (!progress.func_192109_a(criterionKey)) {
            return false;
        }
        // A grant that completes the advancement only posts Forge's event here; the game also
        // gives the advancement's rewards.
        if (!done && progress.func_192105_a()) {
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent(this.player, advancement));
        }
        return true;
    }

    public boolean func_192744_b(Advancement advancement, String criterionKey) {
        return this.func_192747_a(advancement).func_192101_b(criterionKey);
    }
}
