/*
 * Puts a server-side player into a short stance of Resistance II and Slowness. It marks the stance
 * in the player's entity data with a countdown value, then plays a particle burst, a sound and a
 * status message. The static cooldown map here stores the tick of last use rather than an end
 * tick, and elapsed time is compared against COOLDOWN_TICKS.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

public class IronBodyStanceAbility {

	/**
	 * Package-private, and used as the length of both potion effects and the stored timer.
	 */
	static final int STANCE_DURATION = 100;
	private static final int COOLDOWN_TICKS = 200;
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		// Client-side calls stop here, so the effects, the data flags and the cooldown are applied
		// only on the server.
		if (player.field_70170_p.field_72995_K)
			return;

		if (isOnCooldown(player)) {
			player.func_146105_b(new TextComponentString(
					TextFormatting.YELLOW + "Iron Body Stance: "
							+ (getCooldownRemaining(player) / 20) + "s"),
					true);
			return;
		}

		player.func_70690_d(
				new PotionEffect(MobEffects.field_76429_m, STANCE_DURATION, 1, false, false));
		player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, STANCE_DURATION, 0, false, false));
		player.getEntityData().func_74757_a("iron_body_active", true);
		// The timer starts at the effect length, so it begins in step with the potions.
		player.getEntityData().func_74768_a("iron_body_timer", STANCE_DURATION);
		setCooldown(player);

		if (player.field_70170_p instanceof WorldServer) {
			((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, player.field_70165_t,
					player.field_70163_u + 1, player.field_70161_v, 4, 0.4, 0.5, 0.4, 0.0);
		}

		// Passing null as the player makes the sound play for everyone nearby, including the user.
		player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
				SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.irongolem.step")),
				SoundCategory.PLAYERS, 1.5f, 0.8f);
		player.func_146105_b(new TextComponentString(
				TextFormatting.GRAY + "" + TextFormatting.BOLD + "Iron Body!"),
				true);
	}

	private static boolean isOnCooldown(EntityPlayer player) {
		if (!cooldowns.containsKey(player.func_110124_au()))
			return false;
		// Example: used at tick 1000 and now at tick 1150, the elapsed 150 is under 200, so the
		// ability is still cooling down. The remaining 50 ticks show as "2s".
		return player.field_70170_p.func_82737_E()
				- cooldowns.get(player.func_110124_au()) < COOLDOWN_TICKS;
	}

	private static long getCooldownRemaining(EntityPlayer player) {
		if (!cooldowns.containsKey(player.func_110124_au()))
			return 0L;
		return Math.max(0L,
				COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())));
	}

	private static void setCooldown(EntityPlayer player) {
		cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
	}

	public static void cleanupPlayer(UUID id) {
		cooldowns.remove(id);
	}
}
