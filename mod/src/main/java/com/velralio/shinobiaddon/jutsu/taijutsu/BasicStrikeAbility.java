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
 * Basic Strike - Fast Taijutsu melee attack.
 * - 20 tick cooldown (1 second)
 * - 10 base damage
 * - Self-contained ability
 */
public class BasicStrikeAbility {
    private static final float BASE_DAMAGE = 10.0f;
    private static final double STRIKE_RANGE = 2.5;
    private static final int COOLDOWN_TICKS = 20; // 1 second cooldown

    // Cooldown tracking: player id -> world time when the cooldown ends
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Main ability execution
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        // A missing "world" or "entity" ends the call quietly, and so does a non-player entity
        // below.
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");

        // Get the player
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Check cooldown
        if (isOnCooldown(player)) {
            return; // Silent fail
        }

        // Find the closest target in range
        EntityLivingBase target = findTargetInFront(player, world);

        if (target == null) {
            player.func_146105_b(
                    new TextComponentString("No target in range!"),
                    true
            );
            return; // Don't start cooldown if no target
        }

        // Perform basic strike
        performBasicStrike(player, target);

        // Set cooldown
        setCooldown(player);
    }

    /**
     * Finds the closest living entity around the player within range
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        // The box is 5 wide on both horizontal axes and spans 0.5 below to 2.5 above. Its corners
        // fall beyond STRIKE_RANGE and are dropped by the distance test.
        double reachDistance = STRIKE_RANGE;

        // Create search box
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - reachDistance,
                player.field_70163_u - 0.5,
                player.field_70161_v - reachDistance,
                player.field_70165_t + reachDistance,
                player.field_70163_u + 2.5,
                player.field_70161_v + reachDistance
        );

        // Get entities in range
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                entity -> entity != player && !entity.field_70128_L
        );

        // Pick the closest valid target
        EntityLivingBase closestTarget = null;
        // The strict less-than against the range drops anything at exactly 2.5 or more. With no
        // such entity the result is null, which triggers the "No target in range!" message.
        double closestDistance = reachDistance;

        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);
            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }

        return closestTarget;
    }

    /**
     * Executes the basic strike attack
     */
    private static void performBasicStrike(EntityPlayer player, EntityLivingBase target) {
        // Calculate damage
        float damage = BASE_DAMAGE;

        // Apply damage
        DamageSource damageSource = DamageSource.func_76365_a(player);

        // Reset invulnerability ticks for consistent hits
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Light knockback
        double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.2;
        double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.2;

        // Added to current motion, not assigned. Yaw 0 gives knockbackX 0 and knockbackZ 0.2; yaw
        // 90 gives -0.2 and 0. This is half the kick's push, with no vertical part.
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;

        // Visual effects
        createImpactParticles(target);

    }

    /**
     * Creates visual impact effects
     */
    private static void createImpactParticles(EntityLivingBase target) {
        // The cast on the next line depends on this return not having fired.
        if (target.field_70170_p.field_72995_K) return;

        WorldServer world = (WorldServer) target.field_70170_p;

        // Impact particles
        world.func_175739_a(
                EnumParticleTypes.CRIT,
                target.field_70165_t,
                target.field_70163_u + (target.field_70131_O / 2),
                target.field_70161_v,
                5, // particle count
                0.3, 0.3, 0.3, // spread
                0.1 // speed
        );
    }

    /**
     * Checks if player is on cooldown
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long cooldownEnd = cooldowns.get(playerId);
        // The stored value is absolute world time and the end is exclusive. A cooldown set at 500
        // ends at 520, so 500 to 519 return true and 520 is free.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    /**
     * Sets cooldown for the player
     */
    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Clears the stored cooldown of a player
     */
    public static void cleanupPlayer(UUID playerId) {
        // This is the only removal from the map; without it, entries for departed players stay.
        cooldowns.remove(playerId);
    }
}
