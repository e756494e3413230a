/*
 * Builds a disc-shaped model on a 64 by 64 texture: a flat square blade plus a ring of small
 * boxes, all hung off one root part. The ring repeats its boxes through four rotated holders under
 * hexadecagon. func_78088_a draws only the root, which draws every attached part with it. Nothing
 * in this class sets angles per frame, so the parts keep the angles fixed in the constructor.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelEntityChakram extends ModelBase {
	private final ModelRenderer chakram_root;
	private final ModelRenderer hexadecagon;
	private final ModelRenderer hexadecagon_r1;
	private final ModelRenderer hexadecagon_r2;
	private final ModelRenderer hexadecagon_r3;
	private final ModelRenderer hexadecagon_r4;
	private final ModelRenderer blade;

	public ModelEntityChakram() {
		field_78090_t = 64;
		field_78089_u = 64;

		chakram_root = new ModelRenderer(this);
		// The root pivot at y 14.95 plus hexadecagon's 1.05 puts the ring pivot at y 16, and each
		// holder's -1 brings it to y 15.
		chakram_root.func_78793_a(0.0F, 14.95F, 0.0F);

		hexadecagon = new ModelRenderer(this);
		hexadecagon.func_78793_a(0.0F, 1.05F, 0.0F);
		chakram_root.func_78792_a(hexadecagon);
		// Four boxes at 90 degree steps around the x axis: two about 7 units out along z and two
		// along y.
		hexadecagon.field_78804_l.add(new ModelBox(hexadecagon, 48, 32, -0.6F, -2.4918F, -7.5F, 1, 2, 1, 0.0F, false));
		hexadecagon.field_78804_l.add(new ModelBox(hexadecagon, 18, 48, -1.0F, -2.4918F, 6.5F, 2, 2, 1, 0.0F, false));
		hexadecagon.field_78804_l.add(new ModelBox(hexadecagon, 48, 4, -0.7F, 5.5F, -1.4918F, 1, 1, 2, 0.0F, false));
		hexadecagon.field_78804_l.add(new ModelBox(hexadecagon, 48, 8, -0.7F, -8.5F, -1.4918F, 1, 1, 2, 0.0F, false));

		hexadecagon_r1 = new ModelRenderer(this);
		hexadecagon_r1.func_78793_a(0.0F, -1.0F, 0.0F);
		hexadecagon.func_78792_a(hexadecagon_r1);
		// The holders turn copies by -22.5, 22.5, -45 and 45 degrees about x; with 4 + 4 + 4 + 2 +
		// 2 boxes the ring gets 16 pieces spaced 22.5 degrees apart.
		setRotationAngle(hexadecagon_r1, -0.3927F, 0.0F, 0.0F);
		hexadecagon_r1.field_78804_l.add(new ModelBox(hexadecagon_r1, 48, 0, -0.8F, -7.5F, -1.4918F, 1, 1, 2, 0.0F, false));
		hexadecagon_r1.field_78804_l.add(new ModelBox(hexadecagon_r1, 10, 48, -0.6F, 6.5F, -1.4918F, 1, 1, 2, 0.0F, false));
		hexadecagon_r1.field_78804_l.add(new ModelBox(hexadecagon_r1, 48, 20, -1.0F, -1.4918F, 6.5F, 2, 2, 1, 0.0F, false));
		hexadecagon_r1.field_78804_l.add(new ModelBox(hexadecagon_r1, 34, 48, -0.6F, -1.4918F, -7.5F, 1, 2, 1, 0.0F, false));

		hexadecagon_r2 = new ModelRenderer(this);
		hexadecagon_r2.func_78793_a(0.0F, -1.0F, 0.0F);
		hexadecagon.func_78792_a(hexadecagon_r2);
		setRotationAngle(hexadecagon_r2, 0.3927F, 0.0F, 0.0F);
		hexadecagon_r2.field_78804_l.add(new ModelBox(hexadecagon_r2, 48, 12, -0.6F, -7.5F, -1.4918F, 1, 1, 2, 0.0F, false));
		hexadecagon_r2.field_78804_l.add(new ModelBox(hexadecagon_r2, 0, 48, -0.8F, 6.5F, -1.4918F, 1, 1, 2, 0.0F, false));
		hexadecagon_r2.field_78804_l.add(new ModelBox(hexadecagon_r2, 48, 16, -1.0F, -1.4918F, 6.5F, 2, 2, 1, 0.0F, false));
		hexadecagon_r2.field_78804_l.add(new ModelBox(hexadecagon_r2, 30, 48, -0.6F, -1.4918F, -7.5F, 1, 2, 1, 0.0F, false));

		hexadecagon_r3 = new ModelRenderer(this);
		hexadecagon_r3.func_78793_a(0.0F, -1.0F, 0.0F);
		hexadecagon.func_78792_a(hexadecagon_r3);
		setRotationAngle(hexadecagon_r3, -0.7854F, 0.0F, 0.0F);
		// The 45 degree holders hold only the two z-side boxes, since y-side boxes turned by 45
		// degrees would land where the other holder's z-side boxes already are.
		hexadecagon_r3.field_78804_l.add(new ModelBox(hexadecagon_r3, 48, 24, -0.9F, -1.4918F, 6.5F, 1, 2, 1, 0.0F, false));
		hexadecagon_r3.field_78804_l.add(new ModelBox(hexadecagon_r3, 48, 36, -0.6F, -1.4918F, -7.5F, 1, 2, 1, 0.0F, false));

		hexadecagon_r4 = new ModelRenderer(this);
		hexadecagon_r4.func_78793_a(0.0F, -1.0F, 0.0F);
		hexadecagon.func_78792_a(hexadecagon_r4);
		setRotationAngle(hexadecagon_r4, 0.7854F, 0.0F, 0.0F);
		hexadecagon_r4.field_78804_l.add(new ModelBox(hexadecagon_r4, 24, 48, -0.9F, -1.4918F, 6.5F, 1, 2, 1, 0.0F, false));
		hexadecagon_r4.field_78804_l.add(new ModelBox(hexadecagon_r4, 48, 28, -0.6F, -1.4918F, -7.5F, 1, 2, 1, 0.0F, false));

		blade = new ModelRenderer(this);
		blade.func_78793_a(0.0F, 0.0F, 0.0F);
		chakram_root.func_78792_a(blade);
		// A box with zero x size is a single flat sheet, 24 by 24 units in y and z around the root
		// pivot; its patch at (0, 0) takes 2*(0+24) = 48 columns and 24+24 = 48 rows of the
		// texture.
		blade.field_78804_l.add(new ModelBox(blade, 0, 0, 0.0F, -12.0F, -12.0F, 0, 24, 24, 0.0F, false));
	}

	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		// Drawing the root also draws hexadecagon, its four holders and blade, so none of them is
		// drawn separately.
		chakram_root.func_78785_a(scale);
	}

	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
