/*
 * Launches the calling player forward on the server along their look direction, with a random
 * sideways wobble. It then stores a dash timer in the player's entity data, starts the cooldown,
 * and plays a cloud puff, a sound and an action-bar message. The cooldowns map holds the world
 * tick of each player's last launch. isOnCooldown and getCooldownRemaining measure elapsed ticks
 * from that value, and setCooldown writes it once a launch succeeds.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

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
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Stumbling Entry - drunken forward launch.
 * Launches the player forward with a sideways wobble.
 */
public class StumblingEntryAbility {

	private static final float   LAUNCH_SPEED = 1.6F;
	private static final int     COOLDOWN_TICKS = 80;
	private static final int     DASH_DURATION  = 20;

	/**
	 * Keyed by player UUID and valued by the world tick of the last launch; an entry stays until
	 * cleanupPlayer removes it.
	 */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		World world = player.field_70170_p;
		if (world.field_72995_K) return;

		if (isOnCooldown(player)) {
			long rem = getCooldownRemaining(player);
			// Remaining ticks are divided by 20 with truncation: last use at tick 1000 and a retry
			// at tick 1050 leave 30 ticks, shown as 1s.
			player.func_146105_b(new TextComponentString("Stumbling Entry: " + rem / 20 + "s"), true);
			return;
		}

		Vec3d look = player.func_70040_Z();
		// The base wobble lies in [-0.25, 0.25); when isDrunkEnough(player, 50) holds, the range
		// widens to [-0.45, 0.45).
		float wobble = (world.field_73012_v.nextFloat() - 0.5f) * 0.5f;
		if (DrunkenStateHandler.isDrunkEnough(player, 50)) {
			wobble = (world.field_73012_v.nextFloat() - 0.5f) * 0.9f;
		}
		// Sideways offset perpendicular to the look direction
		double perpX = -look.field_72449_c * wobble;
		double perpZ =  look.field_72450_a * wobble;

		// The wobble offset is the look's horizontal direction turned 90 degrees: looking along +X
		// with wobble 0.2 gives horizontal motion (1.6, 0.2).
		player.field_70159_w = look.field_72450_a * LAUNCH_SPEED + perpX;
		// Vertical speed follows the pitch plus a fixed 0.12 lift: a level look gives 0.12, and
		// looking straight up gives 1.72.
		player.field_70181_x = look.field_72448_b * LAUNCH_SPEED + 0.12;
		player.field_70179_y = look.field_72449_c * LAUNCH_SPEED + perpZ;
		player.field_70122_E = false;
		player.field_70133_I = true;

		player.getEntityData().func_74768_a("stumbling_entry_timer", DASH_DURATION);
		setCooldown(player);

		if (world instanceof WorldServer) {
			((WorldServer) world).func_175739_a(EnumParticleTypes.CLOUD,
				player.field_70165_t, player.field_70163_u + 0.5, player.field_70161_v, 12, 0.4, 0.3, 0.4, 0.1);
		}
		world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
			SoundEvent.field_187505_a.func_82594_a(
				new ResourceLocation("entity.player.attack.knockback")),
			SoundCategory.PLAYERS, 1.2F, 0.8F);
		player.func_146105_b(new TextComponentString(
			TextFormatting.GOLD + "Stumbling Entry!"), true);
	}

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
