/*
 * Makes a biped model whose visible parts are two legs, each a plain leg box ringed by four thin
 * plates. The superclass constructor builds the standard parts first. This constructor then
 * replaces both leg parts with new ones and sets field_78807_k on the head, headwear, body and
 * both arms. There is no render override, so drawing uses the inherited ModelBiped code.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;

public class ModelTrainingWeights extends ModelBiped {
	private final ModelRenderer cube_r1;
	private final ModelRenderer cube_r2;
	private final ModelRenderer cube_r3;
	private final ModelRenderer cube_r4;
	private final ModelRenderer cube_r5;
	private final ModelRenderer cube_r6;

	public ModelTrainingWeights() {
		// Passes 0 so that no box is inflated.
		this(0.0F);
	}

	public ModelTrainingWeights(float modelSize) {
		super(modelSize, 0.0F, 32, 32);
		field_78090_t = 32;
		field_78089_u = 32;

		// Replaces the inherited right leg. Every box below grows by modelSize.
		field_178721_j = new ModelRenderer(this);
		field_178721_j.func_78793_a(-1.9F, 12.0F, 0.0F);
		field_178721_j.field_78804_l.add(new ModelBox(field_178721_j, 0, 0, -2.0F, 0.0F, -2.0F, 4, 12, 4, modelSize, false));
		// This is the front plate. Its z from -2.5 to -1.5 sits just outside the leg's front face
		// at -2, over the height band 2.8 to 8.8. All four plates share texture offset (0, 16).
		field_178721_j.field_78804_l.add(new ModelBox(field_178721_j, 0, 16, -1.0F, 2.8F, -2.5F, 2, 6, 1, modelSize, false));

		cube_r1 = new ModelRenderer(this);
		// The pivot at y 8.8, with the box reaching 6 upward, puts each child plate in the same
		// 2.8 to 8.8 band as the front plate.
		cube_r1.func_78793_a(-2.5F, 8.8F, 1.0F);
		field_178721_j.func_78792_a(cube_r1);
		setRotationAngle(cube_r1, 0.0F, 1.5708F, 0.0F);
		cube_r1.field_78804_l.add(new ModelBox(cube_r1, 0, 16, 0.0F, -6.0F, 0.0F, 2, 6, 1, modelSize, false));

		cube_r2 = new ModelRenderer(this);
		cube_r2.func_78793_a(2.5F, 8.8F, 1.0F);
		field_178721_j.func_78792_a(cube_r2);
		setRotationAngle(cube_r2, 0.0F, -1.5708F, 0.0F);
		cube_r2.field_78804_l.add(new ModelBox(cube_r2, 0, 16, -2.0F, -6.0F, 0.0F, 2, 6, 1, modelSize, false));

		cube_r3 = new ModelRenderer(this);
		cube_r3.func_78793_a(-1.0F, 8.8F, 1.4F);
		field_178721_j.func_78792_a(cube_r3);
		// 3.1416 is π rounded, a half turn, which maps box x -2..0 to 0..2 and z -1..0 to 0..1.
		// Adding the pivot, the back plate spans x -1..1 and z 1.4..2.4, behind the leg's back
		// face at 2.
		setRotationAngle(cube_r3, 0.0F, 3.1416F, 0.0F);
		cube_r3.field_78804_l.add(new ModelBox(cube_r3, 0, 16, -2.0F, -6.0F, -1.0F, 2, 6, 1, modelSize, false));

		// The left leg is built like the right one, with a mirrored pivot x of 1.9.
		field_178722_k = new ModelRenderer(this);
		field_178722_k.func_78793_a(1.9F, 12.0F, 0.0F);
		field_178722_k.field_78804_l.add(new ModelBox(field_178722_k, 0, 0, -2.0F, 0.0F, -2.0F, 4, 12, 4, modelSize, false));
		field_178722_k.field_78804_l.add(new ModelBox(field_178722_k, 0, 16, -1.0F, 2.8F, -2.5F, 2, 6, 1, modelSize, false));

		cube_r4 = new ModelRenderer(this);
		cube_r4.func_78793_a(-2.5F, 8.8F, 1.0F);
		field_178722_k.func_78792_a(cube_r4);
		setRotationAngle(cube_r4, 0.0F, 1.5708F, 0.0F);
		cube_r4.field_78804_l.add(new ModelBox(cube_r4, 0, 16, 0.0F, -6.0F, 0.0F, 2, 6, 1, modelSize, false));

		cube_r5 = new ModelRenderer(this);
		cube_r5.func_78793_a(2.5F, 8.8F, 1.0F);
		field_178722_k.func_78792_a(cube_r5);
		setRotationAngle(cube_r5, 0.0F, -1.5708F, 0.0F);
		cube_r5.field_78804_l.add(new ModelBox(cube_r5, 0, 16, -2.0F, -6.0F, 0.0F, 2, 6, 1, modelSize, false));

		cube_r6 = new ModelRenderer(this);
		// This matches cube_r3 except for pivot z 1.5, so this back plate spans z 1.5 to 2.5.
		cube_r6.func_78793_a(-1.0F, 8.8F, 1.5F);
		field_178722_k.func_78792_a(cube_r6);
		setRotationAngle(cube_r6, 0.0F, 3.1416F, 0.0F);
		cube_r6.field_78804_l.add(new ModelBox(cube_r6, 0, 16, -2.0F, -6.0F, -1.0F, 2, 6, 1, modelSize, false));
		// This runs after the legs are built, flagging the remaining listed parts so that only the
		// two legs show.
		field_78116_c.field_78807_k = true;
		field_178720_f.field_78807_k = true;
		field_78115_e.field_78807_k = true;
		field_178724_i.field_78807_k = true;
		field_178723_h.field_78807_k = true;
	}

	/**
	 * Writes the three angle fields directly. The constructor uses it only to orient the plates.
	 */
	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
