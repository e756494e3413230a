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

/*
 * Basic Strike Ability - A simple, short-range melee taijutsu
 * Deals damage to the closest entity within 2.5 blocks of the player
 * 1 second cooldown
 */
public class BasicStrikeAbility {
	
	private static final float BASE_DAMAGE = 10.0f;
	private static final double STRIKE_RANGE = 2.5;
	/**
	 * The cooldown is stored as an end tick: a strike at tick 500 is ready again at tick 520.
	 */
	private static final int COOLDOWN_TICKS = 20; // 1 second cooldown
	
	// Track cooldowns for each player by UUID (persists across dimension changes)
	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	
	/**
	 * Requires non-null 'entity' and 'world', and non-player entities do nothing. On cooldown it
	 * returns without any message.
	 */
	public static void executeProcedure(Map<String, Object> dependencies) {
		if (dependencies.get("entity") == null)
			return;
		if (dependencies.get("world") == null)
			return;
		
		World world = (World) dependencies.get("world");
		
		if (dependencies.get("entity") instanceof EntityPlayer) {
			EntityPlayer player = (EntityPlayer) dependencies.get("entity");
			
			// Check cooldown using UUID (persists across dimension changes)
			if (isOnCooldown(player)) {
				return;
			}
			
			// Find nearest entity within reach
			EntityLivingBase target = findTargetInFront(player, world);
			
			// The cooldown is charged only when a target was actually hit.
			if (target != null) {
				performBasicStrike(player, target);
				// Set cooldown after successful strike
				setCooldown(player);
			} else {
				// Tell the player nothing is in reach
				player.func_146105_b(new TextComponentString("No target in range!"), true);
			}
		}
	}
	
	/**
	 * Find the closest living entity within reach of the player
	 */
	private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
		// The target is chosen by distance alone; the player's facing is not checked.
		double reachDistance = STRIKE_RANGE;
		
		// Get entities within a box around the player
		AxisAlignedBB searchBox = new AxisAlignedBB(
			player.field_70165_t - reachDistance, player.field_70163_u - 0.5, player.field_70161_v - reachDistance,
			player.field_70165_t + reachDistance, player.field_70163_u + 2.5, player.field_70161_v + reachDistance
		);
		
		// The box reaches STRIKE_RANGE on x and z, and from 0.5 below to 2.5 above the player's
		// feet.
		List<EntityLivingBase> nearbyEntities = world.func_175647_a(
			EntityLivingBase.class,
			searchBox,
			entity -> entity != player && !entity.field_70128_L
		);
		
		EntityLivingBase closestTarget = null;
		// The strict < drops entities whose func_70032_d is 2.5 or more. A null result means
		// nothing qualified, and ties keep the earlier entry.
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
	 * Perform the basic strike attack on the target
	 */
	private static void performBasicStrike(EntityPlayer player, EntityLivingBase target) {
		float damage = BASE_DAMAGE;
		
		// Apply damage
		DamageSource damageSource = DamageSource.func_76365_a(player);
		target.func_70097_a(damageSource, damage);
		
		// Calculate knockback direction based on player's facing direction
		double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.2;
		double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.2;
		
		// Apply knockback
		target.field_70159_w += knockbackX;
		target.field_70179_y += knockbackZ;
		
		// Mark the target as airborne
		target.field_70133_I = true;
		
		// Create impact particles at target location
		createImpactParticles(target);
	}
	
	/**
	 * Create visual feedback particles at impact location
	 */
	private static void createImpactParticles(EntityLivingBase target) {
		if (target.field_70170_p.field_72995_K) {
			return; // Only spawn on server
		}
		
		WorldServer world = (WorldServer) target.field_70170_p;
		world.func_175739_a(
			EnumParticleTypes.CRIT,
			target.field_70165_t,
			target.field_70163_u + target.field_70131_O / 2,
			target.field_70161_v,
			5, // particle count
			0.3, 0.3, 0.3, // offset
			0.1 // extra (speed)
		);
	}
	
	/**
	 * Check if player is on cooldown
	 */
	private static boolean isOnCooldown(EntityPlayer player) {
		UUID playerId = player.func_110124_au();
		if (!cooldowns.containsKey(playerId)) {
			return false;
		}
		
		long cooldownEnd = cooldowns.get(playerId);
		long currentTime = player.field_70170_p.func_82737_E();
		
		// A currentTime equal to the stored end counts as ready.
		return currentTime < cooldownEnd;
	}
	
	/**
	 * Set cooldown for player after using ability
	 */
	private static void setCooldown(EntityPlayer player) {
		UUID playerId = player.func_110124_au();
		cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
	}
	
	/**
	 * Clean up cooldown data when player dies or disconnects
	 */
	public static void cleanupPlayer(UUID playerId) {
		cooldowns.remove(playerId);
	}
}
