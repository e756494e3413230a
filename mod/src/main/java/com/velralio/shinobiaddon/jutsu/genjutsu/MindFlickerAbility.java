/*
 * Runs a server-side genjutsu from a dependency map. The player in the "entity" slot is checked
 * for cooldown, must aim at a living target within 12 blocks, and pays 40 chakra. The target then
 * gets two hidden potion effects for 70 ticks, along with portal particles and a sound. A static
 * map of last-use world times, keyed by player UUID, enforces a 100-tick cooldown across calls,
 * and cleanupPlayer drops a player's entry.
 */
package com.velralio.shinobiaddon.jutsu.genjutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

public class MindFlickerAbility {

	private static final double RANGE = 12.0;
	private static final double CHAKRA_COST = 40.0;
	private static final int EFFECT_DURATION = 70;
	private static final int COOLDOWN_TICKS = 100;
	/** Last use time (total world time) per player */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer)) {
			return;
		}
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		World world = player.field_70170_p;
		if (world.field_72995_K) {
			return;
		}
		// The cooldown is recorded only at the very end, so an attempt that fails for lack of a
		// target or chakra can be retried at once.
		if (isOnCooldown(player)) {
			return;
		}
		EntityLivingBase target = findTarget(player);
		if (target == null) {
			player.func_146105_b(new TextComponentString("No target in range!"), true);
			return;
		}
		// Chakra is taken only after a target is confirmed, so a miss costs nothing.
		if (!Chakra.pathway(player).consume(CHAKRA_COST)) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra!"), true);
			return;
		}
		// Both effects use amplifier 0, are not ambient and hide their particles.
		target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, EFFECT_DURATION, 0, false, false));
		target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, EFFECT_DURATION, 0, false, false));
		spawnEffects(target);
		player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
				SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.illusion_illager.mirror_move")),
				SoundCategory.PLAYERS, 0.6F, 1.4F);
		setCooldown(player);
	}

	private static EntityLivingBase findTarget(EntityPlayer player) {
		RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, RANGE);
		// The target must be a living entity other than the caster that ItemJutsu.canTarget
		// accepts; anything else counts as no target.
		if (result != null && result.field_72308_g instanceof EntityLivingBase && result.field_72308_g != player
				&& ItemJutsu.canTarget(result.field_72308_g)) {
			return (EntityLivingBase) result.field_72308_g;
		}
		return null;
	}

	private static void spawnEffects(EntityLivingBase target) {
		// The cast to WorldServer below is only valid on the server, hence the early return.
		if (target.field_70170_p.field_72995_K) {
			return;
		}
		((WorldServer) target.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, target.field_70165_t,
				target.field_70163_u + target.field_70131_O / 2.0F, target.field_70161_v, 20, 0.3, 0.4, 0.3, 0.3);
	}

	private static boolean isOnCooldown(EntityPlayer player) {
		Long last = cooldowns.get(player.func_110124_au());
		// For example, a last use at tick 1000 blocks calls up to tick 1099 (difference 99 < 100)
		// and allows one again at tick 1100.
		return last != null && player.field_70170_p.func_82737_E() - last < COOLDOWN_TICKS;
	}

	private static void setCooldown(EntityPlayer player) {
		cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
	}

	public static void cleanupPlayer(UUID playerId) {
		cooldowns.remove(playerId);
	}
}
