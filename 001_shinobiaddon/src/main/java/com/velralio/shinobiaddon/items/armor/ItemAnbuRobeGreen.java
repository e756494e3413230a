/*
 * Defines one chest-slot robe item, body, on ItemNinjaArmor.Base with its own material. An
 * anonymous subclass supplies an inner ArmorData whose client-only init installs an
 * ItemAnbuRobe.ModelHoody with the green body texture.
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

public class ItemAnbuRobeGreen {
	/**
	 * Material ANBU_ROBE_GREEN has durability factor 200 and per-slot reductions ordered feet,
	 * legs, chest, head, so the chest entry is 6. Enchantability is 0 and toughness is 1.
	 */
	private static final ItemArmor.ArmorMaterial ANBU_ROBE_MATERIAL = EnumHelper.addArmorMaterial(
			"ANBU_ROBE_GREEN", "shinobiaddon:anbu_green",200, new int[]{2,5,6,2},
			0, SoundEvents.field_187728_s, 1);

	public static final Item body = new ItemNinjaArmor.Base(ItemNinjaArmor.Type.ROBE, ANBU_ROBE_MATERIAL, EntityEquipmentSlot.CHEST) {
		@Override
		protected ItemNinjaArmor.ArmorData setArmorData(ItemNinjaArmor.Type type, EntityEquipmentSlot slotIn) {
			// type and slotIn are ignored, so each call returns a fresh GreenRobeArmor.
			return new GreenRobeArmor();
		}

		class GreenRobeArmor extends ItemNinjaArmor.ArmorData {
			@SideOnly(Side.CLIENT)
			protected void init() {
				this.model = new ItemAnbuRobe.ModelHoody();
				this.texture = "shinobiaddon:textures/models/armor/anbu_robe_green_body.png";
			}

			@SideOnly(Side.CLIENT)
			@Override
			public void setSlotVisible() {
				// Sets this flag on the model that init created, so init must run first or model
				// is still unset.
				this.model.field_178720_f.field_78806_j = true;
			}
		}
	};
}
