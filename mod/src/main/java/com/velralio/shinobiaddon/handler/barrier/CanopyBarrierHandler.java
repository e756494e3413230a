package com.velralio.shinobiaddon.handler.barrier;

import com.velralio.shinobiaddon.jutsu.barrier.CanopyMethodFormationJutsu;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;

/**
 * Handles per-tick server logic for the Canopy Method Formation barrier:
 *   • Continuous chakra drain while active.
 *   • Collapse when chakra runs out.
 *   • Boundary particle ring shown to the caster.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class CanopyBarrierHandler {

    /** Frequency at which the boundary particle ring is refreshed (every N ticks). */
    private static final int PARTICLE_INTERVAL = 8;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase means drain and particles run once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K) return;

        // Only process players with an active Canopy Method Formation
        if (!CanopyMethodFormationJutsu.isActive(player)) return;

        double radius = CanopyMethodFormationJutsu.getRadius(player);

        // ── Chakra drain ──────────────────────────────────────────────────────
        if (!Chakra.pathway(player).consume(3.0)) {
            // The drain is 3.0 chakra every tick the barrier is active. The first tick that cannot
            // pay collapses it and skips the particle ring.
            CanopyMethodFormationJutsu.deactivate(player);
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Canopy barrier collapsed — out of chakra."));
            return;
        }

        // ── Particle ring along the perimeter boundary ───────────────────────
        int tick = (int)(player.field_70170_p.func_82737_E() % Integer.MAX_VALUE);
        // The tick is world time taken modulo Integer.MAX_VALUE so the int cast cannot go
        // negative. The ring refreshes every 8 ticks.
        if (tick % PARTICLE_INTERVAL == 0) {
            spawnBoundaryRing(player, radius, tick);
        }
    }

    private static void spawnBoundaryRing(EntityPlayer player, double radius, int tick) {
        // Particles are spawned only through a server world. Otherwise the method does nothing.
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) player.field_70170_p;

        // Animate the ring by shifting the sample offsets so particles appear to orbit
        double angleOffset = Math.toRadians((tick / (double) PARTICLE_INTERVAL) * 7.5);
        // 24 points sit 15° apart. Since refreshes fall on multiples of 8, the offset advances
        // 7.5° each time, half the spacing, so the ring alternates between two positions.
        int points = 24;
        int viewDistance = (int) Math.ceil(radius) + 8;

        for (int i = 0; i < points; i++) {
            double angle = angleOffset + 2.0 * Math.PI * i / points;
            double px = player.field_70165_t + radius * Math.cos(angle);
            double pz = player.field_70161_v + radius * Math.sin(angle);
            // Particles sit one block above the player's y on a flat circle, so uneven ground does
            // not change their height.
            double py = player.field_70163_u + 1.0;

            // Spawn a particle along the ring edge
            world.func_184161_a(
                    (EntityPlayerMP) player,
                    EnumParticleTypes.SPELL_MOB,
                    true,
                    px, py, pz,
                    0, 0.0, 0.0, 0.0, 0.15);
        }
    }
}
