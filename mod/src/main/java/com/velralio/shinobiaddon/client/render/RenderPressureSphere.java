/*
 * Draws a pressure blast as two counter-rotating, translucent spheres with additive blending that
 * shrink over the entity's synced duration. Progress t runs from 0 to 1 with age. The radius
 * follows maxRadius × (1 − t²), so it shrinks slowly at first and then fast, while alpha and spin
 * speed rise. GL state is switched off for the draw and restored afterward in reverse order.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.typhoon.EntityPressureBlast;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderPressureSphere extends Render<EntityPressureBlast> {

    /**
     * Each sphere is 20 × 28 = 560 quads, so two spheres make 1120 per frame.
     */
    private static final int LAT_BANDS = 20;
    private static final int LON_BANDS = 28;

    public RenderPressureSphere(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityPressureBlast entity, double x, double y, double z,
                         float entityYaw, float partialTicks) {
        int duration = entity.getSyncedDuration();
        // A zero or negative duration would divide by zero below, so nothing is drawn.
        if (duration <= 0) return;

        // For example, age 10 plus 0.5 partial over duration 42 gives t = 0.25 and radius 0.9375 ×
        // max. Past the duration, t stays at 1 and radius reaches 0.
        float t = Math.min((entity.field_70173_aa + partialTicks) / duration, 1f);

        float radius = entity.getMaxRadius() * (1f - t * t);
        // The effect disappears once the radius drops below 0.3, shortly before t reaches 1.
        if (radius < 0.3f) return;

        // Opacity rises from 0.10 at the start to 0.38 at the end.
        float alpha = 0.10f + t * 0.28f;


        // Degrees per tick grow from 6 to 20 with t. The angle is age times the current rate
        // rather than an accumulated sum, so spin accelerates sharply late.
        float spin = (entity.field_70173_aa + partialTicks) * (6f + t * 14f);

        GlStateManager.func_179094_E();
        // Centers the spheres one block above the entity's render position.
        GlStateManager.func_179137_b(x, y + 1.0, z);
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        // Culling is off so inner faces show through the translucent shell. Depth writes are off
        // so neither shell hides the other. The blend is additive, SRC_ALPHA with ONE.
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);


        GlStateManager.func_179094_E();
        GlStateManager.func_179114_b(spin, 0f, 1f, 0f);
        drawSphere(radius, 0.62f, 0.78f, 0.88f, alpha, spin);
        GlStateManager.func_179121_F();


        // The inner shell is 72% of the radius, spins the other way 1.6 times as fast, is paler at
        // 80% alpha, and uses the opposite ripple phase.
        GlStateManager.func_179094_E();
        GlStateManager.func_179114_b(-spin * 1.6f, 0f, 1f, 0f);
        drawSphere(radius * 0.72f, 0.85f, 0.93f, 1.0f, alpha * 0.8f, -spin);
        GlStateManager.func_179121_F();

        // Restores the standard alpha blend and the other states in reverse; the final pop matches
        // the first push.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179084_k();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();

        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }


    /**
     * Builds one quad per latitude and longitude cell in position-and-color format, matching
     * vertex()'s position-then-color calls. All cells in a latitude band share one alpha.
     */
    private void drawSphere(float radius, float r, float g, float b, float baseAlpha,
                            float ripplePhase) {
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i < LAT_BANDS; i++) {
            // Theta runs from 0 at the top pole (py = radius) to π at the bottom.
            double theta1 = Math.PI * i / LAT_BANDS;
            double theta2 = Math.PI * (i + 1) / LAT_BANDS;


            // Band alpha swings between 0.4 and 1.0 of baseAlpha, shifted per band by 0.9 radians
            // and by the phase. For example, band 0 at phase 0 gets 0.7 × baseAlpha.
            float bandAlpha = baseAlpha
                    * (0.7f + 0.3f * (float) Math.sin(i * 0.9 + Math.toRadians(ripplePhase)));

            for (int j = 0; j < LON_BANDS; j++) {
                double phi1 = 2.0 * Math.PI * j / LON_BANDS;
                double phi2 = 2.0 * Math.PI * (j + 1) / LON_BANDS;

                // The four corners go around the cell in order, as GL_QUADS needs.
                vertex(buf, radius, theta1, phi1, r, g, b, bandAlpha);
                vertex(buf, radius, theta2, phi1, r, g, b, bandAlpha);
                vertex(buf, radius, theta2, phi2, r, g, b, bandAlpha);
                vertex(buf, radius, theta1, phi2, r, g, b, bandAlpha);
            }
        }

        tess.func_78381_a();
    }

    private void vertex(BufferBuilder buf, float radius, double theta, double phi,
                        float r, float g, float b, float a) {
        // Spherical coordinates with y as the polar axis.
        double px = Math.sin(theta) * Math.cos(phi) * radius;
        double py = Math.cos(theta) * radius;
        double pz = Math.sin(theta) * Math.sin(phi) * radius;
        buf.func_181662_b(px, py, pz).func_181666_a(r, g, b, a).func_181675_d();
    }

    /**
     * No texture is bound because texturing is disabled while the spheres draw.
     */
    @Nullable
    @Override
    protected ResourceLocation func_110775_a(EntityPressureBlast entity) {
        return null;
    }
}
