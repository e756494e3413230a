/*
 * Builds a static model on a 128x128 texture from one root part that carries five child parts, and
 * draws it by rendering only that root. The children are a long shaft box and two pairs of crossed
 * flat planes at opposite ends of the shaft. setRotationAngle gives each child a quarter turn
 * about the second axis, and all of this is done in the constructor before any drawing.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelSusanooArrow extends ModelBase {
	/**
	 * This is the root that func_78088_a renders. The cube_r parts are attached to it as children,
	 * so they are drawn through it and follow its pivot.
	 */
	private final ModelRenderer bone;
	private final ModelRenderer cube_r1;
	private final ModelRenderer cube_r2;
	private final ModelRenderer cube_r3;
	private final ModelRenderer cube_r4;
	private final ModelRenderer cube_r5;

	public ModelSusanooArrow() {
		field_78090_t = 128;
		field_78089_u = 128;

		bone = new ModelRenderer(this);
		bone.func_78793_a(-0.425F, 24.0F, 0.0832F);


		cube_r1 = new ModelRenderer(this);
		cube_r1.func_78793_a(0.425F, 0.3F, -6.6837F);
		bone.func_78792_a(cube_r1);
		setRotationAngle(cube_r1, 0.0F, 1.5708F, 0.0F);
		// 1.5708 is π/2 rounded. The turn lays the 36-unit shaft, which runs from -26.448 to 9.552
		// along the box's own first axis, along the depth axis instead.
		cube_r1.field_78804_l.add(new ModelBox(cube_r1, 1, 0, -26.448F, -1.0F, -1.4F, 36, 2, 2, 0.0F, false));

		cube_r2 = new ModelRenderer(this);
		cube_r2.func_78793_a(0.475F, 0.3F, 26.6163F);
		bone.func_78792_a(cube_r2);
		setRotationAngle(cube_r2, 0.0F, 1.5708F, 0.0F);
		// This box has zero depth, so it is a flat 11x11 plane. cube_r3 is the same plane with
		// zero height, and the two cross each other.
		cube_r2.field_78804_l.add(new ModelBox(cube_r2, 24, 18, 4.25F, -5.6F, 0.0F, 11, 11, 0, 0.0F, false));

		cube_r3 = new ModelRenderer(this);
		cube_r3.func_78793_a(0.475F, 0.3F, 26.0163F);
		bone.func_78792_a(cube_r3);
		setRotationAngle(cube_r3, 0.0F, 1.5708F, 0.0F);
		cube_r3.field_78804_l.add(new ModelBox(cube_r3, 13, 18, 4.25F, 0.0F, -5.6F, 11, 0, 11, 0.0F, false));

		cube_r4 = new ModelRenderer(this);
		// This pair is turned -π/2 instead of π/2 and sits near z -20.7, at the other end of the
		// shaft.
		cube_r4.func_78793_a(0.4245F, 0.3F, -20.6837F);
		bone.func_78792_a(cube_r4);
		setRotationAngle(cube_r4, 0.0F, -1.5708F, 0.0F);
		cube_r4.field_78804_l.add(new ModelBox(cube_r4, 12, 17, -5.849F, -6.6F, 0.0F, 11, 12, 0, 0.0F, false));

		cube_r5 = new ModelRenderer(this);
		cube_r5.func_78793_a(0.4255F, 0.3F, -20.2828F);
		bone.func_78792_a(cube_r5);
		setRotationAngle(cube_r5, 0.0F, -1.5708F, 0.0F);
		cube_r5.field_78804_l.add(new ModelBox(cube_r5, 0, 5, -5.849F, 0.0F, -6.0F, 11, 0, 12, 0.0F, false));
	}

	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		// Only the root is drawn and the entity and motion arguments are unused, so the model
		// never moves on its own.
		bone.func_78785_a(scale);
	}

	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
