/*
 * Builds a 64x64-textured humanoid model: a head with a band and two trailing strips, a body with
 * an outer layer and a belt of knots and loops, claw pieces on both arms, layered legs, and three
 * loose flat panels. The constructor builds the whole part tree once. func_78087_a then sets head
 * and limb angles from movement and look input. func_78088_a draws the nine top-level parts, and
 * every nested part is drawn through its parent with that parent's pivot and rotation applied.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.MathHelper;

public class ModelDokiClaw extends ModelBase {
    /**
     * Twenty-six of these parts are nested under another part with func_78792_a, so each of them
     * is drawn only through its parent. Only the nine parts listed in func_78088_a are drawn
     * directly.
     */
    private final ModelRenderer bipedHead;
    private final ModelRenderer blindfold;
    private final ModelRenderer blindfold_r1;
    private final ModelRenderer blindfold_r2;
    private final ModelRenderer bipedBody;
    private final ModelRenderer vest;
    private final ModelRenderer rope;
    private final ModelRenderer ropeKnotRight_r1;
    private final ModelRenderer ropeKnotRight_r2;
    private final ModelRenderer ropeKnotLeft_r1;
    private final ModelRenderer loopRight;
    private final ModelRenderer loopLeft;
    private final ModelRenderer loopLeftTwist1_r1;
    private final ModelRenderer loopLeftTwist3_r1;
    private final ModelRenderer bipedRightArm;
    private final ModelRenderer LeftClaw;
    private final ModelRenderer LeftClaw_r1;
    private final ModelRenderer LeftClaw_r2;
    private final ModelRenderer LeftClaw_r3;
    private final ModelRenderer LeftClaw_r4;
    private final ModelRenderer LeftClaw_r5;
    private final ModelRenderer LeftClaw_r6;
    private final ModelRenderer RightClaw;
    private final ModelRenderer RightClaw_r1;
    private final ModelRenderer RightClaw_r2;
    private final ModelRenderer RightClaw_r3;
    private final ModelRenderer RightClaw_r4;
    private final ModelRenderer bipedLeftArm;
    private final ModelRenderer bipedRightLeg;
    private final ModelRenderer rightLegLayer;
    private final ModelRenderer bipedLeftLeg;
    private final ModelRenderer rightLegLayer2;
    /**
     * The three cube parts have no parent, so they keep their constructor placement while the
     * head, arms and legs rotate.
     */
    private final ModelRenderer cube;
    private final ModelRenderer cube2;
    private final ModelRenderer cube3;

    public ModelDokiClaw() {
        // Every ModelBox texture offset below is laid out in this 64 by 64 texture.
        field_78090_t = 64;
        field_78089_u = 64;

        bipedHead = new ModelRenderer(this);
        bipedHead.func_78793_a(0.0F, 0.0F, 0.0F);
        // The final float inflates the box on each side, so this 8-unit cube spans -4.4 to 4.4 in
        // x and z and hangs above the pivot from y -8.
        bipedHead.field_78804_l.add(new ModelBox(bipedHead, 0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, 0.4F, false));

        blindfold = new ModelRenderer(this);
        blindfold.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedHead.func_78792_a(blindfold);
        // The band is 9 wide with 0.3 inflation, so it spans -4.8 to 4.8 and sits just outside the
        // head's inflated surface at 4.4.
        blindfold.field_78804_l.add(new ModelBox(blindfold, 28, 53, -4.5F, -6.0F, -4.5F, 9, 3, 9, 0.3F, false));

        // The two strips are mirror pairs, with pivot x at plus and minus 1.6422 and opposite Z
        // angles. Their pivot z of 5 is just past the head's +z face at 4.4.
        blindfold_r1 = new ModelRenderer(this);
        blindfold_r1.func_78793_a(1.6422F, -5.2725F, 5.0F);
        blindfold.func_78792_a(blindfold_r1);
        setRotationAngle(blindfold_r1, -0.3491F, 0.0F, 0.5672F);
        blindfold_r1.field_78804_l.add(new ModelBox(blindfold_r1, 44, 57, -0.5F, -4.5F, -0.5F, 1, 6, 1, 0.3F, false));

        blindfold_r2 = new ModelRenderer(this);
        blindfold_r2.func_78793_a(-1.6422F, -5.2725F, 5.0F);
        blindfold.func_78792_a(blindfold_r2);
        setRotationAngle(blindfold_r2, -0.3491F, 0.0F, -0.5672F);
        // Setting the last argument to true mirrors the texture for the opposite strip.
        blindfold_r2.field_78804_l.add(new ModelBox(blindfold_r2, 45, 57, -0.5F, -4.5F, -0.5F, 1, 6, 1, 0.3F, true));

        bipedBody = new ModelRenderer(this);
        bipedBody.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedBody.field_78804_l.add(new ModelBox(bipedBody, 0, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));

        vest = new ModelRenderer(this);
        vest.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedBody.func_78792_a(vest);
        // This box has the same shape as the body box but 0.5 inflation instead of 0.1, so it
        // covers the body.
        vest.field_78804_l.add(new ModelBox(vest, 16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5F, false));

        rope = new ModelRenderer(this);
        rope.func_78793_a(0.0F, 0.0F, 0.0F);
        vest.func_78792_a(rope);
        // A half turn about Y flips x and z for everything nested under rope. For example, the
        // knot pivot (1.8242, 6.5793, 5.6785) lands at about (-1.82, 6.58, -5.68) in body space.
        setRotationAngle(rope, 0.0F, -3.1416F, 0.0F);
        rope.field_78804_l.add(new ModelBox(rope, 36, 0, -4.5F, 9.0F, -2.5F, 9, 2, 5, 0.3F, false));

        ropeKnotRight_r1 = new ModelRenderer(this);
        ropeKnotRight_r1.func_78793_a(1.8242F, 6.5793F, 5.6785F);
        rope.func_78792_a(ropeKnotRight_r1);
        setRotationAngle(ropeKnotRight_r1, -0.158F, -0.0762F, 3.1357F);
        ropeKnotRight_r1.field_78804_l.add(new ModelBox(ropeKnotRight_r1, 41, 1, -2.1907F, -0.7043F, -11.4376F, 5, 2, 4, 0.0F, false));

        ropeKnotRight_r2 = new ModelRenderer(this);
        // This is the same box and angles as the part above, shifted 1.8 lower, so the two 2-tall
        // knots overlap by 0.2.
        ropeKnotRight_r2.func_78793_a(1.8242F, 8.3793F, 5.6785F);
        rope.func_78792_a(ropeKnotRight_r2);
        setRotationAngle(ropeKnotRight_r2, -0.158F, -0.0762F, 3.1357F);
        ropeKnotRight_r2.field_78804_l.add(new ModelBox(ropeKnotRight_r2, 41, 1, -2.1907F, -0.7043F, -11.4376F, 5, 2, 4, 0.0F, false));

        ropeKnotLeft_r1 = new ModelRenderer(this);
        ropeKnotLeft_r1.func_78793_a(-2.5242F, 5.8793F, 5.6785F);
        rope.func_78792_a(ropeKnotLeft_r1);
        setRotationAngle(ropeKnotLeft_r1, -0.005F, 0.1752F, -2.0393F);
        ropeKnotLeft_r1.field_78804_l.add(new ModelBox(ropeKnotLeft_r1, 39, 3, -1.9311F, -0.9553F, -9.8621F, 9, 2, 2, 0.1F, true));

        loopRight = new ModelRenderer(this);
        loopRight.func_78793_a(-0.8076F, 9.2563F, 6.0F);
        rope.func_78792_a(loopRight);
        setRotationAngle(loopRight, 0.0F, -0.2618F, 0.3927F);
        loopRight.field_78804_l.add(new ModelBox(loopRight, 39, 3, -11.6835F, -1.3692F, -9.6933F, 9, 2, 2, 0.0F, true));

        // This mirrors loopRight with negated x pivot and negated Y and Z angles. loopLeft holds
        // no box and only serves as the pivot for the two twist pieces, which inherit its
        // rotation.
        loopLeft = new ModelRenderer(this);
        loopLeft.func_78793_a(0.8076F, 9.2563F, 6.0F);
        rope.func_78792_a(loopLeft);
        setRotationAngle(loopLeft, 0.0F, 0.2618F, -0.3927F);


        loopLeftTwist1_r1 = new ModelRenderer(this);
        loopLeftTwist1_r1.func_78793_a(-0.3F, -5.0F, -1.5F);
        loopLeft.func_78792_a(loopLeftTwist1_r1);
        setRotationAngle(loopLeftTwist1_r1, -0.2616F, 0.0113F, 2.0406F);
        loopLeftTwist1_r1.field_78804_l.add(new ModelBox(loopLeftTwist1_r1, 43, 2, 0.0122F, -2.9636F, -11.2836F, 6, 2, 1, 0.0F, false));
        // Boxes added to the same part share its pivot and rotation, so these two pieces bend
        // together.
        loopLeftTwist1_r1.field_78804_l.add(new ModelBox(loopLeftTwist1_r1, 40, 2, 0.0122F, -2.9636F, -10.2836F, 1, 2, 3, 0.0F, false));

        loopLeftTwist3_r1 = new ModelRenderer(this);
        loopLeftTwist3_r1.func_78793_a(-2.5633F, -0.5419F, -1.5564F);
        loopLeft.func_78792_a(loopLeftTwist3_r1);
        // This shares the angles of the twist above with a different pivot, so the pieces line up
        // as one bent strand.
        setRotationAngle(loopLeftTwist3_r1, -0.2616F, 0.0113F, 2.0406F);
        loopLeftTwist3_r1.field_78804_l.add(new ModelBox(loopLeftTwist3_r1, 39, 2, -0.9878F, -2.9636F, -10.2836F, 2, 2, 3, 0.0F, false));

        bipedRightArm = new ModelRenderer(this);
        // The pivot sits at the top of the arm box (y -2 to 10), so the X angle set in
        // func_78087_a swings the whole arm and its claw around that point.
        bipedRightArm.func_78793_a(4.0F, 2.5F, 0.0F);
        bipedRightArm.field_78804_l.add(new ModelBox(bipedRightArm, 40, 16, 0.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

        LeftClaw = new ModelRenderer(this);
        // With a zero pivot, the claw uses the arm's frame. For example, LeftClaw_r1's pivot
        // (4.2965, 14.7368, 1) sits at (8.2965, 17.2368, 1) in model space before the arm rotates.
        LeftClaw.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedRightArm.func_78792_a(LeftClaw);
        LeftClaw.field_78804_l.add(new ModelBox(LeftClaw, 48, 56, 0.0F, 4.0F, -2.0F, 4, 4, 4, 0.3F, true));
        LeftClaw.field_78804_l.add(new ModelBox(LeftClaw, 1, 53, 4.6F, 4.0F, -1.5F, 1, 7, 3, 0.3F, true));

        LeftClaw_r1 = new ModelRenderer(this);
        LeftClaw_r1.func_78793_a(4.2965F, 14.7368F, 1.0F);
        LeftClaw.func_78792_a(LeftClaw_r1);
        setRotationAngle(LeftClaw_r1, 0.0F, 0.0F, 0.2182F);
        LeftClaw_r1.field_78804_l.add(new ModelBox(LeftClaw_r1, 17, 59, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.2F, true));

        LeftClaw_r2 = new ModelRenderer(this);
        LeftClaw_r2.func_78793_a(3.453F, 16.7992F, 1.0F);
        LeftClaw.func_78792_a(LeftClaw_r2);
        setRotationAngle(LeftClaw_r2, 0.0F, 0.0F, 0.3054F);
        LeftClaw_r2.field_78804_l.add(new ModelBox(LeftClaw_r2, 17, 55, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.1F, true));

        // Pieces r3 and r4 repeat r2 and r1 at z -0.9 instead of 1.0, which gives two parallel
        // rows of tips.
        LeftClaw_r3 = new ModelRenderer(this);
        LeftClaw_r3.func_78793_a(3.453F, 16.7992F, -0.9F);
        LeftClaw.func_78792_a(LeftClaw_r3);
        setRotationAngle(LeftClaw_r3, 0.0F, 0.0F, 0.3054F);
        LeftClaw_r3.field_78804_l.add(new ModelBox(LeftClaw_r3, 17, 55, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.1F, true));

        LeftClaw_r4 = new ModelRenderer(this);
        LeftClaw_r4.func_78793_a(4.2965F, 14.7368F, -0.9F);
        LeftClaw.func_78792_a(LeftClaw_r4);
        setRotationAngle(LeftClaw_r4, 0.0F, 0.0F, 0.2182F);
        LeftClaw_r4.field_78804_l.add(new ModelBox(LeftClaw_r4, 15, 61, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.2F, true));

        // These two boxes extend the 1-wide bar at x 4.6 upward, covering y -1.5 to 3.5 and -3.9
        // to -0.9, above the earlier piece that spans y 4 to 11.
        LeftClaw.field_78804_l.add(new ModelBox(LeftClaw, 1, 53, 4.6F, -1.5F, -1.5F, 1, 5, 3, 0.2F, true));
        LeftClaw.field_78804_l.add(new ModelBox(LeftClaw, 1, 53, 4.6F, -3.9F, -1.5F, 1, 3, 3, 0.1F, true));

        LeftClaw_r5 = new ModelRenderer(this);
        LeftClaw_r5.func_78793_a(4.9F, -5.4F, 0.1F);
        LeftClaw.func_78792_a(LeftClaw_r5);
        setRotationAngle(LeftClaw_r5, 0.0F, 0.0F, -0.0873F);
        LeftClaw_r5.field_78804_l.add(new ModelBox(LeftClaw_r5, 15, 59, -0.5F, -1.5F, -1.0F, 1, 3, 2, 0.1F, true));

        LeftClaw_r6 = new ModelRenderer(this);
        LeftClaw_r6.func_78793_a(4.3F, -8.4F, 0.1F);
        LeftClaw.func_78792_a(LeftClaw_r6);
        setRotationAngle(LeftClaw_r6, 0.0F, 0.0F, -0.2618F);
        LeftClaw_r6.field_78804_l.add(new ModelBox(LeftClaw_r6, 16, 55, -0.5F, -1.5F, -0.5F, 1, 3, 1, 0.1F, true));

        RightClaw = new ModelRenderer(this);
        // Attached to bipedLeftArm once that arm exists below, at its pivot at x -4, so it swings
        // with bipedLeftArm.
        RightClaw.func_78793_a(0.0F, 0.0F, 0.0F);
        // This box spans x -4 to 0 in the arm frame, mirroring the other claw's 0 to 4. It uses an
        // unmirrored texture where the other claw's is mirrored.
        RightClaw.field_78804_l.add(new ModelBox(RightClaw, 48, 56, -4.0F, 4.0F, -2.0F, 4, 4, 4, 0.3F, false));

        RightClaw_r1 = new ModelRenderer(this);
        RightClaw_r1.func_78793_a(-6.553F, 13.2992F, 0.1F);
        RightClaw.func_78792_a(RightClaw_r1);
        setRotationAngle(RightClaw_r1, 0.0F, 0.0F, 0.2182F);
        RightClaw_r1.field_78804_l.add(new ModelBox(RightClaw_r1, 16, 55, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.1F, false));

        RightClaw_r2 = new ModelRenderer(this);
        RightClaw_r2.func_78793_a(-6.1965F, 11.2368F, 0.1F);
        RightClaw.func_78792_a(RightClaw_r2);
        setRotationAngle(RightClaw_r2, 0.0F, 0.0F, 0.3054F);
        RightClaw_r2.field_78804_l.add(new ModelBox(RightClaw_r2, 16, 59, -0.5F, -3.5F, -0.5F, 1, 2, 1, 0.2F, false));

        RightClaw_r3 = new ModelRenderer(this);
        // Pieces r3 and r4 negate the Z angles of r1 and r2 and start their boxes at y 1.5 instead
        // of -3.5, so these tips point the opposite way.
        RightClaw_r3.func_78793_a(-6.553F, -1.2992F, 0.1F);
        RightClaw.func_78792_a(RightClaw_r3);
        setRotationAngle(RightClaw_r3, 0.0F, 0.0F, -0.2182F);
        RightClaw_r3.field_78804_l.add(new ModelBox(RightClaw_r3, 17, 55, -0.5F, 1.5F, -0.5F, 1, 2, 1, 0.1F, false));

        RightClaw_r4 = new ModelRenderer(this);
        RightClaw_r4.func_78793_a(-6.1965F, 0.7632F, 0.1F);
        RightClaw.func_78792_a(RightClaw_r4);
        setRotationAngle(RightClaw_r4, 0.0F, 0.0F, -0.3054F);
        RightClaw_r4.field_78804_l.add(new ModelBox(RightClaw_r4, 16, 57, -0.5F, 1.5F, -0.5F, 1, 2, 1, 0.2F, false));

        RightClaw.field_78804_l.add(new ModelBox(RightClaw, 1, 53, -5.6F, 3.4F, -1.5F, 1, 5, 3, 0.2F, false));

        bipedLeftArm = new ModelRenderer(this);
        bipedLeftArm.func_78793_a(-4.0F, 2.5F, 0.0F);
        bipedLeftArm.field_78804_l.add(new ModelBox(bipedLeftArm, 40, 16, -4.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));
        // Without this line, RightClaw and its four children are never drawn, because func_78088_a
        // renders only top-level parts.
        bipedLeftArm.func_78792_a(RightClaw);

        bipedRightLeg = new ModelRenderer(this);
        // Hip pivots sit at y 12 and x plus and minus 1.9. With 4-wide boxes, the legs span -0.1
        // to 3.9 and -3.9 to 0.1 and meet at the centre.
        bipedRightLeg.func_78793_a(1.9F, 12.0F, 0.0F);
        bipedRightLeg.field_78804_l.add(new ModelBox(bipedRightLeg, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

        rightLegLayer = new ModelRenderer(this);
        rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedRightLeg.func_78792_a(rightLegLayer);
        // The outer leg layer uses 0.3 inflation over the leg's 0.1, so it wraps the leg.
        rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, false));

        bipedLeftLeg = new ModelRenderer(this);
        bipedLeftLeg.func_78793_a(-1.9F, 12.0F, 0.0F);
        bipedLeftLeg.field_78804_l.add(new ModelBox(bipedLeftLeg, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

        rightLegLayer2 = new ModelRenderer(this);
        rightLegLayer2.func_78793_a(0.0F, 0.0F, 0.0F);
        bipedLeftLeg.func_78792_a(rightLegLayer2);
        rightLegLayer2.field_78804_l.add(new ModelBox(rightLegLayer2, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, true));

        cube = new ModelRenderer(this);
        cube.func_78793_a(0.0F, 2.5F, -3.3F);
        // A depth of 0 makes this a flat 4 by 5 plane. Its z range of -4.3 plus or minus 0.1 is
        // past the vest's face at -2.5.
        cube.field_78804_l.add(new ModelBox(cube, 0, 0, -2.0F, -2.0F, -1.0F, 4, 5, 0, 0.1F, false));

        cube2 = new ModelRenderer(this);
        cube2.func_78793_a(-3.7F, -1.6F, -2.7F);
        // A quarter turn about Y stands the flat 4 by 12 plane edge-on to x, so it faces sideways.
        setRotationAngle(cube2, 0.0F, 1.5708F, 0.0F);
        cube2.field_78804_l.add(new ModelBox(cube2, 56, 20, -2.0F, -2.0F, -1.0F, 4, 12, 0, 0.01F, false));

        cube3 = new ModelRenderer(this);
        cube3.func_78793_a(5.7F, -1.6F, -2.7F);
        setRotationAngle(cube3, 0.0F, 1.5708F, 0.0F);
        cube3.field_78804_l.add(new ModelBox(cube3, 56, 20, -2.0F, -2.0F, -1.0F, 4, 12, 0, 0.01F, false));
    }

    /**
     * Sets the head angles from the look input and swings the arms and legs from the walk cycle.
     * Each call overwrites those angles, while the nested parts keep their constructor angles.
     * Dividing by 57.295776 (180 over pi) turns degrees into radians, so a netHeadYaw of 90 gives
     * about 1.5708. The factor 0.6662 sets the swing rate, giving one full cycle every 2 pi /
     * 0.6662, about 9.43 units of limbSwing. With limbSwing 0 and limbSwingAmount 1, the right arm
     * gets cos(pi) = -1, the left arm 1, the right leg 1.4 and the left leg -1.4. Each arm moves
     * in phase with the opposite leg.
     */
    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, Entity entity) {
        this.bipedHead.field_78796_g = netHeadYaw / 57.295776F;
        this.bipedHead.field_78795_f = headPitch / 57.295776F;

        this.bipedRightArm.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        this.bipedLeftArm.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        // Arm Z and leg Y are pinned to zero on every call, so the limbs rotate only about X.
        this.bipedRightArm.field_78808_h = 0.0F;
        this.bipedLeftArm.field_78808_h = 0.0F;
        this.bipedRightLeg.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.bipedLeftLeg.field_78795_f = MathHelper.func_76134_b(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        this.bipedRightLeg.field_78796_g = 0.0F;
        this.bipedLeftLeg.field_78796_g = 0.0F;
    }

    /**
     * Draws the nine parent-free parts at the given scale. Each call draws that part's boxes and
     * then its nested parts. This method does not call func_78087_a, so it draws whatever angles
     * were last set, and the caller must set them first for the current frame.
     */
    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        this.bipedHead.func_78785_a(scale);
        this.bipedBody.func_78785_a(scale);
        this.bipedRightArm.func_78785_a(scale);
        this.bipedLeftArm.func_78785_a(scale);
        this.bipedRightLeg.func_78785_a(scale);
        this.bipedLeftLeg.func_78785_a(scale);
        cube.func_78785_a(scale);
        cube2.func_78785_a(scale);
        cube3.func_78785_a(scale);
    }

    /**
     * Overwrites all three rotation angles, in radians, about the part's pivot. The constructor
     * uses it to fix the static tilt of nested pieces.
     */
    public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
        modelRenderer.field_78795_f = x;
        modelRenderer.field_78796_g = y;
        modelRenderer.field_78808_h = z;
    }
}
