/*
 * Builds a fixed-pose, box-based Minecraft entity model on a 64 by 64 texture and draws it. The
 * constructor creates each part as a ModelRenderer, gives it a pivot, hangs it under a parent,
 * tilts it with setRotationAngle and adds textured boxes, forming a tree with three roots: head,
 * eyes and neck1. Rendering draws only those roots, and each root draws its children with the
 * parent's pivot and rotation already applied, so every child offset is in its parent's space.
 * Nothing changes the angles after construction, so the pose built here is the pose drawn.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Forge strips this class from dedicated-server builds, so only client-side code may load or
 * reference it.
 */
@SideOnly(Side.CLIENT)

public class ModelChakraLion extends ModelBase {
    /**
     * Root of the head tree; the face parts, neck and maine group all hang from it and move with
     * it.
     */
    private final ModelRenderer head;
    private final ModelRenderer neck;
    private final ModelRenderer forehead;
    /**
     * bone14 to bone16 are the forehead boxes; bone15 and bone16 mirror each other across x = 0.
     */
    private final ModelRenderer bone14;
    private final ModelRenderer bone15;
    private final ModelRenderer bone16;
    private final ModelRenderer nose;
    private final ModelRenderer bone3;
    private final ModelRenderer bone12;
    private final ModelRenderer bone4;
    private final ModelRenderer bone13;
    private final ModelRenderer bone2;
    private final ModelRenderer cheekRight;
    private final ModelRenderer bone5;
    private final ModelRenderer bone6;
    private final ModelRenderer cheekLeft;
    private final ModelRenderer bone7;
    private final ModelRenderer bone8;
    private final ModelRenderer browLeft;
    private final ModelRenderer browRight;
    private final ModelRenderer jaw;
    private final ModelRenderer bone;
    private final ModelRenderer leftear2;
    private final ModelRenderer rightear2;
    private final ModelRenderer maine;
    private final ModelRenderer bone9;
    private final ModelRenderer bone17;
    private final ModelRenderer bone10;
    private final ModelRenderer bone19;
    private final ModelRenderer bone11;
    private final ModelRenderer bone20;
    private final ModelRenderer bone22;
    private final ModelRenderer bone23;
    /**
     * eyes and neck1 are separate roots, so a rotation given to head does not move them.
     */
    private final ModelRenderer eyes;
    private final ModelRenderer neck1;
    /**
     * maine2 and maine3 each hold ten 8x8x8 boxes with identical pivots and angles, so the two
     * clusters differ only in where their parent sits and how far it is tilted.
     */
    private final ModelRenderer maine2;
    private final ModelRenderer bone24;
    private final ModelRenderer bone25;
    private final ModelRenderer bone26;
    private final ModelRenderer bone27;
    private final ModelRenderer bone28;
    private final ModelRenderer bone29;
    private final ModelRenderer bone30;
    private final ModelRenderer bone31;
    private final ModelRenderer bone32;
    private final ModelRenderer bone33;
    private final ModelRenderer maine3;
    private final ModelRenderer bone34;
    private final ModelRenderer bone35;
    private final ModelRenderer bone36;
    private final ModelRenderer bone37;
    private final ModelRenderer bone38;
    private final ModelRenderer bone39;
    private final ModelRenderer bone40;
    private final ModelRenderer bone41;
    private final ModelRenderer bone42;
    private final ModelRenderer bone43;

    /**
     * Each part follows the same steps: create, set pivot, attach to its parent, rotate, add
     * boxes; the parent must already exist when the child is attached.
     */
    public ModelChakraLion() {
        // Texture size; every UV below must fit inside it. The 8x8x8 boxes at UV (0, 48) use a
        // strip 2*(8+8) = 32 wide and 8+8 = 16 tall, ending exactly at v = 64.
        field_78090_t = 64;
        field_78089_u = 64;

        head = new ModelRenderer(this);
        // Pivot at the origin; the head box spans x -4..4, y -4..4, z -8..-4, so its front face is
        // z = -8, which the face parts below line up with.
        head.func_78793_a(0.0F, 0.0F, 0.0F);
        head.field_78804_l.add(new ModelBox(head, 12, 12, -4.0F, -4.0F, -8.0F, 8, 8, 4, 0.0F, false));

        neck = new ModelRenderer(this);
        neck.func_78793_a(0.0F, -0.25F, -3.5F);
        head.func_78792_a(neck);
        // Angles are radians; -0.1309 is about -7.5 degrees around x.
        setRotationAngle(neck, -0.1309F, 0.0F, 0.0F);
        // An inflate of -0.2 pulls in each side, so the 8x9x6 box draws as 7.6 x 8.6 x 5.6 while
        // using the same texture area.
        neck.field_78804_l.add(new ModelBox(neck, 0, 32, -4.0F, -4.5F, -2.0F, 8, 9, 6, -0.2F, false));

        forehead = new ModelRenderer(this);
        // forehead has no boxes and no rotation; its y of -12 offsets the +8 of its children, so
        // bone14 pivots at y = -4, z = -8, the top front edge of the head box.
        forehead.func_78793_a(0.0F, -12.0F, 0.0F);
        head.func_78792_a(forehead);

        bone14 = new ModelRenderer(this);
        bone14.func_78793_a(0.0F, 8.0F, -8.0F);
        forehead.func_78792_a(bone14);
        setRotationAngle(bone14, 0.3927F, 0.0F, 0.0F);
        bone14.field_78804_l.add(new ModelBox(bone14, 32, 10, -2.0F, 0.0F, 0.0F, 4, 2, 4, 0.0F, false));

        bone15 = new ModelRenderer(this);
        bone15.func_78793_a(-2.0F, 8.0F, -8.0F);
        forehead.func_78792_a(bone15);
        // Mirrored pairs flip the sign of the y and z angles and keep x; bone16 pairs with this
        // part, with its box at x 0..2 instead of -2..0 and the mirror flag set so the texture
        // flips too.
        setRotationAngle(bone15, 0.3491F, 0.2618F, -0.1745F);
        bone15.field_78804_l.add(new ModelBox(bone15, 0, 18, -2.0F, 0.0F, 0.0F, 2, 2, 4, 0.0F, false));

        bone16 = new ModelRenderer(this);
        bone16.func_78793_a(2.0F, 8.0F, -8.0F);
        forehead.func_78792_a(bone16);
        setRotationAngle(bone16, 0.3491F, -0.2618F, 0.1745F);
        bone16.field_78804_l.add(new ModelBox(bone16, 0, 18, 0.0F, 0.0F, 0.0F, 2, 2, 4, 0.0F, true));

        nose = new ModelRenderer(this);
        // nose has no rotation, so its children's pivots are plain sums: bone3 lands at (1.25,
        // 0.5, -11.75) in head space.
        nose.func_78793_a(0.0F, 0.25F, -7.75F);
        head.func_78792_a(nose);
        nose.field_78804_l.add(new ModelBox(nose, 16, 24, -1.0F, -1.7F, -4.5F, 2, 1, 1, 0.0F, false));

        bone3 = new ModelRenderer(this);
        bone3.func_78793_a(1.25F, 0.25F, -4.0F);
        nose.func_78792_a(bone3);
        setRotationAngle(bone3, 0.1452F, 0.2555F, 0.2256F);
        bone3.field_78804_l.add(new ModelBox(bone3, 3, 24, -1.5F, -1.5F, 0.0F, 3, 4, 4, 0.0F, false));

        bone12 = new ModelRenderer(this);
        bone12.func_78793_a(0.0F, -0.25F, 4.75F);
        // bone12's offset of (0, -0.25, 4.75) is measured in bone3's rotated space, so changing
        // bone3's angles also moves bone12.
        bone3.func_78792_a(bone12);
        setRotationAngle(bone12, 0.3927F, 0.1745F, 0.0F);
        bone12.field_78804_l.add(new ModelBox(bone12, 8, 4, -1.5F, -1.5F, -0.5F, 3, 3, 1, 0.0F, false));

        bone4 = new ModelRenderer(this);
        bone4.func_78793_a(-1.25F, 0.25F, -4.0F);
        nose.func_78792_a(bone4);
        setRotationAngle(bone4, 0.1452F, -0.2555F, -0.2256F);
        bone4.field_78804_l.add(new ModelBox(bone4, 3, 24, -1.5F, -1.5F, 0.0F, 3, 4, 4, 0.0F, true));

        bone13 = new ModelRenderer(this);
        bone13.func_78793_a(0.0F, -0.25F, 4.75F);
        bone4.func_78792_a(bone13);
        setRotationAngle(bone13, 0.3927F, -0.1745F, 0.0F);
        bone13.field_78804_l.add(new ModelBox(bone13, 8, 4, -1.5F, -1.5F, -0.5F, 3, 3, 1, 0.0F, true));

        bone2 = new ModelRenderer(this);
        bone2.func_78793_a(0.0F, -1.25F, -4.5F);
        nose.func_78792_a(bone2);
        setRotationAngle(bone2, 0.5672F, 0.0F, 0.0F);
        bone2.field_78804_l.add(new ModelBox(bone2, 16, 0, -1.5F, 0.0F, 0.0F, 3, 2, 5, 0.0F, false));

        cheekRight = new ModelRenderer(this);
        cheekRight.func_78793_a(-3.75F, -1.75F, -8.5F);
        // cheekRight and cheekLeft carry no boxes; they give two child boxes a shared pivot so the
        // whole cheek moves with one pivot change.
        head.func_78792_a(cheekRight);

        bone5 = new ModelRenderer(this);
        bone5.func_78793_a(0.0F, 0.0F, 0.0F);
        cheekRight.func_78792_a(bone5);
        setRotationAngle(bone5, 0.3927F, -0.4363F, 0.1309F);
        bone5.field_78804_l.add(new ModelBox(bone5, 0, 4, 0.0F, 0.0F, 0.0F, 1, 4, 3, 0.0F, false));

        bone6 = new ModelRenderer(this);
        bone6.func_78793_a(0.25F, 4.0F, -0.5F);
        cheekRight.func_78792_a(bone6);
        setRotationAngle(bone6, -0.3927F, -0.5672F, 0.0F);
        bone6.field_78804_l.add(new ModelBox(bone6, 0, 11, 0.0F, -3.0F, 0.0F, 1, 3, 3, 0.0F, false));

        cheekLeft = new ModelRenderer(this);
        cheekLeft.func_78793_a(3.75F, -1.75F, -8.5F);
        head.func_78792_a(cheekLeft);

        bone7 = new ModelRenderer(this);
        bone7.func_78793_a(0.0F, 0.0F, 0.0F);
        cheekLeft.func_78792_a(bone7);
        // Mirrors bone5: y and z angle signs flipped, box shifted to x -1..0, mirror flag set.
        setRotationAngle(bone7, 0.3927F, 0.4363F, -0.1309F);
        bone7.field_78804_l.add(new ModelBox(bone7, 0, 4, -1.0F, 0.0F, 0.0F, 1, 4, 3, 0.0F, true));

        bone8 = new ModelRenderer(this);
        bone8.func_78793_a(-0.25F, 4.0F, -0.5F);
        cheekLeft.func_78792_a(bone8);
        setRotationAngle(bone8, -0.3927F, 0.5672F, 0.0F);
        bone8.field_78804_l.add(new ModelBox(bone8, 0, 11, -1.0F, -3.0F, 0.0F, 1, 3, 3, 0.0F, true));

        browLeft = new ModelRenderer(this);
        browLeft.func_78793_a(3.5F, -3.35F, -8.0F);
        head.func_78792_a(browLeft);
        setRotationAngle(browLeft, 0.0873F, -0.1745F, -0.0873F);
        browLeft.field_78804_l.add(new ModelBox(browLeft, 0, 0, -2.0F, -0.5F, 0.0F, 2, 1, 2, 0.0F, false));

        browRight = new ModelRenderer(this);
        browRight.func_78793_a(-3.5F, -3.35F, -8.0F);
        head.func_78792_a(browRight);
        setRotationAngle(browRight, 0.0873F, 0.1745F, 0.0873F);
        browRight.field_78804_l.add(new ModelBox(browRight, 0, 0, 0.0F, -0.5F, 0.0F, 2, 1, 2, 0.0F, true));

        jaw = new ModelRenderer(this);
        jaw.func_78793_a(0.0F, 1.5F, -7.75F);
        head.func_78792_a(jaw);
        setRotationAngle(jaw, 0.5236F, 0.0F, 0.0F);
        // The jaw is tilted about 30 degrees (0.5236 rad) around its pivot at the front of the
        // head.
        jaw.field_78804_l.add(new ModelBox(jaw, 18, 24, -3.0F, -1.0F, -4.0F, 6, 3, 4, -0.2F, false));
        // A box with zero height draws as a flat plate across the jaw.
        jaw.field_78804_l.add(new ModelBox(jaw, 36, 0, -3.0F, 1.25F, -3.75F, 6, 0, 3, -0.2F, false));

        bone = new ModelRenderer(this);
        bone.func_78793_a(0.0F, 1.75F, -3.75F);
        jaw.func_78792_a(bone);
        setRotationAngle(bone, 0.4363F, 0.0F, 0.0F);
        bone.field_78804_l.add(new ModelBox(bone, 7, 0, -1.5F, 0.0F, 0.0F, 3, 1, 2, 0.0F, false));

        leftear2 = new ModelRenderer(this);
        leftear2.func_78793_a(3.25F, -3.25F, -6.75F);
        head.func_78792_a(leftear2);
        setRotationAngle(leftear2, 1.0472F, 1.0472F, 0.0F);
        // Inflate -0.3 shrinks the 1x4x4 box to 0.4 x 3.4 x 3.4; rightear2 uses the same box with
        // x range and y angle mirrored.
        leftear2.field_78804_l.add(new ModelBox(leftear2, 32, 0, -1.0F, -2.0F, 0.0F, 1, 4, 4, -0.3F, false));

        rightear2 = new ModelRenderer(this);
        rightear2.func_78793_a(-3.25F, -3.25F, -6.75F);
        head.func_78792_a(rightear2);
        setRotationAngle(rightear2, 1.0472F, -1.0472F, 0.0F);
        rightear2.field_78804_l.add(new ModelBox(rightear2, 32, 0, 0.0F, -2.0F, 0.0F, 1, 4, 4, -0.3F, true));

        maine = new ModelRenderer(this);
        // Same offset as forehead: with no rotation on maine, bone9 ends at y = 13 - 12 = 1 and
        // bone22 at 17.5 - 12 = 5.5 in head space.
        maine.func_78793_a(0.0F, -12.0F, 0.0F);
        head.func_78792_a(maine);

        bone9 = new ModelRenderer(this);
        bone9.func_78793_a(-1.0F, 13.0F, -4.0F);
        maine.func_78792_a(bone9);
        setRotationAngle(bone9, 1.1345F, 0.2618F, -0.3491F);
        // All maine boxes reuse one 8x8x8 texture region at (0, 48); only pivot, angle and mirror
        // flag tell them apart, so editing that region changes every one of them.
        bone9.field_78804_l.add(new ModelBox(bone9, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone17 = new ModelRenderer(this);
        bone17.func_78793_a(1.0F, 13.0F, -4.0F);
        maine.func_78792_a(bone17);
        setRotationAngle(bone17, 1.1345F, -0.2618F, 0.3491F);
        bone17.field_78804_l.add(new ModelBox(bone17, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone10 = new ModelRenderer(this);
        bone10.func_78793_a(0.0F, 13.0F, -3.75F);
        maine.func_78792_a(bone10);
        setRotationAngle(bone10, 0.5236F, -1.0472F, -0.2618F);
        bone10.field_78804_l.add(new ModelBox(bone10, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone19 = new ModelRenderer(this);
        bone19.func_78793_a(0.0F, 13.0F, -3.75F);
        maine.func_78792_a(bone19);
        setRotationAngle(bone19, 0.5236F, 1.0472F, 0.2618F);
        bone19.field_78804_l.add(new ModelBox(bone19, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone11 = new ModelRenderer(this);
        bone11.func_78793_a(-1.0F, 14.0F, -5.0F);
        maine.func_78792_a(bone11);
        setRotationAngle(bone11, 0.0873F, -0.7854F, -0.2618F);
        bone11.field_78804_l.add(new ModelBox(bone11, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone20 = new ModelRenderer(this);
        bone20.func_78793_a(1.0F, 14.0F, -5.0F);
        maine.func_78792_a(bone20);
        setRotationAngle(bone20, 0.0873F, 0.7854F, 0.2618F);
        bone20.field_78804_l.add(new ModelBox(bone20, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone22 = new ModelRenderer(this);
        bone22.func_78793_a(3.0F, 17.5F, -4.0F);
        maine.func_78792_a(bone22);
        setRotationAngle(bone22, 0.7766F, -0.9326F, -0.8675F);
        bone22.field_78804_l.add(new ModelBox(bone22, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone23 = new ModelRenderer(this);
        bone23.func_78793_a(-3.0F, 17.5F, -4.0F);
        maine.func_78792_a(bone23);
        setRotationAngle(bone23, 0.7766F, 0.9326F, 0.8675F);
        bone23.field_78804_l.add(new ModelBox(bone23, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        eyes = new ModelRenderer(this);
        eyes.func_78793_a(0.0F, 0.0F, 0.0F);
        // Zero-depth plate at z = -8.1, 0.1 in front of the head's front face, so its quad does
        // not coincide with that face.
        eyes.field_78804_l.add(new ModelBox(eyes, 31, 8, -4.0F, -3.5F, -8.1F, 8, 2, 0, 0.0F, false));

        neck1 = new ModelRenderer(this);
        neck1.func_78793_a(0.0F, 0.0F, 0.0F);
        // Same UV origin and box size as neck, so both sample the same texture pixels; neck1 has
        // no inflate and sits at the root instead of under head.
        neck1.field_78804_l.add(new ModelBox(neck1, 0, 32, -4.0F, -4.3F, -0.5F, 8, 9, 6, 0.0F, false));

        maine2 = new ModelRenderer(this);
        maine2.func_78793_a(0.0F, 1.8F, -1.4F);
        neck1.func_78792_a(maine2);
        // maine2 is tilted 0.1309 rad; maine3 below uses 0.5236 rad and a pivot 6 units further
        // along z (4.6 against -1.4).
        setRotationAngle(maine2, 0.1309F, 0.0F, 0.0F);

        bone24 = new ModelRenderer(this);
        bone24.func_78793_a(-1.0F, -1.8F, 0.4F);
        maine2.func_78792_a(bone24);
        setRotationAngle(bone24, 1.1345F, -0.1745F, -0.4363F);
        bone24.field_78804_l.add(new ModelBox(bone24, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone25 = new ModelRenderer(this);
        bone25.func_78793_a(1.0F, -1.8F, 0.4F);
        maine2.func_78792_a(bone25);
        setRotationAngle(bone25, 1.1345F, 0.1745F, 0.4363F);
        bone25.field_78804_l.add(new ModelBox(bone25, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone26 = new ModelRenderer(this);
        bone26.func_78793_a(0.0F, -1.8F, 0.4F);
        maine2.func_78792_a(bone26);
        setRotationAngle(bone26, 0.5236F, -1.0472F, -0.2618F);
        bone26.field_78804_l.add(new ModelBox(bone26, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone27 = new ModelRenderer(this);
        bone27.func_78793_a(0.0F, -1.8F, 0.4F);
        maine2.func_78792_a(bone27);
        setRotationAngle(bone27, 0.5236F, 1.0472F, 0.2618F);
        bone27.field_78804_l.add(new ModelBox(bone27, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone28 = new ModelRenderer(this);
        bone28.func_78793_a(-1.0F, -0.8F, -0.6F);
        maine2.func_78792_a(bone28);
        setRotationAngle(bone28, 0.0873F, -0.7854F, -0.2618F);
        bone28.field_78804_l.add(new ModelBox(bone28, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone29 = new ModelRenderer(this);
        bone29.func_78793_a(1.0F, -0.8F, -0.6F);
        maine2.func_78792_a(bone29);
        setRotationAngle(bone29, 0.0873F, 0.7854F, 0.2618F);
        bone29.field_78804_l.add(new ModelBox(bone29, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone30 = new ModelRenderer(this);
        bone30.func_78793_a(-1.0F, 1.2F, -0.6F);
        maine2.func_78792_a(bone30);
        setRotationAngle(bone30, -0.1745F, -0.7854F, -0.2618F);
        bone30.field_78804_l.add(new ModelBox(bone30, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone31 = new ModelRenderer(this);
        bone31.func_78793_a(3.0F, 3.2F, 0.4F);
        maine2.func_78792_a(bone31);
        setRotationAngle(bone31, 0.0F, -1.0472F, -0.2618F);
        bone31.field_78804_l.add(new ModelBox(bone31, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone32 = new ModelRenderer(this);
        bone32.func_78793_a(1.0F, 1.2F, -0.6F);
        maine2.func_78792_a(bone32);
        setRotationAngle(bone32, -0.1745F, 0.7854F, 0.2618F);
        bone32.field_78804_l.add(new ModelBox(bone32, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone33 = new ModelRenderer(this);
        bone33.func_78793_a(-3.0F, 3.2F, 0.4F);
        maine2.func_78792_a(bone33);
        setRotationAngle(bone33, 0.0F, 1.0472F, 0.2618F);
        bone33.field_78804_l.add(new ModelBox(bone33, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        maine3 = new ModelRenderer(this);
        maine3.func_78793_a(0.0F, 1.7F, 4.6F);
        neck1.func_78792_a(maine3);
        setRotationAngle(maine3, 0.5236F, 0.0F, 0.0F);

        bone34 = new ModelRenderer(this);
        // Same offsets and angles as bone24, as with every pair from maine2 and maine3; change
        // both lists together or the two clusters stop matching.
        bone34.func_78793_a(-1.0F, -1.8F, 0.4F);
        maine3.func_78792_a(bone34);
        setRotationAngle(bone34, 1.1345F, -0.1745F, -0.4363F);
        bone34.field_78804_l.add(new ModelBox(bone34, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone35 = new ModelRenderer(this);
        bone35.func_78793_a(1.0F, -1.8F, 0.4F);
        maine3.func_78792_a(bone35);
        setRotationAngle(bone35, 1.1345F, 0.1745F, 0.4363F);
        bone35.field_78804_l.add(new ModelBox(bone35, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone36 = new ModelRenderer(this);
        bone36.func_78793_a(0.0F, -1.8F, 0.4F);
        maine3.func_78792_a(bone36);
        setRotationAngle(bone36, 0.5236F, -1.0472F, -0.2618F);
        bone36.field_78804_l.add(new ModelBox(bone36, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone37 = new ModelRenderer(this);
        bone37.func_78793_a(0.0F, -1.8F, 0.4F);
        maine3.func_78792_a(bone37);
        setRotationAngle(bone37, 0.5236F, 1.0472F, 0.2618F);
        bone37.field_78804_l.add(new ModelBox(bone37, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone38 = new ModelRenderer(this);
        bone38.func_78793_a(-1.0F, -0.8F, -0.6F);
        maine3.func_78792_a(bone38);
        setRotationAngle(bone38, 0.0873F, -0.7854F, -0.2618F);
        bone38.field_78804_l.add(new ModelBox(bone38, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone39 = new ModelRenderer(this);
        bone39.func_78793_a(1.0F, -0.8F, -0.6F);
        maine3.func_78792_a(bone39);
        setRotationAngle(bone39, 0.0873F, 0.7854F, 0.2618F);
        bone39.field_78804_l.add(new ModelBox(bone39, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone40 = new ModelRenderer(this);
        bone40.func_78793_a(-1.0F, 1.2F, -0.6F);
        maine3.func_78792_a(bone40);
        setRotationAngle(bone40, -0.1745F, -0.7854F, -0.2618F);
        bone40.field_78804_l.add(new ModelBox(bone40, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone41 = new ModelRenderer(this);
        bone41.func_78793_a(3.0F, 3.2F, 0.4F);
        maine3.func_78792_a(bone41);
        setRotationAngle(bone41, 0.0F, -1.0472F, -0.2618F);
        bone41.field_78804_l.add(new ModelBox(bone41, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, false));

        bone42 = new ModelRenderer(this);
        bone42.func_78793_a(1.0F, 1.2F, -0.6F);
        maine3.func_78792_a(bone42);
        setRotationAngle(bone42, -0.1745F, 0.7854F, 0.2618F);
        bone42.field_78804_l.add(new ModelBox(bone42, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));

        bone43 = new ModelRenderer(this);
        bone43.func_78793_a(-3.0F, 3.2F, 0.4F);
        maine3.func_78792_a(bone43);
        setRotationAngle(bone43, 0.0F, 1.0472F, 0.2618F);
        bone43.field_78804_l.add(new ModelBox(bone43, 0, 48, -4.0F, -4.0F, 0.0F, 8, 8, 8, 0.0F, true));
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Drawing these three roots draws every part, because all others are reached as children;
        // a new part not attached somewhere under one of them will never draw.
        this.head.func_78785_a(scale);
        this.eyes.func_78785_a(scale);
        this.neck1.func_78785_a(scale);
    }

    /**
     * Stores the x, y and z rotation in radians; the renderer reads these fields only when
     * drawing, so setting them before or after attaching the child gives the same result.
     */
    private void setRotationAngle(ModelRenderer model, float x, float y, float z) {
        model.field_78795_f = x;
        model.field_78796_g = y;
        model.field_78808_h = z;
    }
}
