/*
 * Defines a chest-slot KONOHA item whose ArmorData builds the ninja model with shirt and both
 * shirt arm renderers hidden, and uses konohaarmor2, the same texture as the type 2 pants.
 * setSlotVisible sets only field_178720_f on.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemNinjaArmor;

public class ItemKonohashirtType2 {
	/**
	 * Same numbers as the pants materials, but in its own constant named KONOHA_SHIRT_TYPE2.
	 */
	private static final ItemArmor.ArmorMaterial KONOHA_SHIRT_2_MATERIAL = EnumHelper.addArmorMaterial("KONOHA_SHIRT_TYPE2", "shinobiaddon:konoha_shirt_2", 200, new int[] { 2, 5, 6, 2 }, 0, SoundEvents.field_187728_s, 1f);
	public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, KONOHA_SHIRT_2_MATERIAL, EntityEquipmentSlot.CHEST) {
		protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
			// Neither argument is consulted before returning the new ArmorData.
			return new KonohashirtType2();
		}

		class KonohashirtType2 extends ItemNinjaArmor.ArmorData {
			@SideOnly(Side.CLIENT)
			protected void init() {
				ItemNinjaArmor.ModelNinjaArmor model1 = new ItemNinjaArmor.ModelNinjaArmor(ItemNinjaArmor.Type.KONOHA);
				model1.shirt.field_78806_j = false;
				model1.shirtRightArm.field_78806_j = false;
				model1.shirtLeftArm.field_78806_j = false;
				this.model = model1;
				this.texture = "shinobiaddon:textures/models/armor/konohaarmor2.png";
			}

			@SideOnly(Side.CLIENT)
			public void setSlotVisible() {
				// Only field_178720_f is switched on here.
				model.field_178720_f.field_78806_j = true;
			}

		}
	};
}
