/*
 * Runs a timed series of seven hits plus a finisher on the closest living entity within four
 * blocks. An outside caller must invoke onPlayerTick for the caster on every tick.
 * executeProcedure checks the cooldown, picks the target, records a StrikeData entry and starts
 * the cooldown. onPlayerTick then deals one strike every six ticks of world time, nudging the
 * target in a turning direction, and after the seventh deals a double-damage finisher with
 * debuffs. The entry is dropped when the strikes finish, when the target cannot be found or is
 * flagged, or once the 52-tick timeout passes. State lives in two static maps keyed by the
 * caster's UUID.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Seven Star Strike
 * 7 rapid strikes on the nearest enemy, followed by a finishing hit with debuffs.
 */
public class SevenStarStrikeAbility {
    /**
     * Unscaled damage per strike: seven strikes give 45.5 and the finisher doubles one hit to 13,
     * for 58.5 if every hit lands in full.
     */
    private static final float DAMAGE_PER_HIT = 6.5F;
    private static final double RANGE = 4.0D;
    private static final int COOLDOWN_TICKS = 220; // 11 seconds
    /**
     * Together with TICKS_BETWEEN_STRIKES, sets the 42-tick speed effect, the strike slots
     * (elapsed divisible by 6) and the timeout.
     */
    private static final int STRIKES = 7;
    private static final int TICKS_BETWEEN_STRIKES = 6;

    /**
     * Maps the caster's UUID to the absolute world tick at which the cooldown ends.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One running strike sequence per caster, keyed by UUID.
     */
    private static final Map<UUID, StrikeData> activeStrikes = new HashMap<>();

    /**
     * Returns quietly if the world or entity is missing or the entity is not a player.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;

        World world = (World) dependencies.get("world");
        Object entity = dependencies.get("entity");

        if (!(entity instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) entity;

        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // Seconds are shown by integer division, e.g. 219 ticks left reads as 10s.
            player.func_146105_b(
                    new TextComponentString("Seven Star Strike on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        // No cooldown is set when no target is found.
        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        startSevenStarStrike(player, target);
        setCooldown(player);

        player.func_146105_b(new TextComponentString("Seven Star Strike!"), true);
    }

    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        // The box reaches RANGE horizontally and runs from 1 below to 3 above the caster; the
        // strict distance test then drops anything at 4 or more.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - RANGE,
                player.field_70163_u - 1,
                player.field_70161_v - RANGE,
                player.field_70165_t + RANGE,
                player.field_70163_u + 3,
                player.field_70161_v + RANGE);

        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                EntityLivingBase.class, searchBox,
                e -> e != player && !e.field_70128_L);

        EntityLivingBase closestTarget = null;
        double closestDistance = RANGE;

        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);
            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }

        return closestTarget;
    }

    private static void startSevenStarStrike(EntityPlayer player, EntityLivingBase target) {
        UUID playerId = player.func_110124_au();
        // The target is stored by UUID, so each tick's lookup scans the world's living entities;
        // the start tick anchors the strike schedule.
        activeStrikes.put(playerId, new StrikeData(target.func_110124_au(), 0, player.field_70170_p.func_82737_E()));

        // Apply speed boost during strike
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, STRIKES * TICKS_BETWEEN_STRIKES, 2));
    }

    /**
     * Timing comes from world time, so a skipped tick can miss a strike slot, but the sequence
     * never outlives the timeout.
     */
    public static void onPlayerTick(EntityPlayer player) {
        UUID playerId = player.func_110124_au();

        if (!activeStrikes.containsKey(playerId))
            return;

        StrikeData strikeData = activeStrikes.get(playerId);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - strikeData.startTime;

        // End strike after all strikes or timeout
        if (elapsed > (STRIKES * TICKS_BETWEEN_STRIKES) + 10) {
            // More than 7 × 6 + 10 = 52 ticks after the start, the entry is dropped even if
            // strikes remain, with no finisher.
            activeStrikes.remove(playerId);
            return;
        }

        // Get target
        EntityLivingBase target = getTargetFromUUID(player.field_70170_p, strikeData.targetUUID);
        if (target == null || target.field_70128_L) {
            activeStrikes.remove(playerId);
            return;
        }

        // Perform strikes at correct intervals
        if (elapsed % TICKS_BETWEEN_STRIKES == 0 && strikeData.strikesDealt < STRIKES) {
            // Strikes land at elapsed 0, 6, …, 36 if the first call sees elapsed 0, or 6 through
            // 42 if it starts a tick later; the index passed is the count before incrementing.
            performStrike(player, target, strikeData.strikesDealt);
            strikeData.strikesDealt++;

            // After all strikes, apply final debuff
            if (strikeData.strikesDealt >= STRIKES) {
                // The finisher runs on the same tick as the seventh strike, immediately after it.
                performFinalEffect(player, target);
                activeStrikes.remove(playerId);
            }
        }
    }

    private static void performStrike(EntityPlayer player, EntityLivingBase target, int strikeNumber) {
        // Flat damage; no gate multiplier is applied in this ability.
        float damage = DAMAGE_PER_HIT;

        // Apply damage
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0; // Reset i-frames for rapid hits
        target.func_70097_a(damageSource, damage);

        // Particle effect - star burst
        createStarParticle(target, strikeNumber);

        // Slight knockback per hit
        double angle = Math.toRadians(player.field_70177_z + (strikeNumber * 51)); // Spiral pattern
        // The push direction is the caster's yaw plus 51 degrees per strike; with yaw 0, strike 0
        // adds 0.1 to the target's z motion, and by strike 6 the offset reaches 306 degrees.
        double knockbackX = -Math.sin(angle) * 0.1;
        double knockbackZ = Math.cos(angle) * 0.1;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;
    }

    private static void performFinalEffect(EntityPlayer player, EntityLivingBase target) {
        // Final hit with debuff
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // Reset again because the finisher lands on the same tick as the seventh strike.
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, DAMAGE_PER_HIT * 2.0F);

        // Debuff - weakness, mining fatigue, slowness and blindness
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 1));
        // This last effect lasts only 20 ticks, far shorter than the other three.
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 20, 0));

        // Constellation pattern particles
        createConstellationEffect(target);
    }

    private static void createStarParticle(EntityLivingBase target, int strikeNumber) {
        if (target.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) target.field_70170_p;

        // Star burst particles
        double heightOffset = 0.3 + (strikeNumber * 0.25);
        // Burst height climbs 0.25 per strike from 0.3, so strike 0 is at 0.3 and strike 6 at 1.8
        // above the target's y.
        world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, target.field_70165_t,
                target.field_70163_u + heightOffset, target.field_70161_v, 5, 0.1, 0.1, 0.1, 0.1);
        world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, target.field_70165_t,
                target.field_70163_u + heightOffset, target.field_70161_v, 10, 0.2, 0.2, 0.2, 0.5);
        world.func_175739_a(EnumParticleTypes.CRIT_MAGIC, target.field_70165_t, target.field_70163_u + heightOffset,
                target.field_70161_v, 3, 0.1, 0.1, 0.1, 0.1);
    }

    private static void createConstellationEffect(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) target.field_70170_p;

        // Create star pattern around enemy (7 points)
        for (int i = 0; i < 7; i++) {
            // Seven points evenly spaced on a 1-block circle, each 0.2 higher than the last, from
            // 0.5 up to 1.7 above the target's y.
            double angle = (i / 7.0) * Math.PI * 2;
            double radius = 1.0;
            double x = target.field_70165_t + Math.cos(angle) * radius;
            double z = target.field_70161_v + Math.sin(angle) * radius;
            double y = target.field_70163_u + 0.5 + (i * 0.2);

            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x, y, z, 1, 0, 0, 0, 0);
        }

        // Center burst
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2, target.field_70161_v, 1, 0, 0, 0, 0);
        // Centered at half of field_70131_O above the target's y, like the burst above.
        world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2, target.field_70161_v, 30, 0.5, 0.5, 0.5, 1.0);
    }

    /**
     * Linear scan of every EntityLivingBase in the world for a matching UUID; returns the first
     * match, or null when none is found in this world.
     */
    private static EntityLivingBase getTargetFromUUID(World world, UUID targetUUID) {
        for (EntityLivingBase entity : world.func_175644_a(EntityLivingBase.class, e -> true)) {
            if (entity.func_110124_au().equals(targetUUID)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Strict comparison, so the ability is usable again on the exact end tick.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return false;
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return 0;
        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at zero for expired entries.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * A cleared sequence ends without its finisher.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        activeStrikes.remove(playerId);
    }

    /**
     * Mutable per-caster progress: onPlayerTick increments strikesDealt in place, so the map entry
     * itself is never replaced.
     */
    private static class StrikeData {
        UUID targetUUID;
        int strikesDealt;
        long startTime;

        StrikeData(UUID targetUUID, int strikesDealt, long startTime) {
            this.targetUUID = targetUUID;
            this.strikesDealt = strikesDealt;
            this.startTime = startTime;
        }
    }
}
