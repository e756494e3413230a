package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.acid.EntityAcidSplatter;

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
public class RenderAcidSplatter extends Render<EntityAcidSplatter> {

    public RenderAcidSplatter(RenderManager renderManager) {
        super(renderManager);
        // Shadow radius in blocks, kept small to match the droplet.
        field_76989_e = 0.08F;
    }

    @Override
    public void func_76986_a(EntityAcidSplatter entity, double x, double y, double z,
                             float entityYaw, float partialTicks) {
        // Partial ticks let the spin advance smoothly between game ticks.
        float time = entity.field_70173_aa + partialTicks;

        // Orient the droplet along its flight direction.
        double vx = entity.field_70159_w;
        double vy = entity.field_70181_x;
        double vz = entity.field_70179_y;
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        float pitch = 0.0F, yaw = 0.0F;
        // Below this speed the direction is unreliable and vy / speed could blow up, so a
        // near-still drop is drawn unrotated.
        if (speed > 0.001) {
            // A drop falling straight down has vy equal to -speed, so asin(-1) gives a pitch of
            // +90 degrees.
            pitch = (float) Math.toDegrees(-Math.asin(vy / speed));
            // Moving along +Z gives 0 degrees; moving along +X gives -90 degrees.
            yaw = (float) Math.toDegrees(Math.atan2(-vx, vz));
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179114_b(yaw, 0.0F, 1.0F, 0.0F);
        // Yaw comes first, then pitch about the already-yawed X axis. With the scale below, the
        // unit sphere ends up 0.28 by 0.28 by 0.44 blocks.
        GlStateManager.func_179114_b(pitch, 1.0F, 0.0F, 0.0F);
        // Slender droplet "needle": long along the travel axis (Z), thin across it.
        GlStateManager.func_179152_a(0.14F, 0.14F, 0.22F);

        // Pure vertex colour: no textures, with standard alpha blending.
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        // Colour blends by source alpha, while the destination alpha channel takes the source
        // alpha unchanged.
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179140_f();   // self-lit, unaffected by world lighting
        // Culling is off so each strip shows from both sides, whatever its winding.
        GlStateManager.func_179129_p();

        drawDroplet(time);

        GlStateManager.func_179089_o();   // restore culling
        GlStateManager.func_179145_e();   // restore lighting
        GlStateManager.func_179098_w();   // re-enable textures
        GlStateManager.func_179084_k();
        // Leaves the current colour white for whatever draws next.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        GlStateManager.func_179121_F();
    }

    /**
     * Draws a unit UV sphere as one triangle strip per latitude band. The longitude
     * is offset by {@code time} so the drop appears to spin as it travels.
     */
    private static void drawDroplet(float time) {
        // This gives 7 bands of 11 vertex pairs, so each strip has 22 vertices.
        final int latBands = 7;
        final int lonBands = 10;

        // At 0.08 rad per tick, a full turn takes about 78.5 ticks.
        double roll = time * 0.08;   // slow spin of the pattern (radians per tick)

        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // Each band has its own begin and draw, so consecutive strips are never joined.
        for (int i = 0; i < latBands; i++) {
            double p0 = Math.PI * i / latBands;         // polar angle: 0 (+Y) .. PI (-Y)
            double p1 = Math.PI * (i + 1) / latBands;
            double sp0 = Math.sin(p0), cp0 = Math.cos(p0);
            double sp1 = Math.sin(p1), cp1 = Math.cos(p1);

            buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);
            // j runs to lonBands inclusive, so the last pair repeats the first angle and closes
            // the seam.
            for (int j = 0; j <= lonBands; j++) {
                double th = 2.0 * Math.PI * j / lonBands + roll;
                double sTh = Math.sin(th), cTh = Math.cos(th);

                // Each band goes from bright toxic green at its upper edge to dark
                // corrosive green at its lower edge.
                int a0 = 235;
                // Both colours repeat in every band, so the sphere shows seven stripes rather than
                // one top-to-bottom gradient.
                int a1 = 220;

                // The vertex format is position plus colour only; adding texture coordinates or
                // normals would need a different format.
                buf.func_181662_b(sp0 * cTh, cp0, sp0 * sTh)
                        .func_181669_b(10, 150, 2, a0)
                        .func_181675_d();
                buf.func_181662_b(sp1 * cTh, cp1, sp1 * sTh)
                        .func_181669_b(3, 65, 0, a1)
                        .func_181675_d();
            }
            tess.func_78381_a();
        }
    }

    @Override
    protected ResourceLocation func_110775_a(EntityAcidSplatter entity) {
        // doRender never binds an entity texture, so this null is not read there.
        return null;
    }
}
