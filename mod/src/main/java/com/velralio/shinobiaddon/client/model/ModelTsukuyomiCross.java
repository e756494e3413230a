/*
 * Builds a static cross standing on a flat 48x48 square and draws it by rendering only the root,
 * which carries the other parts as descendants. The root's child is a 10x31x10 upright post. A
 * box-less part above the post holds a 10x41x10 bar, turned a quarter turn about the third axis so
 * that it lies across the post.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelTsukuyomiCross extends ModelBase {
	private final ModelRenderer cross_root;
	private final ModelRenderer cross_1;
	private final ModelRenderer cross_2;
	private final ModelRenderer cross_2_r1;

	public ModelTsukuyomiCross() {
		field_78090_t = 256;
		field_78089_u = 256;

		cross_root = new ModelRenderer(this);
		cross_root.func_78793_a(0.0F, 24.0F, 0.0F);
		cross_root.field_78804_l.add(new ModelBox(cross_root, 0, 0, -24.0F, 0.0F, -24.0F, 48, 0, 48, 0.0F, false));

		cross_1 = new ModelRenderer(this);
		cross_1.func_78793_a(0.0F, 0.0F, 0.0F);
		cross_root.func_78792_a(cross_1);
		cross_1.field_78804_l.add(new ModelBox(cross_1, 40, 48, -5.0F, -31.0F, -5.0F, 10, 31, 10, 0.0F, false));

		cross_2 = new ModelRenderer(this);
		// This part has no boxes. It only places the bar at y -36 without any rotation of its own.
		cross_2.func_78793_a(0.001F, -36.0F, 0.0F);
		cross_1.func_78792_a(cross_2);


		cross_2_r1 = new ModelRenderer(this);
		cross_2_r1.func_78793_a(0.0F, 0.0F, 0.0F);
		cross_2.func_78792_a(cross_2_r1);
		setRotationAngle(cross_2_r1, 0.0F, 0.0F, 1.5708F);
		// After the π/2 turn, the bar's 10-unit width stands vertical and spans y -41 to -31
		// relative to the root. Its underside meets the post top at -31, and its length reaches
		// ±20.5 sideways.
		cross_2_r1.field_78804_l.add(new ModelBox(cross_2_r1, 0, 48, -5.0F, -20.5F, -5.0F, 10, 41, 10, 0.0F, false));
	}

	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		cross_root.func_78785_a(scale);
	}

	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
