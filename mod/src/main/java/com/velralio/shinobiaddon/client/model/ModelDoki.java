/*
 * Builds a textured humanoid model on a 64 by 64 texture and poses it each frame. The constructor
 * makes six root parts (head, body, two arms, two legs) and hangs every other part off one of
 * them, so rods, vest, skirt panels, rope, knots and leg layers move and draw with their root.
 * func_78087_a turns the head from the look angles and swings the arms and legs from the walk
 * values. func_78088_a then draws only the six roots, which carry the attached parts along. The
 * fixed tilts of attached parts are set once in the constructor through setRotationAngle, and
 * nothing in this class changes them afterwards.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.MathHelper;

public class ModelDoki extends ModelBase {
	private final ModelRenderer bipedHead;
	private final ModelRenderer rods;
	/**
	 * Rotated holders under rods; each exists to give its boxes a pivot and angle of their own.
	 */
	private final ModelRenderer bipedHead_r1;
	private final ModelRenderer bipedHead_r2;
	private final ModelRenderer bipedHead_r3;
	private final ModelRenderer bipedHead_r4;
	private final ModelRenderer bipedBody;
	private final ModelRenderer vest;
	private final ModelRenderer vestGroup;
	private final ModelRenderer skirtBack_r1;
	private final ModelRenderer skirtFront_r1;
	private final ModelRenderer rope;
	private final ModelRenderer ropeKnotLeft_r1;
	private final ModelRenderer ropeKnotRight_r1;
	private final ModelRenderer ropeKnotRight_r2;
	private final ModelRenderer loopRight;
	private final ModelRenderer loopLeft;
	private final ModelRenderer loopLeftTwist3_r1;
	private final ModelRenderer loopLeftTwist2_r1;
	private final ModelRenderer bipedRightArm;
	private final ModelRenderer bipedLeftArm;
	private final ModelRenderer bipedRightLeg;
	private final ModelRenderer rightLegLayer;
	private final ModelRenderer bipedLeftLeg;
	private final ModelRenderer rightLegLayer2;

	public ModelDoki() {
		// Every UV patch must fit this 64 by 64 texture: the leg layer at (48, 48) with size
		// 4x12x4 takes 2*(4+4) = 16 columns and 4+12 = 16 rows, ending exactly at 64.
		field_78090_t = 64;
		field_78089_u = 64;

		bipedHead = new ModelRenderer(this);
		bipedHead.func_78793_a(0.0F, 0.0F, 0.0F);
		// The last size argument inflates the box on every side: 0.4 grows the 8-unit head cube to
		// 8.8 units across.
		bipedHead.field_78804_l.add(new ModelBox(bipedHead, 0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, 0.4F, false));

		rods = new ModelRenderer(this);
		// The rods pivot is 8 units left of the head's, so boxes at x 1 to 4 land at -7 to -4 and
		// boxes at x 12 to 15 land at 4 to 7, one set on each side of the head.
		rods.func_78793_a(-8.0F, -1.0F, 2.4F);
		bipedHead.func_78792_a(rods);
		// A negative inflation shrinks the box: -0.3 turns the 3x1x1 rod into 2.4 x 0.4 x 0.4, so
		// a thin rod is drawn from a 3x1x1 texture patch.
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 1.0F, -3.5F, -2.5F, 3, 1, 1, -0.3F, false));
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 1.0F, -6.0F, -0.4F, 3, 1, 1, -0.3F, false));
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 1.0F, -1.0F, 0.0F, 3, 1, 1, -0.3F, false));
		// The second set repeats the first set's y and z at x 12 with the mirror flag true, so its
		// texture is flipped to suit the other side.
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 12.0F, -6.0F, -0.4F, 3, 1, 1, -0.3F, true));
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 12.0F, -3.5F, -2.5F, 3, 1, 1, -0.3F, true));
		rods.field_78804_l.add(new ModelBox(rods, 2, 59, 12.0F, -1.0F, 0.0F, 3, 1, 1, -0.3F, true));

		bipedHead_r1 = new ModelRenderer(this);
		// Pivot x 9.9 inside rods is 1.9 in head space, and the quarter turn of 1.5708 rad (90
		// degrees) about y makes these 3-long rods run along z instead of x.
		bipedHead_r1.func_78793_a(9.9F, -4.0F, 3.25F);
		rods.func_78792_a(bipedHead_r1);
		setRotationAngle(bipedHead_r1, 0.0F, 1.5708F, 0.0F);
		bipedHead_r1.field_78804_l.add(new ModelBox(bipedHead_r1, 2, 59, -1.5F, 2.0F, 0.75F, 3, 1, 1, -0.3F, false));
		bipedHead_r1.field_78804_l.add(new ModelBox(bipedHead_r1, 2, 59, -1.5F, -2.0F, 0.35F, 3, 1, 1, -0.3F, false));

		bipedHead_r2 = new ModelRenderer(this);
		bipedHead_r2.func_78793_a(9.5F, -4.6F, 3.25F);
		rods.func_78792_a(bipedHead_r2);
		setRotationAngle(bipedHead_r2, 0.0F, 1.5708F, 0.0F);
		bipedHead_r2.field_78804_l.add(new ModelBox(bipedHead_r2, 2, 59, -1.5F, -0.5F, -1.75F, 3, 1, 1, -0.3F, false));

		bipedHead_r3 = new ModelRenderer(this);
		bipedHead_r3.func_78793_a(6.1F, -3.0F, 3.25F);
		rods.func_78792_a(bipedHead_r3);
		// The opposite quarter turn with mirrored boxes places r3 on the other side from r1: its
		// pivot x 6.1 is -1.9 in head space, against r1's 1.9.
		setRotationAngle(bipedHead_r3, 0.0F, -1.5708F, 0.0F);
		bipedHead_r3.field_78804_l.add(new ModelBox(bipedHead_r3, 2, 59, -1.5F, -3.0F, 0.35F, 3, 1, 1, -0.3F, true));
		bipedHead_r3.field_78804_l.add(new ModelBox(bipedHead_r3, 2, 59, -1.5F, 2.0F, 0.75F, 3, 1, 1, -0.3F, true));

		bipedHead_r4 = new ModelRenderer(this);
		bipedHead_r4.func_78793_a(6.6F, -1.6F, 3.25F);
		rods.func_78792_a(bipedHead_r4);
		setRotationAngle(bipedHead_r4, 0.0F, -1.5708F, 0.0F);
		bipedHead_r4.field_78804_l.add(new ModelBox(bipedHead_r4, 2, 59, -1.5F, -0.5F, -1.75F, 3, 1, 1, -0.3F, true));

		bipedBody = new ModelRenderer(this);
		bipedBody.func_78793_a(0.0F, 0.0F, 0.0F);
		// The body box is inflated by 0.1 and the same-sized vest by 0.5, so the vest's faces
		// stand 0.4 further out and the two never share a face.
		bipedBody.field_78804_l.add(new ModelBox(bipedBody, 0, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));

		vest = new ModelRenderer(this);
		vest.func_78793_a(0.0F, 0.0F, 0.0F);
		bipedBody.func_78792_a(vest);
		vest.field_78804_l.add(new ModelBox(vest, 3, 12, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5F, false));

		vestGroup = new ModelRenderer(this);
		// vestGroup has no box, offset or angle; it only groups the two skirt panels under vest.
		vestGroup.func_78793_a(0.0F, 0.0F, 0.0F);
		vest.func_78792_a(vestGroup);

		skirtBack_r1 = new ModelRenderer(this);
		// Both panels pivot at y 10.75, near the bottom of the 12-high body, at z +2.35 and -2.35;
		// their equal and opposite tilts of 0.2793 rad (about 16 degrees) make them mirror each
		// other.
		skirtBack_r1.func_78793_a(0.0F, 10.75F, 2.35F);
		vestGroup.func_78792_a(skirtBack_r1);
		setRotationAngle(skirtBack_r1, 0.2793F, 0.0F, 0.0F);
		skirtBack_r1.field_78804_l.add(new ModelBox(skirtBack_r1, 3, 34, -4.0F, 0.5F, -4.5F, 8, 8, 4, 0.5F, false));

		skirtFront_r1 = new ModelRenderer(this);
		skirtFront_r1.func_78793_a(0.0F, 10.75F, -2.35F);
		vestGroup.func_78792_a(skirtFront_r1);
		setRotationAngle(skirtFront_r1, -0.2793F, 0.0F, 0.0F);
		skirtFront_r1.field_78804_l.add(new ModelBox(skirtFront_r1, 27, 34, -4.0F, 0.5F, 0.5F, 8, 8, 4, 0.5F, false));

		rope = new ModelRenderer(this);
		rope.func_78793_a(0.0F, 0.0F, 0.0F);
		vest.func_78792_a(rope);
		// A half turn of -3.1416 rad about y flips rope and all its children, so a child placed at
		// z 5.6785 ends up at about -5.68 and one at x -2.52 ends up at about 2.52.
		setRotationAngle(rope, 0.0F, -3.1416F, 0.0F);
		// The 9x2x5 band, inflated by 0.3, is wider and deeper than the 8x4 body box and wraps it
		// between y 9 and 11.
		rope.field_78804_l.add(new ModelBox(rope, 36, 16, -4.5F, 9.0F, -2.5F, 9, 2, 5, 0.3F, false));

		ropeKnotLeft_r1 = new ModelRenderer(this);
		ropeKnotLeft_r1.func_78793_a(-2.5242F, 5.8793F, 5.6785F);
		rope.func_78792_a(ropeKnotLeft_r1);
		setRotationAngle(ropeKnotLeft_r1, -0.005F, 0.1752F, -2.0393F);
		ropeKnotLeft_r1.field_78804_l.add(new ModelBox(ropeKnotLeft_r1, 39, 19, -1.9311F, -0.9553F, -9.8621F, 9, 2, 2, 0.1F, true));

		ropeKnotRight_r1 = new ModelRenderer(this);
		// ropeKnotRight_r1 and ropeKnotRight_r2 share every value except pivot y, 8.3793 versus
		// 6.5793, so the same box is drawn twice, 1.8 units apart.
		ropeKnotRight_r1.func_78793_a(1.8242F, 8.3793F, 5.6785F);
		rope.func_78792_a(ropeKnotRight_r1);
		setRotationAngle(ropeKnotRight_r1, -0.158F, -0.0762F, 3.1357F);
		ropeKnotRight_r1.field_78804_l.add(new ModelBox(ropeKnotRight_r1, 41, 17, -2.1907F, -0.7043F, -11.4376F, 5, 2, 4, 0.0F, false));

		ropeKnotRight_r2 = new ModelRenderer(this);
		ropeKnotRight_r2.func_78793_a(1.8242F, 6.5793F, 5.6785F);
		rope.func_78792_a(ropeKnotRight_r2);
		setRotationAngle(ropeKnotRight_r2, -0.158F, -0.0762F, 3.1357F);
		ropeKnotRight_r2.field_78804_l.add(new ModelBox(ropeKnotRight_r2, 41, 17, -2.1907F, -0.7043F, -11.4376F, 5, 2, 4, 0.0F, false));

		loopRight = new ModelRenderer(this);
		// loopRight and loopLeft mirror each other: pivot x is ±0.8076, and the y and z angles of
		// 0.2618 and 0.3927 rad (15 and 22.5 degrees) change sign between them.
		loopRight.func_78793_a(-0.8076F, 9.2563F, 6.0F);
		rope.func_78792_a(loopRight);
		setRotationAngle(loopRight, 0.0F, -0.2618F, 0.3927F);
		loopRight.field_78804_l.add(new ModelBox(loopRight, 39, 19, -11.6835F, -1.3692F, -9.6933F, 9, 2, 2, 0.0F, true));

		loopLeft = new ModelRenderer(this);
		loopLeft.func_78793_a(0.8076F, 9.2563F, 6.0F);
		rope.func_78792_a(loopLeft);
		// loopLeft has no box of its own; its two twisted children draw it and take its pivot and
		// angles on top of their own.
		setRotationAngle(loopLeft, 0.0F, 0.2618F, -0.3927F);

		loopLeftTwist3_r1 = new ModelRenderer(this);
		loopLeftTwist3_r1.func_78793_a(-2.5633F, -0.542F, -1.5564F);
		loopLeft.func_78792_a(loopLeftTwist3_r1);
		setRotationAngle(loopLeftTwist3_r1, -0.2616F, 0.0113F, 2.0406F);
		loopLeftTwist3_r1.field_78804_l.add(new ModelBox(loopLeftTwist3_r1, 39, 18, -0.9878F, -2.9636F, -10.2836F, 2, 2, 3, 0.0F, false));

		loopLeftTwist2_r1 = new ModelRenderer(this);
		loopLeftTwist2_r1.func_78793_a(-0.3F, -5.0F, -1.5F);
		loopLeft.func_78792_a(loopLeftTwist2_r1);
		setRotationAngle(loopLeftTwist2_r1, -0.2616F, 0.0113F, 2.0406F);
		loopLeftTwist2_r1.field_78804_l.add(new ModelBox(loopLeftTwist2_r1, 40, 18, 0.0122F, -2.9636F, -10.2836F, 1, 2, 3, 0.0F, false));
		loopLeftTwist2_r1.field_78804_l.add(new ModelBox(loopLeftTwist2_r1, 42, 20, 0.0122F, -2.9636F, -11.2836F, 6, 2, 1, 0.0F, false));

		bipedRightArm = new ModelRenderer(this);
		// The arm pivots at x ±5, y 2.5 are the points func_78087_a swings them around; each arm
		// box runs from 2 units above the pivot to 10 below.
		bipedRightArm.func_78793_a(5.0F, 2.5F, 0.0F);
		bipedRightArm.field_78804_l.add(new ModelBox(bipedRightArm, 0, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));

		bipedLeftArm = new ModelRenderer(this);
		bipedLeftArm.func_78793_a(-5.0F, 2.5F, 0.0F);
		bipedLeftArm.field_78804_l.add(new ModelBox(bipedLeftArm, 0, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

		bipedRightLeg = new ModelRenderer(this);
		// Leg pivots sit at y 12, the bottom edge of the 12-high body box, so the legs swing from
		// there.
		bipedRightLeg.func_78793_a(1.9F, 12.0F, 0.0F);
		bipedRightLeg.field_78804_l.add(new ModelBox(bipedRightLeg, 32, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

		rightLegLayer = new ModelRenderer(this);
		rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
		bipedRightLeg.func_78792_a(rightLegLayer);
		// Inflation 0.3 against the leg's 0.1 puts this layer 0.2 outside the leg box it repeats;
		// with no offset or angle it follows the leg's swing exactly.
		rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 48, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, false));

		bipedLeftLeg = new ModelRenderer(this);
		bipedLeftLeg.func_78793_a(-1.9F, 12.0F, 0.0F);
		bipedLeftLeg.field_78804_l.add(new ModelBox(bipedLeftLeg, 32, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

		rightLegLayer2 = new ModelRenderer(this);
		rightLegLayer2.func_78793_a(0.0F, 0.0F, 0.0F);
		// This is the outer layer of bipedLeftLeg, built like the other leg's layer but with the
		// texture mirrored.
		bipedLeftLeg.func_78792_a(rightLegLayer2);
		rightLegLayer2.field_78804_l.add(new ModelBox(rightLegLayer2, 48, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, true));
	}

	/**
	 * Only head, arms and legs are posed here; every other part keeps its constructor angles.
	 */
	@Override
	public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entityIn) {
		// Head angles arrive in degrees and are divided by 180/π to get radians: a yaw of 90 gives
		// 1.5708.
		bipedHead.field_78796_g = netHeadYaw / (180F / (float) Math.PI);
		bipedHead.field_78795_f = headPitch / (180F / (float) Math.PI);
		// Each limb follows cos(limbSwing * 0.6662) scaled by limbSwingAmount, and adding π flips
		// the sign. With limbSwing 0 and amount 1 the right arm gets cos(π) * 2 * 0.5 = -1 rad,
		// the left arm 1, the right leg 1.4 and the left leg -1.4, so each arm swings opposite the
		// leg on its own side.
		this.bipedRightArm.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
		this.bipedLeftArm.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
		// These angles are reset to zero on every call, so any other value stored in them lasts
		// only until the next call.
		this.bipedRightArm.field_78808_h = 0.0F;
		this.bipedLeftArm.field_78808_h = 0.0F;
		this.bipedRightLeg.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		this.bipedLeftLeg.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
		this.bipedRightLeg.field_78796_g = 0.0F;
		this.bipedLeftLeg.field_78796_g = 0.0F;
	}

	/**
	 * Only scale is used. Attached parts are drawn through these six, so drawing them
	 * here again would draw them twice.
	 */
	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		// This method does not call func_78087_a, so head and limbs are drawn at whatever angles
		// were last set there, or zero before any call.
		bipedHead.func_78785_a(scale);
		bipedBody.func_78785_a(scale);
		bipedRightArm.func_78785_a(scale);
		bipedLeftArm.func_78785_a(scale);
		bipedRightLeg.func_78785_a(scale);
		bipedLeftLeg.func_78785_a(scale);
	}

	/**
	 * Overwrites all three angles of the given part, in radians, with x, y and z.
	 */
	public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
