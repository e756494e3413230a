/*
 * Drives a hurricane-like wind column on the server. handleHurricaneEffects finds living entities
 * around a centre point and sorts them by horizontal distance into an eye, a suspension ring and
 * an outer pull ring; the two rings go to applySuspensionZoneEffects and applyOuterPullEffects.
 * spawnHurricaneVisuals draws rotating particle rings at the same radii: 7 blocks and 0.76 of the
 * range. Both entry points derive radii, counts and strength from one power value through
 * getEffectiveRange and getPowerTier, which read their thresholds from TyphoonReleaseConfig.
 * Motion changes apply on every call, while damage, debuffs and some particles fire only when the
 * age argument hits fixed multiples.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;

public class WindColumnEffectsHelper {

    /**
     * One damage source is reused for every hit from the column, whether the target is in the eye,
     * the suspension ring or the outer ring.
     */
    private static final DamageSource WIND_PRESSURE = new DamageSource("wind_pressure").func_76348_h();
    /**
     * Height above the base Y below which suspended targets keep getting lift; above it, upward
     * speed is cut instead.
     */
    private static final double SUSPENSION_CEILING = 10.0;
    /**
     * Upper bound on vertical speed that the suspension ring gives to entities other than players.
     */
    private static final double MAX_LIFT_VELOCITY = 0.45;
    /**
     * Lower bound than MAX_LIFT_VELOCITY, so targets in the outer ring are hoisted less than
     * suspended ones.
     */
    private static final double MAX_PULL_LIFT = 0.30;

    public static void handleHurricaneEffects(World world, double eyeX, double eyeY, double eyeZ,
                                              float power, EntityLivingBase caster, int age) {
        // Returns at once on the client side or when the world or caster is null, so effects only
        // ever run server-side.
        if (world == null || caster == null || world.field_72995_K) return;

        // The floor of 12 keeps suspensionOuter at least 9.12, above the eye radius of 7, so the
        // ring-width divisor in applySuspensionZoneEffects stays positive.
        float effectiveRange = Math.max(12.0F, getEffectiveRange(power));
        float eyeRadius = 7.0F;
        float suspensionOuter = effectiveRange * 0.76F;
        int tier = getPowerTier(power);
        float damageMultiplier = getTierDamageMultiplier(tier);
        int debuffAmplifier = getTierDebuffAmplifier(tier);
        // Example: power 5 gives (5 + 9) × multiplier = 14 × multiplier, and the outer ring deals
        // 4.9 × multiplier.
        float suspensionDamage = (5.0F + power * 1.8F) * damageMultiplier;
        float outerDamage = suspensionDamage * 0.35F;

        // The query box reaches 2 below and 120 above the centre and is square horizontally; the
        // circular distance check below trims its corners. The result is copied into a separate
        // list before iterating.
        List<Entity> entities = new ArrayList<>(world.func_72872_a(Entity.class,
                new AxisAlignedBB(eyeX - effectiveRange, eyeY - 2, eyeZ - effectiveRange,
                        eyeX + effectiveRange, eyeY + 120, eyeZ + effectiveRange)));
        for (Entity e : entities) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) e;
            // The caster is excluded both by identity and by matching unique id.
            if (target == caster || target.func_110124_au().equals(caster.func_110124_au())) continue;

            double dx = target.field_70165_t - eyeX;
            double dz = target.field_70161_v - eyeZ;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The 0.01 lower bound avoids dividing by a near-zero distance when normalising dx and
            // dz.
            if (dist > effectiveRange || dist < 0.01) continue;

            // Targets in the eye are not moved; they take 0.35 of the suspension damage whenever
            // age is a multiple of 20.
            if (dist <= eyeRadius) {
                if (age % 20 == 0) target.func_70097_a(WIND_PRESSURE, suspensionDamage * 0.35F);
                continue;
            }

            // The radial direction (nx, nz) is a unit vector, and (-nz, nx) is that vector turned
            // 90 degrees, so every target circles the same way. A target due +x gets the tangent
            // (0, 1).
            double nx = dx / dist;
            double nz = dz / dist;
            double tangX = -nz;
            double tangZ = nx;

            // A target exactly at suspensionOuter counts as suspended; beyond it, and out to the
            // full range, it is pulled.
            if (dist <= suspensionOuter) {
                applySuspensionZoneEffects(target, eyeY, nx, nz, tangX, tangZ, dist,
                        eyeRadius, suspensionOuter, power, tier, suspensionDamage, debuffAmplifier, age);
            } else {
                applyOuterPullEffects(target, eyeY, nx, nz, tangX, tangZ, dist,
                        suspensionOuter, effectiveRange, power, outerDamage, debuffAmplifier, age);
            }
        }
    }

    public static void spawnHurricaneVisuals(World world, double x, double y, double z, float power, int age) {
        // Particles are spawned only through a WorldServer, so a call on a client world does
        // nothing.
        if (!(world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) world;

        float effectiveRange = getEffectiveRange(power);
        float innerRingRadius = 7.0F;
        float outerRingRadius = effectiveRange * 0.76F;
        // Example: power 5 gives 0.28, and each loop below scales it by its own factor so the
        // layers turn at different speeds.
        float spinSpeed = 0.18F + power * 0.02F;
        int tier = getPowerTier(power);

        Particles.Renderer storm = new Particles.Renderer(world);

        // Inner dense vortex
        int innerArms = 3 + tier;
        int innerLayers = 14;
        // Each arm is a helix of 14 particles rising to 22 blocks at the eye radius. Adding age to
        // the angle rotates it every tick, and layer × 0.12 twists it. There are 3 + tier arms, so
        // tier 4 gives 98 particles.
        for (int arm = 0; arm < innerArms; arm++) {
            double armOff = arm * (2 * Math.PI / innerArms);
            for (int layer = 0; layer < innerLayers; layer++) {
                double t = (double) layer / (innerLayers - 1);
                double h = t * 22.0;
                double a = age * spinSpeed * 1.5 + armOff + layer * 0.12;
                // Colour switches at half height, and each particle's velocity is tangential,
                // along (-sin a, cos a).
                int color = t < 0.5 ? -2004578410 : 2007939519;
                int scale = (int)(6.0 + t * 6.0 + power * 0.5);
                storm.spawnParticles(Particles.Types.SMOKE,
                        x + Math.cos(a) * innerRingRadius, y + h, z + Math.sin(a) * innerRingRadius,
                        1, 0.15, 0.3, 0.15,
                        -Math.sin(a) * 0.5, 0.03, Math.cos(a) * 0.5,
                        new int[]{color, scale, 14});
            }
        }

        // Outer fluffier ring
        int outerArms = 4 + tier;
        int outerLayers = 16;
        // The outer ring uses 4 + tier arms of 16 layers up to 26 blocks and spins at 0.45 ×
        // spinSpeed against 1.5 × for the inner ring.
        for (int arm = 0; arm < outerArms; arm++) {
            double armOff = arm * (2 * Math.PI / outerArms);
            for (int layer = 0; layer < outerLayers; layer++) {
                double t = (double) layer / (outerLayers - 1);
                double h = t * 26.0;
                double a = age * spinSpeed * 0.45 + armOff + layer * 0.08;
                int color = t < 0.4 ? -1722392986 : 2003793790;
                int scale = (int)(8.0 + t * 8.0 + power * 0.6);
                storm.spawnParticles(Particles.Types.SMOKE,
                        x + Math.cos(a) * outerRingRadius, y + h, z + Math.sin(a) * outerRingRadius,
                        1, 0.25, 0.35, 0.25,
                        -Math.sin(a) * 0.35, 0.02, Math.cos(a) * 0.35,
                        new int[]{color, scale, 16});
            }
        }

        // Wall clouds
        int fogCount = 10 + (int)(power * 2.0F);
        // Wall clouds fall at random angles, radii between the two rings and heights up to 18,
        // with 10 + 2 × power of them; power 5 gives 20.
        for (int i = 0; i < fogCount; i++) {
            double fogAngle = world.field_73012_v.nextDouble() * Math.PI * 2;
            double fogR = innerRingRadius + world.field_73012_v.nextDouble() * (outerRingRadius - innerRingRadius);
            double fogH = world.field_73012_v.nextDouble() * 18.0;
            storm.spawnParticles(Particles.Types.SMOKE,
                    x + Math.cos(fogAngle) * fogR, y + fogH, z + Math.sin(fogAngle) * fogR,
                    1, 0.5, 0.3, 0.5,
                    -Math.sin(fogAngle) * 0.3, 0.01, Math.cos(fogAngle) * 0.3,
                    new int[]{1435605923, (int)(8.0 + power * 0.6), 18});
        }

        // Spiral outflow bands
        int numSpirals = 2 + tier / 2;
        int spiralPoints = 18;
        // Integer division gives 2 bands at tiers 0–1, 3 at tiers 2–3 and 4 at tier 4. Along each
        // band t runs from 0 to 17/18, so the radius moves from the eye toward the outer ring
        // while the angle winds about 2.2π.
        for (int s = 0; s < numSpirals; s++) {
            double spiralOff = s * (2 * Math.PI / numSpirals);
            for (int i = 0; i < spiralPoints; i++) {
                double t = (double) i / spiralPoints;
                double r = innerRingRadius + (outerRingRadius - innerRingRadius) * t;
                double a = age * spinSpeed * 0.8 + spiralOff + t * Math.PI * 2.2;
                double h = 1.5 + t * 14.0;
                storm.spawnParticles(Particles.Types.SMOKE,
                        x + Math.cos(a) * r, y + h, z + Math.sin(a) * r,
                        1, 0.2, 0.15, 0.2,
                        -Math.sin(a) * 0.4, 0.015, Math.cos(a) * 0.4,
                        new int[]{1721937076, (int)(5.0 + t * 5.0), 14});
            }
        }

        // Debris between the inner and outer rings
        if (tier >= 3 && age % 2 == 0) {
            // Debris appears only at tier 3 and up, on even ages. Its particle argument is the
            // state id of a block's default state.
            double da = world.field_73012_v.nextDouble() * Math.PI * 2;
            double dr = innerRingRadius + world.field_73012_v.nextDouble() * (outerRingRadius - innerRingRadius);
            ws.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                    x + Math.cos(da) * dr, y + world.field_73012_v.nextDouble() * 12.0, z + Math.sin(da) * dr,
                    5, 0.3, 0.3, 0.3, 0.14,
                    Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));
        }

        // Vanilla ground smoke and water spray
        int innerBase = 12 + (int)(power * 3.0F);
        // Evenly spaced ground smoke rides the eye radius, with 12 + 3 × power puffs.
        for (int i = 0; i < innerBase; i++) {
            double angle = age * spinSpeed * 2.2 + i * (2 * Math.PI / innerBase);
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    x + Math.cos(angle) * innerRingRadius, y + 0.1, z + Math.sin(angle) * innerRingRadius,
                    1, 0.3, 0.0, 0.3, 0.02);
        }
        int outerBase = 18 + (int)(power * 4.0F);
        for (int i = 0; i < outerBase; i++) {
            // The negative age term makes this ring turn opposite to the inner one.
            double angle = -(age * spinSpeed * 0.4) + i * (2 * Math.PI / outerBase);
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    x + Math.cos(angle) * outerRingRadius, y + 0.1, z + Math.sin(angle) * outerRingRadius,
                    1, 0.5, 0.0, 0.5, 0.018);
        }
        // The splash count is (int)(power × 3), so the amount of spray grows with power.
        ws.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                x + Math.cos(age * spinSpeed * 1.6) * innerRingRadius, y + 5.0,
                z + Math.sin(age * spinSpeed * 1.6) * innerRingRadius,
                (int)(power * 3.0F), innerRingRadius * 0.3, 3.0, innerRingRadius * 0.3, 0.18);
        ws.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                x + Math.cos(age * spinSpeed * 0.5) * outerRingRadius, y + 6.0,
                z + Math.sin(age * spinSpeed * 0.5) * outerRingRadius,
                (int)(power * 3.0F), outerRingRadius * 0.3, 4.0, outerRingRadius * 0.3, 0.2);

        // Upper outflow layer
        int skyLayers = 48;
        // Only even layers are drawn, 24 per arm on two opposite arms, from 24 up to 139 blocks.
        // The radius starts at 3.85 and widens by 0.05 per layer.
        for (int arm = 0; arm < 2; arm++) {
            double armOff = arm * Math.PI;
            for (int layer = 0; layer < skyLayers; layer++) {
                if (layer % 2 != 0) continue;
                double h = 24.0 + layer * 2.5;
                double r = innerRingRadius * 0.55 + layer * 0.05;
                double a = age * spinSpeed * 1.7 + armOff + layer * 0.15;
                storm.spawnParticles(Particles.Types.SMOKE,
                        x + Math.cos(a) * r, y + h, z + Math.sin(a) * r,
                        1, 0.1, 0.15, 0.1,
                        -Math.sin(a) * 0.4, 0.03, Math.cos(a) * 0.4,
                        new int[]{1434355856, (int)(10.0 + power * 0.8), 16});
            }
        }

        // Sends every spawn queued on the Particles.Renderer above in one batch; the vanilla
        // particles go through ws directly and need no send.
        storm.send();

        // Magic sparks at tier 4
        if (tier >= 4 && age % 3 == 0) {
            // Spark height ranges up to 14 × 1.15 = 16.1 blocks above the centre.
            double sa = world.field_73012_v.nextDouble() * Math.PI * 2;
            double sh = world.field_73012_v.nextDouble() * (innerLayers * 1.15);
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    x + Math.cos(sa) * innerRingRadius, y + sh, z + Math.sin(sa) * innerRingRadius,
                    5, 0.3, 0.4, 0.3, 0.14);
        }
    }

    private static void applySuspensionZoneEffects(EntityLivingBase target, double baseY,
                                                   double nx, double nz, double tangX, double tangZ,
                                                   double dist, float eyeRadius, float suspensionOuter,
                                                   float power, int tier, float damage, int debuffAmplifier, int age) {
        // Proximity is 1 at the eye edge and falls to 0 at the ring's outer edge, then is clamped
        // to [0.25, 1]. Example: eye 7, outer 15.2, dist 11.1 gives 1 − 4.1/8.2 = 0.5.
        double innerProximity = 1.0 - (dist - eyeRadius) / (suspensionOuter - eyeRadius);
        innerProximity = Math.max(0.25, Math.min(1.0, innerProximity));

        float tangStrength = 0.55F + power * 0.04F;
        // The outward push grows with the square of proximity. At power 10 it is 0.13 at the eye
        // edge and 0.0325 at proximity 0.5, which keeps targets from collapsing into the eye.
        float outwardStrength = (float)(innerProximity * innerProximity * (0.08 + power * 0.005));
        float upStrength = 0.09F + power * 0.005F + (float)(innerProximity * 0.06);

        double heightAboveBase = target.field_70163_u - baseY;
        // Players get their horizontal speed overwritten each call. Other entities keep 55% of
        // their old speed plus the push, so their motion builds up more smoothly.
        if (target instanceof EntityPlayer) {
            // Players: horizontal motion replaced outright
            target.field_70159_w = tangX * tangStrength + nx * outwardStrength;
            target.field_70179_y = tangZ * tangStrength + nz * outwardStrength;
            // A player below the ceiling keeps rising at least 0.1 per call; at or above it, any
            // upward speed is zeroed, which holds them near 10 blocks.
            if (heightAboveBase < SUSPENSION_CEILING) {
                if (target.field_70181_x < 0.1) target.field_70181_x = 0.1;
            } else if (target.field_70181_x > 0) {
                target.field_70181_x = 0;
            }
        } else {
            // Other entities: blended with current motion
            target.field_70159_w = target.field_70159_w * 0.55 + tangX * tangStrength + nx * outwardStrength;
            target.field_70179_y = target.field_70179_y * 0.55 + tangZ * tangStrength + nz * outwardStrength;
            if (heightAboveBase < SUSPENSION_CEILING) {
                // Lift accumulates per call but never exceeds 0.45; above the ceiling, upward
                // speed halves each call.
                target.field_70181_x = Math.min(target.field_70181_x + upStrength, MAX_LIFT_VELOCITY);
            } else if (target.field_70181_x > 0) {
                target.field_70181_x *= 0.5;
            }
        }

        // Clearing the ground flag and fall distance and marking the velocity as changed keeps the
        // carried target airborne, stops fall damage from building up, and has the new motion sent
        // out.
        target.field_70122_E = false;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;

        if (age % 15 == 0) {
            // The damage scale runs from 0.35 + 0.25 × 0.65 = 0.5125 at the ring's edge to 1.0 at
            // the eye edge.
            float scaledDamage = damage * (float)(0.35 + innerProximity * 0.65);
            target.func_70097_a(WIND_PRESSURE, scaledDamage);
        }

        if (age % 25 == 0) {
            // Every 25 ticks of age, three debuffs are refreshed with no particles, plus a fourth
            // at tier 3 and up. Their amplifiers rise with tier.
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 80, tier >= 3 ? 1 : 0, false, false));
            target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 80, 0, false, false));
            target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 60, debuffAmplifier, false, false));
            if (tier >= 3) {
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, debuffAmplifier + 1, false, false));
            }
        }
    }

    private static void applyOuterPullEffects(EntityLivingBase target, double baseY,
                                              double nx, double nz, double tangX, double tangZ,
                                              double dist, float suspensionOuter, float effectiveRange,
                                              float power, float damage, int debuffAmplifier, int age) {
        // Intensity falls linearly from 1 at suspensionOuter to 0 at the range edge, and a
        // zero-width ring gives 0. The floor of 0.2 keeps the far edge pulling. Example: outer
        // 15.2, range 20, dist 17.6 gives 0.5.
        double outerIntensity = (effectiveRange - suspensionOuter) > 0 ? 1.0 - (dist - suspensionOuter) / (effectiveRange - suspensionOuter) : 0;
        outerIntensity = Math.max(0.2, outerIntensity);

        float inwardStrength = 1.5F + power * 0.1F;
        float tangStrength = 0.35F;
        float upStrength = 0.55F;

        // The negated radial term points toward the centre, so targets spiral inward. At power 5
        // the inward strength is 2.0 against a fixed 0.35 tangential.
        double pullX = (-nx * inwardStrength + tangX * tangStrength) * outerIntensity;
        double pullZ = (-nz * inwardStrength + tangZ * tangStrength) * outerIntensity;

        // Keeping only 20% of the old speed lets the pull dominate within a few calls.
        target.field_70159_w = target.field_70159_w * 0.2 + pullX * 0.8;
        target.field_70179_y = target.field_70179_y * 0.2 + pullZ * 0.8;

        double heightAboveBase = target.field_70163_u - baseY;
        // Lift is given only within 3 blocks of the base, capped at 0.30; higher up, upward speed
        // decays by 30% per call.
        if (heightAboveBase < 3.0) {
            target.field_70181_x = Math.min(target.field_70181_x + upStrength * outerIntensity, MAX_PULL_LIFT);
        } else if (target.field_70181_x > 0) {
            target.field_70181_x *= 0.7;
        }

        target.field_70122_E = false;
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;

        if (age % 25 == 0) {
            // Damage is scaled by intensity, so the far edge takes 0.2 of outerDamage every 25
            // ticks.
            float scaledDamage = damage * (float) outerIntensity;
            target.func_70097_a(WIND_PRESSURE, scaledDamage);
        }

        if (age % 40 == 0) {
            // Two mild debuffs at amplifier 0 are reapplied every 40 ticks.
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 50, 0, false, false));
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0, false, false));
        }
    }

    private static float getEffectiveRange(float power) {
        // The per-power growth is capped by windColumn_maxRange before the base is added, and the
        // sum is then scaled by tier. Example: a base of 8, 1 per power and a cap of 12 at power
        // 15 and tier 3 give (8 + 12) × 1.2 = 24.
        float base = TyphoonReleaseConfig.windColumn_baseRange
                + Math.min(power * TyphoonReleaseConfig.windColumn_rangePerPower,
                TyphoonReleaseConfig.windColumn_maxRange);
        int tier = getPowerTier(power);
        return base * (tier >= 4 ? 1.4F
                : tier >= 3 ? 1.2F
                : tier >= 2 ? 1.1F
                : 1.0F);
    }

    private static int getPowerTier(float power) {
        // Thresholds are tested from tier 4 downward and the first match wins; power below the
        // tier-1 threshold gives tier 0.
        if (power >= TyphoonReleaseConfig.windColumn_tier4Power) return 4;
        if (power >= TyphoonReleaseConfig.windColumn_tier3Power) return 3;
        if (power >= TyphoonReleaseConfig.windColumn_tier2Power) return 2;
        if (power >= TyphoonReleaseConfig.windColumn_tier1Power) return 1;
        return 0;
    }

    private static float getTierDamageMultiplier(int tier) {
        switch (tier) {
            case 1: return TyphoonReleaseConfig.windColumn_tier1DamageMultiplier;
            case 2: return TyphoonReleaseConfig.windColumn_tier2DamageMultiplier;
            case 3: return TyphoonReleaseConfig.windColumn_tier3DamageMultiplier;
            case 4: return TyphoonReleaseConfig.windColumn_tier4DamageMultiplier;
            // Tier 0 uses a fixed 0.8 rather than a config value.
            default: return 0.8F;
        }
    }

    private static int getTierDebuffAmplifier(int tier) {
        switch (tier) {
            case 2: return TyphoonReleaseConfig.windColumn_tier2DebuffAmplifier;
            case 3: return TyphoonReleaseConfig.windColumn_tier3DebuffAmplifier;
            case 4: return TyphoonReleaseConfig.windColumn_tier4DebuffAmplifier;
            // Tiers 0 and 1 both use the tier-1 amplifier.
            default: return TyphoonReleaseConfig.windColumn_tier1DebuffAmplifier;
        }
    }
}
