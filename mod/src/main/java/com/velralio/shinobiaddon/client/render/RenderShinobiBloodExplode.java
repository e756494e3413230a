/*
 * Draws a growing sphere for EntityShinobiBloodExplode once its activationTicks is positive, sized
 * and tinted from the entity's grow progress. The render method draws the same ModelSphere three
 * times under one pushed matrix: a textured outer shell, a slightly smaller translucent layer with
 * depth writes off, and a half-size additive core at full light. ModelSphere builds the sphere
 * ring by ring from flat one-unit quads hung on nested bones.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodExplode;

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
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderShinobiBloodExplode
        extends Render<EntityShinobiBloodExplode> {
    private static final ResourceLocation TEXTURE_SPHERE = new ResourceLocation("dynamicdojutsu:textures/entity/blood_human_sphere.png");
    private static final ResourceLocation TEXTURE_WHITE = new ResourceLocation("dynamicdojutsu:textures/entity/white_sphere.png");
    private final ModelSphere model = new ModelSphere();

    public RenderShinobiBloodExplode(RenderManager renderManagerIn) {
        super(renderManagerIn);
    }

    /**
     * Returns true for any camera, so the sphere is never culled even when it grows far beyond the
     * entity's own position.
     */
    public boolean func_177071_a(EntityShinobiBloodExplode entity, ICamera camera, double camX, double camY, double camZ) {
        return true;
    }

    public void func_76986_a(EntityShinobiBloodExplode entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // Nothing is drawn until activationTicks is positive.
        if (entity.activationTicks <= 0) {
            return;
        }
        float progress = entity.getGrowProgress(partialTicks);
        // Progress 0.5 gives a scale of 6.4; the inner layers are scaled further from this value.
        float scale = 12.8f * progress;
        this.func_180548_c(entity);
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179152_a(scale, scale, scale);
        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // The outer shell brightens from black toward full colour as progress rises.
        GlStateManager.func_179131_c(progress, progress, progress, 1.0f);
        this.model.func_78088_a(entity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f);
        this.func_110776_a(TEXTURE_WHITE);
        // Shrinking to 99% puts the second layer just inside the first so they don't draw in the
        // same plane.
        GlStateManager.func_179152_a(0.99f, 0.99f, 0.99f);
        // With depth writes off, the translucent layer doesn't hide the core drawn after it.
        GlStateManager.func_179132_a(false);
        // Alpha falls from 1.0 at progress 0 to 0.5 at progress 1.
        GlStateManager.func_179131_c(0.2f, 0.0f, 0.2f, 1.0f - progress * 0.5f);
        this.model.func_78088_a(entity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f);
        GlStateManager.func_179132_a(true);
        // inner glowing core, additive and fullbright
        GlStateManager.func_179152_a(0.5f, 0.5f, 0.5f);
        GlStateManager.func_179140_f();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0f, 240.0f);
        GlStateManager.func_179131_c(progress, progress * 0.25f, 0.0f, 1.0f);
        this.model.func_78088_a(entity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0625f);
        // Restores white colour, lighting, blending and culling before the matrix is popped.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179089_o();
        GlStateManager.func_179121_F();
    }

    protected ResourceLocation func_110775_a(EntityShinobiBloodExplode entity) {
        return TEXTURE_SPHERE;
    }

    @SideOnly(value=Side.CLIENT)
    public static class ModelSphere
            extends ModelBase {
        private final ModelRenderer bone;

        /**
         * Builds the sphere on a 16 by 16 texture.
         */
        public ModelSphere() {
            this.field_78090_t = 16;
            this.field_78089_u = 16;
            this.bone = new ModelRenderer(this);
            this.bone.func_78793_a(0.0f, 0.0f, 0.0f);
            // Turning the root bone -90 degrees about X stands the ring axis upright.
            this.setAngle(this.bone, -1.5708f, 0.0f, 0.0f);
            this.buildRings(this.bone);
        }

        /**
         * Adds eight rings, each tilted a further 0.3927 radians (22.5 degrees) about Z than the
         * last, from 0 to -7 steps.
         */
        private void buildRings(ModelRenderer parent) {
            float rad = 0.3927f;
            this.addRing(parent, 0.0f, 16, rad, 0, 0);
            this.addRing(parent, -rad, 12, rad, 2, 0);
            this.addRing(parent, -2.0f * rad, 16, rad, 4, 0);
            this.addRing(parent, -3.0f * rad, 12, rad, 6, 0);
            this.addRing(parent, -4.0f * rad, 16, rad, 8, 0);
            this.addRing(parent, -5.0f * rad, 12, rad, 10, 0);
            this.addRing(parent, -6.0f * rad, 12, rad, 12, 0);
            this.addRing(parent, -7.0f * rad, 12, rad, 14, 0);
        }

        /**
         * Builds one ring of ringq quads: bone0 holds the ring's Z tilt h, and each child bone1
         * turns its quad about X to its place on the circle.
         */
        private void addRing(ModelRenderer parent, float h, int ringq, float rad, int textureU, int textureV) {
            ModelRenderer bone0 = new ModelRenderer(this);
            bone0.func_78793_a(0.0f, 0.0f, 0.0f);
            this.setAngle(bone0, 0.0f, 0.0f, h);
            parent.func_78792_a(bone0);
            for (int i = 0; i < ringq; ++i) {
                // With 16 quads the angles are i steps of 22.5 degrees round the full circle; with
                // 12, indices 0 to 5 take steps 2 to 7 and indices 6 to 11 take steps -6 to -1,
                // leaving steps 0, 1 and 8 empty.
                float ang = ringq == 16 ? i * rad : (i < 6 ? (i + 2) * rad : -(12.0f - i) * rad);
                ModelRenderer bone1 = new ModelRenderer(this);
                bone1.func_78793_a(0.0f, 0.0f, 0.0f);
                bone0.func_78792_a(bone1);
                this.setAngle(bone1, ang, 0.0f, 0.0f);
                // Each quad takes its own texture row, while the column is the ring's textureU.
                int v = i % 16;
                // The 1 by 1 quad with zero depth lies 2.5 units from the centre, which is the
                // sphere's radius before scaling.
                bone1.field_78804_l.add(new ModelBox(bone1, textureU, v, -0.5f, -0.5f, -2.5f, 1, 1, 0, 0.0f, false));
            }
        }

        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            this.bone.func_78785_a(scale);
        }

        private void setAngle(ModelRenderer modelRenderer, float x, float y, float z) {
            modelRenderer.field_78795_f = x;
            modelRenderer.field_78796_g = y;
            modelRenderer.field_78808_h = z;
        }
    }
}
