package com.velralio.shinobiaddon.client.handler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Render effect for Blood Transformation.
 *
 * While the transform is active the player model is scaled up slightly
 * around the entity origin and tinted crimson.  The tint pulses over a
 * sine wave driven by the player's tick count.
 */
@SideOnly(Side.CLIENT)
public class BloodTransformationRenderHandler {

    /** Scale-up factor applied to the player model. */
    private static final float TRANSFORM_SCALE = 1.15f;

    /** Tracks which players currently have the transformation active on the client. */
    private static final Set<UUID> activeTransformations = new HashSet<>();

    /**
     * A null player is ignored. Entries are keyed by UUID and leave only through this method or
     * clearAll.
     */
    public static void setTransformActive(EntityPlayer player, boolean active) {
        if (player == null) return;
        if (active) {
            activeTransformations.add(player.func_110124_au());
        } else {
            activeTransformations.remove(player.func_110124_au());
        }
    }

    private static boolean isBloodTransformActive(EntityPlayer player) {
        if (player == null) return false;
        return activeTransformations.contains(player.func_110124_au());
    }

    /** Clear all tracked players. */
    public static void clearAll() {
        activeTransformations.clear();
    }

    // -----------------------------------------------------------------------
    // Render hooks
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        if (!isBloodTransformActive(player)) return;

        // Paired with the final call in onRenderPlayerPost, which repeats the same set check, so a
        // player's membership must not change between its Pre and Post events.
        GlStateManager.func_179094_E();

        // Scale up from the player's feet (entity origin)
        GlStateManager.func_179137_b(event.getX(), event.getY(), event.getZ());
        // The translate, scale, translate-back order scales about the entity origin. Scaling
        // before the first translate would also scale the offset and shift the model away from its
        // spot.
        GlStateManager.func_179152_a(TRANSFORM_SCALE, TRANSFORM_SCALE, TRANSFORM_SCALE);
        GlStateManager.func_179137_b(-event.getX(), -event.getY(), -event.getZ());

        // Pulsate the crimson tint using the player's ticks as the phase
        float pulse = (float) Math.sin((player.field_70173_aa + event.getPartialRenderTick()) * 0.15f) * 0.10f;
        // Pulse stays within -0.10 to 0.10, so green and blue swing between 0.6 and 0.8 while red
        // stays full. The sine repeats about every 42 ticks (2π / 0.15), and the partial tick
        // keeps it smooth between ticks.
        float r = 1.0f;
        float g = 0.7f + pulse;
        float b = 0.7f + pulse;
        GlStateManager.func_179131_c(r, g, b, 1.0f);
    }

    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        EntityPlayer player = event.getEntityPlayer();
        if (!isBloodTransformActive(player)) return;

        // White is restored before the closing call so later rendering isn't left crimson.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179121_F();
    }
}
