/*
 * Draws an ink wave as an expanding ground ring made of three concentric triangle-strip bands: a
 * faint wake inside, a wavy wall, and a low splash outside it. The render method interpolates the
 * radius between prevWaveRadius and getWaveRadius() and draws nothing while it is under 0.2. It
 * sets the wall height from the synced charge level. It draws the bands inner to outer under
 * shared translucent state and restores that state afterwards. The wall and splash heights change
 * with time, so their crests travel around the ring.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.ink.EntityInkWave;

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
public class RenderInkWave extends Render<EntityInkWave> {

    public RenderInkWave(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityInkWave entity,
                             double x, double y, double z,
                             float entityYaw, float partialTicks) {
        float radius = entity.prevWaveRadius + (entity.getWaveRadius() - entity.prevWaveRadius) * partialTicks;
        if (radius < 0.2f) return;

        int charge = entity.getChargeLevelSync();
        // Each charge level adds 0.40, so level 0 gives 0.90 and level 2 gives 1.70.
        float baseHeight = 0.90f + charge * 0.40f;

        float time = entity.field_70173_aa + partialTicks;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);

        // The bands fit edge to edge outward: the wall's outer edge at radius+0.45 is also the
        // splash's inner edge.
        drawInnerWake(radius, time);
        drawWaveWall(radius, baseHeight, time);
        drawForwardSplash(radius, baseHeight, time);

        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    private static void drawInnerWake(float radius, float time) {
        // The wake's edge sits 0.80 inside the wave front, and its core edge another 2.50 further
        // in, clamped to 0 so small waves fill to the centre. Radius 5 gives opening 4.2 and core
        // 1.7. Core vertices have alpha 0, so the wake fades in from the middle toward alpha 140.
        float opening = Math.max(0.10f, radius - 0.80f);
        float coreEdge = Math.max(0.0f, opening - 2.50f);
        // Because of the 0.10 floor above, this returns whenever radius is below 0.95.
        if (opening < 0.15f) return;

        final int SEGMENTS = 56;
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / SEGMENTS;
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);

            buf.func_181662_b(cosA * coreEdge, 0.03, sinA * coreEdge).func_181669_b(3, 3, 10, 0).func_181675_d();
            buf.func_181662_b(cosA * opening, 0.04, sinA * opening).func_181669_b(9, 9, 22, 140).func_181675_d();
        }
        tess.func_78381_a();
    }

    private static void drawWaveWall(float radius, float baseHeight, float time) {
        // The wall slopes from a low inner base at radius-0.90 (floored at 0.10) up to the crest
        // at radius+0.45.
        float innerRadius = Math.max(0.10f, radius - 0.90f);
        float outerRadius = radius + 0.45f;

        final int SEGMENTS = 64;
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / SEGMENTS;
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);

            // Two sine waves with seven and three peaks around the ring move in opposite
            // directions over time. Together they keep the crest between 0.40 and 1.60 times
            // baseHeight before the floor below is applied.
            float crest = baseHeight
                    + (float) (Math.sin(angle * 7.0 + time * 0.28) * baseHeight * 0.40)
                    + (float) (Math.sin(angle * 3.0 - time * 0.15) * baseHeight * 0.20);
            crest = Math.max(0.10f, crest);

            // Bottom → inner base, mostly opaque
            buf.func_181662_b(cosA * innerRadius, 0.06, sinA * innerRadius).func_181669_b(10, 14, 28, 215).func_181675_d();
            // Top → outer crest, darker and more transparent
            buf.func_181662_b(cosA * outerRadius, crest, sinA * outerRadius).func_181669_b(8, 5, 22, 145).func_181675_d();
        }
        tess.func_78381_a();
    }

    private static void drawForwardSplash(float radius, float baseHeight, float time) {
        // Starts at the wall's outer crest radius and spreads 1.55 further out.
        float innerRadius = radius + 0.45f;
        float outerRadius = radius + 2.00f;

        final int SEGMENTS = 48;
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / SEGMENTS;
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);

            // Five lobes sit around the ring. Where the sine goes negative, the height is clamped
            // to 0.04, so the splash lies flat there. Peaks reach 0.35 times baseHeight, which is
            // 0.315 at charge 0.
            float splashHeight = (float) (Math.sin(angle * 5.0 + time * 0.20 + 1.2) * baseHeight * 0.35);
            splashHeight = Math.max(0.04f, splashHeight);

            buf.func_181662_b(cosA * innerRadius, splashHeight, sinA * innerRadius).func_181669_b(6, 5, 18, 120).func_181675_d();
            // The outer vertices have alpha 0, so the splash fades out toward radius+2.00.
            buf.func_181662_b(cosA * outerRadius, 0.03, sinA * outerRadius).func_181669_b(2, 2, 8, 0).func_181675_d();
        }
        tess.func_78381_a();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityInkWave entity) {
        // Returns null; every vertex here carries only a position and a colour, with no texture
        // coordinates.
        return null;
    }
}
