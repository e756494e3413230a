package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Kimimaro's stage 2: a bone tail from the lower back, a bone spur with two prongs at each
 * shoulder blade (bone_root_left/right with cube_r1, r2 and r4, r5) and four spikes down the spine
 * (cube_r7, r8, r10, r11), all hung from Body. The layers hide the bones when the wearer lacks
 * Shikotsumyaku. Each bone is a square rod that starts at its pivot and runs along +z (backwards).
 */
@SideOnly(Side.CLIENT)
public class ModelCursemarkStage2Kimi extends ModelBase {
    public final ModelRenderer Body;
    public final ModelRenderer bone_root_left;
    public final ModelRenderer bone_root_right;
    public final ModelRenderer cube_r1;
    public final ModelRenderer cube_r2;
    public final ModelRenderer cube_r4;
    public final ModelRenderer cube_r5;
    public final ModelRenderer cube_r7;
    public final ModelRenderer cube_r8;
    public final ModelRenderer cube_r10;
    public final ModelRenderer cube_r11;
    private final ModelRenderer tail;
    private final ModelRenderer tailMid;
    private final ModelRenderer tailTip;

    public ModelCursemarkStage2Kimi() {
        field_78090_t = 64;
        field_78089_u = 64;

        Body = new ModelRenderer(this);

        bone_root_right = bone(Body, -2.5F, 2.0F, 2.0F, -0.3F, -0.4F, 2, 3);
        cube_r1 = bone(bone_root_right, 0.0F, 0.0F, 3.0F, -0.3F, 0.0F, 1, 3);
        cube_r2 = bone(bone_root_right, 0.0F, 1.0F, 1.0F, 0.4F, -0.3F, 1, 2);
        bone_root_left = bone(Body, 2.5F, 2.0F, 2.0F, -0.3F, 0.4F, 2, 3);
        cube_r4 = bone(bone_root_left, 0.0F, 0.0F, 3.0F, -0.3F, 0.0F, 1, 3);
        cube_r5 = bone(bone_root_left, 0.0F, 1.0F, 1.0F, 0.4F, 0.3F, 1, 2);

        cube_r7 = bone(Body, 0.0F, 1.5F, 2.0F, -0.5F, 0.0F, 1, 2);
        cube_r8 = bone(Body, 0.0F, 4.5F, 2.0F, -0.5F, 0.0F, 1, 2);
        cube_r10 = bone(Body, 0.0F, 7.5F, 2.0F, -0.5F, 0.0F, 1, 2);
        cube_r11 = bone(Body, 0.0F, 10.5F, 2.0F, -0.5F, 0.0F, 1, 2);

        tail = bone(Body, 0.0F, 11.0F, 2.0F, 0.6F, 0.0F, 2, 5);
        tailMid = bone(tail, 0.0F, 0.0F, 5.0F, 0.3F, 0.0F, 2, 5);
        tailTip = bone(tailMid, 0.0F, 0.0F, 5.0F, 0.3F, 0.0F, 1, 4);
    }

    private ModelRenderer bone(ModelRenderer parent, float x, float y, float z, float pitch, float yaw, int width, int length) {
        ModelRenderer bone = new ModelRenderer(this);
        bone.func_78793_a(x, y, z);
        bone.field_78795_f = pitch;
        bone.field_78796_g = yaw;
        bone.field_78804_l.add(new ModelBox(bone, 0, 0, -width / 2.0F, -width / 2.0F, 0.0F, width, width, length, 0.0F, false));
        parent.func_78792_a(bone);
        return bone;
    }

    /**
     * Copies the rotation and pivot of the player's body onto Body, so the bones follow the torso.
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
     * Sways the tail from side to side, each segment adding the same yaw so it curls; faster and
     * wider while the wearer moves. At rest one sway takes about 63 ticks and reaches 0.15 rad per
     * segment; moving, about 21 ticks and 0.35 rad.
     */
    public void animateTail(float ticks, boolean moving) {
        float speed = moving ? 0.3F : 0.1F;
        float amplitude = moving ? 0.35F : 0.15F;
        float angle = (float) Math.sin(ticks * speed) * amplitude;
        this.tail.field_78796_g = angle;
        this.tailMid.field_78796_g = angle;
        this.tailTip.field_78796_g = angle;
    }
}
