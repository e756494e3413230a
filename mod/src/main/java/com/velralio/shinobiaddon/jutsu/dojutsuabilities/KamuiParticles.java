/*
 * Spawns dark WHIRLPOOL particles through Particles.spawnParticle for Kamui visuals, each call
 * with one particle, no spread and an int array of color, size, maximum age and 0. Two ring
 * helpers spread count particles evenly on a horizontal circle: the swirl ring rotates with world
 * time and moves particles along the circle, while the burst ring uses fixed angles and pushes
 * them outward. The intangibility methods center these rings on the entity, and the convenience
 * methods turn intensity or charge into the size of a single particle through spawnVortex. No
 * method keeps state between calls.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.narutomod.Particles;

/**
 * Particle effects helper for Kamui ability
 * Uses the WHIRLPOOL particle type for Kamui's black vortex aesthetic
 */
public class KamuiParticles {
    
    private static final int COLOR_BLACK = 0xFF0D0D0D;
    
    /**
     * Spawn a swirling ring around a point, rotating with world time
     */
    private static void spawnSwirlRing(World world, double x, double y, double z, double radius, int count, double rotSpeed, int particleSize, int maxAge) {
        // Offsetting each angle by world time times rotSpeed makes rings spawned on successive
        // ticks appear to turn; at rotSpeed 0.12 the ring advances 0.12 radians per tick.
        double base = world.func_82737_E() * rotSpeed;
        // Count must be positive; with 0 the step is infinite but the loop spawns nothing.
        double angleStep = (2.0D * Math.PI) / count;

        for (int i = 0; i < count; i++) {
            double angle = base + i * angleStep;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;

            // Tangential swirl velocity
            double swirlX = -Math.sin(angle) * 0.05;
            double swirlZ = Math.cos(angle) * 0.05;

            Particles.spawnParticle(world, Particles.Types.WHIRLPOOL,
                    px, y, pz,
                    1, 0, 0, 0,
                    swirlX, 0.0, swirlZ,
                    new int[]{COLOR_BLACK, particleSize, maxAge, 0});
        }
    }

    /**
     * Spawn a burst ring that explodes outward
     */
    private static void spawnBurstRing(World world, double x, double y, double z, double radius, int count, int particleSize, int maxAge) {
        double angleStep = (2.0D * Math.PI) / count;

        for (int i = 0; i < count; i++) {
            // No time offset here, so burst rings always start at angle 0 and look the same on
            // every call.
            double angle = i * angleStep;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;

            // Outward burst with slight vertical lift
            double burstX = Math.cos(angle) * 0.08;
            double burstZ = Math.sin(angle) * 0.08;

            Particles.spawnParticle(world, Particles.Types.WHIRLPOOL,
                    px, y, pz,
                    1, 0, 0, 0,
                    burstX, 0.02, burstZ,
                    new int[]{COLOR_BLACK, particleSize, maxAge, 0});
        }
    }

    // ============ INTANGIBILITY PARTICLES ============

    /**
     * Spawn intangibility effect - swirling void rings when phasing
     */
    public static void spawnIntangibilityStart(Entity entity, boolean isEMS) {
        if (entity == null || entity.field_70170_p == null) return;

        World world = entity.field_70170_p;
        double x = entity.field_70165_t;
        // The center is field_70163_u plus half of field_70131_O; with 64.0 and 1.8 it is 64.9.
        double y = entity.field_70163_u + entity.field_70131_O * 0.5;
        double z = entity.field_70161_v;
        // Eternal eyes get larger particles in both rings.
        int size = isEMS ? 22 : 18;

        // Upper ring — wider swirling void
        spawnSwirlRing(world, x, y + 0.4, z, 1.1, 8, 0.12, size, 25);

        // Lower ring — tighter, faster
        spawnSwirlRing(world, x, y - 0.4, z, 0.6, 5, 0.18, isEMS ? 18 : 14, 20);
    }

    /**
     * Spawn continuous intangibility effect - subtle void field visual
     */
    public static void spawnIntangibilityLoop(Entity entity, boolean isEMS) {
        if (entity == null || entity.field_70170_p == null) return;

        World world = entity.field_70170_p;
        double x = entity.field_70165_t;
        double y = entity.field_70163_u + entity.field_70131_O * 0.5;
        double z = entity.field_70161_v;

        int particleSize = isEMS ? 16 : 13;

        // Smooth vertical oscillation
        double heightOffset = Math.sin((double) world.func_82737_E() * 0.08) * 0.6;

        // Small, slowly rotating ring
        spawnSwirlRing(world, x, y + heightOffset, z, 0.85, 5, 0.1, particleSize, 15);
    }

    /**
     * Spawn intangibility end effect
     */
    public static void spawnIntangibilityEnd(Entity entity, boolean isEMS) {
        if (entity == null || entity.field_70170_p == null) return;

        World world = entity.field_70170_p;
        double x = entity.field_70165_t;
        double y = entity.field_70163_u + entity.field_70131_O * 0.5;
        double z = entity.field_70161_v;
        int size = isEMS ? 22 : 18;

        // Outward burst ring
        spawnBurstRing(world, x, y + 0.5, z, 1.2, 8, size, 20);

        // Inner tighter burst
        spawnBurstRing(world, x, y - 0.3, z, 0.7, 5, isEMS ? 18 : 15, 15);
    }

    /**
     * Spawn Kamui teleport charge effect
     */
    public static void spawnTeleportCharge(World world, double x, double y, double z, float chargePercent,
                                            boolean isEMS, double vx, double vy, double vz) {
        if (world == null) return;

        // Size grows linearly with charge and is truncated to int: 0.5 gives 35, 1.0 gives 50.
        int size = 20 + (int)(chargePercent * 30);
        Particles.spawnParticle(world, Particles.Types.WHIRLPOOL,
                x, y, z,
                1, 0, 0, 0,
                vx, vy, vz,
                new int[]{COLOR_BLACK, size, 30, 0});
    }

    // ============ CONVENIENCE METHODS ============

    public static void spawnVortex(World world, double x, double y, double z, int intensity, boolean inward) {
        // Size is 20 plus 5 per intensity level, so intensity 4 gives 40.
        spawnVortex(world, x, y, z, 20 + (intensity * 5));
    }

    public static void spawnVortexOnEntity(Entity entity, int intensity, boolean inward) {
        spawnVortexOnEntity(entity, 20 + (intensity * 5));
    }

    public static void spawnStationaryVortex(World world, double x, double y, double z, int intensity, float chargePercent) {
        spawnVortex(world, x, y, z, 20 + (intensity * 5));
    }

    public static void spawnTeleportExecute(Entity entity, boolean isEMS) {
        // Fixed sizes: 50 for Eternal eyes and 40 otherwise.
        spawnVortexOnEntity(entity, isEMS ? 50 : 40);
    }

    public static void spawnWarpTarget(World world, double x, double y, double z, float chargePercent) {
        // 15 plus up to 25 from charge, so 0.4 gives 25.
        spawnVortex(world, x, y, z, 15 + (int)(chargePercent * 25));
    }

    public static void spawnDimensionalRift(World world, double x, double y, double z) {
        spawnVortex(world, x, y, z, 45);
    }

    public static void spawnScatterParticles(World world, double x, double y, double z, int intensity, boolean inward) {
        // Always size 25, whatever the intensity.
        spawnVortex(world, x, y, z, 25);
    }
    /**
     * Spawn a single dark WHIRLPOOL particle at a position
     */
    public static void spawnVortex(World world, double x, double y, double z, int particleSize) {
        if (world == null) return;
        
        // Every single-vortex particle gets the same maximum age, whatever its size.
        int maxAge = 40;
        
        Particles.spawnParticle(world, Particles.Types.WHIRLPOOL,
            x, y, z,           // position
            1,                  // amount
            0, 0, 0,           // spread (none)
            0.0, -0.04, 0.0,   // velocity (slow downward drift)
            new int[]{COLOR_BLACK, particleSize, maxAge, 0});
    }
    
    /**
     * Spawn vortex at an entity's center
     */
    public static void spawnVortexOnEntity(Entity entity, int particleSize) {
        if (entity == null || entity.field_70170_p == null) return;
        // Uses the same center point as the intangibility effects.
        spawnVortex(entity.field_70170_p, entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v, particleSize);
    }
}
