/*
 * Keeps a client-side list of short-lived coloured smoke sparks and animates them. The spawn
 * methods add sparks with random drift, colour jitter, size and lifetime. The client tick handler
 * advances every spark once per tick and drops the expired ones. The world-last render handler
 * draws each surviving spark as a camera-facing textured quad. It uses the same partial-tick
 * interpolation between a spark's previous and current position that the tick step sets up.
 */
package com.velralio.shinobiaddon.client.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class ChakraSignatureRenderer {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "dynamicdojutsu",
            "textures/particle/chakra_smoke.png"
    );

    /**
     * Shared by every spark for motion, colour, size and lifetime rolls.
     */
    private static final Random RAND = new Random();
    /**
     * One list shared by both spawn methods, the tick handler (which removes through its iterator)
     * and the render handler (which only reads).
     */
    private static final List<Spark> SPARKS = new ArrayList<>();

    // Colors
    public enum Category {
        /**
         * Base colours only; each spark shifts every channel by up to ±0.06 before clamping.
         */
        ENEMY(1.00F, 0.20F, 0.20F),   // red
        PASSIVE(0.25F, 0.85F, 0.25F); // green

        final float r, g, b;
        Category(float r, float g, float b) { this.r=r; this.g=g; this.b=b; }
    }

    /** Spawn small smoky sparks at (x,y,z). */
    public static void spawn(double x, double y, double z, Category category) {
        SPARKS.add(new Spark(x, y, z, category.r, category.g, category.b));
    }

    /** Spawn with a custom RGB color. */
    public static void spawn(double x, double y, double z, int rgb) {
        // Unpacks 0xRRGGBB into 0–1 floats, e.g. 0x33CC66 gives r=51/255=0.2, g=204/255=0.8,
        // b=102/255=0.4; bits above 24 are ignored.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        SPARKS.add(new Spark(x, y, z, r, g, b));
    }

    // ===== Client tick: advance sparks =====
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only on the END phase makes each spark advance exactly once per client tick
        // rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (SPARKS.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        // While this client check is true the sparks keep their position and age, so none expire.
        if (mc.func_147113_T()) return;

        Iterator<Spark> it = SPARKS.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            s.tick();
            // A spark is removed on the tick its age reaches maxAge, so with maxAge 10–17 it lives
            // that many ticks.
            if (s.age >= s.maxAge) it.remove();
        }
    }

    // ===== Render: draw sparks as billboards =====
    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        if (SPARKS.isEmpty()) return;

        Minecraft mc = Minecraft.func_71410_x();
        Entity cam = mc.func_175606_aa();
        // With no view entity there is no camera to draw relative to.
        if (cam == null) return;

        float pt = event.getPartialTicks();
        // The camera position is interpolated with the same partial tick as the sparks, so the
        // subtraction in drawSpark stays smooth between ticks.
        double camX = cam.field_70142_S + (cam.field_70165_t - cam.field_70142_S) * pt;
        double camY = cam.field_70137_T + (cam.field_70163_u - cam.field_70137_T) * pt;
        double camZ = cam.field_70136_U + (cam.field_70161_v - cam.field_70136_U) * pt;

        RenderManager rm = mc.func_175598_ae();

        GlStateManager.func_179094_E();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        // The colour blend is SRC_ALPHA, ONE, which is additive, so overlapping sparks brighten
        // instead of hiding each other; the alpha channel uses ONE, ZERO.
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO
        );
        // Depth writes are turned off so that one spark's transparent corners do not block sparks
        // drawn after it.
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179097_i();

        // The texture is bound once for the whole batch, and linear filtering softens the small
        // quads.
        mc.func_110434_K().func_110577_a(TEXTURE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

        for (Spark s : SPARKS) drawSpark(s, camX, camY, camZ, rm, pt);

        // Restore
        GlStateManager.func_179126_j();
        // Each state change made above is reversed here, so later world rendering does not inherit
        // culling, blending or depth changes.
        GlStateManager.func_179089_o();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }

    private void drawSpark(Spark s, double camX, double camY, double camZ, RenderManager rm, float pt) {
        // The result is a camera-relative offset, so the translate below places the quad in view
        // space.
        double x = s.prevX + (s.x - s.prevX) * pt - camX;
        double y = s.prevY + (s.y - s.prevY) * pt - camY;
        double z = s.prevZ + (s.z - s.prevZ) * pt - camZ;

        // Adding pt gives a smooth fade, e.g. age 5, pt 0.5, maxAge 10 gives 0.55, which sits in
        // the 0.9 plateau.
        float ageRatio = (s.age + pt) / (float)s.maxAge;
        float alpha = s.alpha(ageRatio); // fade in/out
        // Nearly invisible sparks are skipped, which covers the first instant of fade-in and the
        // tail of fade-out.
        if (alpha <= 0.01F) return;

        float half = s.scale * 0.5F;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        // Billboard: face the camera
        GlStateManager.func_179114_b(-rm.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(rm.field_78732_j, 1.0F, 0.0F, 0.0F);

        GL11.glBegin(GL11.GL_QUADS);
        // The colour is set before any vertex, so all four corners share one tint and alpha.
        GL11.glColor4f(s.r, s.g, s.b, alpha);

        // Standard UV quad (full texture)
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex3f(-half, -half, 0.0F);
        GL11.glTexCoord2f(1.0F, 1.0F);
        GL11.glVertex3f(half, -half, 0.0F);
        GL11.glTexCoord2f(1.0F, 0.0F);
        GL11.glVertex3f(half, half, 0.0F);
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex3f(-half, half, 0.0F);

        GL11.glEnd();
        GlStateManager.func_179121_F();
    }

    // ===== Spark (CPU particle) =====
    private static class Spark {
        /**
         * The prev fields hold the position from before the latest tick; render interpolates from
         * them toward x, y, z.
         */
        double x, y, z, prevX, prevY, prevZ;
        double motionX, motionY, motionZ;

        final float r, g, b;
        final float scale;
        final int maxAge;
        int age = 0;

        Spark(double x, double y, double z, float baseR, float baseG, float baseB) {
            this.prevX = this.x = x;
            this.prevY = this.y = y;
            this.prevZ = this.z = z;

            // Gentle upward drift + slight spread
            this.motionX = (RAND.nextDouble() - 0.5) * 0.02;
            // Upward speed is 0.012–0.027 blocks per tick, and tick never changes it, so the rise
            // is steady.
            this.motionY = 0.012 + RAND.nextDouble() * 0.015; // rise
            this.motionZ = (RAND.nextDouble() - 0.5) * 0.02;

            // Small color variance so the burst isn't uniform
            float variance = 0.12F;
            // Clamping keeps jittered channels inside 0–1, e.g. a base of 1.0 plus 0.05 stays at
            // 1.0.
            this.r = clamp01(baseR + (RAND.nextFloat() - 0.5F) * variance);
            this.g = clamp01(baseG + (RAND.nextFloat() - 0.5F) * variance);
            this.b = clamp01(baseB + (RAND.nextFloat() - 0.5F) * variance);

            this.scale = 0.22F + RAND.nextFloat() * 0.13F; // small: 0.22–0.35 world units
            // nextInt(8) yields 0–7, giving the 10–17 tick range.
            this.maxAge = 10 + RAND.nextInt(8); // 10–17 ticks
        }

        private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

        void tick() {
            // Previous position must be saved before moving, or render interpolation would see no
            // motion.
            prevX = x; prevY = y; prevZ = z;

            // Turbulence
            double jitter = 0.015;
            motionX += (RAND.nextDouble() - 0.5) * jitter;
            motionZ += (RAND.nextDouble() - 0.5) * jitter;

            // Air drag
            motionX *= 0.85;
            motionZ *= 0.85;

            x += motionX;
            y += motionY;
            z += motionZ;
            age++;
        }

        // Fade-in to 0.9, plateau, fade-out near end
        float alpha(float ageRatio) {
            // Examples: ratio 0.1 gives 0.9×0.4=0.36, ratio 0.85 gives 0.9×0.5=0.45, and ratio 1.0
            // or more gives 0.
            if (ageRatio < 0.25F) return 0.9F * (ageRatio / 0.25F);              // fade in
            if (ageRatio > 0.7F) return Math.max(0F, 0.9F * (1F - (ageRatio - 0.7F) / 0.3F)); // fade out
            return 0.9F;
        }
    }
}
