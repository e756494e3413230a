/*
 * Launches the calling player forward on the server along their look direction and upward by a
 * fixed amount. It stores a dash timer in the player's entity data, starts a 260-tick cooldown,
 * and plays a dust cloud, a heavy step sound and a bold action-bar message. Cooldown state is a
 * per-UUID map of the last-use world tick, read by isOnCooldown and getCooldownRemaining and
 * written by setCooldown.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Sumo Slam - charging body-slam launch.
 * Propels the player forward and upward in the look direction.
 */
public class SumoSlamAbility {

	private static final float LAUNCH_SPEED = 2.2F;
	private static final int   COOLDOWN_TICKS = 260;
	private static final int   DASH_DURATION  = 30;

	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		if (player.field_70170_p.field_72995_K) return;

		if (isOnCooldown(player)) {
			// Remaining ticks are divided by 20 with truncation: last use at tick 1000 and a retry
			// at tick 1100 leave 160 ticks, shown as 8s.
			player.func_146105_b(new TextComponentString(
				TextFormatting.YELLOW + "Sumo Slam: " + getCooldownRemaining(player) / 20 + "s"), true);
			return;
		}

		Vec3d look = player.func_70040_Z();

		// Launch forward and slightly upward
		player.field_70159_w = look.field_72450_a * LAUNCH_SPEED;
		// Vertical speed is fixed at 0.55 whatever the pitch, while horizontal speed uses the raw
		// look components. Pitching 60 degrees up or down therefore halves it: 2.2 at a level
		// look, 1.1 at 60 degrees.
		player.field_70181_x = 0.55;
		player.field_70179_y = look.field_72449_c * LAUNCH_SPEED;
		player.field_70122_E = false;
		player.field_70133_I = true;

		// Dash timer
		player.getEntityData().func_74768_a("sumo_slam_timer", DASH_DURATION);
		// Recording the tick after the launch makes any further call within 260 ticks fail the
		// cooldown check.
		setCooldown(player);

		// Visual: heavy dust cloud
		if (player.field_70170_p instanceof WorldServer) {
			((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.CLOUD,
				player.field_70165_t, player.field_70163_u + 0.5, player.field_70161_v,
				20, 0.6, 0.3, 0.6, 0.12);
		}
		player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
			SoundEvent.field_187505_a.func_82594_a(
				new ResourceLocation("entity.irongolem.step")),
			SoundCategory.PLAYERS, 1.8F, 0.5F);
		player.func_146105_b(new TextComponentString(
			TextFormatting.DARK_GREEN + "" + TextFormatting.BOLD + "Sumo Slam!"), true);
	}

	/**
	 * Elapsed ticks below 260 block use; a player with no entry in the map is never on cooldown.
	 */
	private static boolean isOnCooldown(EntityPlayer p) {
		if (!cooldowns.containsKey(p.func_110124_au())) return false;
		return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
	}
	private static long getCooldownRemaining(EntityPlayer p) {
		if (!cooldowns.containsKey(p.func_110124_au())) return 0;
		return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
	}
	private static void setCooldown(EntityPlayer p) {
		cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
	}
	public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
