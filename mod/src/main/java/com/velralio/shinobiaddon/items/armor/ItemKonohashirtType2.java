/*
 * Defines a chest armour item on ItemNinjaArmor.Base with the KONOHA type and its own material.
 * setArmorData ignores both arguments and returns a new KonohashirtType2. Its client-only init
 * builds a KONOHA ModelNinjaArmor with field_78806_j false on shirt, shirtRightArm and
 * shirtLeftArm, then stores the konohaarmor2 texture. setSlotVisible sets only field_178720_f to
 * true.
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

public class ItemKonohashirtType2 
{
    /**
     * The reduction array is indexed feet, legs, chest, head, so this chest item gets 6 points.
     * Durability is 200 × 16 = 3200.
     */
    private static final ItemArmor.ArmorMaterial KONOHA_SHIRT_2_MATERIAL = EnumHelper.addArmorMaterial("KONOHA_SHIRT_TYPE2", "dynamicdojutsu:konoha_shirt_2", 200, new int[] {2, 5, 6, 2}, 0, SoundEvents.field_187728_s, 1.0F);
    public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, KONOHA_SHIRT_2_MATERIAL, EntityEquipmentSlot.CHEST) {
		@Override
		protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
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
				this.texture = "dynamicdojutsu:textures/models/armor/konohaarmor2.png";
			}
			@SideOnly(Side.CLIENT)
			@Override
			public void setSlotVisible() {
				this.model.field_178720_f.field_78806_j = true;
			}
		}
	};
}
