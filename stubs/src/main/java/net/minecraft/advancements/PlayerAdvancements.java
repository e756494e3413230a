// Stand-in for Minecraft's PlayerAdvancements, written from this project's calls: a player's
// progress per advancement (kept for the session).
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private EntityPlayerMP player;

    public PlayerAdvancements(MinecraftServer server, EntityPlayerMP player) {
        this.player = player;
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
        return this.func_192747_a(advancement).func_192109_a(criterionKey);
    }
}
