/*
 * Implements a timed spin. executeProcedure checks the dependency map and cooldown, then records a
 * SpinData for the player and starts the 80-tick cooldown at once, even with no one nearby. The
 * spin only advances through onPlayerTick, which must be called each tick from elsewhere. Each
 * call turns the player, fires an area hit on every seventh tick of elapsed world time up to four
 * times, and drops the SpinData once 30 ticks have passed. Two static maps keyed by UUID hold
 * cooldown end times and active spins, and cleanupPlayer clears both.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Leaf Whirlwind - Rapid spinning combo from all sides
 * Spins around the player, dealing up to 4 AOE hits
 * Cooldown: 4 seconds (80 ticks)
 */
public class LeafWhirlwindAbility {
    private static final float DAMAGE_PER_HIT = 6.0f;
    private static final double RANGE = 3.5;
    private static final int COOLDOWN_TICKS = 80; // 4 seconds
    private static final int SPIN_DURATION = 30; // 1.5 seconds
    private static final int HITS_PER_SPIN = 4;

    // World time at which each player's cooldown ends
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds each player's spin in progress; an entry lasts from startLeafWhirlwind until
     * onPlayerTick sees 30 elapsed ticks or cleanupPlayer runs.
     */
    private static final Map<UUID, SpinData> activeSpins = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;

        World world = (World) dependencies.get("world");

        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // The 80-tick cooldown outlasts the 30-tick spin, so a new SpinData normally arrives only
        // after the old one has expired. If one is still stored, put replaces it and hitsDealt
        // starts again from 0.
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(
                    new TextComponentString("Leaf Whirlwind on cooldown: " + (remaining / 20) + "s"),
                    true);
            return;
        }

        // Unlike the other two abilities, no target check comes first, so the cooldown starts even
        // when nothing is in range.
        startLeafWhirlwind(player);
        setCooldown(player);

        player.func_146105_b(
                new TextComponentString("Leaf Whirlwind!"),
                true);
    }

    private static void startLeafWhirlwind(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        // The start time is the current world time and hitsDealt begins at 0; onPlayerTick counts
        // elapsed ticks from here.
        activeSpins.put(playerId, new SpinData(player.field_70170_p.func_82737_E(), 0));
    }

    /**
     * Called during player update to handle spinning mechanic
     */
    public static void onPlayerTick(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!activeSpins.containsKey(playerId)) {
            return;
        }

        // Each call before expiry adds 30 to field_70177_z, so a full 30-tick spin turns up to 900
        // degrees, two and a half turns.
        SpinData spinData = activeSpins.get(playerId);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - spinData.startTime;

        // Removal happens on the first call at or past 30 elapsed ticks, and that call does no
        // turning, hitting or particles.
        if (elapsed >= SPIN_DURATION) {
            activeSpins.remove(playerId);
            return;
        }

        // Rotate player
        player.field_70177_z += 30; // 1 full rotation per 12 ticks

        // Hit every 7 ticks, up to HITS_PER_SPIN times
        if (elapsed % 7 == 0 && spinData.hitsDealt < HITS_PER_SPIN) {
            performSpinHit(player);
            spinData.hitsDealt++;
        }

        // Particle effects
        createSpinParticles(player);
    }

    private static void performSpinHit(EntityPlayer player) {
        World world = player.field_70170_p;

        // Find targets in attack range around the player
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - RANGE, player.field_70163_u - 0.5,
                player.field_70161_v - RANGE,
                player.field_70165_t + RANGE, player.field_70163_u + 2.5,
                player.field_70161_v + RANGE);

        // Every living entity in a box 3.5 blocks each way horizontally and from 0.5 below to 2.5
        // above field_70163_u is hit, with no distance trim and no limit on count.
        List<EntityLivingBase> targets = world.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                entity -> entity != player && !entity.field_70128_L);

        for (EntityLivingBase target : targets) {
            float damage = DAMAGE_PER_HIT;
            DamageSource damageSource = DamageSource.func_76365_a(player);

            target.field_70172_ad = 0;
            target.func_70097_a(damageSource, damage);

            // Light knockback
            double dx = target.field_70165_t - player.field_70165_t;
            double dz = target.field_70161_v - player.field_70161_v;
            double distance = Math.sqrt(dx * dx + dz * dz);

            // A target at the same X and Z as the player takes damage but gets no push.
            if (distance > 0) {
                double knockbackStrength = 0.3;
                // Knockback is added to existing motion rather than replacing it, so each hit
                // builds on whatever speed the target already has.
                target.field_70159_w += (dx / distance) * knockbackStrength;
                target.field_70179_y += (dz / distance) * knockbackStrength;
                target.field_70133_I = true;
            }

            // Hit effect
            createImpactParticles(target);
        }
    }

    private static void createSpinParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K)
            return;

        WorldServer world = (WorldServer) player.field_70170_p;
        // Three particles sit 120 degrees apart on a ring of radius 2.45 (0.7 of RANGE), 1 above
        // field_70163_u, and the ring turns with the player's yaw.
        double angle = Math.toRadians(player.field_70177_z);

        // Create swirl pattern
        for (int i = 0; i < 3; i++) {
            double offsetAngle = angle + (i * Math.PI * 2 / 3);
            double x = player.field_70165_t + Math.cos(offsetAngle) * RANGE * 0.7;
            double z = player.field_70161_v + Math.sin(offsetAngle) * RANGE * 0.7;

            world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
                    x, player.field_70163_u + 1, z,
                    1, 0, 0, 0, 0);
        }
    }

    private static void createImpactParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;

        WorldServer world = (WorldServer) target.field_70170_p;
        world.func_175739_a(EnumParticleTypes.CRIT,
                target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                5, 0.3, 0.3, 0.3, 0.1);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long cooldownEnd = cooldowns.get(playerId);
        // The stored value is the end time, so a use at tick 2000 blocks until tick 2080.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }

        long cooldownEnd = cooldowns.get(playerId);
        // The caller shows this as remaining divided by 20, so 79 ticks reads as 3s.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        long cooldownEnd = player.field_70170_p.func_82737_E() + COOLDOWN_TICKS;
        cooldowns.put(playerId, cooldownEnd);
    }

    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        // Clearing activeSpins stops any spin in progress, since onPlayerTick returns at once when
        // there is no entry.
        activeSpins.remove(playerId);
    }

    /**
     * Mutable holder: onPlayerTick increments hitsDealt in place through the reference held in
     * activeSpins, so no put is needed after a hit.
     */
    private static class SpinData {
        long startTime;
        int hitsDealt;

        SpinData(long startTime, int hitsDealt) {
            this.startTime = startTime;
            this.hitsDealt = hitsDealt;
        }
    }
}
