// Stand-in for NarutoMod's ItemDojutsu, written from this project's calls: the dojutsu helmet base (an
// armour piece for the head) with an owner kept on the stack (ProcedureUtils' owner record, under
// "narutomod:owner", the key the mod's owner command clears) and its jutsu key hooks.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.narutomod.procedure.ProcedureUtils;

public class ItemDojutsu {

    public static class Base extends ItemArmor {
        public Base(ItemArmor.ArmorMaterial material) {
            super(material, 0, EntityEquipmentSlot.HEAD);
        }

        public void setOwner(ItemStack stack, EntityLivingBase entityIn) {
            ProcedureUtils.setOriginalOwner(entityIn, stack);
        }

        public boolean isOwner(ItemStack stack, EntityLivingBase entityIn) {
            return ProcedureUtils.isOriginalOwner(entityIn, stack);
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
