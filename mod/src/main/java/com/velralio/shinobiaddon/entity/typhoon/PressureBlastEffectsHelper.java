/*
 * Static helpers for a two-phase pressure attack: a suck phase that drags nearby living entities
 * toward a centre, then a blast whose expanding ring flings, damages and stuns whatever it
 * reaches. Callers supply the phase clock (suckAge out of suckDuration) and, for the blast, the
 * ring's previous and current radius, so the blast helpers act on the band the ring has just
 * swept. The entity handlers return at once on the client, while both visual methods have no side
 * check. Blast hits feed state outside this class: a caller-owned set of hit UUIDs,
 * PressureStunManager stuns and PressureManager stacks.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.handler.typhoon.PressureManager;
import com.velralio.shinobiaddon.handler.typhoon.PressureStunManager;
import com.velralio.shinobiaddon.handler.typhoon.PressureTickHandler;

import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntityFireball;
import net.minecraft.entity.projectile.EntityShulkerBullet;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.narutomod.Particles;

public class PressureBlastEffectsHelper {

    // ── Wind Suck effects ─────────────────────────────────────────────────────

    public static void handleSuckEffects(World world, double x, double y, double z,
                                         float power, EntityLivingBase caster,
                                         int suckAge, int suckDuration) {
        if (world.field_72995_K) return;

        // Progress runs from 0 at suckAge 0 to 1 at suckAge == suckDuration. suckDuration must be
        // nonzero, or the division yields infinity or NaN.
        float progress   = (float) suckAge / suckDuration;  // 0→1 as suck intensifies
        // The pull radius reuses the blast's maximum radius, so the suck zone covers the same
        // ground the blast ring will later reach.
        float pullRadius = TyphoonReleaseConfig.pressureCollapse_blastMaxRadius;
        float suckStrength = TyphoonReleaseConfig.pressureCollapse_suckStrength;

        // The box is a square extending 4 blocks up and down. The horizontal distance check below
        // trims its corners to a circle.
        AxisAlignedBB area = new AxisAlignedBB(
                x - pullRadius, y - 4, z - pullRadius,
                x + pullRadius, y + 4, z + pullRadius
        );

        for (Entity e : world.func_72872_a(Entity.class, area)) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) e;
            // The caster is excluded whether it is passed in or found again as another instance
            // with the same UUID.
            if (isCaster(target, caster)) continue;

            double dx = target.field_70165_t - x;
            double dz = target.field_70161_v - z;
            double horizDist = Math.sqrt(dx * dx + dz * dz);
            if (horizDist > pullRadius) continue;

            // The vertical offset runs from the target's mid-height to one block above the centre
            // point.
            double dy = (target.field_70163_u + target.field_70131_O * 0.5) - (y + 1.0);
            // The 0.01 keeps the division finite when a target stands exactly at the centre.
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.01;

            // Pull strength: stronger as the suck wears on & toward the edge
            float edgeFactor = (float)(horizDist / pullRadius); // 1 at edge, 0 at centre
            // Worked example: at progress 0.5 and the very edge, pull is suckStrength × 0.7 × 1.0
            // = 0.7 × suckStrength. At the start and at the centre it is only 0.4 × 0.3 = 0.12 ×
            // suckStrength.
            float pull = suckStrength * (0.4f + progress * 0.6f) * (0.3f + edgeFactor * 0.7f);

            target.field_70159_w -= (dx / len) * pull;
            // Only a positive dy counts, so targets below the centre are never lifted. The
            // downward drag is scaled to 40% of the horizontal pull.
            target.field_70181_x -= Math.max(dy / len, 0) * pull * 0.4; // drags targets above the centre down
            target.field_70179_y -= (dz / len) * pull;
            // Marks the motion as changed so the new velocity is sent to clients.
            target.field_70133_I = true;

            // Mild slowness to keep them from just walking away
            if (suckAge % 8 == 0) {
                target.func_70690_d(new PotionEffect(
                        MobEffects.field_76421_d, 12, 1, false, false
                ));
            }
        }
    }

    // ── Wind Suck visuals ─────────────────────────────────────────────────────

    public static void spawnSuckVisuals(World world, double x, double y, double z,
                                        float power, int suckAge, int suckDuration) {
        // Has no side check, unlike handleSuckEffects. It derives progress and radius the same
        // way, so the particles match the pull zone.
        float progress   = (float) suckAge / suckDuration;
        float pullRadius = TyphoonReleaseConfig.pressureCollapse_blastMaxRadius;
        double y1 = y + 1.0;

        // ── One-time: opening sounds + warning smoke
        if (suckAge == 1) {
            world.func_184148_a(null, x, y, z,
                    SoundEvents.field_187524_aN, SoundCategory.PLAYERS, 1.2f, 0.42f);
            world.func_184148_a(null, x, y, z,
                    SoundEvents.field_187674_a, SoundCategory.AMBIENT, 0.9f, 0.28f);

            // Wide soft smoke "incoming" shockwave
            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    x, y1, z,
                    8, 1.5, 0.8, 1.5, 0.0, 0.04, 0.0,
                    new int[]{0x50CCCCCC, 18, 12, 240});
        }

        // ── Mid-suck tension note
        if (suckAge == suckDuration / 2) {
            world.func_184148_a(null, x, y, z,
                    SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.55f, 0.14f);
        }

        // ── Streaks converging inward — the core suck visual
        //    Scales in count with progress so it builds like tension
        if (suckAge % 3 == 0) {
            // For example, progress 0.5 gives 6 + 4 = 10 streaks per burst.
            int spiralCount = 6 + (int)(progress * 8); // 6→14 as it builds
            // The base angle advances 20° per tick, so between bursts three ticks apart the
            // pattern turns 60°.
            double baseAngle = suckAge * 20.0 * Math.PI / 180.0;

            for (int i = 0; i < spiralCount; i++) {
                double angle = baseAngle + i * (2.0 * Math.PI / spiralCount);
                // Spawn from the outer travel zone (not just rim)
                double spawnR = pullRadius * (0.85 + world.field_73012_v.nextFloat() * 0.15f);
                double px = x + Math.cos(angle) * spawnR;
                double pz = z + Math.sin(angle) * spawnR;

                // Velocity: primarily inward (negative toward centre) + slight tangential twist
                double inX   = -Math.cos(angle) * (0.14 + progress * 0.28);
                double inZ   = -Math.sin(angle) * (0.14 + progress * 0.28);
                double tanX  = -Math.sin(angle) * 0.07;  // tangential twist gives spiral feel
                double tanZ  =  Math.cos(angle) * 0.07;

                // Height spread: multiple vertical layers to fill the column
                double py = y1 + (world.field_73012_v.nextFloat() - 0.5f) * 2.5;

                Particles.spawnParticle(world, Particles.Types.SMOKE,
                        px, py, pz,
                        1, 0, 0, 0,
                        inX + tanX, 0.01, inZ + tanZ,
                        new int[]{0x48BBCCDD, 22, 10, 240});
            }
        }

        // ── Sonic ring streaks every 5 ticks — thin, high-visibility
        if (suckAge % 5 == 0) {
            // The ring shrinks to 82% of the pull radius by the end. It turns 9° per tick, so 45°
            // between bursts, with its 10 points spaced 36° apart.
            float ringR  = pullRadius * (1.0f - progress * 0.18f); // closes in
            int ringCount = 10;
            double baseAngle = suckAge * 9.0 * Math.PI / 180.0;

            for (int i = 0; i < ringCount; i++) {
                double angle = baseAngle + i * (2.0 * Math.PI / ringCount);
                double px = x + Math.cos(angle) * ringR;
                double pz = z + Math.sin(angle) * ringR;
                double inX = -Math.cos(angle) * (0.18 + progress * 0.28);
                double inZ = -Math.sin(angle) * (0.18 + progress * 0.28);

                Particles.spawnParticle(world, Particles.Types.SONIC_BOOM,
                        px, y1, pz,
                        1, 0, 0, 0,
                        inX, 0.004, inZ,
                        new int[]{0x42AADDFF, 13, 3, 240});
            }
        }

        // ── Growing inner void in the centre — you can see the pressure collapsing
        if (suckAge % 4 == 0 && progress > 0.25f) {
            int coreCount = (int)(progress * 6);
            for (int i = 0; i < coreCount; i++) {
                double angle = world.field_73012_v.nextDouble() * Math.PI * 2;
                double r     = world.field_73012_v.nextDouble() * 2.0 * progress;
                Particles.spawnParticle(world, Particles.Types.SMOKE,
                        x + Math.cos(angle) * r,
                        y1 + world.field_73012_v.nextFloat() * 0.9,
                        z + Math.sin(angle) * r,
                        1, 0, 0, 0,
                        0, 0.05, 0,
                        new int[]{0x60DDEEFF, 20, 14, 240});
            }
        }

        // ── Final pre-blast moment: loud sounds + smoke burst
        if (suckAge == suckDuration) {
            world.func_184148_a(null, x, y, z,
                    SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 1.8f, 0.1f);
            world.func_184148_a(null, x, y, z,
                    SoundEvents.field_187524_aN, SoundCategory.PLAYERS, 1.0f, 0.18f);

            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    x, y1, z,
                    12, 2.5, 1.2, 2.5, 0.0, 0.08, 0.0,
                    new int[]{0x80EEEEEE, 30, 20, 240});
        }
    }

    // ── Blast effects (fires when ring hits an entity) ────────────────────────

    public static void handleBlastEffects(World world, double x, double y, double z,
                                          float prevRadius, float currentRadius,
                                          float power, EntityLivingBase caster,
                                          Set<UUID> alreadyHit) {
        if (world.field_72995_K) return;
        // Below half a block the ring does nothing, including no projectile deflection or block
        // breaking.
        if (currentRadius < 0.5f) return;

        float maxRadius = TyphoonReleaseConfig.pressureCollapse_blastMaxRadius;

        AxisAlignedBB area = new AxisAlignedBB(
                x - currentRadius, y - 4, z - currentRadius,
                x + currentRadius, y + 4, z + currentRadius
        );

        // Deflect projectiles
        if (TyphoonReleaseConfig.pressureCollapse_deflectProjectiles) {
            // Projectiles are deflected before entities are processed, on every call that passes
            // the radius check.
            deflectProjectiles(world, x, y, z, prevRadius, currentRadius, power);
        }

        for (Entity e : world.func_72872_a(Entity.class, area)) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase target = (EntityLivingBase) e;
            if (isCaster(target, caster)) continue;

            UUID uid = target.func_110124_au();
            // The box covers the whole disc each call, so the caller-owned set is what limits each
            // entity to one hit per blast. The same set must be passed on every tick of that
            // blast.
            if (alreadyHit.contains(uid)) continue;

            double dx = target.field_70165_t - x;
            double dz = target.field_70161_v - z;
            double horizDist = Math.sqrt(dx * dx + dz * dz);

            if (horizDist > currentRadius) continue;
            // An entity is only marked once the ring has reached it, so one still outside can be
            // hit on a later call.
            alreadyHit.add(uid);

            // ── Knockback — flung outward + upward
            double dy = (target.field_70163_u + target.field_70131_O * 0.5) - (y + 0.9);
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.01;

            // Falloff is 1 at the centre and 0.5 at half the maximum radius. It bottoms out at
            // 0.15 from 85% of the maximum radius outward.
            float falloff = Math.max(1.0f - (float)(horizDist / maxRadius), 0.15f);
            // Base plus per-power knockback is scaled by falloff, then by body size and by the
            // target's PressureManager bonus.
            float knockback = (TyphoonReleaseConfig.pressureCollapse_knockbackBase
                    + power * TyphoonReleaseConfig.pressureCollapse_knockbackPerPower) * falloff;

            knockback *= getWeightMultiplier(target);
            knockback *= PressureManager.getKnockbackBonus(target);

            target.field_70159_w += (dx / len) * knockback;
            // Even a target below the blast centre receives upward motion of at least 0.4 ×
            // knockback.
            target.field_70181_x += Math.max(dy / len, 0) * knockback + knockback * 0.4; // always push up
            target.field_70179_y += (dz / len) * knockback;
            target.field_70133_I = true;
            // Flags the target as airborne so the launch is treated as a jump off the ground.
            target.field_70160_al = true;

            // ── Damage
            float damage = (TyphoonReleaseConfig.pressureCollapse_damage
                    + power * TyphoonReleaseConfig.pressureCollapse_damagePerPower) * falloff;
            target.func_70097_a(DamageSource.field_76377_j, damage);

            // ── Stun — Slowness + Mining Fatigue
            int stunTicks = TyphoonReleaseConfig.pressureCollapse_stunDurationTicks;
            // Both effects last stunTicks, with amplifiers 3 and 2. Only server players are also
            // registered with PressureStunManager by UUID.
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, stunTicks, 3, false, false));
            target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, stunTicks, 2, false, false));

            if (target instanceof EntityPlayerMP) {
                PressureStunManager.addStun(target.func_110124_au(), stunTicks);
            }

            // ── Pressure stacks
            if (TyphoonReleaseConfig.pressure_enabled) {
                // Stacks are added first and the resulting total is then synced, so the sync
                // always carries the new count.
                PressureManager.addStacks(target, TyphoonReleaseConfig.pressure_stacksPerHit);
                PressureTickHandler.syncEntity(target, PressureManager.getStacks(target));
            }
        }

        if (TyphoonReleaseConfig.pressureCollapse_destroyWeakBlocks) {
            // Blocks are broken after entities, and only within the band between the previous and
            // current radius.
            destroyWeakBlocks(world, x, y, z, prevRadius, currentRadius);
        }
    }

    // ── Blast visuals ─────────────────────────────────────────────────────────

    public static void spawnBlastVisuals(World world, double x, double y, double z,
                                         float currentRadius, float power,
                                         int blastAge, int blastDuration) {
        // Has no side check, unlike handleBlastEffects.
        float maxRadius = TyphoonReleaseConfig.pressureCollapse_blastMaxRadius;

        // The expanding sphere and the epicentre smoke are spawned only on the first blast tick.
        if (blastAge == 1) {
            Particles.spawnParticle(world, Particles.Types.EXPANDING_SPHERE,
                    x, y + 1.0, z, 1, 0, 0, 0, 0, 0, 0,
                    new int[]{(int)(maxRadius * 100), blastDuration,
                            0x40FFFFFF, blastDuration, 240});

            // Dense smoke at epicentre — dust cloud lingers after
            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    x, y + 1.0, z, 10, 2.0, 1.0, 2.0, 0.0, 0.08, 0.0,
                    new int[]{0x80EEEEEE, 30, 20, 240});
        }

        if (currentRadius > 0.5f) {
            // Main blast ring
            int ringCount = (int)(10 + power * 2);
            for (int i = 0; i < ringCount; i++) {
                double angle = i * (2.0 * Math.PI / ringCount);
                double px = x + Math.cos(angle) * currentRadius;
                double pz = z + Math.sin(angle) * currentRadius;
                double outX = Math.cos(angle) * 0.35;
                double outZ = Math.sin(angle) * 0.35;
                Particles.spawnParticle(world, Particles.Types.SONIC_BOOM,
                        px, y + 1.0, pz, 1, 0, 0, 0, outX, 0.02, outZ,
                        new int[]{0x70DDDDDD, 18, 4, 240});
            }

            // Secondary ring at half-step angle offset, higher up — thicker body of the blast
            if (currentRadius > 2.0f) {
                // The second ring is shifted by half the spacing so its points fall between the
                // main ring's points. For example, power 5 gives 13 points, placed 0.7 blocks
                // higher.
                int ringCount2 = (int)(8 + power);
                for (int i = 0; i < ringCount2; i++) {
                    double angle = (i + 0.5) * (2.0 * Math.PI / ringCount2);
                    double px = x + Math.cos(angle) * currentRadius;
                    double pz = z + Math.sin(angle) * currentRadius;
                    double outX = Math.cos(angle) * 0.3;
                    double outZ = Math.sin(angle) * 0.3;
                    Particles.spawnParticle(world, Particles.Types.SONIC_BOOM,
                            px, y + 1.7, pz, 1, 0, 0, 0, outX, 0.02, outZ,
                            new int[]{0x50FFFFFF, 14, 3, 240});
                }
            }
        }

        // Smoke is spawned on every call, even when the radius is below half a block, in which
        // case it bunches near the centre.
        int smokeCount = (int)(5 + power);
        for (int i = 0; i < smokeCount; i++) {
            double angle = i * (2.0 * Math.PI / smokeCount);
            double r = currentRadius * 0.75;
            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    x + Math.cos(angle) * r, y + 0.8, z + Math.sin(angle) * r,
                    1, 0, 0, 0,
                    Math.cos(angle) * 0.1, 0.02, Math.sin(angle) * 0.1,
                    new int[]{0x40AAAAAA, 18, 10});
        }
    }

    // ── Projectile deflection ─────────────────────────────────────────────────

    private static void deflectProjectiles(World world, double x, double y, double z,
                                           float prevRadius, float currentRadius, float power) {
        AxisAlignedBB area = new AxisAlignedBB(
                x - currentRadius, y - 4, z - currentRadius,
                x + currentRadius, y + 4, z + currentRadius
        );

        for (Entity proj : world.func_72872_a(Entity.class, area)) {
            // Only arrows, throwables, fireballs and shulker bullets are deflected. Living
            // entities, items and XP orbs are excluded before the type test.
            if (proj instanceof EntityLivingBase) continue;
            // Exclude items and XP orbs
            if (proj instanceof EntityItem || proj instanceof EntityXPOrb) continue;

            boolean isProjectile =
                    proj instanceof EntityArrow
                            || proj instanceof EntityThrowable
                            || proj instanceof EntityFireball
                            || proj instanceof EntityShulkerBullet;

            if (!isProjectile) continue;

            double dx = proj.field_70165_t - x;
            double dz = proj.field_70161_v - z;
            double dist = Math.sqrt(dx * dx + dz * dz);

            // Only projectiles between prevRadius − 2 and currentRadius are deflected. For
            // example, radii of 5 then 6 cover distances 3 to 6.
            if (dist > currentRadius || dist < prevRadius - 2.0f) continue;

            double len = dist + 0.01;
            // For example, power 5 gives an outward speed of 0.7 + 0.6 = 1.3.
            float deflectStr = 0.7f + power * 0.12f;

            // Velocity is replaced rather than added to, so every projectile leaves radially
            // outward whatever its incoming heading.
            proj.field_70159_w = (dx / len) * deflectStr;
            // Vertical speed always ends up positive and at least 0.35, so projectiles are lobbed
            // upward.
            proj.field_70181_x = Math.abs(proj.field_70181_x) * 0.4 + 0.35;
            proj.field_70179_y = (dz / len) * deflectStr;
            proj.field_70133_I = true;
        }
    }

    // ── Weak block destruction ────────────────────────────────────────────────

    private static void destroyWeakBlocks(World world, double x, double y, double z,
                                          float prevRadius, float currentRadius) {
        // Scans a square of columns around the centre and keeps only those whose distance falls
        // between the two radii. Each kept column is tested at four heights, from one below the
        // centre to two above.
        int maxR = (int) Math.ceil(currentRadius);
        int ix = (int) x, iy = (int) y, iz = (int) z;

        for (int bx = ix - maxR; bx <= ix + maxR; bx++) {
            for (int bz = iz - maxR; bz <= iz + maxR; bz++) {
                double dist = Math.sqrt((bx - x) * (bx - x) + (bz - z) * (bz - z));
                // Because successive calls pass adjacent bands, each column is normally reached
                // about once per blast rather than on every tick.
                if (dist < prevRadius || dist > currentRadius) continue;
                for (int by = iy - 1; by <= iy + 2; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    Block block = world.func_180495_p(pos).func_177230_c();
                    // Only blocks matching the fixed list are cleared. Anything else in the band
                    // is left alone.
                    if (isWeakBlock(block)) world.func_175698_g(pos);
                }
            }
        }
    }

    /**
     * The match is by identity against nine fixed block types.
     */
    private static boolean isWeakBlock(Block block) {
        return block == Blocks.field_150362_t
                || block == Blocks.field_150361_u
                || block == Blocks.field_150329_H
                || block == Blocks.field_150327_N
                || block == Blocks.field_150328_O
                || block == Blocks.field_150330_I
                || block == Blocks.field_150398_cm
                || block == Blocks.field_150431_aC
                || block == Blocks.field_150321_G;
    }

    // ── Weight ────────────────────────────────────────────────────────────────

    // Smaller entities are flung further, bigger ones barely move
    private static float getWeightMultiplier(EntityLivingBase entity) {
        // Volume is width² × height. For example, width 0.6 and height 1.8 gives 0.648, which
        // falls in the 1.7 multiplier band.
        float vol = entity.field_70130_N * entity.field_70130_N * entity.field_70131_O;
        if (vol < 0.4f) return 2.2f;
        if (vol < 0.8f) return 1.7f;
        if (vol < 2.5f) return 1.0f;
        if (vol < 6.0f) return 0.65f;
        return 0.35f;
    }

    // ── Caster check ──────────────────────────────────────────────────────────

    private static boolean isCaster(EntityLivingBase target, EntityLivingBase caster) {
        // With a null caster nobody is excluded, so every living entity in range is affected.
        if (caster == null) return false;
        // The UUID comparison also excludes a different instance that represents the same entity.
        return target == caster || target.func_110124_au().equals(caster.func_110124_au());
    }
}
