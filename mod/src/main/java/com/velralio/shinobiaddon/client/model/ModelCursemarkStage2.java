/*
 * Builds a fixed two-wing model out of boxes and draws it as one tree, so a pose set on a parent
 * part carries every box beneath it. The constructor hangs Body under root, hangs rightwing and
 * leftwing under Body, and attaches each angled piece to one wing, with the left side mirroring
 * the right. syncToPlayerModel copies the torso angles and pivot of a biped model onto Body.
 * animateWings swings the two wings in opposite directions about their y axis while flying. Both
 * only change stored part fields, so a caller must run them before the render call of the same
 * frame for the pose to show.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Marked client-only, so the class is not available on a dedicated server and must not be
 * referenced from server-side code.
 */
@SideOnly(Side.CLIENT)
public class ModelCursemarkStage2 extends ModelBase {
    /**
     * Top of the part tree; rendering it draws every other part, since each one is attached
     * somewhere below it.
     */
    private final ModelRenderer root;
    /**
     * Public so callers can pose it directly; each syncToPlayerModel call overwrites its angles
     * and pivot.
     */
    public final ModelRenderer Body;
    /**
     * Public wing parent; animateWings writes its y angle, which turns every piece attached under
     * it together.
     */
    public final ModelRenderer rightwing;
    /**
     * Each numbered piece only holds a pivot and fixed angles for the boxes on it, and none is
     * changed after construction; Body_r1 to Body_r13 hang on rightwing and Body_r14 to Body_r26
     * on leftwing.
     */
    private final ModelRenderer Body_r1;
    private final ModelRenderer Body_r2;
    private final ModelRenderer Body_r3;
    private final ModelRenderer Body_r4;
    private final ModelRenderer Body_r5;
    private final ModelRenderer Body_r6;
    private final ModelRenderer Body_r7;
    private final ModelRenderer Body_r8;
    private final ModelRenderer Body_r9;
    private final ModelRenderer Body_r10;
    private final ModelRenderer Body_r11;
    private final ModelRenderer Body_r12;
    private final ModelRenderer Body_r13;
    public final ModelRenderer leftwing;
    private final ModelRenderer Body_r14;
    private final ModelRenderer Body_r15;
    private final ModelRenderer Body_r16;
    private final ModelRenderer Body_r17;
    private final ModelRenderer Body_r18;
    private final ModelRenderer Body_r19;
    private final ModelRenderer Body_r20;
    private final ModelRenderer Body_r21;
    private final ModelRenderer Body_r22;
    private final ModelRenderer Body_r23;
    private final ModelRenderer Body_r24;
    private final ModelRenderer Body_r25;
    private final ModelRenderer Body_r26;

    /**
     * A child's pivot is an offset from its parent's pivot, so each piece position below is
     * measured from its wing's pivot, not from the model origin.
     */
    public ModelCursemarkStage2() {
        // These two values give the texture sheet size that every box's texture offset is read
        // against; the largest offsets used below, such as 84, stay inside 128.
        field_78090_t = 128;
        field_78089_u = 128;

        root = new ModelRenderer(this);
        root.func_78793_a(0.0F, 24.0F, 0.0F);
        

        Body = new ModelRenderer(this);
        // Root's pivot y of 24 and Body's pivot y of -24 add to zero, so Body starts at the model
        // origin until syncToPlayerModel replaces its pivot.
        Body.func_78793_a(0.0F, -24.0F, 0.0F);
        root.func_78792_a(Body);
        

        rightwing = new ModelRenderer(this);
        // The left wing later uses the same y and z with x negated, -1.9666, so the two wing
        // pivots mirror each other across x = 0.
        rightwing.func_78793_a(1.9666F, 3.5F, 2.0927F);
        Body.func_78792_a(rightwing);
        

        Body_r1 = new ModelRenderer(this);
        Body_r1.func_78793_a(13.2866F, 5.2F, 13.4013F);
        rightwing.func_78792_a(Body_r1);
        // Angles are in radians; 0.7854 and 1.5708, used throughout, are about pi/4 and pi/2, and
        // 0.4363 is about 25 degrees.
        setRotationAngle(Body_r1, -0.3038F, 0.762F, -0.2132F);
        // After the part, the arguments give the texture offset, the box corner relative to the
        // part pivot, the whole-number size, zero inflation and no texture mirroring.
        Body_r1.field_78804_l.add(new ModelBox(Body_r1, 16, 75, -1.9142F, -1.0F, -5.2071F, 2, 2, 6, 0.0F, false));

        Body_r2 = new ModelRenderer(this);
        Body_r2.func_78793_a(11.1795F, 1.5F, 12.7871F);
        rightwing.func_78792_a(Body_r2);
        setRotationAngle(Body_r2, 0.0F, 0.7854F, 0.0F);
        Body_r2.field_78804_l.add(new ModelBox(Body_r2, 0, 75, -1.0F, -1.0F, -3.0F, 2, 2, 6, 0.0F, false));
        // A size of 0 on x makes a flat plane rather than a solid box; these planes stack above
        // and below the solid boxes on the same piece.
        Body_r2.field_78804_l.add(new ModelBox(Body_r2, 80, 68, 0.0F, -2.8F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r2.field_78804_l.add(new ModelBox(Body_r2, 64, 80, 0.0F, 1.0F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r2.field_78804_l.add(new ModelBox(Body_r2, 80, 60, 0.0F, -6.0F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r2.field_78804_l.add(new ModelBox(Body_r2, 64, 72, -1.0F, -4.0F, -3.0F, 2, 2, 6, 0.0F, false));

        Body_r3 = new ModelRenderer(this);
        Body_r3.func_78793_a(16.3001F, -0.3F, 14.9081F);
        rightwing.func_78792_a(Body_r3);
        setRotationAngle(Body_r3, 0.0F, 1.5708F, 0.0F);
        Body_r3.field_78804_l.add(new ModelBox(Body_r3, 52, 44, 0.0F, -1.0F, -3.0F, 0, 2, 5, 0.0F, false));
        Body_r3.field_78804_l.add(new ModelBox(Body_r3, 34, 83, 0.0F, 1.8F, -3.0F, 0, 3, 5, 0.0F, false));
        Body_r3.field_78804_l.add(new ModelBox(Body_r3, 24, 83, 0.0F, -5.2F, -3.0F, 0, 3, 5, 0.0F, false));

        Body_r4 = new ModelRenderer(this);
        Body_r4.func_78793_a(13.2866F, 5.2F, 13.4013F);
        rightwing.func_78792_a(Body_r4);
        setRotationAngle(Body_r4, -1.5708F, 1.3526F, -1.5708F);
        Body_r4.field_78804_l.add(new ModelBox(Body_r4, 72, 0, -1.9142F, -1.0F, -0.7929F, 2, 2, 6, 0.0F, false));

        Body_r5 = new ModelRenderer(this);
        Body_r5.func_78793_a(15.5937F, 1.5F, 14.6155F);
        rightwing.func_78792_a(Body_r5);
        setRotationAngle(Body_r5, 0.0F, 1.5708F, 0.0F);
        Body_r5.field_78804_l.add(new ModelBox(Body_r5, 32, 67, -1.0F, -1.0F, -3.0F, 2, 2, 6, 0.0F, false));
        Body_r5.field_78804_l.add(new ModelBox(Body_r5, 16, 67, -1.0F, -4.0F, -3.0F, 2, 2, 6, 0.0F, false));

        Body_r6 = new ModelRenderer(this);
        Body_r6.func_78793_a(13.0866F, -5.2F, 13.5013F);
        rightwing.func_78792_a(Body_r6);
        setRotationAngle(Body_r6, 0.0F, 1.5708F, -0.1745F);
        Body_r6.field_78804_l.add(new ModelBox(Body_r6, 0, 67, -1.9142F, -1.0F, -0.7929F, 2, 2, 6, 0.0F, false));

        Body_r7 = new ModelRenderer(this);
        Body_r7.func_78793_a(13.0866F, -5.2F, 13.5013F);
        rightwing.func_78792_a(Body_r7);
        setRotationAngle(Body_r7, 0.0F, 0.7854F, -0.1745F);
        Body_r7.field_78804_l.add(new ModelBox(Body_r7, 64, 64, -1.9142F, -1.0F, -5.2071F, 2, 2, 6, 0.0F, false));

        Body_r8 = new ModelRenderer(this);
        Body_r8.func_78793_a(10.19F, -13.6488F, 11.5977F);
        rightwing.func_78792_a(Body_r8);
        setRotationAngle(Body_r8, 0.0F, 0.7854F, 0.0F);
        Body_r8.field_78804_l.add(new ModelBox(Body_r8, 64, 56, -1.0F, 3.5F, -1.5F, 2, 2, 6, 0.0F, false));

        Body_r9 = new ModelRenderer(this);
        Body_r9.func_78793_a(1.9953F, -9.306F, 3.4029F);
        rightwing.func_78792_a(Body_r9);
        setRotationAngle(Body_r9, 0.4363F, 0.7854F, 0.0F);
        Body_r9.field_78804_l.add(new ModelBox(Body_r9, 0, 38, -1.0F, 3.5F, -1.5F, 2, 2, 11, 0.0F, false));

        Body_r10 = new ModelRenderer(this);
        Body_r10.func_78793_a(2.819F, -12.6488F, 5.8266F);
        rightwing.func_78792_a(Body_r10);
        setRotationAngle(Body_r10, 0.0F, 0.7854F, 0.0F);
        Body_r10.field_78804_l.add(new ModelBox(Body_r10, 84, 15, 1.0F, 5.5F, 2.5F, 0, 2, 3, 0.0F, false));

        Body_r11 = new ModelRenderer(this);
        Body_r11.func_78793_a(6.3545F, -12.6488F, 9.3621F);
        rightwing.func_78792_a(Body_r11);
        setRotationAngle(Body_r11, 0.0F, 0.7854F, 0.0F);
        Body_r11.field_78804_l.add(new ModelBox(Body_r11, 56, 0, 1.0F, 3.5F, 0.5F, 0, 4, 8, 0.0F, false));

        Body_r12 = new ModelRenderer(this);
        Body_r12.func_78793_a(2.3406F, -1.0F, 3.9482F);
        rightwing.func_78792_a(Body_r12);
        setRotationAngle(Body_r12, 0.0F, 0.7854F, 0.0F);
        Body_r12.field_78804_l.add(new ModelBox(Body_r12, 0, 16, -1.0F, -4.5F, -1.5F, 2, 11, 11, 0.0F, false));

        Body_r13 = new ModelRenderer(this);
        Body_r13.func_78793_a(0.0F, 0.0F, 0.0F);
        rightwing.func_78792_a(Body_r13);
        setRotationAngle(Body_r13, 0.0F, 0.4363F, 0.0F);
        Body_r13.field_78804_l.add(new ModelBox(Body_r13, 52, 16, -1.0F, -3.5F, -2.5F, 2, 8, 6, 0.0F, false));

        // Each left piece negates the matching right piece's pivot x and its y and z angles, and
        // keeps its x angle. For example, Body_r1 at x 13.2866 with angles -0.3038, 0.762, -0.2132
        // becomes Body_r14 at x -13.2866 with angles -0.3038, -0.762, 0.2132.
        leftwing = new ModelRenderer(this);
        leftwing.func_78793_a(-1.9666F, 3.5F, 2.0927F);
        Body.func_78792_a(leftwing);
        

        Body_r14 = new ModelRenderer(this);
        Body_r14.func_78793_a(-13.2866F, 5.2F, 13.4013F);
        leftwing.func_78792_a(Body_r14);
        setRotationAngle(Body_r14, -0.3038F, -0.762F, 0.2132F);
        // A mirrored box starts at -(x + width): Body_r1's -1.9142 with width 2 gives -0.0858, so
        // the box spans -0.0858 to 1.9142, the reflection of -1.9142 to 0.0858. A box centred on
        // x, such as -1.0 with width 2, keeps the same start.
        Body_r14.field_78804_l.add(new ModelBox(Body_r14, 80, 52, -0.0858F, -1.0F, -5.2071F, 2, 2, 6, 0.0F, false));

        Body_r15 = new ModelRenderer(this);
        Body_r15.func_78793_a(-11.1795F, 1.5F, 12.7871F);
        leftwing.func_78792_a(Body_r15);
        setRotationAngle(Body_r15, 0.0F, -0.7854F, 0.0F);
        Body_r15.field_78804_l.add(new ModelBox(Body_r15, 80, 44, -1.0F, -1.0F, -3.0F, 2, 2, 6, 0.0F, false));
        Body_r15.field_78804_l.add(new ModelBox(Body_r15, 12, 83, 0.0F, -2.8F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r15.field_78804_l.add(new ModelBox(Body_r15, 0, 83, 0.0F, 1.0F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r15.field_78804_l.add(new ModelBox(Body_r15, 76, 80, 0.0F, -6.0F, -3.0F, 0, 2, 6, 0.0F, false));
        Body_r15.field_78804_l.add(new ModelBox(Body_r15, 48, 75, -1.0F, -4.0F, -3.0F, 2, 2, 6, 0.0F, false));

        Body_r16 = new ModelRenderer(this);
        Body_r16.func_78793_a(-16.3001F, -0.3F, 14.9081F);
        leftwing.func_78792_a(Body_r16);
        setRotationAngle(Body_r16, 0.0F, -1.5708F, 0.0F);
        Body_r16.field_78804_l.add(new ModelBox(Body_r16, 84, 8, 0.0F, -1.0F, -3.0F, 0, 2, 5, 0.0F, false));
        Body_r16.field_78804_l.add(new ModelBox(Body_r16, 54, 83, 0.0F, 1.8F, -3.0F, 0, 3, 5, 0.0F, false));
        Body_r16.field_78804_l.add(new ModelBox(Body_r16, 44, 83, 0.0F, -5.2F, -3.0F, 0, 3, 5, 0.0F, false));

        Body_r17 = new ModelRenderer(this);
        Body_r17.func_78793_a(-13.2866F, 5.2F, 13.4013F);
        leftwing.func_78792_a(Body_r17);
        setRotationAngle(Body_r17, -1.5708F, -1.3526F, 1.5708F);
        Body_r17.field_78804_l.add(new ModelBox(Body_r17, 32, 75, -0.0858F, -1.0F, -0.7929F, 2, 2, 6, 0.0F, false));

        Body_r18 = new ModelRenderer(this);
        Body_r18.func_78793_a(-15.5937F, 1.5F, 14.6155F);
        leftwing.func_78792_a(Body_r18);
        setRotationAngle(Body_r18, 0.0F, -1.5708F, 0.0F);
        Body_r18.field_78804_l.add(new ModelBox(Body_r18, 68, 36, -1.0F, -1.0F, -3.0F, 2, 2, 6, 0.0F, false));
        Body_r18.field_78804_l.add(new ModelBox(Body_r18, 68, 28, -1.0F, -4.0F, -3.0F, 2, 2, 6, 0.0F, false));

        Body_r19 = new ModelRenderer(this);
        Body_r19.func_78793_a(-13.0866F, -5.2F, 13.5013F);
        leftwing.func_78792_a(Body_r19);
        setRotationAngle(Body_r19, 0.0F, -1.5708F, 0.1745F);
        Body_r19.field_78804_l.add(new ModelBox(Body_r19, 68, 20, -0.0858F, -1.0F, -0.7929F, 2, 2, 6, 0.0F, false));

        Body_r20 = new ModelRenderer(this);
        Body_r20.func_78793_a(-13.0866F, -5.2F, 13.5013F);
        leftwing.func_78792_a(Body_r20);
        setRotationAngle(Body_r20, 0.0F, -0.7854F, 0.1745F);
        Body_r20.field_78804_l.add(new ModelBox(Body_r20, 68, 12, -0.0858F, -1.0F, -5.2071F, 2, 2, 6, 0.0F, false));

        Body_r21 = new ModelRenderer(this);
        Body_r21.func_78793_a(-10.19F, -13.6488F, 11.5977F);
        leftwing.func_78792_a(Body_r21);
        setRotationAngle(Body_r21, 0.0F, -0.7854F, 0.0F);
        Body_r21.field_78804_l.add(new ModelBox(Body_r21, 48, 67, -1.0F, 3.5F, -1.5F, 2, 2, 6, 0.0F, false));

        Body_r22 = new ModelRenderer(this);
        Body_r22.func_78793_a(-1.9953F, -9.306F, 3.4029F);
        leftwing.func_78792_a(Body_r22);
        setRotationAngle(Body_r22, 0.4363F, -0.7854F, 0.0F);
        Body_r22.field_78804_l.add(new ModelBox(Body_r22, 26, 38, -1.0F, 3.5F, -1.5F, 2, 2, 11, 0.0F, false));

        Body_r23 = new ModelRenderer(this);
        Body_r23.func_78793_a(-2.819F, -12.6488F, 5.8266F);
        leftwing.func_78792_a(Body_r23);
        setRotationAngle(Body_r23, 0.0F, -0.7854F, 0.0F);
        // Body_r10's flat plane at x 1.0 becomes -1.0 here, since its width of 0 gives -(1.0 + 0).
        Body_r23.field_78804_l.add(new ModelBox(Body_r23, 84, 20, -1.0F, 5.5F, 2.5F, 0, 2, 3, 0.0F, false));

        Body_r24 = new ModelRenderer(this);
        Body_r24.func_78793_a(-6.3545F, -12.6488F, 9.3621F);
        leftwing.func_78792_a(Body_r24);
        setRotationAngle(Body_r24, 0.0F, -0.7854F, 0.0F);
        Body_r24.field_78804_l.add(new ModelBox(Body_r24, 64, 44, -1.0F, 3.5F, 0.5F, 0, 4, 8, 0.0F, false));

        Body_r25 = new ModelRenderer(this);
        Body_r25.func_78793_a(-2.3406F, -1.0F, 3.9482F);
        leftwing.func_78792_a(Body_r25);
        setRotationAngle(Body_r25, 0.0F, -0.7854F, 0.0F);
        Body_r25.field_78804_l.add(new ModelBox(Body_r25, 26, 16, -1.0F, -4.5F, -1.5F, 2, 11, 11, 0.0F, false));

        Body_r26 = new ModelRenderer(this);
        Body_r26.func_78793_a(0.0F, 0.0F, 0.0F);
        leftwing.func_78792_a(Body_r26);
        setRotationAngle(Body_r26, 0.0F, -0.4363F, 0.0F);
        Body_r26.field_78804_l.add(new ModelBox(Body_r26, 52, 30, -1.0F, -3.5F, -2.5F, 2, 8, 6, 0.0F, false));
    }

    /**
     * Copies the three angles and the three pivot coordinates of other's field_78115_e part onto
     * Body, replacing the pivot set in the constructor; the wings, as Body's children, then follow
     * that part's pose. other must already be posed for the frame when this is called.
     */
    public void syncToPlayerModel(ModelBiped other) {
        this.Body.field_78795_f = other.field_78115_e.field_78795_f;
        this.Body.field_78796_g = other.field_78115_e.field_78796_g;
        this.Body.field_78808_h = other.field_78115_e.field_78808_h;

        this.Body.field_78800_c = other.field_78115_e.field_78800_c;
        this.Body.field_78797_d = other.field_78115_e.field_78797_d;
        this.Body.field_78798_e = other.field_78115_e.field_78798_e;
    }

    /**
     * Sets rightwing's y angle to sin(ticks * 0.4) * 0.5 and leftwing's to its negative, so the
     * pair opens and closes together within -0.5 to 0.5 radians. For example, at ticks 4, sin(1.6)
     * is about 0.9996, giving +0.4998 on the right and -0.4998 on the left; one full cycle takes 2
     * pi / 0.4, about 15.7 ticks.
     */
    public void animateWings(float ticks, boolean flying) {
        // Nothing is written when not flying, so the wings keep whatever angle the last flying
        // call left instead of returning to zero.
        if (!flying) {
            return;
        }

        float flapSpeed = 0.4F;   // Lower = slower flap
        float amplitude = 0.5F;   // Max flap angle in radians

        // The angle depends only on ticks, so calls with the same ticks value always give the same
        // pose.
        float angle = (float) Math.sin(ticks * flapSpeed) * amplitude;

        this.rightwing.field_78796_g = angle;
        this.leftwing.field_78796_g = -angle;
    }

    /**
     * Ignores entity and every motion argument and passes only scale to root, which draws Body,
     * both wings and all pieces; any posing must already have been done through syncToPlayerModel
     * or animateWings.
     */
    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        root.func_78785_a(scale);

    }

    /**
     * Stores the three values with no conversion, so callers pass radians; animateWings writes the
     * same field that receives y here.
     */
    public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
        modelRenderer.field_78795_f = x;
        modelRenderer.field_78796_g = y;
        modelRenderer.field_78808_h = z;
    }
}
