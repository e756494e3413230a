/*
 * Declares one chest-slot robe item, body, as an ItemNinjaArmor.Base with a material of its own.
 * The anonymous subclass returns an inner ArmorData that, on the client, sets up an
 * ItemAnbuRobe.ModelHoody with the orange body texture and lets setSlotVisible switch on one flag
 * of that model.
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

public class ItemAnbuRobeOrange {
    /**
     * ANBU_ROBE_ORANGE uses durability factor 200 and reductions in the order feet, legs, chest,
     * head, giving 6 for the chest slot. Enchantability is 0 and toughness is 1.
     */
    private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial(
            "ANBU_ROBE_ORANGE", "shinobiaddon:anbu_orange",200, new int[]{2,5,6,2},
            0, SoundEvents.field_187728_s, 1);

    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
        @Override
        protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            // type and slotIn are not read; a new OrangeRobeArmor comes back on every call.
            return new OrangeRobeArmor();
        }

        class OrangeRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
                this.model = new ItemAnbuRobe.ModelHoody();
                this.texture = "shinobiaddon:textures/models/armor/anbu_robe_orange_body.png";
            }

            @SideOnly(Side.CLIENT)
            @Override
            public void setSlotVisible() {
                // Acts on the model built in init, so it needs init to have run.
                this.model.field_178720_f.field_78806_j = true;
            }
        }
    };
}
