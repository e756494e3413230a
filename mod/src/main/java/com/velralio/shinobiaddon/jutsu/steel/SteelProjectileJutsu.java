/*
 * Fires a volley of steel spikes from the caster's eyes toward a point 30 blocks along the look
 * direction, and power picks how big the volley is. createJutsu runs only on the server, plays the
 * launch sound, then picks one of four power bands. Each band reads its count, spread, damage,
 * scale and speed from SteelReleaseConfig and calls EntitySteelSpike.shootFrom once per spike,
 * with a jittered start and aim point. The two upper bands can also mark the returned spike as
 * piercing. Base power, powerup delay and max power are read from SteelReleaseConfig too.
 */
package com.velralio.shinobiaddon.jutsu.steel;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.entity.steel.EntitySteelSpike;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Steel Projectile Jutsu - Sadaharu Steel Spikes Technique
 */
public class SteelProjectileJutsu implements ShinobiJutsuCallback {

    /**
     * Looked up once when the class loads. It stays null if the sound is not registered, which is
     * why every use checks for null.
     */
    private static final SoundEvent STEEL_LAUNCH = SoundEvent.field_187505_a
            .func_82594_a(new ResourceLocation("narutomod:futon_daitoppa"));

    /**
     * Every spike aims at a jittered point on the look line, and the power band picks one of four
     * tiers.
     */
    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {
        // On the client the method returns false before any sound or spawn, so spikes are created
        // only by the server world.
        if (entityLivingBase.field_70170_p.field_72995_K) {
            return false;
        }

        World world = entityLivingBase.field_70170_p;
        Vec3d lookDir = entityLivingBase.func_70040_Z();
        // The eye position at partial tick 1.0 is the origin for both the aim line and every
        // spike's start point.
        Vec3d spawnPos = entityLivingBase.func_174824_e(1.0f);

        // Calculate target position based on look direction
        double distance = 30;
        // The aim point is a fixed 30 blocks out with no ray trace, so it can lie inside terrain
        // or in open air, and the spikes aim at it either way. Scatter is added at this distance,
        // so a spread of 6 gives aim offsets of up to 3 blocks either side, 30 blocks out.
        Vec3d targetPos = spawnPos.func_178787_e(lookDir.func_186678_a(distance));

        // Play launch sound
        if (STEEL_LAUNCH != null) {
            // The sound plays at the caster's position, not at the target, with volume 0.8 and a
            // fixed pitch of 0.5.
            world.func_184148_a(null, entityLivingBase.field_70165_t, entityLivingBase.field_70163_u,
                    entityLivingBase.field_70161_v, STEEL_LAUNCH, SoundCategory.PLAYERS, 0.8f, 0.5f);
        }

        // Spawn spikes based on power level, in four tiers:
        // Power < 20, 20-50, 50-80 and 80+

        if (power < 20) {
            // Tier 1: Small burst
            int count = MathHelper.func_76125_a((int) power,
                    SteelReleaseConfig.steelProjectileTier1MinSpikes,
                    SteelReleaseConfig.steelProjectileTier1MaxSpikes);
            // Tier 1 covers power below 20. Its count is the truncated power clamped between the
            // tier's configured minimum and maximum, so power 7.9 asks for 7 spikes before
            // clamping, and power of exactly 20 falls to tier 2.
            float spread = SteelReleaseConfig.steelProjectileTier1Spread;
            float damage = SteelReleaseConfig.steelProjectileTier1Damage;
            float size = SteelReleaseConfig.steelProjectileTier1Scale;
            float velocity = SteelReleaseConfig.steelProjectileTier1Speed;

            // Each spike draws three scatter values and then three start jitters from the caster's
            // random source, so no two spikes in one cast share a path.
            for (int i = 0; i < count; i++) {
                double dx = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;
                // Vertical scatter is half the horizontal scatter, so the volley spreads wider
                // than it does tall.
                double dy = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread * 0.5;
                double dz = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;

                // Spikes start 1.5 blocks ahead of the eyes, jittered by up to 0.4 sideways and
                // 0.5 vertically, so they don't all leave from one point.
                Vec3d spawnOffset = spawnPos.func_178787_e(lookDir.func_186678_a(1.5))
                        .func_72441_c((entityLivingBase.func_70681_au().nextDouble() - 0.5) * 0.8,
                                entityLivingBase.func_70681_au().nextDouble() - 0.5,
                                (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 0.8);

                // The returned spike is ignored in the two lower tiers because piercing is never
                // set on their spikes.
                EntitySteelSpike.shootFrom(world, entityLivingBase,
                        spawnOffset.field_72450_a, spawnOffset.field_72448_b, spawnOffset.field_72449_c,
                        targetPos.field_72450_a + dx, targetPos.field_72448_b + dy, targetPos.field_72449_c + dz,
                        velocity, 0.02f, damage, size);
            }

        } else if (power < 50) {
            // Tier 2: Medium volley
            int count = MathHelper.func_76125_a((int) (power - 10),
                    SteelReleaseConfig.steelProjectileTier2MinSpikes,
                    SteelReleaseConfig.steelProjectileTier2MaxSpikes);
            // Tier 2 covers power from 20 up to below 50 and asks for power minus 10, so power 35
            // requests 25 spikes before the tier's clamp.
            float spread = SteelReleaseConfig.steelProjectileTier2Spread;
            float damage = SteelReleaseConfig.steelProjectileTier2Damage;
            float size = SteelReleaseConfig.steelProjectileTier2Scale;
            float velocity = SteelReleaseConfig.steelProjectileTier2Speed;

            for (int i = 0; i < count; i++) {
                double dx = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;
                double dy = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread * 0.5;
                double dz = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;

                // The sideways start jitter widens to 1.2, giving up to 0.6 either side, while the
                // vertical jitter stays at up to 0.5.
                Vec3d spawnOffset = spawnPos.func_178787_e(lookDir.func_186678_a(1.5))
                        .func_72441_c((entityLivingBase.func_70681_au().nextDouble() - 0.5) * 1.2,
                                entityLivingBase.func_70681_au().nextDouble() - 0.5,
                                (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 1.2);

                // The value after the speed rises with each tier for regular spikes: 0.02, 0.03,
                // 0.04 and then 0.05.
                EntitySteelSpike.shootFrom(world, entityLivingBase,
                        spawnOffset.field_72450_a, spawnOffset.field_72448_b, spawnOffset.field_72449_c,
                        targetPos.field_72450_a + dx, targetPos.field_72448_b + dy, targetPos.field_72449_c + dz,
                        velocity, 0.03f, damage, size);
            }

        } else if (power < 80) {
            // Tier 3: Large barrage with piercing
            int count = MathHelper.func_76125_a((int) (power - 20),
                    SteelReleaseConfig.steelProjectileTier3MinSpikes,
                    SteelReleaseConfig.steelProjectileTier3MaxSpikes);
            // Tier 3 covers power from 50 up to below 80 and asks for power minus 20, so power 65
            // requests 45 spikes before clamping.
            float spread = SteelReleaseConfig.steelProjectileTier3Spread;
            float damage = SteelReleaseConfig.steelProjectileTier3Damage;
            float size = SteelReleaseConfig.steelProjectileTier3Scale;
            float velocity = SteelReleaseConfig.steelProjectileTier3Speed;
            float pierceChance = SteelReleaseConfig.steelProjectileTier3PierceChance;
            int maxPierce = SteelReleaseConfig.steelProjectileTier3MaxPierce;

            for (int i = 0; i < count; i++) {
                double dx = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;
                double dy = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread * 0.5;
                double dz = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;

                // The start jitter here reaches up to 1.0 either side horizontally, and from 0.5
                // below to 1.0 above the launch point, so the barrage leans upward.
                Vec3d spawnOffset = spawnPos.func_178787_e(lookDir.func_186678_a(1.5))
                        .func_72441_c((entityLivingBase.func_70681_au().nextDouble() - 0.5) * 2.0,
                                entityLivingBase.func_70681_au().nextDouble() * 1.5 - 0.5,
                                (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 2.0);

                EntitySteelSpike spike = EntitySteelSpike.shootFrom(world, entityLivingBase,
                        spawnOffset.field_72450_a, spawnOffset.field_72448_b, spawnOffset.field_72449_c,
                        targetPos.field_72450_a + dx, targetPos.field_72448_b + dy, targetPos.field_72449_c + dz,
                        velocity, 0.04f, damage, size);

                // Some spikes are piercing
                if (entityLivingBase.func_70681_au().nextFloat() < pierceChance) {

                    // nextFloat lies in [0, 1), so a pierce chance of 0 never pierces and a chance
                    // of 1 or more always does. The roll is drawn once per spike, after the spike
                    // has been shot.
                    spike.setPiercing(true);
                    spike.setMaxPierceCount(maxPierce);
                }
            }

        } else {
            // Tier 4: Ultimate volley with giant spikes
            int regularSpikes = SteelReleaseConfig.steelProjectileTier4SpikeCount;
            // Tier 4 covers all power from 80 up, and its counts are fixed by config, so power
            // above 80 adds no more spikes.
            int giantSpikes = SteelReleaseConfig.steelProjectileTier4GiantSpikes;

            float spread = SteelReleaseConfig.steelProjectileTier4Spread;
            float damage = SteelReleaseConfig.steelProjectileTier4Damage;
            float size = SteelReleaseConfig.steelProjectileTier4Scale;
            float giantSize = SteelReleaseConfig.steelProjectileTier4GiantScale;
            float velocity = SteelReleaseConfig.steelProjectileTier4Speed;
            float pierceChance = SteelReleaseConfig.steelProjectileTier4PierceChance;
            int maxPierce = SteelReleaseConfig.steelProjectileTier4MaxPierce;
            int giantMaxPierce = SteelReleaseConfig.steelProjectileTier4GiantMaxPierce;

            for (int i = 0; i < regularSpikes; i++) {
                double dx = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;
                // Tier 4 uses 0.6 instead of 0.5 for the vertical share of scatter.
                double dy = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread * 0.6;
                double dz = (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread;

                // Regular tier 4 spikes start 2 blocks ahead, up to 1.75 either side horizontally
                // and from 0.5 below to 2.0 above, which is the widest start cloud of any tier.
                Vec3d spawnOffset = spawnPos.func_178787_e(lookDir.func_186678_a(2.0))
                        .func_72441_c((entityLivingBase.func_70681_au().nextDouble() - 0.5) * 3.5,
                                entityLivingBase.func_70681_au().nextDouble() * 2.5 - 0.5,
                                (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 3.5);

                // Each regular spike varies between 70 and 130 percent of the configured size and
                // between 90 and 110 percent of the damage.
                float sizeVariation = size * (0.7f + entityLivingBase.func_70681_au().nextFloat() * 0.6f);
                float dmgVariation = damage * (0.9f + entityLivingBase.func_70681_au().nextFloat() * 0.2f);

                EntitySteelSpike spike = EntitySteelSpike.shootFrom(world, entityLivingBase,
                        spawnOffset.field_72450_a, spawnOffset.field_72448_b, spawnOffset.field_72449_c,
                        targetPos.field_72450_a + dx, targetPos.field_72448_b + dy, targetPos.field_72449_c + dz,
                        velocity, 0.05f, dmgVariation, sizeVariation);

                // Uses the same pierce roll as tier 3, but with tier 4's chance and cap.
                if (entityLivingBase.func_70681_au().nextFloat() < pierceChance) {
                    spike.setPiercing(true);
                    spike.setMaxPierceCount(maxPierce);
                }
            }

            // Spawn several giant spikes
            for (int i = 0; i < giantSpikes; i++) {

                // Giant spikes are spawned after all the regular ones and start 2.5 blocks ahead,
                // up to 1.0 either side and from 0 to 1.5 above. Their aim scatter of up to 1.5
                // sideways and 1.0 vertically is fixed in code rather than taken from the tier's
                // spread setting.
                Vec3d spawnOffset = spawnPos.func_178787_e(lookDir.func_186678_a(2.5))
                        .func_72441_c((entityLivingBase.func_70681_au().nextDouble() - 0.5) * 2.0,
                                entityLivingBase.func_70681_au().nextDouble() * 1.5,
                                (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 2.0);

                // Giant spikes always pierce, fly at 1.2 times the speed and deal a fixed 1.5
                // times the base damage with no random variation.
                EntitySteelSpike spike = EntitySteelSpike.shootFrom(world, entityLivingBase,
                        spawnOffset.field_72450_a, spawnOffset.field_72448_b, spawnOffset.field_72449_c,
                        targetPos.field_72450_a + (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 3.0,
                        targetPos.field_72448_b + (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 2.0,
                        targetPos.field_72449_c + (entityLivingBase.func_70681_au().nextDouble() - 0.5) * 3.0,
                        velocity * 1.2f, 0.02f, damage * 1.5f, giantSize);

                // Giant spikes use their own pierce cap from config, separate from the cap for
                // regular spikes.
                spike.setPiercing(true);
                spike.setMaxPierceCount(giantMaxPierce);
            }
        }

        // Returns true whichever tier runs, even when a configured count of zero means no spike is
        // spawned.
        return true;
    }

    public float getBasePower() {
        // Read from the config field on each call rather than cached in this class.
        return SteelReleaseConfig.steelProjectileBasePower;
    }

    @Override
    public float getPowerupDelay() {
        return SteelReleaseConfig.steelProjectilePowerupDelay;
    }

    @Override
    public float getMaxPower() {
        return SteelReleaseConfig.steelProjectileMaxPower;
    }

    /**
     * Spikes are fired once and leave no state on the caster.
     */
    @Override
    public void deactivate(EntityLivingBase entityLivingBase) {
        // No persistent effects to clean up
    }
}
