// Stand-in for NarutoMod's ItemEightGates, written from this project's calls: the "narutomod:eightgates"
// item; its stack keeps the gates opened and the battle experience trained.
package net.narutomod.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

public class ItemEightGates {

    // Set when NarutomodMod registers the item.
    public static Item block;

    private static ItemStack heldStack(EntityPlayer player) {
        for (ItemStack stack : new ItemStack[] { player.func_184614_ca(), player.func_184592_cb() }) {
            if (!stack.func_190926_b() && stack.func_77973_b() == block) {
                if (!stack.func_77942_o()) {
                    stack.func_77982_d(new NBTTagCompound());
                }
                return stack;
            }
        }
        return null;
    }

    public static int getGatesOpened(EntityPlayer player) {
        ItemStack stack = heldStack(player);
        return stack == null ? 0 : stack.func_77978_p().func_74762_e("GatesOpened");
    }

    public static void addBattleXP(EntityPlayer player, int xp) {
        ItemStack stack = heldStack(player);
        if (stack != null) {
            stack.func_77978_p().func_74768_a("battleExperience", stack.func_77978_p().func_74762_e("battleExperience") + xp);
        }
    }

    public static class ItemCustom extends Item {
        public ItemCustom() {
            this.setRegistryName("narutomod", "eightgates");
            this.func_77655_b("eightgates");
            this.func_77625_d(1);
        }

        // Use opens the next gate (up to eight); sneaking closes them all.
        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
            ItemStack stack = player.func_184586_b(hand);
            if (!world.field_72995_K) {
                if (!stack.func_77942_o()) {
                    stack.func_77982_d(new NBTTagCompound());
                }
                int gates = player.func_70093_af() ? 0 : Math.min(8, stack.func_77978_p().func_74762_e("GatesOpened") + 1);
                stack.func_77978_p().func_74768_a("GatesOpened", gates);
            }
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }
    }
}
