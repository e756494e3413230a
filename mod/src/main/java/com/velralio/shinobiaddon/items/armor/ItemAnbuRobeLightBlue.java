/*
 * Builds one chest-slot robe item from a ROBE-type ninja armor base inside a static initializer,
 * so `body` exists once this class is first loaded. The item's armor data comes from an inner
 * class which, on the client, pairs the shared hood model with the light blue robe texture.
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
   private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL;
   public static final Item body;
   static {
      // Forge reads the reduction array as feet, legs, chest, head, so this chest robe takes 6
      // from the third entry. 200 is the durability factor, 0 the enchantability and 1.0 the
      // toughness.
      ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial("ANBU_ROBE_LIGHT_BLUE", "dynamicdojutsu:anbu_light_blue", 200, new int[]{
              2, 5, 6, 2}, 0, SoundEvents.field_187728_s, 1.0F);

      body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
         // Ignores both arguments and hands back a new data object on every call.
         protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
            return new LightBlueRobeArmor();
         }

         class LightBlueRobeArmor extends ItemNinjaArmor.ArmorData {
            @SideOnly(Side.CLIENT)
            protected void init() {
               this.model = new ItemAnbuRobe.ModelHoody();
               this.texture = "dynamicdojutsu:textures/models/armor/anbu_robe_light_blue_body.png";
            }

            @SideOnly(Side.CLIENT)
            public void setSlotVisible() {
               this.model.field_178720_f.field_78806_j = true;
            }
         }
      };
   }
}
