/*
 * Runs a four-hit melee combo. On activation it picks the nearest living entity within five blocks
 * of the player, then records a combo and a cooldown for that player. onPlayerTick, which has to
 * be called every tick, then drives the combo from the world's tick count. Every ten ticks it
 * moves the player to the next quarter of a circle around the target, turns them to face it and
 * deals a hit. After the fourth hit a stronger finishing strike launches the target. Both maps are
 * static and keyed by player UUID, so they are shared across worlds; cleanupPlayer clears a
 * player's entries.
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
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class DancingPhoenixAbility {
    private static final float DAMAGE_PER_HIT = 9.0f;
    private static final double RANGE = 5.0;
    private static final int COOLDOWN_TICKS = 140; // 7 seconds
    private static final int COMBO_HITS = 4;
    private static final int TICKS_BETWEEN_HITS = 10; // 0.5 seconds
    
    /**
     * Maps each player to the absolute world tick at which the ability becomes usable again, not
     * to the time of last use.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds at most one running combo per player, because a new activation overwrites the old
     * entry. Entries are removed when the combo expires, its target is lost, the last hit lands,
     * or cleanupPlayer runs.
     */
    private static final Map<UUID, ComboData> activeCombos = new HashMap<>();

    /**
     * Each failed precondition (missing or non-player entity, missing world, cooldown, no target)
     * returns before any state changes. Only a successful activation writes the combo and the
     * cooldown.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Check cooldown
        if (isOnCooldown(player)) {
            // Remaining ticks are shown as whole seconds by integer division. For example, 39
            // ticks left shows as 1s and 19 ticks shows as 0s.
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                "Dancing Phoenix on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        // Find target
        EntityLivingBase target = findTargetInRange(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        // Start the dancing phoenix sequence
        startDancingPhoenix(player, target);
        // The cooldown is set only after a target is found, so pressing the ability with nothing
        // in range does not spend it.
        setCooldown(player);

        player.func_146105_b(new TextComponentString("Dancing Phoenix!"), true);
    }

    private static EntityLivingBase findTargetInRange(EntityPlayer player, World world) {
        // The box reaches RANGE blocks on each horizontal side and runs from 2 below to 4 above
        // the player's y. Its corners lie farther than RANGE, and the distance check below trims
        // them off.
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 2, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 4, player.field_70161_v + RANGE
        );
        
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(EntityLivingBase.class, searchBox,
            entity -> entity != player && !entity.field_70128_L);
        
        EntityLivingBase closestTarget = null;
        // Starting at RANGE with a strict less-than means an entity must be closer than 5 blocks
        // to be chosen. If none qualifies, the method returns null.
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

    private static void startDancingPhoenix(EntityPlayer player, EntityLivingBase target) {
        UUID playerId = player.func_110124_au();
        // The combo starts with zero hits and uses the current world tick as its start time. It
        // stores only the target's UUID, so the target is looked up again on every tick.
        activeCombos.put(playerId, new ComboData(target.func_110124_au(), 0, player.field_70170_p.func_82737_E()));
    }

    public static void onPlayerTick(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!activeCombos.containsKey(playerId)) return;

        ComboData combo = activeCombos.get(playerId);
        // Elapsed ticks are measured from activation. If onPlayerTick runs on the activation tick,
        // elapsed is 0 and the first hit lands at once.
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - combo.startTime;

        // Check if combo should end
        if (elapsed > COMBO_HITS * TICKS_BETWEEN_HITS + 20) {
            activeCombos.remove(playerId);
            return;
        }

        // Get target
        EntityLivingBase target = getTargetFromUUID(player.field_70170_p, combo.targetUUID);
        // The combo ends at once if the target can no longer be found in the player's world or has
        // field_70128_L set.
        if (target == null || target.field_70128_L) {
            activeCombos.remove(playerId);
            return;
        }

        // Perform hits at intervals
        if (elapsed % TICKS_BETWEEN_HITS == 0 && combo.hitsDealt < COMBO_HITS) {
            performDanceHit(player, target, combo.hitsDealt);
            combo.hitsDealt++;

            // Final hit
            if (combo.hitsDealt >= COMBO_HITS) {
                performFinalStrike(player, target);
                activeCombos.remove(playerId);
            }
        }
    }

    private static void performDanceHit(EntityPlayer player, EntityLivingBase target, 
                                       int hitNumber) {
        // Circle around target in 90-degree steps
        double angle = Math.toRadians(hitNumber * 90);
        double radius = 2.0;
        
        double offsetX = Math.sin(angle) * radius;
        double offsetZ = Math.cos(angle) * radius;
        
        // Teleport to position around target
        player.func_70634_a(
            target.field_70165_t + offsetX,
            target.field_70163_u,
            target.field_70161_v + offsetZ
        );

        // Face target
        Vec3d lookVec = new Vec3d(target.field_70165_t - player.field_70165_t, 0,
            target.field_70161_v - player.field_70161_v).func_72432_b();
        // Yaw comes from atan2 of the negated x and the z of the direction to the target. For
        // example, after hit 3 the player stands 2 blocks on the −x side, the direction is (+1,
        // 0), and yaw is −90 degrees.
        double yaw = Math.toDegrees(Math.atan2(-lookVec.field_72450_a, lookVec.field_72449_c));
        player.field_70177_z = (float) yaw;

        // Deal damage
        float damage = DAMAGE_PER_HIT;
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // This field on the target is zeroed before every damage call in this file, so each hit is
        // applied starting from the same value.
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Particles
        createDanceParticles(player, target);

        // Slight pull toward the player
        double dx = target.field_70165_t - player.field_70165_t;
        double dz = target.field_70161_v - player.field_70161_v;
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The guard skips the pull when player and target share x and z, which would otherwise
        // divide by zero. Subtracting the unit vector from target to player nudges the target 0.1
        // toward the player.
        if (distance > 0) {
            dx /= distance;
            dz /= distance;
            target.field_70159_w -= dx * 0.1;
            target.field_70179_y -= dz * 0.1;
            target.field_70133_I = true;
        }
    }

    private static void performFinalStrike(EntityPlayer player, EntityLivingBase target) {
        // Final high-damage strike
        float finalDamage = DAMAGE_PER_HIT * 1.5f;
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, finalDamage);

        // Launch target
        double angle = Math.toRadians(player.field_70177_z);
        double knockbackX = -Math.sin(angle) * 0.8;
        double knockbackZ = Math.cos(angle) * 0.8;
        target.field_70159_w += knockbackX;
        target.field_70181_x += 0.3;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;

        // Effects
        createFinaleParticles(target);
    }

    private static void createDanceParticles(EntityPlayer player, EntityLivingBase target) {
        // Particle spawning is skipped when field_72995_K is set. Otherwise the world is cast to
        // WorldServer.
        if (player.field_70170_p.field_72995_K) return;
        WorldServer world = (WorldServer) player.field_70170_p;

        double dx = target.field_70165_t - player.field_70165_t;
        double dy = (target.field_70163_u + target.field_70131_O / 2.0F) - (player.field_70163_u + 1.0);
        double dz = target.field_70161_v - player.field_70161_v;

        // Five flame particles are spaced along the line from the player's height plus one to the
        // target's mid-height, at fractions 0, 0.2, 0.4, 0.6 and 0.8. None is placed on the target
        // itself, which gets the crit burst instead.
        for (int i = 0; i < 5; i++) {
            double ratio = i / 5.0;
            world.func_175739_a(EnumParticleTypes.FLAME,
                player.field_70165_t + dx * ratio,
                player.field_70163_u + 1.0 + dy * ratio,
                player.field_70161_v + dz * ratio,
                1, 0, 0, 0, 0);
        }

        world.func_175739_a(EnumParticleTypes.CRIT,
            target.field_70165_t,
            target.field_70163_u + target.field_70131_O / 2.0F,
            target.field_70161_v,
            5, 0.3, 0.3, 0.3, 0.1);
    }

    private static void createFinaleParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;
        WorldServer world = (WorldServer) target.field_70170_p;

        world.func_175739_a(EnumParticleTypes.FLAME,
            target.field_70165_t,
            target.field_70163_u + target.field_70131_O / 2.0F,
            target.field_70161_v,
            30, 0.5, 0.5, 0.5, 0.2);

        world.func_175739_a(EnumParticleTypes.LAVA,
            target.field_70165_t,
            target.field_70163_u + target.field_70131_O / 2.0F,
            target.field_70161_v,
            10, 0.3, 0.3, 0.3, 0.1);

        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
            target.field_70165_t,
            target.field_70163_u + target.field_70131_O / 2.0F,
            target.field_70161_v,
            1, 0, 0, 0, 0);
    }

    private static EntityLivingBase getTargetFromUUID(net.minecraft.world.World world, UUID targetUUID) {
        // Scans every living entity that func_175644_a returns for the world and compares UUIDs.
        // It returns the first match, or null if none is found.
        for (EntityLivingBase entity : world.func_175644_a(EntityLivingBase.class, e -> true)) {
            if (entity.func_110124_au().equals(targetUUID)) {
                return entity;
            }
        }
        return null;
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return false;

        long cooldownEnd = cooldowns.get(playerId);
        // Returns true while the current tick is still before the stored end tick. For example,
        // activating at tick 1000 gives an end of 1140, so the ability is blocked through tick
        // 1139.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return 0;

        long cooldownEnd = cooldowns.get(playerId);
        // The result is clamped to zero so a stale entry never reports a negative time.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Clears both the cooldown and any running combo, so a player who comes back starts with
     * neither.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        activeCombos.remove(playerId);
    }

    /**
     * Holds the combo state that changes between ticks: hitsDealt grows by one per hit, and
     * targetUUID and startTime stay fixed after creation.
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
