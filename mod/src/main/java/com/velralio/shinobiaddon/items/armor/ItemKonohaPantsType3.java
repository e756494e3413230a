/*
 * Defines a leg armour item on ItemNinjaArmor.Base with the KONOHA type and its own material.
 * setArmorData ignores both arguments and returns a new KonohaPantsType3. Its client-only init
 * builds a KONOHA ModelNinjaArmor with field_78806_j false on vest and both arm vest layers, then
 * stores the konohaarmor3 texture. setSlotVisible sets field_178723_h and field_178724_i to true.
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

public class ItemKonohaPantsType3 
{
    /**
     * The reduction array is indexed feet, legs, chest, head, so this leg item gets 5 points.
     * Durability is 200 times the legs base of 15, which is 3000.
     */
    private static final ItemArmor.ArmorMaterial KONOHA_PANTS_MATERIAL = EnumHelper.addArmorMaterial("KONOHA_PANTS_TYPE3", "dynamicdojutsu:konoha_pants_3", 200, new int[] {2, 5, 6, 2}, 0, SoundEvents.field_187728_s, 1.0F);
    public static final Item legs = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, KONOHA_PANTS_MATERIAL, EntityEquipmentSlot.LEGS) {
		@Override
		protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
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
				this.texture = "dynamicdojutsu:textures/models/armor/konohaarmor3.png";
			}
			@SideOnly(Side.CLIENT)
			@Override
			public void setSlotVisible() {
				this.model.field_178723_h.field_78806_j = true;
				this.model.field_178724_i.field_78806_j = true;
			}
		}
	};
}
