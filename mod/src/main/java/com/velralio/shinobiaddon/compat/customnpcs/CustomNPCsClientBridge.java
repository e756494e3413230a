/*
 * Adds the curse-mark render layer to the renderer that draws CustomNPCs NPCs, on the client. init
 * registers an instance on the Forge event bus, and every entity that joins a world is then
 * checked. The first NPC seen in a world whose field_72995_K flag is set triggers a renderer
 * lookup and the layer injection. A static flag, set only on success, stops any later attempts.
 */
package com.velralio.shinobiaddon.compat.customnpcs;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.client.layer.LayerCurseMarkNPC;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Injects {@link LayerCurseMarkNPC} into the CustomNPCs NPC renderer so the
 * curse-mark overlay is visible on NPC entities.
 *
 * The injection is deferred until the first {@link EntityNPCInterface} joins a client world.
 */
@SideOnly(Side.CLIENT)
public final class CustomNPCsClientBridge {

    /**
     * Stays false if the renderer is not a RenderBiped or the attempt throws, so the next NPC join
     * retries and logs again.
     */
    private static boolean layerInjected = false;

    private CustomNPCsClientBridge() {}

    /** Registers the bridge on the Forge event bus. */
    public static void init() {
        MinecraftForge.EVENT_BUS.register(new CustomNPCsClientBridge());
        ShinobiAddon.logger.info("[ShinobiAddon] CustomNPCs client bridge registered — will inject curse mark layer on first NPC.");
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (layerInjected) return;
        if (!event.getWorld().field_72995_K) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof EntityNPCInterface)) return;

        // Catching Throwable keeps a failure in the renderer lookup or in building the layer
        // inside the event handler, where it is only logged.
        try {
            Render<?> renderer = Minecraft.func_71410_x().func_175598_ae().func_78713_a(entity);
            if (renderer instanceof RenderBiped) {
                @SuppressWarnings("unchecked")
                RenderBiped<EntityLiving> biped =
                        (RenderBiped<EntityLiving>) renderer;
                // The layer goes onto the renderer object rather than onto this entity, which is
                // why a single injection is enough.
                biped.func_177094_a(new LayerCurseMarkNPC<>(biped));
                layerInjected = true;
                ShinobiAddon.logger.info("[ShinobiAddon] LayerCurseMarkNPC injected into CustomNPCs renderer.");
            } else {
                ShinobiAddon.logger.warn("[ShinobiAddon] CustomNPCs renderer is not a RenderBiped — curse mark overlay unavailable for CustomNPCs entities.");
            }
        } catch (Throwable t) {
            ShinobiAddon.logger.warn("[ShinobiAddon] Failed to inject LayerCurseMarkNPC into CustomNPCs renderer: " + t.getMessage());
        }
    }
}
