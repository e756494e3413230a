/*
 * Defines one chest-slot robe item, body, built on ItemNinjaArmor.Base with its own armor
 * material. An anonymous subclass hands back an inner ArmorData whose client-only init pairs an
 * ItemAnbuRobe.ModelHoody with the light blue body texture, and whose setSlotVisible raises one
 * flag on that model.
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

public class ItemAnbuRobeLightBlue {
    /**
     * ANBU_ROBE_LIGHT_BLUE has durability factor 200 and reductions ordered feet, legs, chest,
     * head, so index 2, the chest entry, is 6. Enchantability is 0 and toughness is 1.
     */
    private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial(
            "ANBU_ROBE_LIGHT_BLUE", "shinobiaddon:anbu_light_blue",200, new int[]{2,5,6,2},
            0, SoundEvents.field_187728_s, 1);

    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
        @Override
        protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            // Both arguments go unused, and each call builds a new LightBlueRobeArmor.
            return new LightBlueRobeArmor();
        }

        class LightBlueRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
                this.model = new ItemAnbuRobe.ModelHoody();
                this.texture = "shinobiaddon:textures/models/armor/anbu_robe_light_blue_body.png";
            }

            @SideOnly(Side.CLIENT)
            @Override
            public void setSlotVisible() {
                // Depends on init having assigned model; before that the field is unset.
                this.model.field_178720_f.field_78806_j = true;
            }
        }
    };
}
