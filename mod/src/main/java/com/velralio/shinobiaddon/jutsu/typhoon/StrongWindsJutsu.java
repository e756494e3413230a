/*
 * Turns a charged cast into one to five EntityTornado entities placed ahead of the caster.
 * createJutsu scales power by a weather multiplier and picks a count from config thresholds. It
 * splits the scaled power among the tornadoes and derives a shared lifetime and spawn distance.
 * spawnTornadoFormation maps the count to fixed angle and distance offsets, and spawnSingleTornado
 * rotates the look vector horizontally, adds random jitter and spawns each entity. Sound volume
 * scales with both power and count, and no state is kept between casts.
 */
package com.velralio.shinobiaddon.jutsu.typhoon;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.entity.typhoon.EntityTornado;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

public class StrongWindsJutsu implements ShinobiJutsuCallback {

    public float getBasePower() {
        return 1.0f;
    }

    @Override
    public float getPowerupDelay() {
        return 250.0f;
    }

    @Override
    public float getMaxPower() {
        return 10.0f;
    }

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        // When the world's field_72995_K flag is set, this returns false before any tornado, sound
        // or message is produced.
        if (world.field_72995_K) return false;

        EntityPlayer player = (entity instanceof EntityPlayer) ? (EntityPlayer) entity : null;

        // Environment bonus
        float environmentBonus = 1.0f;
        // Thundering wins over raining because it is checked first; with neither, effectivePower
        // equals the charged power.
        if (world.func_72911_I()) {
            environmentBonus = TyphoonReleaseConfig.strongWinds_thunderingBonus;
            if (player != null) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Storm resonance — winds empowered!"
                ), true);
            }
        } else if (world.func_72896_J()) {
            environmentBonus = TyphoonReleaseConfig.strongWinds_rainingBonus;
            if (player != null) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Rain enhances the vortex!"
                ), true);
            }
        }

        // Example: power 8 with a raining bonus of 1.25 gives 10. The count, the duration, the
        // spacing and the sounds all use this value, while each tornado's strength uses the split
        // value below.
        float effectivePower = power * environmentBonus;

        // Calculate how many tornados to spawn based on power
        int tornadoCount = calculateTornadoCount(effectivePower);

        // Duration
        int baseDuration = TyphoonReleaseConfig.strongWinds_baseDuration;
        // Truncated toward zero, so fractional ticks are lost; all tornadoes from one cast share
        // this same duration.
        int powerDuration = (int)(effectivePower * TyphoonReleaseConfig.strongWinds_durationPerPower);
        int totalDuration = baseDuration + powerDuration;

        // Power is split across all tornados: each additional tornado adds
        // splitFactor to the divisor of the per-tornado power
        float splitFactor = TyphoonReleaseConfig.strongWinds_powerSplitFactor;
        // With splitFactor 0.5 and 3 tornadoes at power 8, the divisor is 1 + 2×0.5 = 2, so each
        // tornado gets 4. A factor of 0 gives every tornado the full power, a factor of 1 divides
        // it evenly, and one tornado keeps the whole power.
        float individualPower = effectivePower / (1.0f + (tornadoCount - 1) * splitFactor);

        // Calculate spawn positions in a formation
        Vec3d lookDirection = entity.func_70040_Z();
        // The larger of the config floor and power times the per-power step is used, so weak casts
        // still place tornadoes at least the base distance away.
        double baseDistance = Math.max(
            TyphoonReleaseConfig.strongWinds_baseSpawnDistance,
            effectivePower * TyphoonReleaseConfig.strongWinds_spawnDistancePerPower
        );

        // Spawn tornados in a spread formation
        spawnTornadoFormation(world, entity, lookDirection, baseDistance,
            tornadoCount, individualPower, totalDuration);

        // Status message feedback
        if (tornadoCount > 1 && player != null) {
            // Sent only when more than one tornado spawned, and only to player casters.
            player.func_146105_b(new TextComponentString(
                TextFormatting.WHITE + "Summoned " + tornadoCount + " tornados!"
            ), true);
        }

        // The sounds play once at the caster, not at each tornado.
        playStormSounds(world, entity, effectivePower, tornadoCount);

        return true;
    }

    /**
     * Determine how many tornados based on effective power
     */
    private int calculateTornadoCount(float effectivePower) {
        // maxCount can only lower a tier's count, so config never pushes the result above 5. The
        // fallback of 1 below ignores maxCount.
        int maxCount = TyphoonReleaseConfig.strongWinds_maxTornadoCount;

        // Thresholds are tested highest first. Example: with threshold2 at 5 and threshold3 at 7,
        // power 6 fails 4 and 3, passes 2, and returns min(3, maxCount).
        if (effectivePower >= TyphoonReleaseConfig.strongWinds_tornadoCountThreshold4) {
            return Math.min(5, maxCount);
        } else if (effectivePower >= TyphoonReleaseConfig.strongWinds_tornadoCountThreshold3) {
            return Math.min(4, maxCount);
        } else if (effectivePower >= TyphoonReleaseConfig.strongWinds_tornadoCountThreshold2) {
            return Math.min(3, maxCount);
        } else if (effectivePower >= TyphoonReleaseConfig.strongWinds_tornadoCountThreshold1) {
            return Math.min(2, maxCount);
        }
        return 1;
    }

    /**
     * Spawn tornados in a V-formation or line spread
     */
    private void spawnTornadoFormation(World world, EntityLivingBase caster,
                                        Vec3d forward, double baseDistance,
                                        int count, float power, int duration) {
        // Angles are degrees around the vertical axis and distances are multiples of baseDistance.
        // Each negative offset mirrors a positive one about the look direction, so every formation
        // is symmetric apart from the jitter.
        if (count == 1) {
            // Single tornado — straight ahead
            spawnSingleTornado(world, caster, forward, baseDistance, 0, power, duration);
        } else if (count == 2) {
            // Two tornados — left and right of center
            spawnSingleTornado(world, caster, forward, baseDistance, -20, power, duration);
            // With no centre tornado, the pair sits 40° apart at the full base distance.
            spawnSingleTornado(world, caster, forward, baseDistance, 20, power, duration);
        } else if (count == 3) {
            // Three tornados — V formation
            spawnSingleTornado(world, caster, forward, baseDistance, 0, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance * 0.9, -30, power, duration);
            // The flanking pair sits at 0.9 of the centre's distance, so the centre tornado leads
            // the V.
            spawnSingleTornado(world, caster, forward, baseDistance * 0.9, 30, power, duration);
        } else if (count == 4) {
            // Four tornados — wide V with center
            spawnSingleTornado(world, caster, forward, baseDistance * 1.2, 0, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance * 0.8, -35, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance * 0.8, 35, power, duration);
            // This tornado shares the 0° angle with the first, but at 0.6 rather than 1.2 of the
            // base distance, so the centre line gets a front and a rear tornado.
            spawnSingleTornado(world, caster, forward, baseDistance * 0.6, 0, power, duration);
        } else {
            // Five+ tornados — scattered pattern
            spawnSingleTornado(world, caster, forward, baseDistance * 1.3, 0, power, duration);
            // Every count above 4 reaches this branch and spawns exactly five tornadoes: one
            // leading at 1.3, then two pairs at ±25° and ±40°, stepping back to 1.0 and 0.7 of the
            // base distance.
            spawnSingleTornado(world, caster, forward, baseDistance, -25, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance, 25, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance * 0.7, -40, power, duration);
            spawnSingleTornado(world, caster, forward, baseDistance * 0.7, 40, power, duration);
        }
    }

    /**
     * Spawn a single tornado at an angle offset from forward direction
     */
    private void spawnSingleTornado(World world, EntityLivingBase caster,
                                     Vec3d forward, double distance,
                                     double angleOffset, float power, int duration) {
        // Calculate direction with angle offset
        double angleRad = Math.toRadians(angleOffset);
        // These are a standard 2D rotation in the XZ plane. X and Z of forward are used without
        // renormalizing, so any vertical component of forward shortens the horizontal offset.
        double cosAngle = Math.cos(angleRad);
        double sinAngle = Math.sin(angleRad);

        // Rotate forward vector around Y-axis
        double rotatedX = forward.field_72450_a * cosAngle - forward.field_72449_c * sinAngle;
        // Example: forward (0, 0, 1) rotated by 90° gives rotatedX = 0·0 − 1·1 = −1 and rotatedZ =
        // 0·1 + 1·0 = 0.
        double rotatedZ = forward.field_72450_a * sinAngle + forward.field_72449_c * cosAngle;

        // Calculate spawn position
        double spawnX = caster.field_70165_t + rotatedX * distance;
        // Y is the caster's own height with no terrain adjustment, so every tornado starts level
        // with the caster.
        double spawnY = caster.field_70163_u;
        double spawnZ = caster.field_70161_v + rotatedZ * distance;

        // Add slight random offset to prevent perfect alignment
        spawnX += (world.field_73012_v.nextDouble() - 0.5) * 2.0;
        spawnZ += (world.field_73012_v.nextDouble() - 0.5) * 2.0;

        // Spawn the tornado
        EntityTornado tornado = new EntityTornado(world, spawnX, spawnY, spawnZ,
            power, duration, caster);
        world.func_72838_d(tornado);
    }

    private void playStormSounds(World world, EntityLivingBase entity,
                                   float effectivePower, int tornadoCount) {
        double x = entity.field_70165_t;
        double y = entity.field_70163_u;
        double z = entity.field_70161_v;

        // Volume increases with power and tornado count
        float baseVolume = 1.0f + Math.min(effectivePower * 0.2f, 2.0f);
        // Example: power 5 with 3 tornadoes gives a base of 1 + 1 = 2, times 1.45 for volume 2.9;
        // pitch is 0.8 + 0.25 = 1.05.
        float volume = baseVolume * (1.0f + tornadoCount * 0.15f);
        float pitch = 0.8f + Math.min(effectivePower * 0.05f, 0.4f);

        world.func_184148_a(null, x, y, z, SoundEvents.field_187524_aN,
            SoundCategory.PLAYERS, volume, pitch);

        world.func_184148_a(null, x, y, z, SoundEvents.field_187919_gs,
            SoundCategory.PLAYERS, volume * 0.8f, pitch * 0.9f);

        // Extra sound layers for higher powers
        if (effectivePower >= 4.0f) {
            world.func_184148_a(null, x, y, z, SoundEvents.field_187539_bB,
                SoundCategory.PLAYERS, volume * 0.7f, pitch * 0.8f);
        }

        if (effectivePower >= 6.0f) {
            world.func_184148_a(null, x, y, z, SoundEvents.field_187754_de,
                SoundCategory.PLAYERS, volume * 0.6f, pitch);
        }

        // Extra intensity for multiple tornados or very high power
        if (effectivePower >= 8.0f || tornadoCount >= 4) {
            // This layer can also be triggered by count alone, so a four- or five-tornado cast
            // below power 8 still plays it.
            world.func_184148_a(null, x, y, z, SoundEvents.field_187855_gD,
                SoundCategory.PLAYERS, volume * 0.4f, pitch * 1.2f);
        }
    }
}
