/*
 * Builds a purple chest robe out of a Forge armour material, which gives the numbers, and an
 * ArmorData subclass from setArmorData, which gives the client-side hood model and texture.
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

public class ItemAkatsukiRobePurple {
    /**
     * Needs to stay above body, whose constructor reads it when the class loads; the chest slot
     * gets armour 6, toughness 1.0 and durability 3200 (16 × 200).
     */
    private static final ItemArmor.ArmorMaterial ROBE_MATERIAL = EnumHelper.addArmorMaterial("AKATSUKI_ROBE_PURPLE",
            "dynamicdojutsu:akatsuki_robe_purple", 200, new int[]{2, 5, 6, 2}, 0, SoundEvents.field_187728_s, 1.0F);
    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
        @Override
        protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            // Ignores type and slotIn, returning a new PurpleRobeArmor every time it is called.
            return new PurpleRobeArmor();
        }

        class PurpleRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
                this.model = new ItemAnbuRobe.ModelHoody();
                this.texture = "dynamicdojutsu:textures/models/armor/akatsuki_robe_purple.png";
            }

            @SideOnly(Side.CLIENT)
            public void setSlotVisible() {
                this.model.field_178720_f.field_78806_j = true;
            }
        }
    };
}
