/*
 * Builds one chest-slot robe item, body, as an ItemNinjaArmor.Base with a material of its own. An
 * anonymous subclass returns an inner ArmorData that, on the client, assigns an
 * ItemAnbuRobe.ModelHoody and the yellow body texture, and whose setSlotVisible turns on one flag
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

public class ItemAnbuRobeYellow {
    /**
     * ANBU_ROBE_YELLOW has durability factor 200 and reductions ordered feet, legs, chest, head,
     * with the chest entry at 6. Enchantability is 0 and toughness is 1.
     */
    private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial(
            "ANBU_ROBE_YELLOW", "shinobiaddon:anbu_yellow",200, new int[]{2,5,6,2},
            0, SoundEvents.field_187728_s, 1);

    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
        @Override
        protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            // type and slotIn go unread, and every call builds a new YellowRobeArmor.
            return new YellowRobeArmor();
        }

        class YellowRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
                this.model = new ItemAnbuRobe.ModelHoody();
                this.texture = "shinobiaddon:textures/models/armor/anbu_robe_yellow_body.png";
            }

            @SideOnly(Side.CLIENT)
            @Override
            public void setSlotVisible() {
                // Acts on the model assigned in init, which must run before this.
                this.model.field_178720_f.field_78806_j = true;
            }
        }
    };
}
