/*
 * Builds a biped model on a 64x64 texture. Each of its head, body, arms and legs gets an inner box
 * plus an outer-layer box at another texture offset, inflated by 0.5 for the head and 0.25
 * elsewhere. The arms are 4 units wide. func_78088_a first sets the pose from the motion arguments
 * through func_78087_a, then hands off to the inherited ModelBiped drawing.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelUchihaGuardianWide extends ModelBiped {
	public ModelUchihaGuardianWide() {
		super(0.0F, 0.0F, 64, 64);

		// HEAD ( ͡° ͜ʖ ͡°) (scale outer = 0.5)
		this.field_78116_c = new ModelRenderer(this, 0, 0);
		this.field_78116_c.func_78789_a(-4.0F, -8.0F, -4.0F, 8, 8, 8);
		// Both boxes sit on the same part, so the outer layer follows the head's rotation.
		// func_78784_a changes the texture offset only for the boxes added after it.
		this.field_78116_c.func_78784_a(32, 0).func_78790_a(-4.0F, -8.0F, -4.0F, 8, 8, 8, 0.5F);

		// TORSO	(scale outer = 0.25)
		this.field_78115_e = new ModelRenderer(this, 16, 16);
		this.field_78115_e.func_78789_a(-4.0F, 0.0F, -2.0F, 8, 12, 4);
		this.field_78115_e.func_78784_a(16, 32).func_78790_a(-4.0F, 0.0F, -2.0F, 8, 12, 4, 0.25F);

		// RIGHT ARM	(scale outer = 0.25)
		this.field_178723_h = new ModelRenderer(this, 40, 16);
		this.field_178723_h.func_78789_a(-3.0F, -2.0F, -2.0F, 4, 12, 4);
		this.field_178723_h.func_78784_a(40, 32).func_78790_a(-3.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F);
		// Pivot x -5 plus box x -3..1 places this arm at -8 to -4, flush against the body's edge
		// at -4.
		this.field_178723_h.func_78793_a(-5.0F, 2.0F, 0.0F);

		// LEFT ARM		(scale outer = 0.25)
		this.field_178724_i = new ModelRenderer(this, 32, 48);
		this.field_178724_i.func_78789_a(-1.0F, -2.0F, -2.0F, 4, 12, 4);
		this.field_178724_i.func_78784_a(48, 48).func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F);
		// Pivot x 5 plus box x -1..3 places this arm at 4 to 8, against the body's other edge.
		this.field_178724_i.func_78793_a(5.0F, 2.0F, 0.0F);

		// RIGHT LEG	(scale outer = 0.25)
		this.field_178721_j = new ModelRenderer(this, 0, 16);
		this.field_178721_j.func_78789_a(-2.0F, 0.0F, -2.0F, 4, 12, 4);
		this.field_178721_j.func_78784_a(0, 32).func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, 0.25F);
		// The legs match the slim variant: 4 units wide, hanging from y 12 at x ±1.9.
		this.field_178721_j.func_78793_a(-1.9F, 12.0F, 0.0F);

		// LEFT LEG		(scale outer = 0.25)
		this.field_178722_k = new ModelRenderer(this, 16, 48);
		this.field_178722_k.func_78789_a(-2.0F, 0.0F, -2.0F, 4, 12, 4);
		this.field_178722_k.func_78784_a(0, 48).func_78790_a(-2.0F, 0.0F, -2.0F, 4, 12, 4, 0.25F);
		this.field_178722_k.func_78793_a(1.9F, 12.0F, 0.0F);
	}

	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		// The angles are written before the super call, so the inherited drawing uses this frame's
		// pose.
		func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
	}
}
