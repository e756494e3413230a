package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Silent Step - Passive Counter Ability
 *
 * When activated, the player goes into a passive stance. The NEXT time they are hit,
 * they automatically teleport behind the attacker.
 *
 * Cooldown: 15 seconds (300 ticks)
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SilentStepAbility {

	/**
	 * Stance flag kept in the player's entity data; isActive reads it and deactivate clears it. It
	 * is separate from the cooldown map below.
	 */
	public static final String NBT_ACTIVE = "silent_step_active";

	private static final int COOLDOWN_TICKS = 300; // 15 seconds
	private static final double BEHIND_OFFSET = 1.5; // how far behind the attacker to place the player

	/**
	 * Unlike the other abilities, this map stores the tick at which the cooldown ends, not the
	 * tick of last use. No entry is ever removed here.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	/**
	 * Called on jutsu activation. Toggles passive on/off.
	 */
	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		if (player.field_70170_p.field_72995_K)
			return;

		long now = player.field_70170_p.func_82737_E();

		// Toggle: if already active, cancel it
		if (isActive(player)) {
			deactivate(player);
			player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Silent Step cancelled."), true);
			return;
		}

		// Check cooldown
		Long cd = cooldowns.get(player.func_110124_au());
		if (cd != null && now < cd) {
			// Integer division truncates: expiry 1300 at tick 1010 leaves 290 ticks, shown as 14s;
			// the last second shows 0s.
			long remaining = (cd - now) / 20;
			player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Silent Step on cooldown: " + remaining + "s"), true);
			return;
		}

		// Activate
		player.getEntityData().func_74757_a(NBT_ACTIVE, true);
		player.func_146105_b(new TextComponentString(
			TextFormatting.DARK_AQUA + "Silent Step \u2014 ready. Next hit will counter."), true);
	}

	/**
	 * Intercepts incoming attacks while Silent Step is active.
	 */
	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		if (!(event.getEntityLiving() instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) event.getEntityLiving();
		if (player.field_70170_p.field_72995_K)
			return;

		if (!isActive(player))
			return;

		// Get the attacker
		Entity source = event.getSource().func_76346_g();
		// Hits with no responsible entity (falls, fire and similar) leave the stance armed.
		if (source == null)
			return;
		// A self-inflicted hit does not trigger the counter.
		if (source == player)
			return;

		// Teleport behind the attacker
		Vec3d attackerLook = source.func_70040_Z();
		// Subtracts 1.5 along the attacker's look on X and Z only. Facing +X from x=10 gives
		// x=8.5. A steep pitch shortens the horizontal look, so the player lands closer. Y is
		// always the attacker's feet.
		double destX = source.field_70165_t - attackerLook.field_72450_a * BEHIND_OFFSET;
		double destY = source.field_70163_u;
		double destZ = source.field_70161_v - attackerLook.field_72449_c * BEHIND_OFFSET;

		// Smoke at origin
		if (player.field_70170_p instanceof WorldServer) {
			// Origin smoke is spawned before the teleport, while the player still stands at the
			// spot being hit.
			WorldServer ws = (WorldServer) player.field_70170_p;
			ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
				player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
				8, 0.2, 0.4, 0.2, 0.02);
		}

		// Teleport
		player.func_70634_a(destX, destY, destZ);

		// Smoke at destination
		if (player.field_70170_p instanceof WorldServer) {
			WorldServer ws = (WorldServer) player.field_70170_p;
			ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
				destX, destY + 1.0, destZ,
				8, 0.2, 0.4, 0.2, 0.02);
		}

		player.field_70170_p.func_184148_a(null, destX, destY, destZ,
			SoundEvents.field_187534_aX, SoundCategory.PLAYERS, 0.4f, 1.8f);

		player.func_146105_b(new TextComponentString(
			TextFormatting.DARK_AQUA + "Silent Step!"), true);

		// Deactivate and start cooldown
		deactivate(player);
		// The cooldown starts only when a counter fires: expiry = current tick + 300. The attack
		// event itself is never cancelled here.
		cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
	}

	public static boolean isActive(EntityPlayer player) {
		return player.getEntityData().func_74767_n(NBT_ACTIVE);
	}

	private static void deactivate(EntityPlayer player) {
		player.getEntityData().func_74757_a(NBT_ACTIVE, false);
	}
}
