/*
 * Draws an ink splatter as a small, dark, untextured sphere stretched along its direction of
 * travel and slowly spinning. The render method turns the velocity into yaw and pitch and scales
 * the unit sphere into a droplet. It then sets translucent, unlit, double-sided state and hands
 * off to drawDroplet, which builds the sphere one band at a time. The texture lookup returns null
 * because nothing here is textured.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.ink.EntityInkSplatter;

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
public class RenderInkSplatter extends Render<EntityInkSplatter> {

    public RenderInkSplatter(RenderManager renderManager) {
        super(renderManager);
        // A small shadow, where the beam renderer sets zero.
        this.field_76989_e = 0.08f;
    }

    @Override
    public void func_76986_a(EntityInkSplatter entity,
                             double x, double y, double z,
                             float entityYaw, float partialTicks) {
        float time = entity.field_70173_aa + partialTicks;

        // Align model Z along velocity
        double vx = entity.field_70159_w;
        double vy = entity.field_70181_x;
        double vz = entity.field_70179_y;
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);

        float pitchDeg = 0.0F;
        float yawDeg = 0.0F;
        // Below this speed the direction is unreliable, so the droplet keeps zero angles instead
        // of dividing by a near-zero length.
        if (speed > 0.001) {
            // Pitch comes from the vertical share of velocity and yaw from the horizontal parts.
            // Velocity (0,0,1) gives yaw 0 and pitch 0, while (-1,0,0) gives yaw 90.
            pitchDeg = (float) Math.toDegrees(-Math.asin(vy / speed));
            yawDeg = (float) Math.toDegrees(Math.atan2(-vx, vz));
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179114_b(yawDeg, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(pitchDeg, 1.0F, 0.0F, 0.0F);
        // Z is scaled by 0.22 against 0.14 on X and Y, so the unit sphere becomes about 1.6 times
        // longer along the velocity axis.
        GlStateManager.func_179152_a(0.14F, 0.14F, 0.22F);

        // Untextured, translucent, unlit, double-sided draw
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

        drawDroplet(time);

        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    /**
     * Builds a unit sphere from LAT latitude bands, each its own triangle strip. Theta runs pole
     * to pole over [0, π] along local Y, and phi goes once around, offset by roll, so the mesh
     * turns about that Y axis. Each band's upper vertices are a lighter blue-black at alpha 235
     * and its lower ones darker at 220, which gives every band a small gradient.
     */
    private static void drawDroplet(float time) {
        final int LAT = 7;
        final int LON = 10;

        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // Slow spin around the droplet axis
        double roll = time * 0.08;

        for (int lat = 0; lat < LAT; lat++) {
            double theta0 = Math.PI * lat / LAT;
            double theta1 = Math.PI * (lat + 1) / LAT;

            double sinT0 = Math.sin(theta0), cosT0 = Math.cos(theta0);
            double sinT1 = Math.sin(theta1), cosT1 = Math.cos(theta1);

            buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);

            // lon runs to LON inclusive, so the last pair repeats the first angle and closes the
            // band.
            for (int lon = 0; lon <= LON; lon++) {
                double phi = 2.0 * Math.PI * lon / LON + roll;
                double sinP = Math.sin(phi), cosP = Math.cos(phi);

                int topAlpha = 235;
                int bottomAlpha = 220;

                buf.func_181662_b(sinT0 * cosP, cosT0, sinT0 * sinP).func_181669_b(6, 6, 18, topAlpha).func_181675_d();
                buf.func_181662_b(sinT1 * cosP, cosT1, sinT1 * sinP).func_181669_b(2, 2, 8, bottomAlpha).func_181675_d();
            }

            tess.func_78381_a(); // finish each band separately
        }
    }

    @Override
    protected ResourceLocation func_110775_a(EntityInkSplatter entity) {
        return null;
    }
}
