/*
 * Once per server overworld tick, at the END phase, advances the pending formations of the Four
 * Violet Flames barrier and then the Four Red Yang barrier.
 */
package com.velralio.shinobiaddon.handler.barrier;

import com.velralio.shinobiaddon.jutsu.barrier.FourRedYangFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourVioletFlamesFormationJutsu;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Global server world tick hook that drives all barrier formation ticking.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class BarrierFormationTickHandler {

    @SubscribeEvent
    public static void onServerTick(TickEvent.WorldTickEvent event) {
        // WorldTickEvent fires in both START and END phases, so keeping only END advances each
        // formation once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.world.field_72995_K) return;
        if (event.world.field_73011_w.getDimension() != 0) return; // Overworld only
        FourVioletFlamesFormationJutsu.tickPendingFormations(event.world);
        FourRedYangFormationJutsu.tickPendingFormations(event.world);
    }
}
