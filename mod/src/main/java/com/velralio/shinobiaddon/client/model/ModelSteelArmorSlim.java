/*
 * Builds an armor model on a 32 by 32 texture in which only the two arms carry boxes, each 3 units
 * wide; head, body and both legs have pivots but no boxes. func_78088_a draws all six parts. The
 * fields are public, so code holding the model can set their angles before drawing.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelSteelArmorSlim extends ModelBase {
	public final ModelRenderer head;
	public final ModelRenderer body;
	public final ModelRenderer right_arm;
	public final ModelRenderer left_arm;
	public final ModelRenderer right_leg;
	public final ModelRenderer left_leg;

	public ModelSteelArmorSlim() {
		field_78090_t = 32;
		field_78089_u = 32;

		head = new ModelRenderer(this);
		head.func_78793_a(0.0F, 0.0F, 0.0F);


		body = new ModelRenderer(this);
		body.func_78793_a(0.0F, 0.0F, 0.0F);


		right_arm = new ModelRenderer(this);
		right_arm.func_78793_a(-5.0F, 2.5F, 0.0F);
		// After the ±5 pivots the right arm spans x -7 to -4 and the left 4 to 7; their UV patches
		// start at rows 0 and 16, each 4 + 12 = 16 rows high, filling the 32-row texture.
		right_arm.field_78804_l.add(new ModelBox(right_arm, 1, 0, -2.0F, -2.0F, -2.0F, 3, 12, 4, 0.0F, false));

		left_arm = new ModelRenderer(this);
		left_arm.func_78793_a(5.0F, 2.5F, 0.0F);
		left_arm.field_78804_l.add(new ModelBox(left_arm, 1, 16, -1.0F, -2.0F, -2.0F, 3, 12, 4, 0.0F, false));

		right_leg = new ModelRenderer(this);
		right_leg.func_78793_a(-1.9F, 12.0F, 0.0F);


		left_leg = new ModelRenderer(this);
		left_leg.func_78793_a(1.9F, 12.0F, 0.0F);

	}

	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		head.func_78785_a(scale);
		body.func_78785_a(scale);
		right_arm.func_78785_a(scale);
		left_arm.func_78785_a(scale);
		right_leg.func_78785_a(scale);
		left_leg.func_78785_a(scale);
	}

	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
