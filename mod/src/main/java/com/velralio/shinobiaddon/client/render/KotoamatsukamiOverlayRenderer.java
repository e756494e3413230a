package com.velralio.shinobiaddon.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Applies a pulsing dark crimson fog while the local player is hypnotized.
 *
 *  FogColors  — tints the fog color crimson.
 *
 *  FogDensity — switches to exponential fog and sets a pulsing density.
 *
 *  RenderFog  — keeps the fog mode exponential.
 */
@SideOnly(Side.CLIENT)
public class KotoamatsukamiOverlayRenderer {

    // ── FogColors: tint the fog color crimson ────────────────────────────────

    @SubscribeEvent
    public void onFogColor(EntityViewRenderEvent.FogColors event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        EntityPlayer player = mc.field_71439_g;
        // The flag is read from the local player's entity data.
        boolean isHypnotized = player.getEntityData().func_74767_n("koto_is_hypnotized");

        if (isHypnotized) {
            // Slow pulsing crimson fog
            long time = System.currentTimeMillis();
            // Since sin runs from -1 to 1, pulse spans 0.4 to 0.8 and red spans 0.32 to 0.64. The
            // period is about 3142 ms of wall-clock time, not game ticks.
            float pulse = (float)(Math.sin(time * 0.002) * 0.2 + 0.6);

            float r = 0.8f * pulse;
            float g = 0.0f;
            float b = 0.0f;

            event.setRed(r);
            event.setGreen(g);
            event.setBlue(b);
        }
    }


    @SubscribeEvent
    public void onFogDensity(EntityViewRenderEvent.FogDensity event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        EntityPlayer player = mc.field_71439_g;
        boolean isHypnotized = player.getEntityData().func_74767_n("koto_is_hypnotized");

        if (isHypnotized) {
            // Dense crimson fog that pulses subtly
            long time = System.currentTimeMillis();
            // Density spans 0.03 to 0.09 with the same period as the color, so both pulse in step.
            float pulse = (float)(Math.sin(time * 0.002) * 0.03 + 0.06);

            GlStateManager.func_187430_a(GlStateManager.FogMode.EXP);
            GlStateManager.func_179095_a(pulse);

            // Override Forge's density with the pulse value
            event.setDensity(pulse);

            // Cancel so the density set here is applied
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRenderFog(EntityViewRenderEvent.RenderFogEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;

        EntityPlayer player = mc.field_71439_g;
        boolean isHypnotized = player.getEntityData().func_74767_n("koto_is_hypnotized");

        if (isHypnotized) {
            // The mode is set again here so the fog stays exponential while the player is
            // hypnotized.
            GlStateManager.func_187430_a(GlStateManager.FogMode.EXP);
        }
    }

}
