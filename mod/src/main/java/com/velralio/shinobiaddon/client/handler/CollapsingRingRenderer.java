/*
 * Draws shrinking, fading textured spheres at fixed world positions. spawnCollapse queues an
 * effect into a shared list, and each client tick end raises every effect's counter and drops it
 * once past its duration. The last world render pass draws each queued effect as a sphere whose
 * radius and alpha fall as its progress grows. The list is private and is read or changed only by
 * spawnCollapse and the two event handlers, so both handlers must be on the event bus for effects
 * to advance and appear.
 */
package com.velralio.shinobiaddon.client.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class CollapsingRingRenderer {

    private static final ResourceLocation SPHERE_TEXTURE =
        new ResourceLocation("shinobiaddon", "textures/entity/modelrevolvingpalms.png");

    /**
     * One queued effect: a fixed centre, a start radius, a lifetime in ticks and a counter that
     * the client tick raises by one.
     */
    private static class CollapsingEffect {
        final double x, y, z;
        final float radius;
        final int duration;
        int tick = 0;

        CollapsingEffect(double x, double y, double z, float radius, int duration) {
            this.x = x; this.y = y; this.z = z;
            this.radius = radius; this.duration = duration;
        }
    }

    private static final List<CollapsingEffect> ACTIVE = new ArrayList<>();

    // Sphere tessellation
    private static final int LATITUDE_BANDS = 14;
    /**
     * 14 bands of 28 segments give 14 triangle strips of 58 vertices each per sphere.
     */
    private static final int CIRCLE_STEPS   = 28;

    /**
     * With durationTicks of zero, progress is 0/0 = NaN, the radius test fails, and nothing is
     * drawn before the next tick removes the effect.
     */
    public static void spawnCollapse(double x, double y, double z, float radius, int durationTicks) {
        ACTIVE.add(new CollapsingEffect(x, y, z, radius, durationTicks));
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Effects advance only at tick end and only while a world exists and the game is unpaused,
        // so they freeze during a pause.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.func_147113_T()) return;

        Iterator<CollapsingEffect> it = ACTIVE.iterator();
        while (it.hasNext()) {
            CollapsingEffect e = it.next();
            e.tick++;
            // At tick == duration the radius is already 0 and the effect is skipped by the r >
            // 0.01 test; it is removed on the tick after.
            if (e.tick > e.duration) it.remove();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null) return;

        Entity cam = mc.func_175606_aa();
        if (cam == null) return;

        float pt = event.getPartialTicks();
        // Interpolates the view entity's previous and current positions by partial ticks; for
        // example prev x 10, current x 11 and pt 0.25 give 10.25, matching where the camera is
        // this frame.
        double cx = cam.field_70142_S + (cam.field_70165_t - cam.field_70142_S) * pt;
        double cy = cam.field_70137_T + (cam.field_70163_u - cam.field_70137_T) * pt;
        double cz = cam.field_70136_U + (cam.field_70161_v - cam.field_70136_U) * pt;

        GlStateManager.func_179094_E();
        // Translating by the negated camera position lets the spheres be drawn with absolute world
        // coordinates.
        GlStateManager.func_179137_b(-cx, -cy, -cz);
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        // Each sphere's alpha blends over what lies behind it.
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Turns off lighting and face culling so both sides of the sphere show. Depth writes are
        // turned off too, so a translucent sphere does not stop geometry behind it from drawing.
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);

        Minecraft.func_71410_x().func_110434_K().func_110577_a(SPHERE_TEXTURE);

        for (CollapsingEffect e : ACTIVE) {
            // Example: radius 4, duration 20, tick 10 gives progress 0.5, r = 2 and alpha 0.38 ×
            // (1 − 0.25) = 0.285.
            float progress = (float) e.tick / e.duration;
            float r = e.radius * (1f - progress);
            // Collapsing to center — slight fade-out at end of animation
            float alpha = 0.38f * (1f - progress * progress);
            if (r > 0.01f) drawSolidSphere(e.x, e.y, e.z, r, alpha);
        }

        // The sphere sets its colour with raw GL calls that the state manager does not track, so
        // the colour is reset both ways before depth writes, culling, lighting and blending are
        // restored and the matrix is popped.
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    private static void drawSolidSphere(double ox, double oy, double oz, float r, float alpha) {
        // Bands run from the top pole (phi 0) to the bottom pole (phi π); each band is one strip
        // that pairs a vertex on its upper ring with one on its lower ring.
        for (int i = 0; i < LATITUDE_BANDS; i++) {
            double phiUpper = Math.PI * i       / LATITUDE_BANDS;
            double phiLower = Math.PI * (i + 1) / LATITUDE_BANDS;

            float yUpper = (float)(r * Math.cos(phiUpper));
            float rUpper = (float)(r * Math.sin(phiUpper));
            float yLower = (float)(r * Math.cos(phiLower));
            float rLower = (float)(r * Math.sin(phiLower));

            float tUpper = i       / (float) LATITUDE_BANDS;
            float tLower = (i + 1) / (float) LATITUDE_BANDS;

            // Alpha peaks at the equator and fades toward the poles: t 0.5 keeps full alpha, while
            // t 0 or 1 keeps 1 − 0.9 = 0.1 of it.
            float aUpper = alpha * Math.max(0f, 1f - Math.abs(tUpper - 0.5f) * 1.8f);
            float aLower = alpha * Math.max(0f, 1f - Math.abs(tLower - 0.5f) * 1.8f);

            GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
            // j runs to CIRCLE_STEPS inclusive so the strip closes on itself, repeating the seam
            // vertex at u = 1 for the texture wrap.
            for (int j = 0; j <= CIRCLE_STEPS; j++) {
                double theta = 2.0 * Math.PI * j / CIRCLE_STEPS;
                double cosT  = Math.cos(theta);
                double sinT  = Math.sin(theta);

                GL11.glTexCoord2f(j / (float) CIRCLE_STEPS, tUpper);
                GL11.glColor4f(0.80f, 0.90f, 1.00f, aUpper);
                GL11.glVertex3d(ox + rUpper * cosT, oy + yUpper, oz + rUpper * sinT);

                GL11.glTexCoord2f(j / (float) CIRCLE_STEPS, tLower);
                GL11.glColor4f(0.80f, 0.90f, 1.00f, aLower);
                GL11.glVertex3d(ox + rLower * cosT, oy + yLower, oz + rLower * sinT);
            }
            GL11.glEnd();
        }
    }
}
