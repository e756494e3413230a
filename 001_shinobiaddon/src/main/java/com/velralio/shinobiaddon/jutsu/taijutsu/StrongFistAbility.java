package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Strong Fist technique - a powerful melee punch with heavy knockback.
 *
 * Features:
 * - Single-target melee ability with massive knockback
 * - Particle effects for charging and impact
 * - Scaling damage based on player level
 * - Cooldown system to prevent spam
 * - Can target players and mobs
 */
public class StrongFistAbility {

	// Balancing constants
	private static final float BASE_DAMAGE = 18.0f;
	/**
	 * Also the starting best distance in findTargetInFront, so only targets closer than 4.0 blocks
	 * from the feet can win.
	 */
	private static final double PUNCH_RANGE = 4.0;  // Range in blocks to find targets
	private static final int COOLDOWN_TICKS = 60;  // 3 seconds cooldown between uses
	private static final float KNOCKBACK_STRENGTH = 3.0f;  // Strong knockback
	/**
	 * In ticks. Weakness below lasts twice this (60 ticks).
	 */
	private static final int STUN_DURATION = 30;  // 30 ticks (1.5 seconds)

	// Cooldown tracking by player UUID
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	/**
	 * Execute the Strong Fist technique.
	 *
	 * Process:
	 * 1. Check that entity and world are present
	 * 2. Check if ability is on cooldown
	 * 3. Find target in front of player
	 * 4. Execute instant punch damage (immediate, no wind-up)
	 * 5. Apply massive knockback to target
	 * 6. Apply stun effects
	 * 7. Create visual effects
	 * 8. Send feedback messages
	 */
	public static void executeProcedure(Map<String, Object> dependencies) {
		if (dependencies.get("entity") == null)
			return;

		if (dependencies.get("world") == null)
			return;

		World world = (World) dependencies.get("world");

		// Only players can use this
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;

		EntityPlayer player = (EntityPlayer) dependencies.get("entity");

		// Check cooldown
		if (isOnCooldown(player)) {
			// Ticks divided by 20 truncate, so 19 ticks left shows as 0s.
			long remaining = getCooldownRemaining(player);
			player.func_146105_b(
				new TextComponentString("Strong Fist on cooldown: " + (remaining / 20) + "s"),
				true
			);
			return;
		}

		// Find target in front of player
		EntityLivingBase target = findTargetInFront(player, world);

		if (target == null) {
			player.func_146105_b(
				new TextComponentString("No target in range!"),
				true
			);
			return;
		}

		// Execute instant strong fist attack - NO WIND-UP, IMMEDIATE IMPACT
		performStrongFist(player, target);
		// The cooldown is set only after a target was found and hit; a miss costs nothing.
		setCooldown(player);

		player.func_146105_b(
			new TextComponentString("Strong Fist!"),
			true
		);
	}

	/**
	 * Find a living entity in front of the player within punch range.
	 * Uses a look-direction cone check.
	 */
	private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
		// Search box spans eye to the 4-block look point, padded by 1 on every side. From an eye
		// at (0,65,0) looking +X, it runs (-1,64,-1) to (5,66,1).
		Vec3d start = player.func_174824_e(1.0f);
		Vec3d lookVec = player.func_70040_Z();
		Vec3d end = start.func_178787_e(lookVec.func_186678_a(PUNCH_RANGE));

		// Get all living entities in range
		List<EntityLivingBase> entities = world.func_175647_a(
			EntityLivingBase.class,
			new AxisAlignedBB(
				Math.min(start.field_72450_a, end.field_72450_a) - 1,
				Math.min(start.field_72448_b, end.field_72448_b) - 1,
				Math.min(start.field_72449_c, end.field_72449_c) - 1,
				Math.max(start.field_72450_a, end.field_72450_a) + 1,
				Math.max(start.field_72448_b, end.field_72448_b) + 1,
				Math.max(start.field_72449_c, end.field_72449_c) + 1
			),
			e -> e != player && !e.field_70128_L
		);

		// Find closest entity that's directly in front of player
		EntityLivingBase closest = null;
		// Entities in the padded box corners farther than 4.0 blocks are dropped by this bound.
		double closestDist = PUNCH_RANGE;

		for (EntityLivingBase entity : entities) {
			// Measured feet to feet and normalized, so the dot product below is a cosine. Looking
			// sharply up or down lowers it even for a level target.
			Vec3d toEntity = new Vec3d(
				entity.field_70165_t - player.field_70165_t,
				entity.field_70163_u - player.field_70163_u,
				entity.field_70161_v - player.field_70161_v
			).func_72432_b();

			// Check if entity is in front of player (within ~45 degree cone)
			double dot = lookVec.func_72430_b(toEntity);
			// 0.7 gives a half-angle of roughly 45.6°, slightly wider than 45°.
			if (dot < 0.7) // cos(45°) ≈ 0.707
				continue;

			// Find closest in cone
			double distance = player.func_70032_d(entity);
			if (distance < closestDist) {
				closest = entity;
				closestDist = distance;
			}
		}

		return closest;
	}

	/**
	 * Perform the actual strong fist punch.
	 * IMMEDIATE IMPACT - NO WIND-UP:
	 * 1. Player charges forward
	 * 2. Instant massive damage
	 * 3. Extreme knockback in player's look direction
	 * 4. Stun effects
	 * 5. Impact particle effects
	 * 6. Impact and explosion sounds
	 */
	private static void performStrongFist(EntityPlayer player, EntityLivingBase target) {
		World world = player.field_70170_p;

		// Charge forward slightly (movement impulse)
		Vec3d chargeDirection = player.func_70040_Z().func_186678_a(0.3);
		// Added to the current motion, not replacing it. Only X and Z are touched, so vertical
		// motion is kept.
		player.field_70159_w += chargeDirection.field_72450_a;
		player.field_70179_y += chargeDirection.field_72449_c;
		// Marks motion as changed so the new velocity reaches the client.
		player.field_70133_I = true;

		// Particle charging effect
		createWindUpParticles(player);

		// STRONG FIST DAMAGE - Pure damage, no magic
		float damage = BASE_DAMAGE;

		// Scale with player XP level
		damage += player.field_71068_ca * 0.5f;

		// Apply massive damage (use normal damage source)
		DamageSource damageSource = DamageSource.func_76365_a(player);
		// Damage is applied first. The motion assignments below then overwrite whatever knockback
		// the hit itself set.
		target.func_70097_a(damageSource, damage);

		// MASSIVE KNOCKBACK - Push target far away
		Vec3d knockbackDir = player.func_70040_Z().func_72432_b();
		// Uses the full look vector, so pitching up or down shrinks the horizontal push. Vertical
		// launch is always 0.8.
		target.field_70159_w = knockbackDir.field_72450_a * KNOCKBACK_STRENGTH;
		target.field_70181_x = 0.8;  // Launch target up
		target.field_70179_y = knockbackDir.field_72449_c * KNOCKBACK_STRENGTH;
		target.field_70133_I = true;

		// STUN for 1.5 seconds
		target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, STUN_DURATION, 4)); // Severe slowness
		target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, STUN_DURATION, 1)); // Nausea
		target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, STUN_DURATION * 2, 2)); // Longer weakness

		// Impact effects
		createImpactEffects(target);

		// Impact sound
		world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
			(SoundEvent) SoundEvent.field_187505_a.func_82594_a(
				new ResourceLocation("entity.player.attack.strong")),
			SoundCategory.PLAYERS, 2.0f, 0.7f);

		// Additional explosion feedback
		world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
			(SoundEvent) SoundEvent.field_187505_a.func_82594_a(
				new ResourceLocation("entity.generic.explode")),
			SoundCategory.PLAYERS, 0.8f, 1.5f);
	}

	/**
	 * Create particle effects in front of the player's fist.
	 */
	private static void createWindUpParticles(EntityPlayer player) {
		// Particles are spawned only server-side. The WorldServer cast below depends on this
		// return.
		if (player.field_70170_p.field_72995_K)
			return;

		WorldServer world = (WorldServer) player.field_70170_p;
		Vec3d lookVec = player.func_70040_Z();
		double fistX = player.field_70165_t + lookVec.field_72450_a * 1.5;
		// 1.5 blocks out along the look on X and Z, 0.3 below eye height.
		double fistY = player.field_70163_u + player.func_70047_e() - 0.3;
		double fistZ = player.field_70161_v + lookVec.field_72449_c * 1.5;

		// Charging particles
		world.func_175739_a(EnumParticleTypes.CRIT,
			fistX, fistY, fistZ,
			8, 0.2, 0.2, 0.2, 0.1);

		// Additional aura effect
		world.func_175739_a(EnumParticleTypes.CLOUD,
			fistX, fistY, fistZ,
			5, 0.1, 0.1, 0.1, 0.05);
	}

	/**
	 * Create impact particle effects on the target.
	 * Uses multiple particle types for maximum visual impact.
	 */
	private static void createImpactEffects(EntityLivingBase target) {
		if (target.field_70170_p.field_72995_K)
			return;

		WorldServer world = (WorldServer) target.field_70170_p;
		double x = target.field_70165_t;
		double y = target.field_70163_u + 1.0; // Center of target
		double z = target.field_70161_v;

		// MASSIVE EXPLOSION PARTICLES
		world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE,
			x, y, z,
			1, 0.0, 0.0, 0.0, 0.0);

		// Large explosion particles
		world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
			x, y, z,
			30, 0.5, 0.5, 0.5, 0.3);

		// Huge powerful hit effect
		for (int i = 0; i < 5; i++) {
			// Each sweep is scattered within ±1 block on X and Z around the target.
			world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
				x + (world.field_73012_v.nextDouble() - 0.5) * 2.0,
				y,
				z + (world.field_73012_v.nextDouble() - 0.5) * 2.0,
				1, 0.0, 0.0, 0.0, 0.0);
		}

		// Damage indicators everywhere
		world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR,
			x, y, z,
			20, 0.5, 0.5, 0.5, 0.2);

		// Smoke and debris
		world.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
			x, y, z,
			15, 0.3, 0.3, 0.3, 0.1);

		// Ground impact dust (if on ground)
		if (target.field_70122_E) {
			world.func_175739_a(EnumParticleTypes.BLOCK_DUST,
				x, target.field_70163_u, z,
				20, 0.5, 0.1, 0.5, 0.1,
				Block.func_176210_f(world.func_180495_p(new BlockPos(target).func_177977_b())));
		}
	}

	/**
	 * Check if the player is on cooldown.
	 */
	private static boolean isOnCooldown(EntityPlayer player) {
		if (!cooldowns.containsKey(player.func_110124_au()))
			return false;

		long lastUse = cooldowns.get(player.func_110124_au());
		long currentTime = player.field_70170_p.func_82737_E();

		// Last use 1000: tick 1059 is still cooling (59 < 60), and tick 1060 is ready.
		return (currentTime - lastUse) < COOLDOWN_TICKS;
	}

	/**
	 * Get the remaining cooldown time in ticks.
	 */
	private static long getCooldownRemaining(EntityPlayer player) {
		if (!cooldowns.containsKey(player.func_110124_au()))
			return 0;

		long lastUse = cooldowns.get(player.func_110124_au());
		long currentTime = player.field_70170_p.func_82737_E();
		long elapsed = currentTime - lastUse;

		return Math.max(0, COOLDOWN_TICKS - elapsed);
	}

	/**
	 * Set the cooldown for the player.
	 */
	private static void setCooldown(EntityPlayer player) {
		cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
	}

	/**
	 * Clean up cooldown data for a player (e.g., on logout).
	 */
	public static void cleanupPlayer(UUID playerUUID) {
		// Removes the player's entry from this map; nothing else shown clears entries.
		cooldowns.remove(playerUUID);
	}
}
