/*
 * Dashes a server-side player along their look direction. Horizontal motion is set from the look
 * vector, a small upward nudge is applied, and the dash length is stored as lariat_timer in the
 * entity data. Cooldown uses a static UUID map of last-use ticks, checked by elapsed time like
 * IronBodyStanceAbility.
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

public class LariatAbility {

	private static final float LAUNCH_SPEED = 2.8f;
	private static final int COOLDOWN_TICKS = 220;
	private static final int DASH_DURATION = 25;
	private static final Map<UUID, Long> cooldowns = new HashMap<>();

	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("entity") instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) dependencies.get("entity");
		if (player.field_70170_p.field_72995_K)
			return;

		if (isOnCooldown(player)) {
			player.func_146105_b(new TextComponentString(
					TextFormatting.YELLOW + "Lariat: "
							+ (getCooldownRemaining(player) / 20) + "s"),
					true);
			return;
		}

		Vec3d look = player.func_70040_Z();
		// This replaces the current motion instead of adding to it. For a look vector of (0.6, 0,
		// 0.8), motion becomes 1.68 on x and 2.24 on z. Looking steeply up or down shrinks both
		// parts, so the dash gets shorter.
		player.field_70159_w = look.field_72450_a * LAUNCH_SPEED;
		player.field_70181_x = 0.08;
		player.field_70179_y = look.field_72449_c * LAUNCH_SPEED;
		// The ground flag is cleared and the motion is marked as changed, so the velocity set
		// above is the one applied to the player.
		player.field_70122_E = false;
		player.field_70133_I = true;
		// Stores the 25-tick dash length next to the cooldown. The cooldown starts counting from
		// this same tick.
		player.getEntityData().func_74768_a("lariat_timer", DASH_DURATION);
		setCooldown(player);

		if (player.field_70170_p instanceof WorldServer) {
			((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.CLOUD, player.field_70165_t,
					player.field_70163_u + 1, player.field_70161_v, 15, 0.5, 0.3, 0.5, 0.15);
		}

		player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
						SoundEvent.field_187505_a.func_82594_a(
								new ResourceLocation("entity.player.attack.knockback")),
						SoundCategory.PLAYERS, 1.5f, 0.6f);
		player.func_146105_b(new TextComponentString(
				TextFormatting.DARK_AQUA + "Lariat!"), true);
	}

	private static boolean isOnCooldown(EntityPlayer player) {
		if (!cooldowns.containsKey(player.func_110124_au()))
			return false;
		// Example: used at tick 500 and now at tick 719, the elapsed 219 is under 220, so the
		// ability is still cooling down. The single remaining tick shows as "0s".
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
