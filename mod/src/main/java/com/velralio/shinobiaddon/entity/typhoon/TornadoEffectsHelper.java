/*
 * Applies a tornado's per-tick gameplay effects and spawns its particle visuals from a centre
 * point, a power value and an age in ticks. handleTornadoEffects returns at once when the world's
 * field_72995_K flag is set. Otherwise it collects entities in a box around the centre and skips
 * the caster. It sends each living target to applyInnerVortex or applyOuterPull by horizontal
 * distance, then applies damage and debuffs on age-based intervals. spawnTornadoVisuals works on
 * its own: it queues funnel smoke in one Particles.Renderer batch, sends it, then emits vanilla
 * particles through WorldServer. Tuning comes from TyphoonReleaseConfig statics, and age drives
 * both range growth and timing, so callers should pass a rising tick count.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;

/**
 * Helper class for Tornado Bristle Needle Technique effects
 *
 * Encapsulates all gameplay effects and visual powers for the tornado.
 */
public class TornadoEffectsHelper {
    /**
     * One shared damage source, named "tornado_wind", used for every hit this class deals.
     */
    private static final DamageSource WIND_PRESSURE = new DamageSource("tornado_wind").func_76348_h();
    /**
     * Height band above the base in which the inner vortex keeps lifting targets; it also raises
     * the top of the entity search box to y + 24.
     */
    private static final double CHURN_HEIGHT = 8.0D;
    /**
     * Ceiling for the vertical value set by applyInnerVortex, however many ticks of lift pile up.
     */
    private static final double MAX_LIFT_VELOCITY = 0.45D;
    /**
     * Lower ceiling used by applyOuterPull, so the outer ring only hops targets rather than
     * launching them.
     */
    private static final double MAX_PULL_LIFT = 0.25D;

    /**
     * Handle gameplay effects - damage, knockback, debuffs
     */
    public static void handleTornadoEffects(World world, double x, double y, double z, float power,
                                           EntityLivingBase caster, int age) {
        // Nothing runs without a world and a caster, or while field_72995_K is true.
        if (world == null || caster == null || world.field_72995_K) {
            return;
        }

        // Calculate range based on power with growth from config
        float growthFactor = 1.0f + (age / 120.0f) * TyphoonReleaseConfig.tornado_rangeGrowthRate;
        growthFactor = Math.min(growthFactor, TyphoonReleaseConfig.tornado_maxGrowthMultiplier);
        // Range grows with age, then is clamped twice: with growth rate 0.5, age 240 gives 1 + 2 ×
        // 0.5 = 2.0 before the multiplier cap, and power × rangePerPower × 2.0 is then capped at
        // tornado_maxRange.
        float effectiveRange = Math.min(power * TyphoonReleaseConfig.tornado_rangePerPower * growthFactor, TyphoonReleaseConfig.tornado_maxRange);

        // Safety check - don't process if range too small
        if (effectiveRange < 1.0f) {
            // A range under one block skips all effects for this tick, including damage and
            // debuffs.
            return;
        }

        // Targets at or inside half the range get the vortex, the rest get the pull; a range of 10
        // puts the boundary at 5.
        float innerRadius = effectiveRange * 0.5f;

        // Calculate damage based on power
        float damage = TyphoonReleaseConfig.tornado_baseDamage + Math.min(power * TyphoonReleaseConfig.tornado_damagePerPower, TyphoonReleaseConfig.tornado_maxDamage);

        // Affect entities within range
        List<Entity> entities = world.func_72872_a(Entity.class,
                new AxisAlignedBB(x - effectiveRange, y - 2.0D, z - effectiveRange,
                        x + effectiveRange, y + CHURN_HEIGHT + 16.0D, z + effectiveRange));

        for (Entity e : entities) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) e;

            // Skip caster (by instance or by UUID)
            if (target == caster) continue;
            // The UUID check also excludes a separate entity object that carries the caster's
            // UUID.
            if (target.func_110124_au().equals(caster.func_110124_au())) continue;

            double dx = target.field_70165_t - x;
            double dz = target.field_70161_v - z;
            // Distance is horizontal only; height matters just through the search box, which spans
            // y − 2 to y + 24.
            double dist = Math.sqrt(dx * dx + dz * dz);

            // Targets almost exactly on the axis are skipped entirely, which keeps the division
            // below away from a near-zero distance.
            if (dist > effectiveRange || dist < 0.01D) continue;

            // Unit vector pointing outward from the axis toward the target.
            double nx = dx / dist;
            double nz = dz / dist;

            // The outward vector turned a quarter turn: a target on the +x side, n = (1, 0), gets
            // tangent (0, 1), so every target is pushed round the same way.
            double tangX = -nz;
            double tangZ = nx;

            if (dist <= innerRadius) {
                applyInnerVortex(target, y, nx, nz, tangX, tangZ, dist, innerRadius, power, age);
            } else {
                applyOuterPull(target, y, nx, nz, tangX, tangZ, dist, innerRadius, effectiveRange, power, age);
            }

            // Damage based on interval from config
            int damageInterval = TyphoonReleaseConfig.tornado_damageIntervalBase - Math.min((int) power, TyphoonReleaseConfig.tornado_damageIntervalReduction);
            // Fewer ticks between hits as power rises: base 20, reduction cap 10, power 6 gives
            // 14, so hits land when age is a multiple of 14; Math.max keeps the divisor at least
            // 1.
            if (age % Math.max(1, damageInterval) == 0) {
                // Damage falloff toward edge of storm
                float proximityScale = 1.0f - (float)(dist / effectiveRange) * 0.5f;
                float scaledDamage = damage * proximityScale * (power >= 8.0f ? 1.5f : 1.0f);
                target.func_70097_a(WIND_PRESSURE, scaledDamage);
            }

            // Debuffs near the eye
            float debuffRange = effectiveRange * TyphoonReleaseConfig.tornado_debuffRangeRatio;
            // Debuffs apply only inside the configured fraction of the range and only on ticks
            // that divide by the debuff interval.
            if (dist < debuffRange && age % TyphoonReleaseConfig.tornado_debuffIntervalTicks == 0) {
                int blindDuration = TyphoonReleaseConfig.tornado_blindnessBaseDuration + (int)(power * TyphoonReleaseConfig.tornado_blindnessDurationPerPower);
                // Add slight blindness to mobs near eye
                int blindAmplifier = (power >= TyphoonReleaseConfig.tornado_strongBlindnessThreshold) ? 1 : 0;
                // Amplifier steps from 0 to 1 at the strong-blindness threshold; the two false
                // flags are passed to the PotionEffect constructor.
                target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, blindDuration, blindAmplifier, false, false));

                // Nausea for strong tornados
                if (power >= TyphoonReleaseConfig.tornado_nauseaThreshold) {
                    // Nausea reuses the blindness duration at amplifier 0.
                    target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, blindDuration, 0, false, false));
                }
            }

            // Trail particles on affected targets
            if (world instanceof WorldServer) {
                ((WorldServer)world).func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    target.field_70165_t, target.field_70163_u + 0.8D, target.field_70161_v,
                    3, 0.4D, 0.2D, 0.4D, 0.12D);
            }
        }
    }

    /**
     * Spawn visual tornado particles
     * Spiraling funnel body with a cap at the funnel top
     */
    public static void spawnTornadoVisuals(World world, double x, double y, double z, float power, int age) {
        // Visuals are only produced on a WorldServer; any other world gets nothing.
        if (!(world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) world;

        // Funnel width and spin grow with power: power 5 gives base radius 2.1 and spin 0.34
        // radians per tick.
        float baseRadius = 1.0f + power * 0.22f;
        float spinSpeed = 0.24f + power * 0.02f;
        // Fixed funnel height of 10 blocks above the base, independent of power.
        double funnelTopH = 10.0D;

        // Tight spiraling body - narrow at base, wide at top, grayish colors
        Particles.Renderer body = new Particles.Renderer(world);
        int bodyLayers = 14;
        // Two to four strands: power 3.5 gives 3, and power 7 or more gives the cap of 4.
        int strands = Math.min(2 + (int)(power / 3.5f), 4);
        double orbitSpeed = 0.22D + power * 0.02D;

        // t runs 0 to 1 over the 14 layers, so the radius widens from 0.3 + 0.25 × base at the
        // bottom to 0.3 + 1.1 × base at the top.
        for (int layer = 0; layer < bodyLayers; layer++) {
            double t = (double) layer / (bodyLayers - 1);
            double h = t * funnelTopH;
            double r = 0.3D + baseRadius * (0.25D + t * 0.85D);

            for (int s = 0; s < strands; s++) {
                // The angle advances with age for spin, shifts 0.45 per layer for a twist, and
                // spreads strands evenly around the circle.
                double a = age * spinSpeed + layer * 0.45D + s * (Math.PI * 2D / strands);
                // Three packed colour values by height band, split at t = 0.3 and t = 0.65; they
                // go to the renderer with scale and 12.
                int color = t < 0.3D ? 0x9959514A : (t < 0.65D ? 0x88706A62 : 0x77888580);
                int scale = (int)(3.0D + t * 9.0D + power * 0.5D);
                // The velocity (−sin a, cos a) × orbitSpeed is tangent to the circle, so each puff
                // drifts along the spiral while rising slightly.
                body.spawnParticles(Particles.Types.SMOKE,
                    x + Math.cos(a) * r,
                    y + h,
                    z + Math.sin(a) * r,
                    1,
                    0.06D,
                    0.12D,
                    0.06D,
                    -Math.sin(a) * orbitSpeed,
                    0.02D + t * 0.02D,
                    Math.cos(a) * orbitSpeed,
                    new int[]{color, scale, 12});
            }
        }

        // A lighter pass on every other layer, seven in all, placed half a turn opposite the
        // strands and slightly wider.
        for (int layer = 0; layer < bodyLayers; layer += 2) {
            double t = (double) layer / (bodyLayers - 1);
            double h = t * funnelTopH;
            double r = 0.4D + baseRadius * (0.35D + t * 0.95D);
            double a = age * spinSpeed + layer * 0.45D + Math.PI;
            body.spawnParticles(Particles.Types.SMOKE,
                x + Math.cos(a) * r,
                y + h,
                z + Math.sin(a) * r,
                1,
                0.05D,
                0.1D,
                0.05D,
                -Math.sin(a) * orbitSpeed,
                0.02D + t * 0.02D,
                Math.cos(a) * orbitSpeed,
                new int[]{0x66CFCBC2, (int)(4.0D + t * 8.0D + power * 0.4D), 12});
        }

        // Cap glow + ring
        int capCount = 4 + (int) power;
        // Cap puffs spaced evenly, turning at half the body's spin, at a random 1.1 to 1.8 × base
        // radius and up to 1.5 blocks above the top.
        for (int i = 0; i < capCount; i++) {
            double a = age * spinSpeed * 0.5D + i * (2D * Math.PI / capCount);
            double r = baseRadius * (1.1D + world.field_73012_v.nextDouble() * 0.7D);
            body.spawnParticles(Particles.Types.SMOKE,
                x + Math.cos(a) * r,
                y + funnelTopH + world.field_73012_v.nextDouble() * 1.5D,
                z + Math.sin(a) * r,
                1,
                0.30D,
                0.15D,
                0.30D,
                -Math.sin(a) * orbitSpeed * 0.6D,
                0.0D,
                Math.cos(a) * orbitSpeed * 0.6D,
                new int[]{0x7787837C, (int)(10.0D + power * 1.2D), 16});
        }
        // Everything queued on the renderer goes out in this one call; the vanilla particles after
        // it are emitted directly.
        body.send();

        // Horizontal ring at base
        int ringCount = 10 + (int)(power * 2.5f);
        // Ring turns at twice the body spin on a small radius of 0.1 + 0.3 × base just above the
        // ground.
        for (int i = 0; i < ringCount; i++) {
            double angle = age * spinSpeed * 2.0D + i * (2D * Math.PI / ringCount);
            double r = 0.1D + baseRadius * 0.3D;
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                x + Math.cos(angle) * r,
                y + 0.05D,
                z + Math.sin(angle) * r,
                1, 0.06D, 0.0D, 0.06D, 0.018D);
        }

        // Debris at base
        if (age % 3 == 0) {
            // Every third tick, one debris burst at a random point within half the base radius,
            // using the block state id of Blocks.field_150346_d.
            double da = world.field_73012_v.nextDouble() * Math.PI * 2D;
            double dr = world.field_73012_v.nextDouble() * baseRadius * 0.5D;
            ws.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                x + Math.cos(da) * dr, y + 0.1D, z + Math.sin(da) * dr,
                4, 0.15D, 0.1D, 0.15D, 0.08D, Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));
        }

        // Outer misty swirl in loose ring
        if (age % 2 == 0) {
            // Every second tick, one cloud puff at a random angle in a band 1.4 to 2.2 × base
            // radius out and up to 7 blocks high.
            double sa = world.field_73012_v.nextDouble() * Math.PI * 2D;
            double sr = baseRadius * 1.4D + world.field_73012_v.nextDouble() * baseRadius * 0.8D;
            double sh = world.field_73012_v.nextDouble() * funnelTopH * 0.7D;
            ws.func_175739_a(EnumParticleTypes.CLOUD,
                x + Math.cos(sa) * sr, y + sh, z + Math.sin(sa) * sr,
                1, 0.04D, 0.04D, 0.04D, 0.025D);
        }

        // Tier 3: neutral rising funnel effects
        if (power >= TyphoonReleaseConfig.tornado_tier3Power) {
            // Large smoke every third tick once power reaches the tier-3 threshold.
            if (age % 3 == 0) {
                double sa = world.field_73012_v.nextDouble() * Math.PI * 2D;
                double sh = 1.0D + world.field_73012_v.nextDouble() * (funnelTopH * 0.6D);
                // Height is turned into a funnel fraction so the radius follows the funnel's taper
                // at that height.
                double t = sh / funnelTopH;
                double sr = 0.15D + baseRadius * (0.2D + t * 0.6D);
                ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    x + Math.cos(sa) * sr, y + sh, z + Math.sin(sa) * sr,
                    2, 0.08D, 0.08D, 0.08D, 0.03D);
            }
        }

        // Tier 4: neutral explosion-like bursts in funnel
        if (power >= TyphoonReleaseConfig.tornado_tier4Power && age % 4 == 0) {
            // Every fourth tick above the tier-4 threshold, a burst up to 8 blocks high on the
            // same taper.
            double sa = world.field_73012_v.nextDouble() * Math.PI * 2D;
            double sh = world.field_73012_v.nextDouble() * funnelTopH * 0.8D;
            double t = sh / funnelTopH;
            double sr = 0.15D + baseRadius * (0.2D + t * 0.7D);
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                x + Math.cos(sa) * sr, y + sh, z + Math.sin(sa) * sr,
                3, 0.1D, 0.1D, 0.1D, 0.06D);
        }
    }

    private static void applyInnerVortex(EntityLivingBase target, double baseY, double nx, double nz,
                                         double tangX, double tangZ, double dist, float innerRadius,
                                         float power, int age) {
        // Intensity falls from 1.0 on the axis to 0.3 at the inner edge; the floor holds it at no
        // less than 0.3.
        double intensity = 1.0D - (dist / innerRadius) * 0.7D;
        intensity = Math.max(0.3D, intensity);

        float tangStrength = 0.65f + power * 0.04f;
        // Outward push is zero at the inner edge and largest at the axis, so targets are spun
        // round rather than drawn into the centre.
        float outwardStrength = (float)((1.0D - dist / innerRadius) * (0.1D + power * 0.008D));

        // Adds to the existing values, so spin builds up over consecutive ticks inside the vortex.
        target.field_70159_w += (tangX * tangStrength + nx * outwardStrength) * intensity;
        target.field_70179_y += (tangZ * tangStrength + nz * outwardStrength) * intensity;

        double heightAboveBase = target.field_70163_u - baseY;
        if (heightAboveBase < CHURN_HEIGHT) {
            // Power 5 at full intensity gives 0.22 + 0.125 + 0.18 = 0.525, which the cap cuts to
            // 0.45.
            float upStrength = 0.22f + power * 0.025f + (float)(intensity * 0.18f);
            target.field_70181_x = Math.min(target.field_70181_x + upStrength * intensity, MAX_LIFT_VELOCITY);
        } else if (target.field_70181_x > 0.0D) {
            // Above the churn band, upward values are cut to 55% each tick, so targets hang near
            // the top instead of leaving.
            target.field_70181_x *= 0.55D;
        }

        // Both helpers set these same three fields each call, so a target's state matches
        // whichever region it was in last.
        target.field_70122_E = false;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }

    private static void applyOuterPull(EntityLivingBase target, double baseY, double nx, double nz,
                                       double tangX, double tangZ, double dist, float innerRadius,
                                       float effectiveRange, float power, int age) {
        // Falls from 1 at the inner edge to 0 at the range edge, floored at 0.2: range 10, inner
        // 5, distance 7.5 gives 0.5.
        double outerIntensity = 1.0D - (dist - innerRadius) / (effectiveRange - innerRadius);
        outerIntensity = Math.max(0.2D, outerIntensity);

        float inwardStrength = TyphoonReleaseConfig.tornado_pullBaseStrength + power * TyphoonReleaseConfig.tornado_pullStrengthPerPower;
        float tangStrength = 0.14f;
        float upStrength = 0.08f;

        // Negating the outward vector points the pull at the axis, with a small fixed tangent for
        // swirl.
        double pullX = (-nx * inwardStrength + tangX * tangStrength) * outerIntensity;
        double pullZ = (-nz * inwardStrength + tangZ * tangStrength) * outerIntensity;

        // Blends 35% of the old value with 65% of the pull instead of adding, so the outer ring
        // steers targets without piling up speed.
        target.field_70159_w = target.field_70159_w * 0.35D + pullX * 0.65D;
        target.field_70179_y = target.field_70179_y * 0.35D + pullZ * 0.65D;

        double heightAboveBase = target.field_70163_u - baseY;
        // Lift applies only within two blocks of the base and is capped at MAX_PULL_LIFT; higher
        // up, upward values decay by 20% per tick.
        if (heightAboveBase < 2.0D) {
            target.field_70181_x = Math.min(target.field_70181_x + upStrength * outerIntensity, MAX_PULL_LIFT);
        } else if (target.field_70181_x > 0.0D) {
            target.field_70181_x *= 0.80D;
        }

        target.field_70122_E = false;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
    }
}
