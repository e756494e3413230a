/*
 * Sky handler that wraps another sky handler. It draws through the wrapped one when there is one,
 * and when the client player's entity data sets "koto_is_hypnotized" it also draws a red sun and
 * moon on top. Both are textured quads 100 units out, turned by the world's celestial angle so
 * they follow the normal day cycle, with the moon half a turn from the sun. They are drawn with
 * additive blending and without fog, alpha test or depth writes, and all of these changes are
 * undone at the end.
 */
package com.velralio.shinobiaddon.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class SharinganSkyRenderer extends IRenderHandler {

    private static final ResourceLocation SHARINGAN_SUN =
        new ResourceLocation("dynamicdojutsu:textures/environment/sharingan_sun.png");
    private static final ResourceLocation SHARINGAN_MOON =
        new ResourceLocation("dynamicdojutsu:textures/environment/sharingan_moon.png");

    /**
     * May be null. Every call on it is guarded, so with no wrapped handler nothing is drawn under
     * the red bodies, and nothing at all is drawn when the player is not hypnotized.
     */
    private final IRenderHandler originalSkyRenderer;

    public SharinganSkyRenderer(IRenderHandler original) {
        this.originalSkyRenderer = original;
    }

    @Override
    public void render(float partialTicks, WorldClient world, Minecraft mc) {
        EntityPlayer player = mc.field_71439_g;
        // A missing player counts as not hypnotized, and an absent key reads as false from the
        // compound tag.
        boolean isHypnotized = player != null &&
                player.getEntityData().func_74767_n("koto_is_hypnotized");

        if (isHypnotized) {
            // Custom sky: original sky plus sharingan sun and moon on top
            renderKotoamatsukamiSky(partialTicks, world, mc);
        } else {
            // Use original sky renderer
            if (originalSkyRenderer != null) {
                originalSkyRenderer.render(partialTicks, world, mc);
            }
        }
    }

    private void renderKotoamatsukamiSky(float partialTicks, WorldClient world, Minecraft mc) {
        if (originalSkyRenderer != null) {
            originalSkyRenderer.render(partialTicks, world, mc);
        }

        // Now render sharingan sun and moon on top
        renderSharinganCelestials(partialTicks, world, mc);
    }

    private void renderSharinganCelestials(float partialTicks, WorldClient world, Minecraft mc) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        float celestialAngle = world.func_72826_c(partialTicks);
        // The celestial angle is a fraction of the day cycle, so 0.25 becomes 90 degrees of
        // rotation about X.
        float sunAngle = celestialAngle * 360.0f;

        GlStateManager.func_179094_E();
        GlStateManager.func_179106_n(); // Disable fog

        // Enable blending for transparency
        GlStateManager.func_179147_l();
        GlStateManager.func_179118_c(); // Disable alpha test
        GlStateManager.func_179132_a(false); // Disable depth writing

        // Blend with background sky
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE); // additive

        // Render sharingan sun
        GlStateManager.func_179094_E();

        // Rotate to celestial position
        GlStateManager.func_179114_b(-90.0f, 0.0f, 1.0f, 0.0f); // Rotate to face sun
        GlStateManager.func_179114_b(sunAngle, 1.0f, 0.0f, 0.0f); // Rotate with celestial angle

        mc.field_71446_o.func_110577_a(SHARINGAN_SUN);

        long time = System.currentTimeMillis();
        float pulse = (float)(0.85 + 0.15 * Math.sin(time * 0.002));

        // Red tint with reduced alpha
        GlStateManager.func_179131_c(1.0f, 0.1f, 0.1f, 0.7f);

        float sunSize = 30.0f;

        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        // A square from -30 to +30 on X and Z at height 100, 60 units across, facing along Y
        // before the rotations move it into the sky.
        buffer.func_181662_b(-sunSize, 100.0D, -sunSize).func_187315_a(0.0D, 0.0D).func_181675_d();
        buffer.func_181662_b(sunSize, 100.0D, -sunSize).func_187315_a(1.0D, 0.0D).func_181675_d();
        buffer.func_181662_b(sunSize, 100.0D, sunSize).func_187315_a(1.0D, 1.0D).func_181675_d();
        buffer.func_181662_b(-sunSize, 100.0D, sunSize).func_187315_a(0.0D, 1.0D).func_181675_d();
        tessellator.func_78381_a();

        GlStateManager.func_179121_F();

        // Render sharingan moon opposite the sun
        GlStateManager.func_179094_E();

        GlStateManager.func_179114_b(-90.0f, 0.0f, 1.0f, 0.0f);
        // The extra 180 degrees keeps the moon on the opposite side of the sky from the sun at
        // every time of day.
        GlStateManager.func_179114_b(sunAngle + 180.0f, 1.0f, 0.0f, 0.0f);

        mc.field_71446_o.func_110577_a(SHARINGAN_MOON);
        GlStateManager.func_179131_c(0.8f, 0.0f, 0.0f, 0.75f);

        // The moon is 40 units across, two thirds of the sun's width.
        float moonSize = 20.0f;

        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        buffer.func_181662_b(-moonSize, 100.0D, -moonSize).func_187315_a(0.0D, 0.0D).func_181675_d();
        buffer.func_181662_b(moonSize, 100.0D, -moonSize).func_187315_a(1.0D, 0.0D).func_181675_d();
        buffer.func_181662_b(moonSize, 100.0D, moonSize).func_187315_a(1.0D, 1.0D).func_181675_d();
        buffer.func_181662_b(-moonSize, 100.0D, moonSize).func_187315_a(0.0D, 1.0D).func_181675_d();
        tessellator.func_78381_a();

        GlStateManager.func_179121_F();

        // Reset GL state
        GlStateManager.func_187428_a(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ZERO
        );
        // Resets the current colour to white, so the red tint does not carry over to whatever is
        // drawn next.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d(); // Re-enable alpha test
        GlStateManager.func_179127_m(); // Re-enable fog
        GlStateManager.func_179121_F();
    }
}
