/*
 * Defines a leg-slot item identical to the type 2 pants except for the material name and the
 * konohaarmor3 texture. Its ArmorData hides vest and both arm vest layers of a new KONOHA model.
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

public class ItemKonohaPantsType3 {
	/**
	 * The name and texture key are distinct from the type 2 pants even though every number
	 * matches.
	 */
	private static final ItemArmor.ArmorMaterial KONOHA_PANTS_MATERIAL = EnumHelper.addArmorMaterial("KONOHA_PANTS_TYPE3", "shinobiaddon:konoha_pants_3", 200, new int[] { 2, 5, 6, 2 }, 0, SoundEvents.field_187728_s, 1f);

	public static final Item legs = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, KONOHA_PANTS_MATERIAL, EntityEquipmentSlot.LEGS) {
		protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
			// The arguments are unused, and a new KonohaPantsType3 is built per call.
			return new KonohaPantsType3();
		}

		class KonohaPantsType3 extends ItemNinjaArmor.ArmorData {
			@SideOnly(Side.CLIENT)
			protected void init() {
				ItemNinjaArmor.ModelNinjaArmor model1 = new ItemNinjaArmor.ModelNinjaArmor(ItemNinjaArmor.Type.KONOHA);
				model1.vest.field_78806_j = false;
				model1.rightArmVestLayer.field_78806_j = false;
				model1.leftArmVestLayer.field_78806_j = false;
				this.model = model1;
				this.texture = "shinobiaddon:textures/models/armor/konohaarmor3.png";
			}

			@SideOnly(Side.CLIENT)
			public void setSlotVisible() {
				// Both renderers are set visible, and nothing else.
				model.field_178723_h.field_78806_j = true;
				model.field_178724_i.field_78806_j = true;

			}

		}
	};
}
