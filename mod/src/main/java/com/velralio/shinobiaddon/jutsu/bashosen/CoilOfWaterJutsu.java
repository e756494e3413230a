package com.velralio.shinobiaddon.jutsu.bashosen;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenWaterWave;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.Vec3d;

/**
 * Coil of Water — Bashosen (芭蕉扇)
 *
 * Fires {@value WAVE_COUNT} water waves fanned out across the player's
 * horizontal look direction. Each wave uses EntityBashosenWaterWave with a
 * heading offset so they spread outward from the spawn point.
 *
 * Power scaling (0–20):
 *   wave speed   : 0.5 → 0.7
 *   wave damage  : 30  → 54
 *   wave lifetime: 180 ticks
 */
public class CoilOfWaterJutsu implements ShinobiJutsuCallback {

    /**
     * Must stay at least 2, because the fan fraction divides by WAVE_COUNT - 1. With 1, the
     * division gives NaN.
     */
    private static final int WAVE_COUNT = 5;    // spears in the arc
    private static final double SPREAD_ANGLE = 40.0; // total fan angle in degrees

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        Vec3d look = entity.func_70040_Z();
        Vec3d flatLook = new Vec3d(look.field_72450_a, 0, look.field_72449_c).func_72432_b();

        // Spawn position: 1.5 blocks in front of the player at foot level
        double spawnX = entity.field_70165_t + flatLook.field_72450_a * 1.5;
        // Spawned at foot height without snapping to the ground.
        double spawnY = entity.field_70163_u;
        double spawnZ = entity.field_70161_v + flatLook.field_72449_c * 1.5;

        // Build WAVE_COUNT spears fanned across SPREAD_ANGLE
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Linearly interpolate angle from -SPREAD/2 to +SPREAD/2
            double fraction = ((double) i / (WAVE_COUNT - 1)) - 0.5; // -0.5 .. +0.5
            double angleOffset = fraction * SPREAD_ANGLE;
            double rad = Math.toRadians(angleOffset);

            // Rotate the look vector around Y axis
            double mx = flatLook.field_72450_a * Math.cos(rad) - flatLook.field_72449_c * Math.sin(rad);
            double mz = flatLook.field_72450_a * Math.sin(rad) + flatLook.field_72449_c * Math.cos(rad);

            EntityBashosenWaterWave wave = new EntityBashosenWaterWave(
                    entity, spawnX, spawnY, spawnZ, mx * 0.55, mz * 0.55);

            // At power 20, damage is 54, speed 0.7 and scale 4.
            wave.damage   = 30f + power * 1.2f;
            wave.maxLife  = 180;
            wave.speed    = 0.5 + power * 0.01;
            wave.steerStrength = 0.06f;
            wave.hitRadius     = 2.0f;
            wave.scale         = 3f + power * 0.05f;

            entity.field_70170_p.func_72838_d(wave);
        }

        return true;
    }

    @Override public float getPowerupDelay() { return 30; }
    @Override public float getMaxPower()     { return 20; }
}
