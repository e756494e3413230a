/*
 * Grants a timed defensive buff. executeProcedure validates the dependency map and enforces a
 * per-player cooldown. It then applies Resistance and Slowness for the same duration, bursts
 * activation particles and records the cooldown. onPlayerTick is a separate hook that adds sparks
 * while Resistance is active. Cooldown state is a static UUID-keyed map of end ticks, cleared per
 * player by cleanupPlayer.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class IronBodyAbility {
	private static final int EFFECT_DURATION = 140; // 7 seconds
	/**
	 * Equal to EFFECT_DURATION, so the ability becomes ready again on the same tick the effects
	 * run out.
	 */
	private static final int COOLDOWN_TICKS = 140; // 7 seconds
	/**
	 * Potion amplifiers count from zero, so 2 means level III.
	 */
	private static final int RESISTANCE_LEVEL = 2; // Resistance III

	// Track cooldowns
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (dependencies.get("entity") == null)
			return;
		if (dependencies.get("world") == null)
			return;

		World world = (World) dependencies.get("world");
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;
		EntityPlayer entity = (EntityPlayer) dependencies.get("entity");

		if (isOnCooldown(entity)) {
			long remaining = getCooldownRemaining(entity);
			// Integer division rounds down: 139 ticks left shows "6s".
			entity.func_146105_b(new TextComponentString("Iron Body on cooldown: " + (remaining / 20) + "s"),
					true);
			return;
		}

		activateIronBody(entity);
		setCooldown(entity);

		entity.func_146105_b(new TextComponentString("Iron Body activated!"), true);
	}

	private static void activateIronBody(EntityPlayer player) {
		// Strong resistance
		player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, EFFECT_DURATION, RESISTANCE_LEVEL, false, true));

		// Slow movement (heavy body)
		player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, EFFECT_DURATION, 0, false, false));

		createActivationParticles(player);
	}

	// Spawns body particles every 10 ticks while Resistance is active
	public static void onPlayerTick(EntityPlayer player) {
		// This runs for Resistance from any source, not only this ability. It must be called every
		// tick to work, and it fires on world ticks divisible by 10, such as 1000, 1010 and 1020.
		if (player.func_70644_a(MobEffects.field_76429_m) && player.field_70170_p.func_82737_E() % 10 == 0) {
			createIronBodyParticles(player);
		}
	}

	private static void createActivationParticles(EntityPlayer player) {
		if (player.field_70170_p.field_72995_K)
			return;

		WorldServer world = (WorldServer) player.field_70170_p;

		// Burst of smoke and iron block particles at activation
		world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL, player.field_70165_t,
				player.field_70163_u + 1.0, player.field_70161_v, 30, 0.5, 0.8, 0.5, 0.1);
		// The extra argument is a block state id, which gives the crack particles that block's
		// texture.
		world.func_175739_a(EnumParticleTypes.BLOCK_CRACK, player.field_70165_t, player.field_70163_u + 1.0,
				player.field_70161_v, 20, 0.5, 0.8, 0.5, 0.1,
				Block.func_176210_f(Blocks.field_150339_S.func_176223_P()));
	}

	private static void createIronBodyParticles(EntityPlayer player) {
		if (player.field_70170_p.field_72995_K)
			return;

		WorldServer world = (WorldServer) player.field_70170_p;

		// Spark particles at random points around the body
		for (int i = 0; i < 3; i++) {
			// Three sparks sit at random angles on a circle of radius 0.7 around the player. Their
			// heights are spread evenly between the feet and the top of the player's height.
			double angle = Math.random() * Math.PI * 2;
			double radius = 0.7;
			double x = player.field_70165_t + Math.cos(angle) * radius;
			double z = player.field_70161_v + Math.sin(angle) * radius;
			double y = player.field_70163_u + Math.random() * player.field_70131_O;

			world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
		}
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
