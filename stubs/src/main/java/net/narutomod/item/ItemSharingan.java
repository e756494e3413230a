// Stand-in for NarutoMod's ItemSharingan, written from this project's calls: the holder of the
// "narutomod:sharingan" helmet, the Sharingan helmet base, and who wears or has a Sharingan.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.narutomod.procedure.ProcedureUtils;

public class ItemSharingan {

    // Set when NarutomodMod registers the item.
    public static Item helmet;

    public static boolean hasAny(EntityPlayer player) {
        return ProcedureUtils.hasItemInInventory(player, helmet) || ProcedureUtils.hasItemInInventory(player, ItemMangekyoSharingan.helmet)
                || ProcedureUtils.hasItemInInventory(player, ItemMangekyoSharinganEternal.helmet)
                || ProcedureUtils.hasItemInInventory(player, ItemMangekyoSharinganObito.helmet);
    }

    public static boolean isWearingMangekyo(EntityLivingBase entity) {
        Item head = entity.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b();
        return head == ItemMangekyoSharingan.helmet || head == ItemMangekyoSharinganEternal.helmet || head == ItemMangekyoSharinganObito.helmet;
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(ItemArmor.ArmorMaterial material) {
            super(material);
        }

        public boolean isMangekyo() {
            return false;
        }

        public boolean isEternal() {
            return false;
        }
    }
}
