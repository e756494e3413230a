// Stand-in for NarutoMod's ItemDojutsu, written from this project's calls: the dojutsu helmet base (an
// armour piece for the head) with an owner kept on the stack (under "narutomod:owner", the key the
// mod's owner command clears) and its jutsu key hooks.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class ItemDojutsu {

    public static class Base extends ItemArmor {
        private static final String OWNER_KEY = "narutomod:owner";

        public Base(ItemArmor.ArmorMaterial material) {
            super(material, 0, EntityEquipmentSlot.HEAD);
        }

        public void setOwner(ItemStack stack, EntityLivingBase entityIn) {
            if (!stack.func_77942_o()) {
                stack.func_77982_d(new NBTTagCompound());
            }
            stack.func_77978_p().func_74778_a(OWNER_KEY, entityIn.func_110124_au().toString());
        }

        public boolean isOwner(ItemStack stack, EntityLivingBase entityIn) {
            return stack.func_77942_o() && entityIn.func_110124_au().toString().equals(stack.func_77978_p().func_74779_i(OWNER_KEY));
        }

        // The jutsu keys, pressed or released while this is worn (NarutomodMod's keys); true when handled.
        public boolean onJutsuKey2(boolean is_pressed, ItemStack stack, EntityPlayer entity) {
            return false;
        }

        public boolean onSwitchJutsuKey(boolean is_pressed, ItemStack stack, EntityPlayer entity) {
            return false;
        }
    }
}
