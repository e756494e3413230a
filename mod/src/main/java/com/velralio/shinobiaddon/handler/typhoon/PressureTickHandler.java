package com.velralio.shinobiaddon.handler.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PressureSyncPacket;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * Forge event handler that drives the Pressure stat every server tick:
 *
 * <ul>
 *   <li>{@link LivingEvent.LivingUpdateEvent} — decrements stack timers, applies
 *       movement disruption, and syncs state to nearby clients.</li>
 *   <li>{@link LivingDeathEvent} — wipes all Pressure on death.</li>
 *   <li>{@link PlayerEvent.PlayerLoggedOutEvent} — removes tracking data for
 *       disconnected players.</li>
 * </ul>
 */
public class PressureTickHandler {

    // -------------------------------------------------------------------------
    // Living update — decay + movement disruption
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        // If any of these checks fails, this entity gets no decay, disruption or sync on this
        // update.
        if (entity == null || entity.field_70170_p.field_72995_K || !entity.func_70089_S()) return;

        UUID uid = entity.func_110124_au();
        int stacks = PressureManager.getStacks(uid);
        // Entities without Pressure cost one map lookup per update and nothing more.
        if (stacks <= 0) return;

        // Disruption uses the stack count from before this tick's decay.
        applyMovementDisruption(entity, stacks);

        // Decay tick — only send a sync packet if stacks actually changed
        boolean changed = PressureManager.tickDecay(uid);
        if (changed) {
            // The count is re-read after decay. It is 0 when the last stack was just removed, so
            // clients are told the Pressure has ended.
            syncEntity(entity, PressureManager.getStacks(uid));
        }
    }

    // -------------------------------------------------------------------------
    // Death — clear stacks and sync
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        if (entity == null || entity.field_70170_p.field_72995_K) return;

        // Skipping entities without stacks avoids sending a sync packet on every death.
        if (PressureManager.getStacks(entity) <= 0) return;

        PressureManager.clearStacks(entity);
        // Clients are sent 0 explicitly, because clearStacks only changes the server-side map.
        syncEntity(entity, 0);
    }

    // -------------------------------------------------------------------------
    // Logout — clear stacks so they don't linger on reconnect
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player == null) return;
        // Only the tracking data is dropped here. No packet is sent for the leaving player.
        PressureManager.cleanup(event.player.func_110124_au());
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Applies a random velocity jitter to an affected entity every 5 ticks with a chance
     * and strength scaled by stack level, giving the "battered by wind" feel.
     */
    private void applyMovementDisruption(EntityLivingBase entity, int stacks) {
        // Only disrupt every 5 ticks so the effect feels like gusts, not constant jitter
        if (entity.field_70173_aa % 5 != 0) return;

        // The chance grows linearly with no cap. Example: 0.05 per stack with 4 stacks gives 0.2,
        // and from 20 stacks on, every 5th-tick check fires.
        float chance = stacks * TyphoonReleaseConfig.pressure_movementDisruptChance;
        if (entity.field_70170_p.field_73012_v.nextFloat() < chance) {
            // nextDouble() - 0.5 lies in [-0.5, 0.5), so each horizontal axis shifts by less than
            // strength/2 either way. Example: 4 stacks at 0.1 gives up to ±0.2.
            float strength = stacks * TyphoonReleaseConfig.pressure_movementDisruptStrength;
            entity.field_70159_w += (entity.field_70170_p.field_73012_v.nextDouble() - 0.5) * strength;
            entity.field_70179_y += (entity.field_70170_p.field_73012_v.nextDouble() - 0.5) * strength;
            entity.field_70133_I = true; // flush to client
        }
    }

    /**
     * Broadcasts a {@link PressureSyncPacket} to all players tracking {@code entity}
     * and, if the entity is a player, to that player as well.
     */
    public static void syncEntity(EntityLivingBase entity, int stacks) {
        // The cast below needs a WorldServer. On any other world nothing is sent.
        if (!(entity.field_70170_p instanceof WorldServer)) return;

        WorldServer ws = (WorldServer) entity.field_70170_p;
        PressureSyncPacket pkt = new PressureSyncPacket(entity.func_145782_y(), stacks);

        // The same packet object is reused for the direct send to the player below.
        ws.func_73039_n().func_151247_a(entity, JutsuPacketHandler.INSTANCE.getPacketFrom(pkt));

        // The player itself is not among its own trackers, so send to it directly
        if (entity instanceof EntityPlayerMP) {
            JutsuPacketHandler.INSTANCE.sendTo(pkt, (EntityPlayerMP) entity);
        }
    }
}
