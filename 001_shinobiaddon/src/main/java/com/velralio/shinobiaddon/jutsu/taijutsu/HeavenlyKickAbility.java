/*
 * Implements a single-target kick. executeProcedure reads the entity and world from the dependency
 * map, rejects anything that is not a player, and checks a per-player cooldown first. If the
 * ability is ready, findTargetInFront picks the nearest living entity, and performHeavenlyKick
 * damages, launches and debuffs it, then spawns particles on the server. The cooldown is recorded
 * only after that. Cooldowns live in a static map keyed by player UUID, holding the world tick at
 * which the kick becomes usable again, and cleanupPlayer drops one entry.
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

public class HeavenlyKickAbility {
	private static final float BASE_DAMAGE = 32.0f;
	private static final double RANGE = 3.0;
	/**
	 * Tick counts assume 20 per second, the same divisor used in the cooldown message, so 160
	 * ticks is 8 seconds.
	 */
	private static final int COOLDOWN_TICKS = 160; // 8 seconds
	/**
	 * Shared by every player and world for as long as the class is loaded. Values are absolute end
	 * ticks, so an entry stays until cleanupPlayer removes it or a later use overwrites it.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (dependencies.get("entity") == null)
			return;
		if (dependencies.get("world") == null)
			return;

		World world = (World) dependencies.get("world");
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");

		if (isOnCooldown(player)) {
			long remaining = getCooldownRemaining(player);
			// Integer division rounds down: 159 ticks left shows "7s", and the last 19 ticks show
			// "0s".
			player.func_146105_b(new TextComponentString("Heavenly Kick on cooldown: " + (remaining / 20) + "s"), true);
			return;
		}

		EntityLivingBase target = findTargetInFront(player, world);
		// A miss records no cooldown, so the player can try again on the next call.
		if (target == null) {
			player.func_146105_b(new TextComponentString("No target in range!"), true);
			return;
		}

		performHeavenlyKick(player, target);
		setCooldown(player);

		player.func_146105_b(new TextComponentString("Heavenly Kick!"), true);
	}

	private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
		// The box reaches RANGE along each horizontal axis and runs from one block below to three
		// above the player. It does not depend on which way the player faces.
		AxisAlignedBB searchBox = new AxisAlignedBB(player.field_70165_t - RANGE, player.field_70163_u - 1,
				player.field_70161_v - RANGE, player.field_70165_t + RANGE, player.field_70163_u + 3,
				player.field_70161_v + RANGE);

		List<EntityLivingBase> nearbyEntities = world.func_175647_a(EntityLivingBase.class, searchBox,
				entity -> entity != player && !entity.field_70128_L);

		// Find the closest living entity within range
		EntityLivingBase closestTarget = null;
		// Starting at RANGE with a strict less-than drops entities in the box corners, which can
		// be up to about 4.2 blocks away horizontally. It also drops an entity exactly 3 blocks
		// away. On equal distances the first one found is kept.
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

	private static void performHeavenlyKick(EntityPlayer player, EntityLivingBase target) {
		// Deal heavy damage
		float damage = BASE_DAMAGE;
		DamageSource damageSource = DamageSource.func_76365_a(player);
		target.func_70097_a(damageSource, damage);

		// Launch target high into the air
		target.field_70181_x = 0.9; // High vertical boost
		// Push slightly in the direction player is facing
		double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.3;
		double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.3;
		target.field_70159_w += knockbackX;
		target.field_70179_y += knockbackZ;
		target.field_70133_I = true;

		// Apply effects to keep them disabled
		target.func_70690_d(
				new PotionEffect(MobEffects.field_76419_f, 100, 2)); // Mining Fatigue III
		// Durations are 100 ticks (5 s) for the first two effects and 60 ticks (3 s) for Slowness.
		// Amplifiers count from zero, as the labels show.
		target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 1)); // Weakness
																					// II
		target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1)); // Slowness II

		createHeavenlyKickParticles(player, target);
	}

	private static void createHeavenlyKickParticles(EntityPlayer player, EntityLivingBase target) {
		// Particles are spawned only on the server, and the cast on the next line relies on this
		// return.
		if (player.field_70170_p.field_72995_K)
			return;

		WorldServer world = (WorldServer) player.field_70170_p;

		// Upward spark trail from target position going up high
		for (int i = 0; i < 10; i++) {
			// Ten steps 0.3 apart place the sparks from the target's feet up to 2.7 blocks above
			// them.
			double y = target.field_70163_u + i * 0.3;
			world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, target.field_70165_t, y,
					target.field_70161_v, 3, 0.2, 0.0, 0.2, 0.05);
		}

		// Impact burst at target
		world.func_175739_a(EnumParticleTypes.CRIT_MAGIC, target.field_70165_t,
				target.field_70163_u + 0.5, target.field_70161_v, 15, 0.3, 0.2, 0.3, 0.3);

		// Divine energy burst at target during launch
		world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, target.field_70165_t,
				target.field_70163_u + target.field_70131_O / 2, target.field_70161_v, 20, 0.5, 0.5, 0.5, 0.5);

		// Heavy impact at target (kick moment)
		world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, target.field_70165_t,
				target.field_70163_u + 1.0, target.field_70161_v, 3, 0.0, 0.0, 0.0, 0.0);

		// Explosion particles at launch apex
		world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL, target.field_70165_t,
				target.field_70163_u + 2.5, target.field_70161_v, 10, 0.3, 0.3, 0.3, 0.1);
	}

	private static boolean isOnCooldown(EntityPlayer player) {
		UUID playerId = player.func_110124_au();
		if (!cooldowns.containsKey(playerId)) {
			return false;
		}
		long cooldownEnd = cooldowns.get(playerId);
		return player.field_70170_p.func_82737_E() < cooldownEnd;
	}

	private static long getCooldownRemaining(EntityPlayer player) {
		UUID playerId = player.func_110124_au();
		if (!cooldowns.containsKey(playerId)) {
			return 0L;
		}
		long cooldownEnd = cooldowns.get(playerId);
		return Math.max(0L, cooldownEnd - player.field_70170_p.func_82737_E());
	}

	private static void setCooldown(EntityPlayer player) {
		UUID playerId = player.func_110124_au();
		cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
	}

	public static void cleanupPlayer(UUID playerId) {
		cooldowns.remove(playerId);
	}
}
