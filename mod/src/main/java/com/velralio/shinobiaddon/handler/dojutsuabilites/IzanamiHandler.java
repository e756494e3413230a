/*
 * Drives the Izanami trap: unless the world's field_72995_K flag is set, each living update of a
 * player whose entity data holds the Izanami flag calls handleIzanamiEffects once, advancing its
 * timers by one tick.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class IzanamiHandler {

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityLivingBase entity = event.getEntityLiving();
        // Only players are ticked here, so a non-player trapped through applyIzanami gets no timer
        // updates from this handler.
        if (!(entity instanceof EntityPlayer)) return;

        // Handle Izanami trap effects
        if (IzanamiGenjutsuHandler.isTrappedInIzanami(entity)) {
            IzanamiGenjutsuHandler.handleIzanamiEffects(entity);
        }
    }
}
