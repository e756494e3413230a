// Stand-in for Minecraft's PlayerAdvancements, written from this project's calls: a player's
// progress per advancement (kept for the session); criteria granted and revoked, and Forge's
// advancement event when a grant completes an advancement.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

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
        AdvancementProgress progress = this.func_192747_a(advancement);
        boolean done = progress.func_192105_a();
        if (!progress.func_192109_a(criterionKey)) {
            return false;
        }
        if (!done && progress.func_192105_a()) {
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent(this.player, advancement));
        }
        return true;
    }

    public boolean func_192744_b(Advancement advancement, String criterionKey) {
        return this.func_192747_a(advancement).func_192101_b(criterionKey);
    }
}
