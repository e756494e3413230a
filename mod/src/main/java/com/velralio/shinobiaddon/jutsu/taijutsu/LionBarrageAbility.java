/*
 * Runs a timed juggle combo. executeProcedure checks a per-player cooldown, picks the nearest
 * living entity within RANGE, knocks both of them upward and records a ComboData in activeCombo
 * under the player's UUID. onPlayerTick must then run for that player every tick: it keeps the
 * player circling the target, lands a hit on each multiple of 8 elapsed ticks, and after
 * COMBO_HITS hits applies the final slam and drops the entry. The combo ends early, with no slam,
 * once it passes 60 ticks or once its target can no longer be found or has field_70128_L set. Both
 * static maps are keyed by player UUID, and cleanupPlayer clears both.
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
 * Lion Barrage — launches the nearest enemy upward, circles it with 5 punches,
 * then slams it back down.
 */
public class LionBarrageAbility {

    /**
     * Split evenly over the hits (35 / 5 = 7 each), and the slam adds half again (17.5), so a full
     * combo requests 52.5 damage in total.
     */
    private static final float BASE_DAMAGE = 35.0F;
    /**
     * Half-width of the search box on X and Z, and also the starting distance bound, so only
     * entities strictly closer than 4 blocks are picked.
     */
    private static final double RANGE = 4.0;
    private static final int COOLDOWN_TICKS = 200; // 10 seconds
    private static final int COMBO_HITS = 5;       // Number of punches in combo

    /**
     * Maps player UUID to the world tick at which the cooldown ends, not the tick at which it
     * started.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    
    // Track grabbed targets and combo progress
    private static final Map<UUID, ComboData> activeCombo = new HashMap<>();

    /**
     * Expects "entity" and "world" keys and returns silently if either is missing or the entity is
     * not a player. The cooldown is set only after a target is found, so a failed search costs
     * nothing.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        
        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        
        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // Integer division by 20 rounds down, so 199 remaining ticks show as 9s and 19 show as
            // 0s.
            player.func_146105_b(new TextComponentString("Lion Barrage on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Find target
        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }
        
        // Start Lion Barrage
        startLionBarrage(player, target);
        setCooldown(player);
        
        player.func_146105_b(new TextComponentString("Lion Barrage!"), true);
    }

    /**
     * Picks by distance alone, with no direction test. It returns the living entity closest to the
     * player within a box 4 blocks out horizontally and from 1 below to 3 above the player's
     * position, or null if none is closer than RANGE.
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 1, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 3, player.field_70161_v + RANGE
        );
        
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
            EntityLivingBase.class, searchBox,
            e -> e != player && !e.field_70128_L
        );
        
        // Pick the closest entity within range
        EntityLivingBase closestTarget = null;
        // Starting at RANGE rather than at infinity rejects entities in the box corners, which can
        // be about 5.7 blocks away horizontally. Because the comparison is strict, a tie keeps the
        // entity found first.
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

    private static void startLionBarrage(EntityPlayer player, EntityLivingBase target) {
        // Launch target upward (knockup)
        double launchPower = 1.2;
        target.field_70181_x = launchPower;
        target.field_70133_I = true;
        
        // Boost player upward too
        player.field_70181_x = launchPower * 0.8;
        player.field_70133_I = true;
        
        // Track combo state
        UUID playerId = player.func_110124_au();
        // A new entry replaces any combo still running for this player, restarting its hit count
        // at 0 and its clock at the current tick.
        activeCombo.put(playerId, new ComboData(target.func_110124_au(), 0, player.field_70170_p.func_82737_E()));
        
        // Slow the player for the duration of the combo
        player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 0, false, false));
        
        createLaunchParticles(player, target);
    }

    /**
     * Hits are tied to exact tick multiples, so a tick skipped at a multiple of 8 pushes that hit
     * back to the next multiple. Players with no active combo return at once.
     */
    public static void onPlayerTick(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        
        if (!activeCombo.containsKey(playerId)) return;
        
        ComboData combo = activeCombo.get(playerId);
        long currentTime = player.field_70170_p.func_82737_E();
        
        // Abort the combo once it has run too long
        if (currentTime - combo.startTime > 60) { // 3 seconds max combo time
            activeCombo.remove(playerId);
            return;
        }
        
        // The target is looked up again by UUID every tick rather than kept by reference. If it
        // has unloaded, is in another world or is flagged field_70128_L, the combo is dropped
        // without the slam.
        EntityLivingBase target = getTargetFromUUID(player.field_70170_p, combo.targetUUID);
        if (target == null || target.field_70128_L) {
            activeCombo.remove(playerId);
            return;
        }
        
        // Stay near target
        followTarget(player, target, combo.hitsDealt);
        
        // Perform attacks every 8 ticks (0.4 seconds)
        if ((currentTime - combo.startTime) % 8 == 0 && combo.hitsDealt < COMBO_HITS) {
            // With the first tick at elapsed 0, hits land at 0, 8, 16, 24 and 32. Starting at
            // elapsed 1, they land at 8 through 40. Either way the fifth hit and the slam fall
            // inside the 60-tick cap.
            performComboHit(player, target, combo.hitsDealt);
            // Incremented after the hit, so performComboHit receives the 0-based index of the hit
            // being dealt, and the next followTarget call places the player for the following hit.
            combo.hitsDealt++;
            
            if (combo.hitsDealt >= COMBO_HITS) {
                // Finishing slam
                performFinalSlam(player, target);
                activeCombo.remove(playerId);
            }
        }
    }

    /**
     * Each tick this moves the player to a point 1.5 blocks from the target at the target's feet
     * height, on a ring stepped 72 degrees per hit. Hit 0 places the player at +1.5 Z; hit 1
     * places it at about +1.43 X and +0.46 Z. Copying the target's vertical speed keeps the two
     * rising and falling together, and field_70143_R is zeroed every tick.
     */
    private static void followTarget(EntityPlayer player, EntityLivingBase target, int hitNumber) {
        // Move player to rotate around target (punch from different angles)
        double angle = Math.toRadians(hitNumber * 72); // 360 / 5 hits = 72 degrees
        double offsetX = Math.sin(angle) * 1.5;
        double offsetZ = Math.cos(angle) * 1.5;
        
        player.func_70107_b(
            target.field_70165_t + offsetX,
            target.field_70163_u,
            target.field_70161_v + offsetZ
        );
        
        // Match the target's vertical motion
        player.field_70181_x = target.field_70181_x;
        player.field_70133_I = true;
        player.field_70143_R = 0;
    }

    /**
     * Each hit deals BASE_DAMAGE / COMBO_HITS = 7. The upward speed grows with the index, from 0.5
     * on hit 0 to 0.82 on hit 4, so the target keeps rising, and followTarget copies that speed to
     * the player.
     */
    private static void performComboHit(EntityPlayer player, EntityLivingBase target, int hitNumber) {
        float damage = BASE_DAMAGE / COMBO_HITS;
        
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0; // Allow rapid hits
        target.func_70097_a(damageSource, damage);
        
        // Small upward knockback per hit to maintain juggle
        target.field_70181_x = 0.5 + (hitNumber * 0.08);
        target.field_70133_I = true;
        
        createComboParticles(target);
    }

    /**
     * Runs on the same tick as the fifth punch, right after it, so that tick deals 7 + 17.5.
     * Clearing field_70172_ad again is what lets the slam land on that same tick.
     */
    private static void performFinalSlam(EntityPlayer player, EntityLivingBase target) {
        // Final devastating slam
        float finalDamage = BASE_DAMAGE * 0.5F;
        
        // Drive target back down
        target.field_70181_x = -2.0;
        target.field_70133_I = true;
        
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, finalDamage);
        
        createSlamParticles(target);
        
        // Heavy slowness after the slam
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 3));
    }

    /**
     * The cast to WorldServer happens only when the world's field_72995_K is false; otherwise the
     * method returns without spawning anything. The two particle helpers below follow the same
     * rule.
     */
    private static void createLaunchParticles(EntityPlayer player, EntityLivingBase target) {
        if (player.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) player.field_70170_p;
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.EXPLOSION_LARGE,
            target.field_70165_t, target.field_70163_u, target.field_70161_v,
            1, 0, 0, 0, 0
        );
    }

    private static void createComboParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) target.field_70170_p;
        // Spawns 10 CRIT particles centred half of field_70131_O above the target's feet, spread
        // 0.5 on each axis.
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.CRIT,
            target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
            10, 0.5, 0.5, 0.5, 0.2
        );
    }

    private static void createSlamParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) target.field_70170_p;
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.EXPLOSION_HUGE,
            target.field_70165_t, target.field_70163_u, target.field_70161_v,
            1, 0, 0, 0, 0
        );
        // A second, wider burst of 20 CLOUD particles, spread 1.0 horizontally and 0.5 vertically.
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.CLOUD,
            target.field_70165_t, target.field_70163_u, target.field_70161_v,
            20, 1.0, 0.5, 1.0, 0.1
        );
    }

    /**
     * Scans every EntityLivingBase that func_175644_a returns for an always-true filter and
     * compares UUIDs, returning null when nothing matches. The cost grows with the number of
     * loaded living entities, and onPlayerTick calls this on every tick of a combo.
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
     * The cooldown holds until world time reaches the stored end tick. A player with no entry is
     * never on cooldown.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return false;
        
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return 0;
        
        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at 0, so a stale entry never reports a negative time.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        // Stores now + 200; for example, a cast at tick 1000 blocks the move until tick 1200.
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Drops both the cooldown and any running combo for this UUID.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        activeCombo.remove(playerId);
    }

    /**
     * Holds mutable state for one combo. onPlayerTick increments hitsDealt on the instance stored
     * in the map, so no re-put is needed. startTime is the launch tick and anchors both the 8-tick
     * hit rhythm and the 60-tick cap.
     */
    private static class ComboData {
        UUID targetUUID;
        int hitsDealt;
        long startTime;
        
        ComboData(UUID targetUUID, int hitsDealt, long startTime) {
            this.targetUUID = targetUUID;
            this.hitsDealt = hitsDealt;
            this.startTime = startTime;
        }
    }
}
