/*
 * Builds a fixed set of horn boxes for a player head accessory and draws them so they move with
 * the player's head. The constructor creates one root renderer, Head, and hangs four horn groups
 * off it: left, right, back and top. Each group has nested sub-parts with their own offsets,
 * angles and boxes, so every piece inherits the transforms of everything above it. The geometry is
 * set once here; later calls rewrite only Head's angles and position. Callers should call
 * syncToPlayerModel with the current biped model before the render method, because rendering reads
 * no head pose from the entity it is given.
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
 * Tayuya Cursemark Stage 2 horns, built as children of a single Head bone
 * that follows the player's head.
 */
@SideOnly(Side.CLIENT)
public class ModelCursemarkStage2Tayuya extends ModelBase {

    /**
     * This is the only public part and the only renderer drawn directly; every other renderer is
     * reached as one of its descendants.
     */
    public final ModelRenderer Head;

    // Left side horn
    private final ModelRenderer horn_left_base;
    private final ModelRenderer cube_r1;
    private final ModelRenderer horn_spilt_back;
    private final ModelRenderer cube_r2;
    private final ModelRenderer cube_r3;
    private final ModelRenderer horn_spilt_front;
    private final ModelRenderer cube_r4;
    private final ModelRenderer cube_r5;
    private final ModelRenderer cube_r6;
    private final ModelRenderer cube_r7;
    private final ModelRenderer cube_r8;

    // Right side horn
    private final ModelRenderer horn_right_base;
    private final ModelRenderer cube_r9;
    private final ModelRenderer horn_spilt_back2;
    private final ModelRenderer cube_r10;
    private final ModelRenderer cube_r11;
    private final ModelRenderer horn_spilt_front2;
    private final ModelRenderer cube_r12;
    private final ModelRenderer cube_r13;
    private final ModelRenderer cube_r14;
    private final ModelRenderer cube_r15;
    private final ModelRenderer cube_r16;

    // Back horn
    private final ModelRenderer horn_back_base;
    private final ModelRenderer cube_r17;
    private final ModelRenderer cube_r18;
    private final ModelRenderer cube_r19;

    // Top horn
    private final ModelRenderer horn_top_base;
    private final ModelRenderer cube_r20;
    private final ModelRenderer cube_r21;

    public ModelCursemarkStage2Tayuya() {
        field_78090_t = 64;
        field_78089_u = 64;

        // Root Head
        Head = new ModelRenderer(this);
        // The root pivot starts at the origin; syncToPlayerModel overwrites it with the player
        // head's position, so this value only matters if rendering happens before any sync.
        Head.func_78793_a(0.0F, 0.0F, 0.0F);

        // ================================================================
        // LEFT SIDE HORN - horn_left_base (child of Head)
        // ================================================================
        horn_left_base = new ModelRenderer(this);
        // The pivot is relative to Head; the right horn uses the same values with x negated
        // (4.0941 against -4.0941).
        horn_left_base.func_78793_a(4.0941F, -4.719F, 0.0595F);
        Head.func_78792_a(horn_left_base);
        // Angles are radians: 1.5708 is a quarter turn (90 degrees) about x and -0.6981 is about
        // -40 degrees about y; the right base uses +0.6981, mirroring the yaw.
        setRotationAngle(horn_left_base, 1.5708F, -0.6981F, 0.0F);

        // cube_r1
        cube_r1 = new ModelRenderer(this);
        cube_r1.func_78793_a(0.0392F, -0.202F, 0.1048F);
        horn_left_base.func_78792_a(cube_r1);
        setRotationAngle(cube_r1, 0.0F, 0.0F, 0.8639F);
        // This is the only box with texture offset 1,24 instead of 0,23. Left-side boxes pass true
        // as the final mirror flag and right-side boxes pass false, so the same texture area reads
        // flipped on the two sides. The 0.2 inflation grows the 2-by-2-by-2 box slightly outward.
        cube_r1.field_78804_l.add(new ModelBox(cube_r1, 1, 24, -1.0F, -1.0F, 0.1357F, 2, 2, 2, 0.2F, true));

        // horn_spilt_back (child of horn_left_base)
        horn_spilt_back = new ModelRenderer(this);
        horn_spilt_back.func_78793_a(3.4294F, -0.5023F, 1.3048F);
        horn_left_base.func_78792_a(horn_spilt_back);
        // 2.0944 radians is 120 degrees about z; because this part hangs under horn_left_base, the
        // turn combines with the base's own 90 and -40 degree turns.
        setRotationAngle(horn_spilt_back, 0.0F, 0.0F, 2.0944F);
        // This renderer carries a box itself while also parenting cube_r2 and cube_r3, so moving
        // its pivot shifts all three together.
        horn_spilt_back.field_78804_l.add(new ModelBox(horn_spilt_back, 0, 23, 0.088F, 1.0674F, -1.1643F, 2, 2, 2, 0.0F, true));

        // cube_r2
        cube_r2 = new ModelRenderer(this);
        cube_r2.func_78793_a(1.2838F, -1.5159F, -0.55F);
        horn_spilt_back.func_78792_a(cube_r2);
        setRotationAngle(cube_r2, -0.6981F, 0.0F, 0.0F);
        // A negative last float shrinks the box; along the horns the values run from 0.2 down to
        // -0.4, which tapers each horn toward its end.
        cube_r2.field_78804_l.add(new ModelBox(cube_r2, 0, 23, -1.25F, -2.25F, 0.3357F, 2, 3, 2, -0.2F, true));

        // cube_r3
        cube_r3 = new ModelRenderer(this);
        cube_r3.func_78793_a(1.2481F, 0.2775F, -1.2F);
        horn_spilt_back.func_78792_a(cube_r3);
        setRotationAngle(cube_r3, -0.2618F, 0.0F, 0.0F);
        cube_r3.field_78804_l.add(new ModelBox(cube_r3, 0, 23, -1.25F, -1.25F, 0.3357F, 2, 2, 2, -0.1F, true));

        // horn_spilt_front (child of horn_left_base)
        horn_spilt_front = new ModelRenderer(this);
        horn_spilt_front.func_78793_a(0.4294F, -1.5023F, 1.3048F);
        horn_left_base.func_78792_a(horn_spilt_front);
        // This part holds no box of its own; it only groups cube_r4 through cube_r8 so its -40
        // degree z turn tilts the whole front fork at once.
        setRotationAngle(horn_spilt_front, 0.0F, 0.0F, -0.6981F);

        // cube_r4
        cube_r4 = new ModelRenderer(this);
        cube_r4.func_78793_a(-0.1294F, -4.7977F, -1.1048F);
        horn_spilt_front.func_78792_a(cube_r4);
        setRotationAngle(cube_r4, -0.5672F, 0.0F, -0.5236F);
        // This outermost front-fork segment sits 4.7977 units out from its parent pivot and uses
        // the smallest inflation, -0.4, which makes it the thinnest piece.
        cube_r4.field_78804_l.add(new ModelBox(cube_r4, 0, 23, -1.25F, -2.25F, 0.2405F, 2, 3, 2, -0.4F, true));

        // cube_r5
        cube_r5 = new ModelRenderer(this);
        cube_r5.func_78793_a(1.0838F, -2.1159F, -1.4F);
        horn_spilt_front.func_78792_a(cube_r5);
        setRotationAngle(cube_r5, 0.0F, 0.0F, -0.0873F);
        cube_r5.field_78804_l.add(new ModelBox(cube_r5, 0, 23, -1.25F, -1.25F, 0.3357F, 2, 2, 2, -0.2F, true));

        // cube_r6
        cube_r6 = new ModelRenderer(this);
        cube_r6.func_78793_a(0.8838F, -3.0159F, -1.4F);
        horn_spilt_front.func_78792_a(cube_r6);
        setRotationAngle(cube_r6, 0.0F, 0.0F, -0.5236F);
        cube_r6.field_78804_l.add(new ModelBox(cube_r6, 0, 23, -1.25F, -2.25F, 0.3357F, 2, 3, 2, -0.3F, true));

        // cube_r7
        cube_r7 = new ModelRenderer(this);
        cube_r7.func_78793_a(0.9481F, -1.0225F, -1.4F);
        horn_spilt_front.func_78792_a(cube_r7);
        setRotationAngle(cube_r7, 0.0F, 0.0F, 0.2182F);
        cube_r7.field_78804_l.add(new ModelBox(cube_r7, 0, 23, -1.25F, -1.25F, 0.3357F, 2, 2, 2, -0.1F, true));

        // cube_r8
        cube_r8 = new ModelRenderer(this);
        cube_r8.func_78793_a(0.0F, 0.0F, 0.0F);
        horn_spilt_front.func_78792_a(cube_r8);
        setRotationAngle(cube_r8, 0.0F, 0.0F, 0.6545F);
        // With a zero offset and box corners near -1, this box sits roughly centred on the fork's
        // pivot and forms the fork's root.
        cube_r8.field_78804_l.add(new ModelBox(cube_r8, 0, 23, -1.012F, -1.4326F, -1.0643F, 2, 3, 2, 0.1F, true));

        // ================================================================
        // RIGHT SIDE HORN - horn_right_base (child of Head)
        // ================================================================
        horn_right_base = new ModelRenderer(this);
        horn_right_base.func_78793_a(-4.0941F, -4.719F, 0.0595F);
        Head.func_78792_a(horn_right_base);
        // Pitch matches the left base while yaw flips sign, so the base angles mirror the left
        // horn's.
        setRotationAngle(horn_right_base, 1.5708F, 0.6981F, 0.0F);

        // cube_r9
        cube_r9 = new ModelRenderer(this);
        cube_r9.func_78793_a(-0.0392F, -0.202F, 0.1048F);
        horn_right_base.func_78792_a(cube_r9);
        setRotationAngle(cube_r9, 0.0F, 0.0F, -0.8639F);
        cube_r9.field_78804_l.add(new ModelBox(cube_r9, 0, 23, -1.0F, -1.0F, 0.1357F, 2, 2, 2, 0.2F, false));

        // horn_spilt_back2 (child of horn_right_base)
        horn_spilt_back2 = new ModelRenderer(this);
        // This back fork is not a sign-flipped copy of the left one. Its offset (-3.8294, 1.0977,
        // 2.2048 against 3.4294, -0.5023, 1.3048), its angles (-0.2182, 0, -1.6144 against 0, 0,
        // 2.0944) and its box height (3 against 2) all differ, so changes to one side must be
        // repeated by hand on the other.
        horn_spilt_back2.func_78793_a(-3.8294F, 1.0977F, 2.2048F);
        horn_right_base.func_78792_a(horn_spilt_back2);
        setRotationAngle(horn_spilt_back2, -0.2182F, 0.0F, -1.6144F);
        horn_spilt_back2.field_78804_l.add(new ModelBox(horn_spilt_back2, 0, 23, -2.088F, 1.0674F, -1.1643F, 2, 3, 2, 0.1F, false));

        // cube_r10
        cube_r10 = new ModelRenderer(this);
        cube_r10.func_78793_a(-1.2838F, -1.5159F, -0.55F);
        horn_spilt_back2.func_78792_a(cube_r10);
        setRotationAngle(cube_r10, -0.5236F, 0.0F, 0.0F);
        // The box x origin is -0.75 here against -1.25 on the left, so the 2-unit box spans -0.75
        // to 1.25 instead of -1.25 to 0.75, the x-mirror of the left span.
        cube_r10.field_78804_l.add(new ModelBox(cube_r10, 0, 23, -0.75F, -2.25F, 0.3357F, 2, 3, 2, -0.1F, false));

        // cube_r11
        cube_r11 = new ModelRenderer(this);
        cube_r11.func_78793_a(-1.2481F, 0.2775F, -1.2F);
        horn_spilt_back2.func_78792_a(cube_r11);
        setRotationAngle(cube_r11, -0.2618F, 0.0F, 0.0F);
        cube_r11.field_78804_l.add(new ModelBox(cube_r11, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 2, 2, 0.0F, false));

        // horn_spilt_front2 (child of horn_right_base)
        horn_spilt_front2 = new ModelRenderer(this);
        horn_spilt_front2.func_78793_a(-0.4294F, -1.5023F, 1.3048F);
        horn_right_base.func_78792_a(horn_spilt_front2);
        // The front fork on this side does mirror the left one: offsets negate x and every z angle
        // flips sign, for example 0.6981 here against -0.6981.
        setRotationAngle(horn_spilt_front2, 0.0F, 0.0F, 0.6981F);

        // cube_r12
        cube_r12 = new ModelRenderer(this);
        cube_r12.func_78793_a(0.1294F, -4.7977F, -1.1048F);
        horn_spilt_front2.func_78792_a(cube_r12);
        setRotationAngle(cube_r12, -0.5672F, 0.0F, 0.5236F);
        cube_r12.field_78804_l.add(new ModelBox(cube_r12, 0, 23, -0.75F, -2.25F, 0.2405F, 2, 3, 2, -0.4F, false));

        // cube_r13
        cube_r13 = new ModelRenderer(this);
        cube_r13.func_78793_a(-1.0838F, -2.1159F, -1.4F);
        horn_spilt_front2.func_78792_a(cube_r13);
        setRotationAngle(cube_r13, 0.0F, 0.0F, 0.0873F);
        cube_r13.field_78804_l.add(new ModelBox(cube_r13, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 2, 2, -0.2F, false));

        // cube_r14
        cube_r14 = new ModelRenderer(this);
        cube_r14.func_78793_a(-0.8838F, -3.0159F, -1.4F);
        horn_spilt_front2.func_78792_a(cube_r14);
        setRotationAngle(cube_r14, 0.0F, 0.0F, 0.5236F);
        cube_r14.field_78804_l.add(new ModelBox(cube_r14, 0, 23, -0.75F, -2.25F, 0.3357F, 2, 3, 2, -0.3F, false));

        // cube_r15
        cube_r15 = new ModelRenderer(this);
        cube_r15.func_78793_a(-0.9481F, -1.0225F, -1.4F);
        horn_spilt_front2.func_78792_a(cube_r15);
        setRotationAngle(cube_r15, 0.0F, 0.0F, -0.2182F);
        cube_r15.field_78804_l.add(new ModelBox(cube_r15, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 2, 2, -0.1F, false));

        // cube_r16
        cube_r16 = new ModelRenderer(this);
        cube_r16.func_78793_a(0.0F, 0.0F, 0.0F);
        horn_spilt_front2.func_78792_a(cube_r16);
        setRotationAngle(cube_r16, 0.0F, 0.0F, -0.6545F);
        cube_r16.field_78804_l.add(new ModelBox(cube_r16, 0, 23, -0.988F, -1.4326F, -1.0643F, 2, 3, 2, 0.1F, false));

        // ================================================================
        // BACK HORN - horn_back_base (child of Head)
        // ================================================================
        horn_back_base = new ModelRenderer(this);
        horn_back_base.func_78793_a(-0.0236F, -5.9213F, 4.6643F);
        Head.func_78792_a(horn_back_base);
        // -3.1416 is a half turn about z, flipping this horn relative to Head, and it combines
        // with a -1.6144 radian (about -92.5 degree) pitch.
        setRotationAngle(horn_back_base, -1.6144F, 0.0F, -3.1416F);

        // cube_r17
        cube_r17 = new ModelRenderer(this);
        // The three back-horn segments have pitches of -15, -30 and -45 degrees (cube_r19,
        // cube_r18, cube_r17). Each is steeper than the segment nearer the base, which curves the
        // horn.
        cube_r17.func_78793_a(-0.1277F, -4.2845F, 0.6521F);
        horn_back_base.func_78792_a(cube_r17);
        setRotationAngle(cube_r17, -0.7854F, 0.0F, 0.0F);
        cube_r17.field_78804_l.add(new ModelBox(cube_r17, 0, 23, -0.75F, -2.25F, 0.3357F, 2, 3, 2, -0.2F, false));

        // cube_r18
        cube_r18 = new ModelRenderer(this);
        cube_r18.func_78793_a(-0.1277F, -2.8697F, -0.4572F);
        horn_back_base.func_78792_a(cube_r18);
        setRotationAngle(cube_r18, -0.5236F, 0.0F, 0.0F);
        cube_r18.field_78804_l.add(new ModelBox(cube_r18, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 2, 2, -0.1F, false));

        // cube_r19
        cube_r19 = new ModelRenderer(this);
        cube_r19.func_78793_a(-0.092F, -1.0763F, -1.1072F);
        horn_back_base.func_78792_a(cube_r19);
        setRotationAngle(cube_r19, -0.2618F, 0.0F, 0.0F);
        cube_r19.field_78804_l.add(new ModelBox(cube_r19, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 3, 2, 0.0F, false));

        // ================================================================
        // TOP HORN - horn_top_base (child of Head)
        // ================================================================
        horn_top_base = new ModelRenderer(this);
        // No angles are set here, so this base keeps zero rotation and its two segments turn only
        // by their own pitches of -30 and -45 degrees; -8.591 in y places it well above the head
        // pivot.
        horn_top_base.func_78793_a(-0.1513F, -8.591F, -0.7929F);
        Head.func_78792_a(horn_top_base);

        // cube_r20
        cube_r20 = new ModelRenderer(this);
        cube_r20.func_78793_a(0.0F, 0.0F, 0.0F);
        horn_top_base.func_78792_a(cube_r20);
        setRotationAngle(cube_r20, -0.5236F, 0.0F, 0.0F);
        cube_r20.field_78804_l.add(new ModelBox(cube_r20, 0, 23, -0.75F, -1.25F, 0.3357F, 2, 2, 2, -0.1F, false));

        // cube_r21
        cube_r21 = new ModelRenderer(this);
        // The -1.4148 y and 1.1093 z offsets start the second segment up and behind the first,
        // continuing the curve.
        cube_r21.func_78793_a(0.0F, -1.4148F, 1.1093F);
        horn_top_base.func_78792_a(cube_r21);
        setRotationAngle(cube_r21, -0.7854F, 0.0F, 0.0F);
        cube_r21.field_78804_l.add(new ModelBox(cube_r21, 0, 23, -0.75F, -2.25F, 0.3357F, 2, 3, 2, -0.2F, false));
    }

    /**
     * Syncs head bone angles and rotation point with the player's model head.
     * Horn positions are offsets from the head's pivot.
     */
    public void syncToPlayerModel(ModelBiped playerModel) {
        // Each call copies the three rotation angles, and below them the three position values,
        // from the biped's head part. Without this call Head stays at the origin with no rotation,
        // and the horns do not follow head turns. A null playerModel throws NullPointerException
        // here.
        Head.field_78795_f = playerModel.field_78116_c.field_78795_f;
        Head.field_78796_g = playerModel.field_78116_c.field_78796_g;
        Head.field_78808_h = playerModel.field_78116_c.field_78808_h;
        // The pivot copy matters as much as the angles: the constructor's horn offsets are
        // measured from this point. For example, the left base ends up 4.0941 units to the side of
        // wherever the biped head pivot currently is.
        Head.field_78800_c = playerModel.field_78116_c.field_78800_c;
        Head.field_78797_d = playerModel.field_78116_c.field_78797_d;
        Head.field_78798_e = playerModel.field_78116_c.field_78798_e;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Only scale is used; the entity and every pose argument are ignored, so the head pose
        // comes solely from the last syncToPlayerModel call. Rendering Head also draws its
        // descendants with their stacked transforms, which is why only this one renderer is drawn.
        Head.func_78785_a(scale);
    }

    /**
     * Writes the three angles in x, y, z order straight into the renderer, replacing any earlier
     * values; the constructor uses it for each part it rotates.
     */
    private void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
        modelRenderer.field_78795_f = x;
        modelRenderer.field_78796_g = y;
        modelRenderer.field_78808_h = z;
    }
}
