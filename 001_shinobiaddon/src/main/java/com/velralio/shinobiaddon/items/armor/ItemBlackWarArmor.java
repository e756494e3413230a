/*
 * Defines one chest armor item whose client side draws a custom biped model: a collar on
 * field_178720_f, layered boxes on field_78115_e, chained shoulder plates on both arm renderers
 * and chained pads on both leg renderers. The item builds a single ModelBlackWar on first request,
 * copies three values from the wearer onto it on every request, and pairs it with one fixed
 * texture path. The model's render override sets three renderers visible before ModelBiped draws.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemBlackWarArmor {
	/**
	 * Forge adds a new ArmorMaterial constant. ItemArmor scales durability factor 500 by a
	 * per-slot base, so for the chest 16 × 500 gives 8000 uses. The protection array runs feet,
	 * legs, chest, head, so this chest piece gives 10 points. Enchantability is 10 and toughness
	 * is 2.
	 */
	private static final ItemArmor.ArmorMaterial BLACK_WAR_MATERIAL = EnumHelper.addArmorMaterial("BLACK_WAR", "shinobiaddon:black_war", 500, new int[] { 3, 8, 10, 3 }, 10, SoundEvents.field_187713_n, 2f);
	/**
	 * One static instance serves every wearer. The 0 is the render index, and the slot is fixed to
	 * CHEST.
	 */
	public static final Item body = new ItemArmor(BLACK_WAR_MATERIAL, 0, EntityEquipmentSlot.CHEST) {
		// Forge strips this client-only cache from the server class. Because the item is a single
		// static instance, this one model is shared by all entities wearing it.
		@SideOnly(Side.CLIENT)
		private ModelBiped armorModel;

		// The model is built once, then reused. Since every wearer shares it, the three values
		// copied from living must be rewritten on each call, or one entity's state would carry
		// into the next one drawn. slot and defaultModel are ignored.
		@Override
		@SideOnly(Side.CLIENT)
		public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
			if (armorModel == null) {
				armorModel = new ModelBlackWar();
			}
			armorModel.field_78117_n = living.func_70093_af();
			armorModel.field_78093_q = living.func_184218_aH();
			armorModel.field_78091_s = living.func_70631_g_();
			return armorModel;
		}

		// Every stack, entity, slot and type gets this same path, including a non-null overlay
		// type.
		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
			return "shinobiaddon:textures/models/armor/black_war_armor.png";
		}
	};

	/**
	 * Client-only model. Its constructor reassigns field_78115_e, field_178723_h, field_178724_i,
	 * field_178721_j and field_178722_k to fresh renderers, and adds a collar to the existing
	 * field_178720_f.
	 */
	@SideOnly(Side.CLIENT)
	public static class ModelBlackWar extends ModelBiped {

		public ModelBlackWar() {
			// These two values must be set before any new ModelRenderer(this) below, because each
			// renderer takes its texture size from the model when it is constructed. At 64, a
			// 4×12×4 box at offset 48,48 spans u 48 to 64 and v 48 to 64, which exactly fills the
			// sheet.
			field_78090_t = 64;
			field_78089_u = 64;
			// Clears the boxes field_178720_f already had, so only the collar added below draws
			// there. The renderer object itself is kept, not replaced.
			field_178720_f.field_78804_l.clear();

			ModelRenderer collar_r1 = new ModelRenderer(this);
			collar_r1.func_78793_a(0.0F, 0.0F, 0.0F);
			setRotationAngle(collar_r1, 0.0436F, 0.0F, 0.0F);
			// Each ModelBox here takes texture u, v, then origin x, y, z, size, an inflation
			// amount and a mirror flag. This collar is an 8×1×8 slab grown by 1.0 on every side.
			collar_r1.field_78804_l.add(new ModelBox(collar_r1, 32, 7, -4.0F, -1.5F, -4.0F, 8, 1, 8, 1.0F, false));
			field_178720_f.func_78792_a(collar_r1);

			field_78115_e = new ModelRenderer(this);
			field_78115_e.func_78793_a(0.0F, 0.0F, 0.0F);
			field_78115_e.field_78804_l.add(new ModelBox(field_78115_e, 16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));

			ModelRenderer vest = new ModelRenderer(this);
			vest.func_78793_a(0.0F, 0.0F, 0.0F);
			// Both vest boxes match the 8×12×4 box beneath in size and origin. They differ only in
			// texture offset and inflation (0.35 and 0.5), so they form nested shells around the
			// 0.1 box.
			vest.field_78804_l.add(new ModelBox(vest, 40, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.35f, false));
			vest.field_78804_l.add(new ModelBox(vest, 16, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5f, false));
			// A negative inflation of -0.5 shrinks this 4×4×2 box instead of growing it.
			vest.field_78804_l.add(new ModelBox(vest, 52, 0, -4.1F, 8.3F, 1.75F, 4, 4, 2, -0.5F, false));
			field_78115_e.func_78792_a(vest);

			ModelRenderer FrontLegPad = new ModelRenderer(this);
			FrontLegPad.func_78793_a(0.05F, 10.05F, -2.6F);
			// FrontLegPad is attached to field_78115_e, not to a leg renderer, so it moves with
			// that renderer. Its three angles are set only here.
			setRotationAngle(FrontLegPad, 1.5827F, 0.3643F, 1.5723F);
			FrontLegPad.field_78804_l.add(new ModelBox(FrontLegPad, 36, 0, -0.4744F, 0.6468F, -2.005F, 4, 1, 4, 0.34f, true));
			field_78115_e.func_78792_a(FrontLegPad);

			ModelRenderer FrontLegPad2 = new ModelRenderer(this);
			FrontLegPad2.func_78793_a(2.0F, 0.0F, 0.0F);
			setRotationAngle(FrontLegPad2, 0.0F, 0.0F, 0.0873F);
			FrontLegPad2.field_78804_l.add(new ModelBox(FrontLegPad2, 36, 0, -0.4412F, 0.713F, -2.005F, 4, 1, 4, 0.2f, true));
			// Same chaining as every plate group below: the child sits 2 units from its parent and
			// uses a smaller inflation (0.2 against 0.34).
			FrontLegPad.func_78792_a(FrontLegPad2);		

			field_178723_h = new ModelRenderer(this);
			// field_178723_h and field_178724_i are mirror images: rotation points at x -5 and 5,
			// box x at -3 and -1, and only the left box sets the mirror flag.
			field_178723_h.func_78793_a(-5.0F, 2.0F, 0.0F);
			field_178723_h.field_78804_l.add(new ModelBox(field_178723_h, 40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));

			ModelRenderer rightArmVestLayer = new ModelRenderer(this);
			// A box is placed relative to its renderer's point, so point 5, 22 plus box origin -8,
			// -24 lands at -3, -2. That lines up with the 4×12×4 box on field_178723_h.
			rightArmVestLayer.func_78793_a(5.0F, 22.0F, 0.0F);
			rightArmVestLayer.field_78804_l.add(new ModelBox(rightArmVestLayer, 48, 48, -8.0F, -24.0F, -2.0F, 4, 12, 4, 0.35f, false));
			field_178723_h.func_78792_a(rightArmVestLayer);

			ModelRenderer rightShoulder = new ModelRenderer(this);
			rightShoulder.func_78793_a(0.5F, -3.25F, 0.0F);
			// Three plates chain from here: rightShoulder, then war1rightShoulder, then
			// rightShoulder3_r1. Each hangs off the one before, 2 units further out, carries a
			// further -0.3491 angle, and uses a smaller inflation: 0.4, 0.2, then 0.1.
			setRotationAngle(rightShoulder, 0.0F, 0.0F, -0.3054F);
			rightShoulder.field_78804_l.add(new ModelBox(rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.4f, false));
			field_178723_h.func_78792_a(rightShoulder);

			ModelRenderer war1rightShoulder = new ModelRenderer(this);
			war1rightShoulder.func_78793_a(-2.0F, 0.0F, 0.0F);
			setRotationAngle(war1rightShoulder, 0.0F, 0.0F, -0.3491F);
			war1rightShoulder.field_78804_l.add(new ModelBox(war1rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2f, false));
			rightShoulder.func_78792_a(war1rightShoulder);

			ModelRenderer rightShoulder3_r1 = new ModelRenderer(this);
			rightShoulder3_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
			setRotationAngle(rightShoulder3_r1, 0.0F, 0.0F, -0.3491F);
			rightShoulder3_r1.field_78804_l.add(new ModelBox(rightShoulder3_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1f, false));
			war1rightShoulder.func_78792_a(rightShoulder3_r1);

			field_178724_i = new ModelRenderer(this);
			field_178724_i.func_78793_a(5.0F, 2.0F, 0.0F);
			field_178724_i.field_78804_l.add(new ModelBox(field_178724_i, 40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

			ModelRenderer leftArmVestLayer = new ModelRenderer(this);
			// Point 1, 4 plus box -2, -6 gives -1, -2, matching the base box on field_178724_i.
			leftArmVestLayer.func_78793_a(1.0F, 4.0F, 0.0F);
			leftArmVestLayer.field_78804_l.add(new ModelBox(leftArmVestLayer, 48, 48, -2.0F, -6.0F, -2.0F, 4, 12, 4, 0.35f, true));
			field_178724_i.func_78792_a(leftArmVestLayer);

			ModelRenderer leftShoulder2 = new ModelRenderer(this);
			leftShoulder2.func_78793_a(-0.5F, -3.25F, 0.0F);
			// This mirrors the right shoulder chain: x offsets and z angles flip sign, and the
			// mirror flag is set.
			setRotationAngle(leftShoulder2, 0.0F, 0.0F, 0.3054F);
			leftShoulder2.field_78804_l.add(new ModelBox(leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.4f, true));
			field_178724_i.func_78792_a(leftShoulder2);

			ModelRenderer war1leftShoulder2 = new ModelRenderer(this);
			war1leftShoulder2.func_78793_a(2.0F, 0.0F, 0.0F);
			setRotationAngle(war1leftShoulder2, 0.0F, 0.0F, 0.3491F);
			war1leftShoulder2.field_78804_l.add(new ModelBox(war1leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2f, true));
			leftShoulder2.func_78792_a(war1leftShoulder2);

			ModelRenderer leftShoulder3_r1 = new ModelRenderer(this);
			leftShoulder3_r1.func_78793_a(2.0F, 0.0F, 0.0F);
			setRotationAngle(leftShoulder3_r1, 0.0F, 0.0F, 0.3491F);
			leftShoulder3_r1.field_78804_l.add(new ModelBox(leftShoulder3_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1f, true));
			war1leftShoulder2.func_78792_a(leftShoulder3_r1);

			field_178721_j = new ModelRenderer(this);
			// field_178721_j sits at x 1.9 and field_178722_k at -1.9. The pads on each follow
			// that side's sign, +2.35 with 1.309 here against -2.35 with -1.309 below.
			field_178721_j.func_78793_a(1.9F, 12.0F, 0.0F);
			field_178721_j.field_78804_l.add(new ModelBox(field_178721_j, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

			ModelRenderer rightLegLayer = new ModelRenderer(this);
			rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
			rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3f, false));
			// This 1×4×2 box has no inflation and starts at x 1.85, just inside the layer's 4-wide
			// edge at x 2.
			rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 0, 1.85F, 1.0F, -1.0F, 1, 4, 2, 0.0F, false));
			field_178721_j.func_78792_a(rightLegLayer);

			ModelRenderer rightLegPad = new ModelRenderer(this);
			rightLegPad.func_78793_a(2.35F, -2.25F, 0.0F);
			// The pad starts at y -2.25, above its renderer's point. Its two chained children each
			// carry a further 0.0873, while inflation drops from 0.34 to 0.2 to 0.1.
			setRotationAngle(rightLegPad, 0.0F, 0.0F, 1.309F);
			rightLegPad.field_78804_l.add(new ModelBox(rightLegPad, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.34f, true));
			field_178721_j.func_78792_a(rightLegPad);

			ModelRenderer rightLegPad1 = new ModelRenderer(this);
			rightLegPad1.func_78793_a(2.0F, 0.0F, 0.0F);
			setRotationAngle(rightLegPad1, 0.0F, 0.0F, 0.0873F);
			rightLegPad1.field_78804_l.add(new ModelBox(rightLegPad1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2f, true));
			rightLegPad.func_78792_a(rightLegPad1);

			ModelRenderer rightLegPad2_r1 = new ModelRenderer(this);
			rightLegPad2_r1.func_78793_a(2.0F, 0.0F, 0.0F);
			setRotationAngle(rightLegPad2_r1, 0.0F, 0.0F, 0.0873F);
			rightLegPad2_r1.field_78804_l.add(new ModelBox(rightLegPad2_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1f, true));
			rightLegPad1.func_78792_a(rightLegPad2_r1);

			field_178722_k = new ModelRenderer(this);
			field_178722_k.func_78793_a(-1.9F, 12.0F, 0.0F);
			field_178722_k.field_78804_l.add(new ModelBox(field_178722_k, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

			ModelRenderer leftLegPad = new ModelRenderer(this);
			leftLegPad.func_78793_a(-2.35F, -2.25F, 0.0F);
			// This is the same chain as the other leg, with every x offset and angle negated and
			// the mirror flag off.
			setRotationAngle(leftLegPad, 0.0F, 0.0F, -1.309F);
			leftLegPad.field_78804_l.add(new ModelBox(leftLegPad, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.34f, false));
			field_178722_k.func_78792_a(leftLegPad);

			ModelRenderer leftLegPad1 = new ModelRenderer(this);
			leftLegPad1.func_78793_a(-2.0F, 0.0F, 0.0F);
			setRotationAngle(leftLegPad1, 0.0F, 0.0F, -0.0873F);
			leftLegPad1.field_78804_l.add(new ModelBox(leftLegPad1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2f, false));
			leftLegPad.func_78792_a(leftLegPad1);

			ModelRenderer leftLegPad2_r1 = new ModelRenderer(this);
			leftLegPad2_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
			setRotationAngle(leftLegPad2_r1, 0.0F, 0.0F, -0.0873F);
			leftLegPad2_r1.field_78804_l.add(new ModelBox(leftLegPad2_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1f, false));
			leftLegPad1.func_78792_a(leftLegPad2_r1);

		}

		@Override
		public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
			// the chest piece also draws the collar on the head and the leg pads
			field_178720_f.field_78806_j = true;
			// These must be set before super, which does the drawing; set after it, they would
			// only take effect on the next frame.
			field_178721_j.field_78806_j = true;
			field_178722_k.field_78806_j = true;

			super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
		}

		/**
		 * Copies the three angles into mr unchanged. Callers pass paired values such as 1.309 and
		 * -1.309 for the two sides.
		 */
		public void setRotationAngle(ModelRenderer mr, float x, float y, float z) {
			mr.field_78795_f = x;
			mr.field_78796_g = y;
			mr.field_78808_h = z;
		}
	}
}
