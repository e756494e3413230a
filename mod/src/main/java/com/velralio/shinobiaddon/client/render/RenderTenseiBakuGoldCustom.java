/*
 * Draws a beam as an open eight-sided tube from the entity's position along its facing, with
 * additive blending and a texture that scrolls along its length. Over growTime the tube lengthens
 * with an eased-in progress and its far end narrows from 11.5 to 1.5 times the base width; at
 * almost full growth a tapered tip and a faint wider glow tube are added. Frustum culling is
 * skipped so the beam draws even when the entity's own box is off-screen, and yaw is interpolated
 * through the shortest turn.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuGoldCustom;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderTenseiBakuGoldCustom extends Render<EntityTenseiBakuGoldCustom> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("narutomod:textures/beam_gold.png");

    public RenderTenseiBakuGoldCustom(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.0F;
    }

    @Override
    public boolean func_177071_a(EntityTenseiBakuGoldCustom entity, ICamera camera,
                                 double camX, double camY, double camZ) {
        return true;
    }

    /**
     * Wraps the yaw change into [-180, 180) before blending: previous 170 and current -170 give
     * delta -340, wrapped to 20, so partialTicks 0.5 yields 180 rather than 0.
     */
    protected float interpolateRotation(float prevYaw, float yaw, float partialTicks) {
        float delta = yaw - prevYaw;

        while (delta < -180.0F) {
            delta += 360.0F;
        }

        while (delta >= 180.0F) {
            delta -= 360.0F;
        }

        return prevYaw + partialTicks * delta;
    }

    @Override
    public void func_76986_a(EntityTenseiBakuGoldCustom entity, double x, double y, double z,
                             float yaw, float partialTicks) {
        float age = entity.field_70173_aa + partialTicks;
        // V coordinates shift by 0.01 per tick, which moves the texture along the beam.
        float textureScroll = age * 0.01F;
        double beamLength = entity.getBeamLength();
        int growTime = entity.getGrowTime();

        // Binds the texture returned by the lookup method below.
        func_180548_c(entity);
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        float interpolatedYaw = interpolateRotation(entity.field_70126_B, entity.field_70177_z, partialTicks);
        float interpolatedPitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;

        GlStateManager.func_179114_b(-interpolatedYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(interpolatedPitch, 1.0F, 0.0F, 0.0F);
        // Applied first to the vertices, this puts the tube's +Y axis onto +Z; pitch about X and
        // negative yaw about Y then aim it along the entity's facing.
        GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        // Smooth shading blends the per-vertex alpha along the tube instead of using one value per
        // triangle.
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);

        GlStateManager.func_179140_f();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        // Additive blend: source scaled by its alpha is added to what lies behind, so the beam
        // only brightens.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        // Negative scrolling for upward flow
        float texStart = 0.0F - textureScroll;

        // V spans one texture repeat per 32 blocks: a 64-block beam repeats it twice.
        float texEnd = (float)beamLength / 32.0F - textureScroll;

        // Capped at 1, then squared so growth starts slowly: at half of growTime progress is 0.25,
        // giving a width multiplier of 9 and a far-end alpha of 0.175.
        float growthProgress = Math.min(age / growTime, 1.0F);
        growthProgress = growthProgress * growthProgress;

        // Beam starts wide at the far end and narrows as it grows
        float widthMultiplier = 1.5F + (1.0F - growthProgress) * 10.0F;

        // Draw main beam cylinder
        buffer.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181709_i);
        // Nine steps of 45 degrees at radius 0.5; at i 8 the index wraps to 0, so the last pair
        // repeats the first and closes the tube.
        for (int i = 0; i <= 8; ++i) {
            // Calculate position around cylinder
            float angle = ((i % 8) * ((float) Math.PI * 2F)) / 8.0F;
            float xOffset = MathHelper.func_76126_a(angle) * 0.5F;
            float zOffset = MathHelper.func_76134_b(angle) * 0.5F;
            float texU = (i % 8) / 8.0F;

            // Base vertex at y 0 is not widened
            buffer.func_181662_b(xOffset, 0.0D, zOffset)
                    .func_187315_a(texU, texStart)
                    .func_181666_a(1.0F, 1.0F, 1.0F, 0.7F)
                    .func_181675_d();

            // Far vertex is pushed outward from the beam's center by widthMultiplier
            buffer.func_181662_b(xOffset * widthMultiplier, (float)beamLength * growthProgress, zOffset * widthMultiplier)
                    .func_187315_a(texU, texEnd)
                    .func_181666_a(1.0F, 1.0F, 1.0F, 0.7F * growthProgress)
                    .func_181675_d();
        }

        // Extra geometry only when fully grown
        if (growthProgress > 0.98F) {
            // Tapered tip beyond the beam end
            for (int i = 0; i <= 8; ++i) {
                // Fully grown means progress over 0.98, which needs age past about 0.99 of
                // growTime. The tip continues the main strip; the glow starts a strip of its own.
                float angle = ((i % 8) * ((float) Math.PI * 2F)) / 8.0F;
                float xOffset = MathHelper.func_76126_a(angle) * 0.5F;
                float zOffset = MathHelper.func_76134_b(angle) * 0.5F;
                float texU = (i % 8) / 8.0F;

                buffer.func_181662_b(xOffset * widthMultiplier, (float)beamLength * growthProgress, zOffset * widthMultiplier)
                        .func_187315_a(texU, texEnd)
                        .func_181666_a(1.0F, 1.0F, 1.0F, 0.7F * growthProgress)
                        .func_181675_d();
                // The tip narrows to a tenth of the base radius two blocks past the beam end, with
                // V running back from texEnd to texStart.
                buffer.func_181662_b(xOffset * 0.1F, (float)beamLength * growthProgress + 2.0F, zOffset * 0.1F)
                        .func_187315_a(texU, texStart)
                        .func_181666_a(1.0F, 1.0F, 1.0F, 0.7F * growthProgress)
                        .func_181675_d();
            }

            // Outer glow
            tessellator.func_78381_a();
            buffer.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181709_i);
            for (int i = 0; i <= 8; ++i) {
                float angle = ((i % 8) * ((float) Math.PI * 2F)) / 8.0F;
                // Radius 0.6 against the beam's 0.5, with a fixed alpha of 0.11, so the glow is a
                // faint wider sleeve.
                float xOffset = MathHelper.func_76126_a(angle) * 0.6F;
                float zOffset = MathHelper.func_76134_b(angle) * 0.6F;
                float texU = (i % 8) / 8.0F;

                buffer.func_181662_b(xOffset, 0.0D, zOffset)
                        .func_187315_a(texU, texStart)
                        .func_181666_a(1.0F, 1.0F, 1.0F, 0.11F)
                        .func_181675_d();
                buffer.func_181662_b(xOffset * widthMultiplier, (float)beamLength * growthProgress, zOffset * widthMultiplier)
                        .func_187315_a(texU, texEnd)
                        .func_181666_a(1.0F, 1.0F, 1.0F, 0.11F)
                        .func_181675_d();
            }
        }

        // Ends whichever strip is open: the main tube alone below the threshold, the glow above
        // it.
        tessellator.func_78381_a();

        // Restores lighting, culling, the usual alpha blend function, blending off and flat
        // shading before the pop.
        GlStateManager.func_179145_e();
        GlStateManager.func_179089_o();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179084_k();
        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTenseiBakuGoldCustom entity) {
        return TEXTURE;
    }
}
