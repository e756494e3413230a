/*
 * Keeps a map from entity id to Pressure stack count, fed by setStacks, and turns it into
 * particles on every client tick. At each tick end, while a world and local player exist and the
 * game is unpaused, it advances a shared counter and resolves each id in the client world. Living
 * entities get particles around them, and entries whose entity is missing, dead or not living are
 * dropped. The counter sets the ring's rotation and the timing of periodic bursts, and
 * getLocalPlayerStacks reads the same map for the local player.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-side receiver and particle renderer for the Pressure Damage effect.
 *
 * Every client tick we spawn a ring of particles around any affected entity,
 * growing denser with each stack.
 */
@SideOnly(Side.CLIENT)
public class PressureClientHandler {

    /** Entity-id → visual stack count. */
    private static final Map<Integer, Integer> entityStacks = new ConcurrentHashMap<>();

    /**
     * Counts unpaused ticks that have a live world and player. It drives the orbit angle and the
     * 30-, 8- and 20-tick effects, and every entity shares it, so all rings rotate in step.
     */
    private static int clientTick = 0;

    // -----------------------------------------------------------------------
    // Stack updates
    // -----------------------------------------------------------------------

    public static void setStacks(int entityId, int stacks) {
        // Zero or negative removes the entry, so readers treat an absent key and a count of 0 the
        // same.
        if (stacks <= 0) {
            entityStacks.remove(entityId);
        } else {
            entityStacks.put(entityId, stacks);
        }
    }

    /**
     * Returns the current Pressure stack count on the local player, or 0 if not active.
     */
    public static int getLocalPlayerStacks() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return 0;
        // Looks up by the local player's current entity id; an absent id reads as 0.
        return entityStacks.getOrDefault(mc.field_71439_g.func_145782_y(), 0);
    }

    // -----------------------------------------------------------------------
    // Client tick
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null || mc.func_147113_T()) return;

        clientTick++;

        // The weakly consistent iterator of a ConcurrentHashMap does not throw if setStacks
        // changes the map during this loop, and it supports removal.
        Iterator<Map.Entry<Integer, Integer>> it = entityStacks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            Entity e = mc.field_71441_e.func_73045_a(entry.getKey());
            // Removing the entry means the entity shows no particles again until setStacks adds it
            // back.
            if (e instanceof EntityLivingBase && e.func_70089_S()) {
                spawnPressureParticles(mc.field_71441_e, (EntityLivingBase) e, entry.getValue());
            } else {
                it.remove();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Particle rendering
    // -----------------------------------------------------------------------

    private void spawnPressureParticles(World world, EntityLivingBase entity, int stacks) {
        double x = entity.field_70165_t;
        double midY = entity.field_70163_u + entity.field_70131_O * 0.5;
        double z = entity.field_70161_v;
        // For example, 5 stacks give a radius of 0.55 + 0.30 = 0.85 blocks.
        float radius = 0.55f + stacks * 0.06f; // ring grows with stacks
        int highThreshold = TyphoonReleaseConfig.pressure_highStackThreshold;
        // The threshold is read from config on every call, so a change applies from the next tick.
        boolean highPressure = stacks >= highThreshold;

        // Swirling ring (CLOUD particles, large smoke at high pressure) with a slight upward drift
        int orbitCount = Math.min(stacks * 2, 14);
        // orbitCount is capped at 14: 3 stacks give 6 particles, and 7 or more give 14, spaced
        // evenly by 360 / orbitCount degrees.
        for (int i = 0; i < orbitCount; i++) {
            // The ring turns 3.5 degrees per tick; for example clientTick 10, i 1 and orbitCount 6
            // give 35 + 60 = 95 degrees.
            double angle = (clientTick * 3.5 + i * (360.0 / orbitCount)) * (Math.PI / 180.0);
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            // Height is random within ±35% of the entity's height around its middle.
            double py = midY + (world.field_73012_v.nextDouble() - 0.5) * entity.field_70131_O * 0.7;

            EnumParticleTypes type = highPressure
                    ? EnumParticleTypes.SMOKE_LARGE
                    : EnumParticleTypes.CLOUD;

            world.func_175688_a(type, px, py, pz,
                    0.0, 0.005, 0.0);
        }

        // Periodic outward burst of magic crits around the entity
        if (clientTick % 30 == 0) {
            // Every 30 ticks, 8 + stacks crits start 0.45 blocks out and 0.6 above the feet and
            // move outward at 0.14 per tick horizontally; 4 stacks give 12 evenly spaced crits.
            int pulseCount = 8 + stacks;
            for (int i = 0; i < pulseCount; i++) {
                double angle = (2 * Math.PI / pulseCount) * i;
                double outX = Math.cos(angle) * 0.14;
                double outZ = Math.sin(angle) * 0.14;
                world.func_175688_a(EnumParticleTypes.CRIT_MAGIC,
                        x + Math.cos(angle) * 0.45, entity.field_70163_u + 0.6, z + Math.sin(angle) * 0.45,
                        outX, 0.01, outZ);
            }
        }

        // At High Pressure: add heavier ash and intermittent sparks
        if (highPressure) {
            // Every 8 ticks, two large smoke particles appear at a random angle, 0.25 to 0.70
            // blocks out, within the lower 35% of the entity's height.
            if (clientTick % 8 == 0) {
                for (int i = 0; i < 2; i++) {
                    double angle = world.field_73012_v.nextDouble() * Math.PI * 2;
                    double r = 0.25 + world.field_73012_v.nextDouble() * 0.45;
                    world.func_175688_a(EnumParticleTypes.SMOKE_LARGE,
                            x + Math.cos(angle) * r,
                            entity.field_70163_u + world.field_73012_v.nextDouble() * entity.field_70131_O * 0.35,
                            z + Math.sin(angle) * r,
                            (world.field_73012_v.nextDouble() - 0.5) * 0.05,
                            0.03,
                            (world.field_73012_v.nextDouble() - 0.5) * 0.05);
                }
            }
            if (clientTick % 20 == 0) {
                // Integer division, so 7 stacks give 3 sparks, placed within 1.3 × radius anywhere
                // along the entity's full height.
                int sparkCount = stacks / 2;
                for (int i = 0; i < sparkCount; i++) {
                    double angle = world.field_73012_v.nextDouble() * Math.PI * 2;
                    double r = world.field_73012_v.nextDouble() * radius * 1.3;
                    world.func_175688_a(EnumParticleTypes.END_ROD,
                            x + Math.cos(angle) * r,
                            entity.field_70163_u + world.field_73012_v.nextDouble() * entity.field_70131_O,
                            z + Math.sin(angle) * r,
                            (world.field_73012_v.nextDouble() - 0.5) * 0.08,
                            world.field_73012_v.nextDouble() * 0.04,
                            (world.field_73012_v.nextDouble() - 0.5) * 0.08);
                }
            }
        }
    }
}
