/*
 * Defines one chest-slot robe item, body, built on ItemNinjaArmor.Base with its own material. The
 * anonymous subclass returns an inner ArmorData whose client-only init pairs an
 * ItemAnbuRobe.ModelHoody with the white body texture, while setSlotVisible switches one model
 * flag on.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemAnbuRobe;
import net.narutomod.item.ItemNinjaArmor;

public class ItemAnbuRobeWhite {
    /**
     * ANBU_ROBE_WHITE has durability factor 200 and reductions in the order feet, legs, chest,
     * head, giving 6 for the chest. Enchantability is 0 and toughness is 1.
     */
    private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial(
            "ANBU_ROBE_WHITE", "shinobiaddon:anbu_white",200, new int[]{2,5,6,2},
            0, SoundEvents.field_187728_s, 1);

    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
        @Override
        protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            // Both arguments are unused, and each call returns a new WhiteRobeArmor.
            return new WhiteRobeArmor();
        }

        class WhiteRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
                this.model = new ItemAnbuRobe.ModelHoody();
                this.texture = "shinobiaddon:textures/models/armor/anbu_robe_white_body.png";
            }

            @SideOnly(Side.CLIENT)
            @Override
            public void setSlotVisible() {
                // Operates on the model created in init, so it requires init first.
                this.model.field_178720_f.field_78806_j = true;
            }
        }
    };
}
