/*
 * Forces an active Susanoo off a player when they change dimension, log out, lose their connection
 * or respawn. Each handler leads into checkAndRemove, which does nothing in client worlds and
 * calls SusanooAbilityInt.forceDeactivate only when a Susanoo is active. It passes along a short
 * text naming the cause. The disconnect and respawn handlers hand their work to the server thread
 * through the server's task scheduler.
 */
package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

public class SusanooLifecycleHandler {

    /**
     * The reason string goes to forceDeactivate unchanged, and players without an active Susanoo
     * are left untouched.
     */
    private void checkAndRemove(EntityPlayer entity, String reason) {
        // Don't run on client side
        if (entity.field_70170_p.field_72995_K) return;

        if (SusanooAbilityInt.hasActiveSusanoo(entity)) {
            SusanooAbilityInt.forceDeactivate(entity, reason);
        }
    }

    @SubscribeEvent
    public void onPlayerChangeDimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) event.getEntity();
            // Only run on server side
            if (!player.field_70170_p.field_72995_K) {
                checkAndRemove(player, "dimension change");
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // This event is always on server side
        checkAndRemove(event.player, "player logout");
    }

    @SubscribeEvent
    public void onServerDisconnect(FMLNetworkEvent.ServerDisconnectionFromClientEvent event) {
        // The handler is cast to the server-side play handler to reach its player, and a
        // connection with no player attached is skipped.
        EntityPlayer player = ((NetHandlerPlayServer)event.getHandler()).field_147369_b;
        if (player != null) {
            // Run the removal as a task on the server thread
            player.field_70170_p.func_73046_m().func_152344_a(() -> checkAndRemove(player, "server disconnect"));
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Always server side for respawn
        if (!event.player.field_70170_p.field_72995_K) {
            // Run the removal as a task on the server thread
            event.player.field_70170_p.func_73046_m().func_152344_a(() -> {
                if (SusanooAbilityInt.hasActiveSusanoo(event.player)) {
                    checkAndRemove(event.player, "player respawn");
                }
            });
        }
    }
}
