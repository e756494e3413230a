/*
 * Draws a blood-red dragon from a head model and a chain of spine segments that follow the
 * positions stored in the entity's partPos list. The render method first poses the shared
 * ModelDragonHead through animate. It then draws the head twice at the entity position: once with
 * the dragon texture under a translucent red tint, and once slightly smaller with a gas texture
 * scrolled through the texture matrix. Next it calls renderSpine for each pair of neighbouring
 * stored positions, reusing the model's spine part. The spine's roll angle is set on the shared
 * model before the loop, so every segment inherits it, while renderSpine moves the spine's
 * rotation point itself.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.procedure.ProcedureUtils;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderShinobiBloodDragon
        extends Render<EntityShinobiBloodDragon> {
    private static final ResourceLocation TEXTURE_DRAGON = new ResourceLocation("dynamicdojutsu:textures/entity/dragon_gray.png");
    private static final ResourceLocation TEXTURE_GAS = new ResourceLocation("dynamicdojutsu:textures/entity/gas256.png");
    /**
     * One model instance serves the head passes and every spine segment, so part angles and
     * visibility flags carry over from one draw to the next within a frame.
     */
    private final ModelDragonHead model;

    public RenderShinobiBloodDragon(RenderManager renderManagerIn) {
        super(renderManagerIn);
        this.model = new ModelDragonHead();
        // A shadow size of zero means no ground shadow is drawn under the dragon.
        this.field_76989_e = 0.0f;
    }

    /**
     * Returns true for any camera, so the dragon is never culled, even when its own position is
     * out of view while spine segments at other stored positions may still be visible.
     */
    public boolean func_177071_a(EntityShinobiBloodDragon entity, ICamera camera, double camX, double camY, double camZ) {
        return true;
    }

    public void func_76986_a(EntityShinobiBloodDragon entity, double x, double y, double z, float yaw, float partialTicks) {
        // Tick count plus the partial tick gives a smooth animation clock; tick 20 at partial 0.5
        // gives 20.5.
        float age = entity.field_70173_aa + partialTicks;
        float yawRotation = -ProcedureUtils.interpolateRotation(entity.field_70126_B, entity.field_70177_z, partialTicks);
        // Linear interpolation from previous to current pitch; previous 10, current 20, partial
        // 0.25 gives 12.5.
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        float scale = entity.getEntityScale();
        // Posing must happen before any draw so the jaw, horns and whiskers match this frame's
        // age.
        this.model.animate(0.0F, 0.0F, age, 0.0F, pitch, 0.0625F, entity);
        this.func_180548_c(entity);
        GlStateManager.func_179147_l();
        // Culling is turned off so back faces of the translucent boxes and the zero-depth flair
        // planes still show.
        GlStateManager.func_179129_p();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Red tint at alpha 0.8 for the textured pass; blending makes the head partly see-through.
        GlStateManager.func_179131_c(0.8431f, 0.0902f, 0.098f, 0.8f);
        // The matrix pushed here is popped after the gas pass, so spine segments start from the
        // untransformed view and apply their own world-space offsets.
        GlStateManager.func_179094_E();
        // Raises the model origin by half the scale so the head is centred above the entity
        // position.
        GlStateManager.func_179109_b((float)x, (float)y + scale * 0.5f, (float)z);
        GlStateManager.func_179114_b(yawRotation, 0.0f, 1.0f, 0.0f);
        // Pitch is offset by 180 degrees about X, which turns the model to face the other way
        // along Z.
        GlStateManager.func_179114_b(pitch - 180.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.func_179152_a(scale, scale, scale);
        // Spine box sits 7 units behind the head origin on +Z so it joins the back of the head;
        // renderSpine later moves it to -7.
        this.model.spine.func_78793_a(0.0f, 0.0f, 7.0f);
        // Roll grows by 1.5708 radians, a quarter turn, per tick; the value stays on the shared
        // spine part and so also rolls every segment.
        this.model.spine.field_78808_h = age * 1.5708f;
        // Teeth and eyes are shown for the textured pass and hidden again before the gas pass.
        this.model.teethUpper.field_78806_j = true;
        this.model.teethLower.field_78806_j = true;
        this.model.eyes.field_78806_j = true;
        // The model's render method reads neither the yaw nor the pitch arguments; the pose comes
        // entirely from the GL transforms above.
        this.model.func_78088_a(entity, 0.0f, 0.0f, 0.0f, -yawRotation, pitch, 0.0625f);
        this.func_110776_a(TEXTURE_GAS);
        // scroll the gas texture over the model
        GlStateManager.func_179128_n(GL11.GL_TEXTURE);
        GlStateManager.func_179096_D();
        // Shifts texture V by 0.01 per tick; at age 50 the gas pattern is moved by half the
        // texture height.
        GlStateManager.func_179109_b(0.0f, age * 0.01f, 0.0f);
        // Switching back to the modelview matrix is needed before drawing, or the following
        // transforms would change the texture matrix.
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        // The colour is set again because the eye pass inside the model render leaves it white;
        // full alpha makes the gas layer opaque in colour.
        GlStateManager.func_179131_c(0.8431f, 0.0902f, 0.098f, 1.0f);
        // Hiding teeth and eyes keeps the gas layer on the outer shell only and skips the
        // fullbright eye draw.
        this.model.teethUpper.field_78806_j = false;
        this.model.teethLower.field_78806_j = false;
        this.model.eyes.field_78806_j = false;
        // Scale 0.062375 is just under 0.0625, so the gas layer is drawn slightly inside the first
        // pass's surfaces rather than in the same plane.
        this.model.func_78088_a(entity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.062375f);
        GlStateManager.func_179128_n(GL11.GL_TEXTURE);
        // Resetting the texture matrix to identity keeps the scroll from affecting anything drawn
        // afterwards.
        GlStateManager.func_179096_D();
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179121_F();
        // Starts at 1 because each segment links position i to position i-1; with fewer than two
        // positions no segment is drawn.
        for (int i = 1; i < entity.partPos.size(); ++i) {
            this.renderSpine(entity, i, scale, age);
        }
        // Restores white colour, then turns blending off and culling back on, undoing the state
        // set at the start.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179089_o();
    }

    /**
     * Draws one spine segment at stored position i, turned toward position i-1, in the same two
     * passes as the head: dragon texture tinted at alpha 0.8, then scrolled gas at full alpha and
     * a slightly smaller scale.
     */
    private void renderSpine(EntityShinobiBloodDragon entity, int i, float scale, float ticks) {
        Vec3d start = entity.partPos.get(i);
        Vec3d end = entity.partPos.get(i - 1);
        // Segments grow 2% per index; at i = 5 the segment is drawn at 1.1 times the entity scale.
        float segScale = scale * (1.0f + 0.02f * i);
        // The direction vector is the previous position minus this one, so each segment points
        // back along the chain toward the head.
        ProcedureUtils.Vec2f rotation = ProcedureUtils.getYawPitchFromVec(end.func_178788_d(start));
        // The dragon texture is bound again because the previous draw left the gas texture bound.
        this.func_180548_c(entity);
        GlStateManager.func_179094_E();
        // Subtracting the render manager's render position turns world coordinates into the
        // camera-relative space that doRender's x, y and z are already in.
        GlStateManager.func_179137_b(start.field_72450_a - this.field_76990_c.field_78730_l, start.field_72448_b + segScale * 0.5 - this.field_76990_c.field_78731_m, start.field_72449_c - this.field_76990_c.field_78728_n);
        // Yaw is negated and pitch offset by 180 degrees, matching the transforms used for the
        // head.
        GlStateManager.func_179114_b(-rotation.x, 0.0f, 1.0f, 0.0f);
        GlStateManager.func_179114_b(rotation.y - 180.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.func_179152_a(segScale, segScale, segScale);
        GlStateManager.func_179131_c(0.8431f, 0.0902f, 0.098f, 0.8f);
        // With the rotation point at -7, the spine box is drawn from the stored position toward
        // the previous one rather than away from it.
        this.model.spine.func_78793_a(0.0f, 0.0f, -7.0f);
        this.model.spine.func_78785_a(0.0625f);
        this.func_110776_a(TEXTURE_GAS);
        // scroll the gas texture, offset per segment
        GlStateManager.func_179128_n(GL11.GL_TEXTURE);
        GlStateManager.func_179096_D();
        // Adding the segment index staggers the scroll; at tick 40 segment 3 is offset by 0.43
        // while segment 4 is offset by 0.44.
        GlStateManager.func_179109_b(0.0f, (ticks + i) * 0.01f, 0.0f);
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179131_c(0.8431f, 0.0902f, 0.098f, 1.0f);
        // Same reduced scale as the head's gas pass, so the gas sits just inside the textured
        // segment.
        this.model.spine.func_78785_a(0.062375f);
        GlStateManager.func_179128_n(GL11.GL_TEXTURE);
        GlStateManager.func_179096_D();
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179121_F();
    }

    protected ResourceLocation func_110775_a(EntityShinobiBloodDragon entity) {
        return TEXTURE_DRAGON;
    }

    /**
     * Holds the dragon head with jaw, teeth, flair, horn chains, whisker chains and eyes, plus a
     * spine box that is not attached to the head and is drawn on its own.
     */
    @SideOnly(value=Side.CLIENT)
    public static class ModelDragonHead
            extends ModelBase {
        public final ModelRenderer head;
        public final ModelRenderer teethUpper;
        public final ModelRenderer teethLower;
        public final ModelRenderer jaw;
        public final ModelRenderer spine;
        public final ModelRenderer eyes;
        private final ModelRenderer flair;
        private final ModelRenderer[] hornRight;
        private final ModelRenderer[] hornLeft;
        private final ModelRenderer[] whiskerLeft;
        private final ModelRenderer[] whiskerRight;

        public ModelDragonHead() {
            this.hornRight = new ModelRenderer[7];
            this.hornLeft = new ModelRenderer[7];
            this.whiskerLeft = new ModelRenderer[6];
            this.whiskerRight = new ModelRenderer[6];
            // Texture coordinates in the boxes below are given against a 128 by 128 texture.
            this.field_78090_t = 128;
            this.field_78089_u = 128;
            this.head = new ModelRenderer(this);
            this.head.func_78793_a(0.0f, 0.0f, 0.0f);
            this.head.field_78804_l.add(new ModelBox(this.head, 64, 0, -6.0f, -1.0f, -26.0f, 12, 5, 16, 1.0f, false));
            this.head.field_78804_l.add(new ModelBox(this.head, 0, 0, -8.0f, -8.0f, -11.0f, 16, 16, 16, 1.0f, false));
            this.head.field_78804_l.add(new ModelBox(this.head, 32, 32, 2.0f, -3.0f, -28.0f, 4, 4, 6, 0.0f, true));
            this.head.field_78804_l.add(new ModelBox(this.head, 32, 32, -6.0f, -3.0f, -28.0f, 4, 4, 6, 0.0f, false));
            this.teethUpper = new ModelRenderer(this);
            this.teethUpper.func_78793_a(0.0f, -0.5f, 0.0f);
            // As a child of the head, the upper teeth follow every head transform; the lower teeth
            // hang on the jaw so they open with it.
            this.head.func_78792_a(this.teethUpper);
            this.teethUpper.field_78804_l.add(new ModelBox(this.teethUpper, 0, 52, -6.0f, 5.5f, -26.0f, 12, 3, 16, 0.5f, false));
            this.flair = new ModelRenderer(this);
            this.flair.func_78793_a(0.0f, -9.0f, -12.0f);
            this.head.func_78792_a(this.flair);
            ModelRenderer flairBone1 = new ModelRenderer(this);
            flairBone1.func_78793_a(9.0f, 9.0f, 0.0f);
            this.flair.func_78792_a(flairBone1);
            this.setAngle(flairBone1, 0.0f, -0.7854f, 0.0f);
            // The flair boxes have zero depth, so they are flat planes and rely on culling being
            // off to show from both sides.
            flairBone1.field_78804_l.add(new ModelBox(flairBone1, 0, 52, 0.0f, -8.0f, 0.0f, 10, 16, 0, 0.0f, false));
            flairBone1.field_78804_l.add(new ModelBox(flairBone1, 0, 52, -2.0f, -12.0f, 2.0f, 10, 16, 0, 0.0f, false));
            ModelRenderer flairBone2 = new ModelRenderer(this);
            flairBone2.func_78793_a(-9.0f, 9.0f, 0.0f);
            this.flair.func_78792_a(flairBone2);
            this.setAngle(flairBone2, 0.0f, 0.7854f, 0.0f);
            flairBone2.field_78804_l.add(new ModelBox(flairBone2, 0, 52, -10.0f, -8.0f, 0.0f, 10, 16, 0, 0.0f, true));
            flairBone2.field_78804_l.add(new ModelBox(flairBone2, 0, 52, -8.0f, -12.0f, 2.0f, 10, 16, 0, 0.0f, true));
            ModelRenderer flairBone3 = new ModelRenderer(this);
            flairBone3.func_78793_a(0.0f, 0.0f, 0.0f);
            this.flair.func_78792_a(flairBone3);
            this.setAngle(flairBone3, -0.8727f, 0.0f, 0.0f);
            flairBone3.field_78804_l.add(new ModelBox(flairBone3, 84, 42, -8.0f, -10.0f, 0.0f, 16, 10, 0, 0.0f, false));
            this.jaw = new ModelRenderer(this);
            this.jaw.func_78793_a(0.0f, 4.0f, -9.0f);
            this.head.func_78792_a(this.jaw);
            // Starts open at 45 degrees. animate sets 30 degrees once the entity is older than 10
            // ticks and 45 degrees before that.
            this.setAngle(this.jaw, 0.7854f, 0.0f, 0.0f);
            this.jaw.field_78804_l.add(new ModelBox(this.jaw, 64, 22, -6.0f, 0.0f, -16.75f, 12, 4, 16, 1.0f, false));
            this.teethLower = new ModelRenderer(this);
            this.teethLower.func_78793_a(0.0f, 0.0f, 0.0f);
            this.jaw.func_78792_a(this.teethLower);
            this.teethLower.field_78804_l.add(new ModelBox(this.teethLower, 42, 42, -6.0f, -3.0f, -16.75f, 12, 2, 16, 0.5f, false));
            // Inflation falls by 0.3 per horn segment, from 1.0 at the base to -0.8 at the tip, so
            // each horn tapers.
            float[] inflationArray = new float[]{1.0f, 0.7f, 0.4f, 0.1f, -0.2f, -0.5f, -0.8f};
            // Offsets along the parent's Z at which each horn segment is attached; they shrink
            // toward the tip.
            float[] posZ = new float[]{7.0f, 7.0f, 7.0f, 6.5f, 6.0f, 5.5f, 5.0f};
            this.hornRight[0] = new ModelRenderer(this);
            this.hornRight[0].func_78793_a(-6.0f, -9.0f, -13.0f);
            this.head.func_78792_a(this.hornRight[0]);
            this.setAngle(this.hornRight[0], 0.0873f, -0.5236f, 0.0f);
            this.hornRight[0].field_78804_l.add(new ModelBox(this.hornRight[0], 0, 0, -1.0f, -2.0f, 0.0f, 2, 4, 6, inflationArray[0], false));
            this.hornLeft[0] = new ModelRenderer(this);
            this.hornLeft[0].func_78793_a(6.0f, -8.5f, -13.0f);
            this.head.func_78792_a(this.hornLeft[0]);
            this.setAngle(this.hornLeft[0], 0.0873f, 0.5236f, 0.0f);
            this.hornLeft[0].field_78804_l.add(new ModelBox(this.hornLeft[0], 0, 0, -1.0f, -2.0f, 0.0f, 2, 4, 6, inflationArray[0], true));
            // Each segment is a child of the one before it, so the small per-segment angles add up
            // along the chain and bend the horn.
            for (int i = 1; i < 7; ++i) {
                this.hornRight[i] = new ModelRenderer(this);
                this.hornRight[i].func_78793_a(0.0f, 0.0f, posZ[i]);
                this.hornRight[i - 1].func_78792_a(this.hornRight[i]);
                this.setAngle(this.hornRight[i], 0.0873f, 0.0873f, 0.0f);
                this.hornRight[i].field_78804_l.add(new ModelBox(this.hornRight[i], 0, 0, -1.0f, -2.0f, 0.0f, 2, 4, 6, inflationArray[i], false));
                this.hornLeft[i] = new ModelRenderer(this);
                this.hornLeft[i].func_78793_a(0.0f, 0.0f, posZ[i]);
                this.hornLeft[i - 1].func_78792_a(this.hornLeft[i]);
                this.setAngle(this.hornLeft[i], 0.0873f, -0.0873f, 0.0f);
                this.hornLeft[i].field_78804_l.add(new ModelBox(this.hornLeft[i], 0, 0, -1.0f, -2.0f, 0.0f, 2, 4, 6, inflationArray[i], true));
            }
            // Whiskers taper the same way, by 0.2 per segment, from 0.8 to -0.2.
            inflationArray = new float[]{0.8f, 0.6f, 0.4f, 0.2f, 0.0f, -0.2f};
            this.whiskerLeft[0] = new ModelRenderer(this);
            this.whiskerLeft[0].func_78793_a(6.0f, -1.0f, -24.0f);
            this.head.func_78792_a(this.whiskerLeft[0]);
            this.setAngle(this.whiskerLeft[0], 0.0f, 1.0472f, 0.0f);
            this.whiskerLeft[0].field_78804_l.add(new ModelBox(this.whiskerLeft[0], 0, 0, -1.0f, -1.0f, 0.0f, 2, 2, 6, inflationArray[0], true));
            this.whiskerRight[0] = new ModelRenderer(this);
            this.whiskerRight[0].func_78793_a(-6.0f, -1.0f, -24.0f);
            this.head.func_78792_a(this.whiskerRight[0]);
            this.setAngle(this.whiskerRight[0], 0.0f, -1.0472f, 0.0f);
            this.whiskerRight[0].field_78804_l.add(new ModelBox(this.whiskerRight[0], 0, 0, -1.0f, -1.0f, 0.0f, 2, 2, 6, inflationArray[0], false));
            for (int i = 1; i < 6; ++i) {
                this.whiskerLeft[i] = new ModelRenderer(this);
                // The 6-unit offset equals each whisker box's depth, so segments join end to end.
                this.whiskerLeft[i].func_78793_a(0.0f, 0.0f, 6.0f);
                this.whiskerLeft[i - 1].func_78792_a(this.whiskerLeft[i]);
                this.setAngle(this.whiskerLeft[i], -0.0873f, -0.1745f, 0.0f);
                this.whiskerLeft[i].field_78804_l.add(new ModelBox(this.whiskerLeft[i], 0, 0, -1.0f, -1.0f, 0.0f, 2, 2, 6, inflationArray[i], true));
                this.whiskerRight[i] = new ModelRenderer(this);
                this.whiskerRight[i].func_78793_a(0.0f, 0.0f, 6.0f);
                this.whiskerRight[i - 1].func_78792_a(this.whiskerRight[i]);
                this.setAngle(this.whiskerRight[i], -0.0873f, 0.1745f, 0.0f);
                this.whiskerRight[i].field_78804_l.add(new ModelBox(this.whiskerRight[i], 0, 0, -1.0f, -1.0f, 0.0f, 2, 2, 6, inflationArray[i], false));
            }
            // The spine has no parent; doRender and renderSpine set its rotation point before each
            // draw.
            this.spine = new ModelRenderer(this);
            this.spine.func_78793_a(0.0f, 0.0f, 7.0f);
            this.spine.field_78804_l.add(new ModelBox(this.spine, 0, 32, -5.0f, -5.0f, 0.0f, 10, 10, 10, 3.0f, false));
            // The eyes are a separate root part so render can draw them with their own lighting
            // and depth settings.
            this.eyes = new ModelRenderer(this);
            this.eyes.func_78793_a(0.0f, 0.0f, 0.0f);
            this.eyes.field_78804_l.add(new ModelBox(this.eyes, 18, 20, -6.6f, -4.4f, -12.15f, 3, 2, 0, 0.0f, false));
            this.eyes.field_78804_l.add(new ModelBox(this.eyes, 18, 20, 3.6f, -4.4f, -12.15f, 3, 2, 0, 0.0f, true));
        }

        /**
         * Draws the head tree and the spine, then the eyes only when their visibility flag is set,
         * since doRender hides them for the gas pass.
         */
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            this.head.func_78785_a(scale);
            this.spine.func_78785_a(scale);
            if (this.eyes.field_78806_j) {
                // eyes are drawn fullbright
                GlStateManager.func_179132_a(false);
                OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0f, 240.0f);
                GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                this.eyes.func_78785_a(scale);
                // The packed brightness is split back into two lightmap coordinates; 15728880
                // gives 15728880 % 65536 = 240 and 15728880 / 65536 = 240.
                int brightness = entity.func_70070_b();
                OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, (float)(brightness % 65536), (float)(brightness / 65536));
                GlStateManager.func_179132_a(true);
            }
        }

        /**
         * Only the entity's tick count and ageInTicks are read; the other arguments are ignored.
         */
        public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scaleFactor, EntityShinobiBloodDragon dragon) {
            if (dragon.field_70173_aa > 10) {
                this.jaw.field_78795_f = 0.5236f;
            } else {
                this.jaw.field_78795_f = 0.7854f;
            }
            // Starts at index 2, so the first two segments of each horn and whisker keep their
            // constructor angles and only the outer ones roll.
            for (int i = 2; i < this.hornLeft.length; ++i) {
                // Left and right rolls turn at different rates and in opposite directions; at
                // ageInTicks 10 and i = 2 the left is 0.3141 * 11 ≈ 3.455 and the right is -0.2618
                // * 12 ≈ -3.142 radians.
                this.hornLeft[i].field_78808_h = 0.3141f * (ageInTicks + i - 1.0f);
                this.hornRight[i].field_78808_h = -0.2618f * (ageInTicks + i);
            }
            for (int i = 2; i < this.whiskerLeft.length; ++i) {
                this.whiskerLeft[i].field_78808_h = 0.2618f * (ageInTicks + i - 1.0f);
                this.whiskerRight[i].field_78808_h = -0.3141f * (ageInTicks + i);
            }
        }

        /**
         * Overwrites all three rotation angles of the part at once.
         */
        private void setAngle(ModelRenderer modelRenderer, float x, float y, float z) {
            modelRenderer.field_78795_f = x;
            modelRenderer.field_78796_g = y;
            modelRenderer.field_78808_h = z;
        }
    }
}
