// Stand-in for Minecraft's ConsumeItemTrigger, written from this project's calls: no advancement
// listens to it in the host.
package net.minecraft.advancements.critereon;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

public class ConsumeItemTrigger {
    public void func_193148_a(EntityPlayerMP player, ItemStack item) {
    }
}
