/*
 * Draws the judgment beam as an eight-sided textured tube running from the entity's position along
 * its interpolated facing. The texture scrolls over time, and the far end reaches out and narrows
 * as the beam grows. The render method interpolates yaw and pitch between previous and current
 * values, then sets the blending and depth state. It builds one triangle strip and undoes the
 * state changes in reverse order before popping the matrix it pushed.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dark.EntityJudgmentBeam;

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

public class RenderJudgmentBeam extends Render<EntityJudgmentBeam> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("shinobiaddon:textures/entity/judgmentbeam.png");

    public RenderJudgmentBeam(RenderManager renderManager) {
        super(renderManager);
        field_76989_e = 0.0F; // no shadow
    }

    @Override
    public boolean func_177071_a(EntityJudgmentBeam entity, ICamera camera, double camX, double camY, double camZ) {
        // Always render, skipping frustum culling
        return true;
    }

    /**
     * Wraps the difference into [-180, 180) before interpolating, so the beam turns the short way
     * round. For example, prev 170 and current -170 give delta -340, which is raised to 20, so at
     * partialTicks 0.5 the result is 180 rather than 0.
     */
    protected float interpolateRotation(float prev, float current, float partialTicks) {
        float delta;
        for (delta = current - prev; delta < -180.0F; delta += 360.0F) ;
        while (delta >= 180.0F) delta -= 360.0F;
        return prev + partialTicks * delta;
    }

    @Override
    public void func_76986_a(EntityJudgmentBeam beam, double x, double y, double z, float yaw, float partialTicks) {
        // The offset grows by 0.01 per tick and is subtracted from both V coordinates, so the
        // texture slides along the beam.
        float scroll = (beam.field_70173_aa + partialTicks) * 0.01F;
        double beamLength = beam.getBeamLength();


        func_180548_c(beam);
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        float interpolatedYaw = interpolateRotation(beam.field_70126_B, beam.field_70177_z, partialTicks);
        float interpolatedPitch = beam.field_70127_C + (beam.field_70125_A - beam.field_70127_C) * partialTicks;
        // Yaw turns about Y and pitch about X; the extra 90 degrees tips the strip, which is built
        // along local +Y, over onto the facing direction.
        GlStateManager.func_179114_b(-interpolatedYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(interpolatedPitch, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);


        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        GlStateManager.func_179103_j(7425); // GL_SMOOTH
        GlStateManager.func_179140_f();
        GlStateManager.func_179132_a(false);


        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        // SRC_ALPHA with ONE adds the beam's colour onto whatever is behind it, so overlapping
        // parts brighten instead of hiding each other.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);


        float texStart = 0.0F - scroll;
        // V covers one texture repeat per 32 blocks of full length; a 64-block beam gives texEnd =
        // 2 - scroll.
        float texEnd = (float) beamLength / 32.0F - scroll;

        // Elapsed fraction of the grow time, capped at 1, then squared. With a grow time of 20 at
        // tick 10 this gives 0.5, squared to 0.25, so the tip sits at a quarter of the length with
        // alpha 0.175.
        float growRatio = Math.min((beam.field_70173_aa + partialTicks) / beam.getGrowTime(), 1.0F);
        // Eased growth scales the beam length and the tip alpha
        growRatio = growRatio * growRatio;
        // The ring radius is 0.2 times this, so the far ring shrinks from 0.6 to 0.1 blocks.
        float beamWidth = 0.5F + (1F - growRatio) * 2.5F; // far end narrows from 3.0 to 0.5 as it grows

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferbuilder = tessellator.func_178180_c();
        // 5 = triangle strip
        bufferbuilder.func_181668_a(5, DefaultVertexFormats.field_181709_i);

        // Runs nine times over eight sides; j % 8 maps j = 8 back to angle 0, which closes the
        // tube. Each step emits a near vertex and a far vertex, so the strip zigzags around the
        // circumference.
        for (int j = 0; j <= 8; j++) {
            float sinV = MathHelper.func_76126_a(j % 8 * (float) Math.PI * 2.0F / 8.0F) * 0.2F;
            float cosV = MathHelper.func_76134_b(j % 8 * (float) Math.PI * 2.0F / 8.0F) * 0.2F;
            float u = j % 8 / 8.0F;
            // The near ring stays at radius 0.2 in purple with alpha 0.9, whatever the growth.
            bufferbuilder.func_181662_b(sinV, 0.0D, cosV).func_187315_a(u, texStart).func_181666_a(0.4F, 0.0F, 0.6F, 0.9F).func_181675_d();
            bufferbuilder.func_181662_b(sinV * beamWidth, (float) beamLength * growRatio, cosV * beamWidth)
                    .func_187315_a(u, texEnd)
                    .func_181666_a(0.15F, 0.0F, 0.3F, 0.7F * growRatio)
                    .func_181675_d();
        }

        tessellator.func_78381_a();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179145_e();
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179103_j(7424); // restore flat shading (GL_FLAT) for other renderers
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityJudgmentBeam entity) {
        return TEXTURE;
    }
}
