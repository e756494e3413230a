// Stand-in for Forge's AdvancementEvent, written from this project's calls: posted when a player
// completes an advancement (see PlayerAdvancements).
package net.minecraftforge.event.entity.player;

import net.minecraft.advancements.Advancement;
import net.minecraft.entity.player.EntityPlayer;

public class AdvancementEvent extends PlayerEvent {

    private final Advancement advancement;

    public AdvancementEvent(EntityPlayer player, Advancement advancement) {
        super(player);
        this.advancement = advancement;
    }

    public Advancement getAdvancement() {
        return advancement;
    }
}
