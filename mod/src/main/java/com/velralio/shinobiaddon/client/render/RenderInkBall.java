package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.ink.EntityInkBall;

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

/**
 * Renders the {@link EntityInkBall} as a swirling dark-indigo sphere using raw
 * GL geometry — no texture file required.
 *
 * <p>The sphere is built from latitude bands using a triangle-strip (GL_TRIANGLE_STRIP),
 * giving smooth geometric shading without any baked model.  A flat equatorial ring
 * adds the "concentrated ink flowing" aesthetic.
 *
 * <p>Size comes from {@link EntityInkBall#getVisualSize()}.
 */
@SideOnly(Side.CLIENT)
public class RenderInkBall extends Render<EntityInkBall> {

    public RenderInkBall(RenderManager renderManager) {
        super(renderManager);
    }

    // ── Render entry point ────────────────────────────────────────────────────

    @Override
    public void func_76986_a(EntityInkBall  entity,
                         double         x,    double y,    double z,
                         float          entityYaw,
                         float          partialTicks) {

        // Used as a uniform scale on a unit sphere, so size is the sphere radius in blocks. The
        // ring then reaches 1.5 times that.
        float size  = entity.getVisualSize();
        float time  = entity.field_70173_aa + partialTicks;

        // Tumble — ink ball rotates as it flies
        float spin  = time * 18f;
        // ±14 degrees about X with a period of 2π / 0.35, about 18 ticks. The spin above makes one
        // full turn every 20 ticks.
        float wobble = (float) (Math.sin(time * 0.35) * 14.0);

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179114_b(spin,   0f, 1f, 0f);
        GlStateManager.func_179114_b(wobble, 1f, 0f, 0f);
        GlStateManager.func_179152_a(size, size, size);

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        // Separate blend: colour blends by source alpha, while the alpha written is the source
        // alpha alone.
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();

        // ── Dark ink sphere body ─────────────────────────────────────────────
        drawSphere();

        // ── Swirling thread ring at equator ──────────────────────────────────
        drawEquatorialRing();

        // Restore state
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        GlStateManager.func_179121_F();
    }

    // ── Sphere geometry ──────────────────────────────────────────────────────

    /**
     * Draws a UV-sphere as a series of triangle strips (one per latitude band).
     * Colour: deep ink indigo — near-black with a subtle blue tint.
     */
    private static void drawSphere() {
        // 10 bands of 18 degrees each, from theta 0 (y = 1) down to theta π (y = -1). 14 longitude
        // steps of about 25.7 degrees.
        final int latBands = 10;
        final int lonBands = 14;

        Tessellator tess  = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // Each band gets its own begin and draw, because separate triangle strips cannot be merged
        // into one strip without extra joining vertices.
        for (int lat = 0; lat < latBands; lat++) {
            double theta0 = Math.PI * lat       / latBands;
            double theta1 = Math.PI * (lat + 1) / latBands;

            double sinT0 = Math.sin(theta0);
            double cosT0 = Math.cos(theta0);
            double sinT1 = Math.sin(theta1);
            double cosT1 = Math.cos(theta1);

            buf.func_181668_a(GL11.GL_TRIANGLE_STRIP,
                    DefaultVertexFormats.field_181706_f);

            // Runs to lonBands inclusive so the last pair repeats the first and closes the seam.
            // That gives 15 pairs, or 30 vertices, per band.
            for (int lon = 0; lon <= lonBands; lon++) {
                double phi  = 2.0 * Math.PI * lon / lonBands;
                double sinP = Math.sin(phi);
                double cosP = Math.cos(phi);

                // Top vertex of this strip
                int r0 = 4, g0 = 4, b0 = 12;   // near-black indigo
                // Colours are 0-255 ints. r0 goes on each band's upper edge and r1 on its lower
                // edge, so every band shades darker downward, not just the base of the sphere.
                int r1 = 1, g1 = 1, b1 = 5;    // even darker at the bottom

                // Points lie on the unit sphere: x = sinθ·cosφ, y = cosθ, z = sinθ·sinφ.
                buf.func_181662_b(sinT0 * cosP, cosT0, sinT0 * sinP)
                   .func_181669_b(r0, g0, b0, 255).func_181675_d();
                buf.func_181662_b(sinT1 * cosP, cosT1, sinT1 * sinP)
                   .func_181669_b(r1, g1, b1, 255).func_181675_d();
            }

            tess.func_78381_a();
        }
    }

    /**
     * Draws a thin flat ring around the equator of the sphere — the "swirling
     * thread" effect.  Uses a triangle strip on the XZ plane.
     */
    private static void drawEquatorialRing() {
        Tessellator tess  = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // 22 segments of about 16.4 degrees each. The loop runs to 22 inclusive so the ring
        // closes.
        int segments = 22;

        buf.func_181668_a(GL11.GL_TRIANGLE_STRIP,
                DefaultVertexFormats.field_181706_f);

        // Flat ring: two concentric circles (inner/outer radius)
        double innerR = 1.0;
        // The inner radius of 1.0 matches the unit sphere, so the ring starts at its surface and
        // extends half a radius outward.
        double outerR = 1.5;

        for (int i = 0; i <= segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            double cosA  = Math.cos(angle);
            double sinA  = Math.sin(angle);

            buf.func_181662_b(cosA * innerR, 0, sinA * innerR)
               .func_181669_b(18, 5, 28, 200).func_181675_d();
            // Outer alpha is 0 against 200 inside, so the ring fades out toward its rim.
            buf.func_181662_b(cosA * outerR, 0, sinA * outerR)
               .func_181669_b(6,  1, 10, 0).func_181675_d();
        }

        tess.func_78381_a();
    }

    // ── Entity texture ────────────────────────────────────────────────────────

    @Override
    protected ResourceLocation func_110775_a(EntityInkBall entity) {
        // Raw-GL rendering; no texture needed.
        return null;
    }
}
