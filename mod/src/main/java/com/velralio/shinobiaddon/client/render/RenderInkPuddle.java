package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.ink.EntityInkPuddle;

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
 * Renders the {@link EntityInkPuddle} as a flat dark pool drawn on the ground
 * using raw GL geometry — no texture file required.
 *
 * <p>The puddle is a triangle-fan filled circle at y = 0.07 (just above the
 * block surface to avoid z-fighting).  Interior colour is near-black indigo
 * at the centre, fading to reduced alpha toward the edge, giving a
 * soft ink-seep appearance.
 */
@SideOnly(Side.CLIENT)
public class RenderInkPuddle extends Render<EntityInkPuddle> {

    /**
     * 24 segments of 15 degrees each.
     */
    private static final int   SEGMENTS = 24;
    /**
     * Radius in blocks. The inner ring uses 0.4 of it, which is 0.34.
     */
    private static final float RADIUS   = 0.85f;

    public RenderInkPuddle(RenderManager renderManager) {
        super(renderManager);
    }

    // ── Render entry point ────────────────────────────────────────────────────

    @Override
    public void func_76986_a(EntityInkPuddle entity,
                         double x, double y, double z,
                         float entityYaw,
                         float partialTicks) {

        // Fade out once the ticker passes 160; nothing is drawn from 200 on
        int ticker = entity.getPublicTicker();
        // For example, ticker 180 gives (200 - 180) / 40 = 0.5. Ticker 160 or below gives 1, and
        // 200 or above gives 0.
        float alpha = ticker > 160 ? Math.max(0f, (200 - ticker) / 40.0f) : 1f;
        // Returns before any push or state change, so nothing needs restoring.
        if (alpha <= 0f) return;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 0.07, z);

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        // Set to false for both fans and back to true in the restore block.
        GlStateManager.func_179132_a(false);

        Tessellator tess  = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // ── Centre point (centre vertex) ─────────────────────────────────────
        buf.func_181668_a(GL11.GL_TRIANGLE_FAN,
                DefaultVertexFormats.field_181706_f);

        // Centre: near-black
        buf.func_181662_b(0, 0, 0).func_181669_b(3, 3, 8, (int)(230 * alpha)).func_181675_d();

        // Outer ring — darker, more transparent edge
        for (int i = 0; i <= SEGMENTS; i++) {
            // Runs to SEGMENTS inclusive so the last rim vertex repeats the first and closes the
            // fan.
            double a = 2.0 * Math.PI * i / SEGMENTS;
            double cx = Math.cos(a) * RADIUS;
            double cz = Math.sin(a) * RADIUS;
            // Every vertex alpha is scaled by the fade. At a fade of 0.5 the rim drops from 190 to
            // 95.
            buf.func_181662_b(cx, 0, cz).func_181669_b(1, 1, 5, (int)(190 * alpha)).func_181675_d();
        }
        tess.func_78381_a();

        // ── Inner faint ring (gives the seeping texture) ─────────────────────
        buf.func_181668_a(GL11.GL_TRIANGLE_FAN,
                DefaultVertexFormats.field_181706_f);

        // Lifted 0.001 above the outer fan so the two overlapping fans do not z-fight.
        buf.func_181662_b(0, 0.001, 0)
           .func_181669_b(20, 20, 35, (int)(140 * alpha)).func_181675_d();

        for (int i = 0; i <= SEGMENTS; i++) {
            double a = 2.0 * Math.PI * i / SEGMENTS;
            double cx = Math.cos(a) * RADIUS * 0.4;
            double cz = Math.sin(a) * RADIUS * 0.4;
            buf.func_181662_b(cx, 0.001, cz).func_181669_b(10, 10, 20, (int)(80 * alpha)).func_181675_d();
        }
        tess.func_78381_a();

        // ── Restore state ────────────────────────────────────────────────────
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityInkPuddle entity) {
        return null;
    }
}
