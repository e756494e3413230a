/*
 * Adds three extra render layers to the game's player renderers once, from the first client tick
 * start after this handler is subscribed. Until a pass completes without an exception, each tick
 * start fetches the render manager's skin map again. It then adds the armor, curse mark and eye
 * colour layers to the "default" and "slim" renderers.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.client.layer.LayerCurseMark;
import com.velralio.shinobiaddon.client.layer.LayerSteelArmor;
import com.velralio.shinobiaddon.client.render.EyeColorLayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-side handler for player rendering layers.
 * Manages armor and visual effect layers across all player models.
 */
@SideOnly(Side.CLIENT)
public class PlayerRenderHandler {

    /**
     * Set only after a pass completes without an exception; a pass that throws leaves it false, so
     * the next tick start runs registration again.
     */
    private static boolean layersRegistered = false;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START && !layersRegistered) {
            registerArmorLayers();
        }
    }

    /**
     * Registers armor, curse mark and eye colour layers on both default and slim player models.
     */
    private static void registerArmorLayers() {
        // Any exception is logged and swallowed, so the game keeps rendering without these layers.
        try {
            RenderManager renderManager =
                    Minecraft.func_71410_x().func_175598_ae();
            Map<String, RenderPlayer> skinMap = renderManager.getSkinMap();

            // Register on standard model
            RenderPlayer defaultRenderer = skinMap.get("default");
            // A missing entry is skipped without error, and the flag is still set afterward, so a
            // model absent at that moment never receives the layers.
            if (defaultRenderer != null) {
                // Each layer is appended to the renderer's layer list in this order: steel armor,
                // then curse mark, then eye colour.
                defaultRenderer.func_177094_a(
                        new LayerSteelArmor(defaultRenderer));
                defaultRenderer.func_177094_a(
                        new LayerCurseMark(defaultRenderer));
                defaultRenderer.func_177094_a(
                        new EyeColorLayer(defaultRenderer));
            }

            // Register on slim model
            RenderPlayer slimRenderer = skinMap.get("slim");
            // The same three layers, each built with the slim renderer it attaches to.
            if (slimRenderer != null) {
                slimRenderer.func_177094_a(
                        new LayerSteelArmor(slimRenderer));
                slimRenderer.func_177094_a(
                        new LayerCurseMark(slimRenderer));
                slimRenderer.func_177094_a(
                        new EyeColorLayer(slimRenderer));
            }

            layersRegistered = true;
            ShinobiAddon.logger.info(
                    "[ShinobiAddon] All armor and visual layers registered successfully");
        } catch (Exception e) {
            ShinobiAddon.logger.error(
                    "[ShinobiAddon] Failed to register armor layers", e);
        }
    }
}
