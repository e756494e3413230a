// Stand-in for Forge's ItemHandlerHelper, written from this project's calls: gives a stack to a
// player (into the inventory; what does not fit is dropped at the player). The caller's stack is
// left as it was, as Forge's item handler insertion leaves it.
package net.minecraftforge.items;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class ItemHandlerHelper {

    public static void giveItemToPlayer(EntityPlayer player, ItemStack stack) {
        if (stack.func_190926_b()) return;
        ItemStack rest = stack.func_77946_l();
        player.field_71071_by.func_70441_a(rest);
        if (!rest.func_190926_b() && !player.field_70170_p.field_72995_K) {
            player.func_71019_a(rest, false);
        }
    }
}
