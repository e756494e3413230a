/*
 * Lets a player wearing an active Mangekyo Sharingan of one specific pattern give an Izanami
 * scroll to another player they are looking at. The caster's own eye state, cooldown and chakra
 * are checked first. Then a target is picked by a view-cone search, and the target's eye,
 * knowledge and inventory are checked. Only after every check passes are chakra spent, the
 * cooldown stamped and the scroll handed over. Effects and messages follow. The cooldown is kept
 * as a world tick stored in the caster's entity NBT, which isOnCooldown, getRemainingCooldown and
 * setCooldown share.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

public class TranscribeIzanamiAbility {

	/**
	 * NBT key holding the world tick of the last successful transcription; a missing key reads as
	 * 0 through getLong.
	 */
	private static final String NBT_TRANSCRIBE_COOLDOWN = "transcribe_izanami_cooldown";

	/**
	 * Packs the player and their world into the map that executeProcedure expects, so both entry
	 * points share one path.
	 */
	public static void executeTranscribeIzanami(EntityPlayer player) {
		if (player == null || player.field_70170_p == null) return;

		Map<String, Object> dependencies = new HashMap<>();
		dependencies.put("entity", player);
		dependencies.put("world", player.field_70170_p);

		executeProcedure(dependencies);
	}

	/**
	 * Bails out quietly on a missing entity or world, a non-player entity or the client side;
	 * every later failure tells the caster why on the action bar.
	 */
	public static void executeProcedure(Map<String, Object> dependencies) {
		if (dependencies.get("entity") == null) {
			return;
		}
		if (dependencies.get("world") == null) {
			return;
		}

		Entity entity = (Entity) dependencies.get("entity");
		World world = (World) dependencies.get("world");

		if (!(entity instanceof EntityPlayer)) {
			return;
		}
		EntityPlayer caster = (EntityPlayer) entity;

		// Only the server runs the ability, so chakra, NBT and the inventory change happen once
		// and authoritatively.
		if (world.field_72995_K) return;

		ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(caster);

		if (!canUseTranscribe(caster, helmet)) {
			return;
		}

		if (isOnCooldown(caster)) {
			int remaining = getRemainingCooldown(caster);
			// Cooldown is in ticks at 20 per second, and integer division rounds down, so 370
			// remaining ticks shows as 18s.
			int seconds = remaining / 20;
			caster.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Transcribe Izanami on cooldown: " + seconds + "s remaining"), true);
			return;
		}

		if (Chakra.pathway(caster).getAmount() < MSAbilityConfig.transcribeIzanami_chakraCost) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra! Need: " + (int)MSAbilityConfig.transcribeIzanami_chakraCost), true);
			return;
		}

		// The target search runs only after the caster's own checks pass, which saves the entity
		// scan for casts that could go ahead.
		EntityPlayer target = findTargetPlayer(caster, world);
		if (target == null) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "Transcribe Izanami requires eye contact with another player!"), true);
			return;
		}

		ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(target);
		if (!isMangekyoActive(target, targetHelmet)) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + target.func_70005_c_() + " must have their Mangekyo Sharingan active!"), true);
			return;
		}

		// The target must not already know Izanami, per the learned_izanami flag in their entity
		// data.
		if (target.getEntityData().func_74767_n("learned_izanami")) {
			caster.func_146105_b(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " already knows Izanami."), true);
			return;
		}

		if (target.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.IZANAMI_SCROLL))) {
			caster.func_146105_b(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " already has an Izanami scroll."), true);
			return;
		}

		// Chakra and cooldown are spent only here, after every check, so a failed attempt costs
		// nothing.
		Chakra.pathway(caster).consume(MSAbilityConfig.transcribeIzanami_chakraCost);

		setCooldown(caster);

		ItemStack scroll = new ItemStack(ShinobiAddonItems.IZANAMI_SCROLL);
		// If addItemStackToInventory cannot fit the scroll, it is dropped in the world at the
		// target instead, so it is never silently lost.
		if (!target.field_71071_by.func_70441_a(scroll)) {
			target.func_71019_a(scroll, false);
		}

		playTranscribeEffects(caster, target);
		caster.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "You have transcribed Izanami into a scroll for " + target.func_70005_c_() + "."));
		caster.func_145747_a(new TextComponentString(TextFormatting.GRAY + "The forbidden technique has been recorded..."));
		target.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "=== IZANAMI SCROLL RECEIVED ==="));
		target.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Naori has transcribed the forbidden knowledge of Izanami for you."));
		target.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Use the scroll in your inventory to learn the technique."));
		target.func_145747_a(new TextComponentString(TextFormatting.RED + "Warning: Learning Izanami prevents you from learning Izanagi!"));

		System.out.println("[TranscribeIzanami] " + caster.func_70005_c_() + " gave Izanami scroll to " + target.func_70005_c_());
	}

	/**
	 * Checks the caster's helmet in a fixed order and reports only the first failure: wrong item,
	 * blinded eye, wrong form, inactive eye, then wrong pattern.
	 */
	private static boolean canUseTranscribe(EntityPlayer caster, ItemStack helmet) {
		if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You need Mangekyo Sharingan to transcribe Izanami!"), true);
			return false;
		}

		if (EyeStrainHandler.isBlinded(helmet)) {
			caster.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot transcribe techniques..."), true);
			return false;
		}

		if (ItemDynamicSharingan.getSharinganForm(helmet) != ItemDynamicSharingan.FORM_MANGEKYO) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
			return false;
		}

		if (!ItemDynamicSharingan.isActive(helmet)) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Sharingan first!"), true);
			return false;
		}

		// The pattern must match the required type ignoring case; a null pattern counts as a
		// mismatch.
		String pattern = ItemDynamicSharingan.getMangekyoType(helmet);
		if (pattern == null || !pattern.equalsIgnoreCase("naori")) {
			caster.func_146105_b(new TextComponentString(TextFormatting.RED + "Only Naori's Mangekyo can transcribe Izanami!"), true);
			return false;
		}

		return true;
	}

	/**
	 * Looser than canUseTranscribe: the target needs only an active Mangekyo-form Sharingan
	 * helmet, whatever its pattern or blindness.
	 */
	private static boolean isMangekyoActive(EntityPlayer player, ItemStack helmet) {
		if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
		if (!ItemDynamicSharingan.isActive(helmet)) return false;
		return ItemDynamicSharingan.getSharinganForm(helmet) == ItemDynamicSharingan.FORM_MANGEKYO;
	}

	/**
	 * Returns the nearest living player, other than the caster, who is in line of sight, within
	 * range and inside the view cone; otherwise null.
	 */
	private static EntityPlayer findTargetPlayer(EntityPlayer caster, World world) {
		Vec3d start = caster.func_174824_e(1.0f);
		Vec3d lookVec = caster.func_70040_Z();
		// End of the look ray at full range from the eyes, used only to bound the entity search.
		Vec3d end = start.func_178787_e(lookVec.func_186678_a(MSAbilityConfig.transcribeIzanami_range));

		// Box spanning the ray, padded by 2 blocks on each axis so players whose bodies sit near
		// the ray's ends or sides are still gathered.
		AxisAlignedBB searchBox = new AxisAlignedBB(
				Math.min(start.field_72450_a, end.field_72450_a) - 2, Math.min(start.field_72448_b, end.field_72448_b) - 2, Math.min(start.field_72449_c, end.field_72449_c) - 2,
				Math.max(start.field_72450_a, end.field_72450_a) + 2, Math.max(start.field_72448_b, end.field_72448_b) + 2, Math.max(start.field_72449_c, end.field_72449_c) + 2
		);

		List<EntityPlayer> players = world.func_175647_a(EntityPlayer.class, searchBox,
				candidate -> candidate != caster && !candidate.field_70128_L);

		EntityPlayer closestTarget = null;
		// Starting at the range means a candidate must be strictly closer than the range, and each
		// accepted hit then tightens the limit to keep the nearest one.
		double closestDistance = MSAbilityConfig.transcribeIzanami_range;

		for (EntityPlayer potential : players) {
			double distance = caster.func_70032_d(potential);
			if (distance < closestDistance) {
				// Unit vector from the caster's eyes to the candidate's eyes, compared with the
				// normalized look vector.
				Vec3d toEntity = potential.func_174824_e(1.0f).func_178788_d(start).func_72432_b();
				double dot = lookVec.func_72430_b(toEntity);

				// only players in sight within a narrow cone around the caster's gaze count as eye contact
				if (dot > 0.9 && caster.func_70685_l(potential)) {
					closestTarget = potential;
					closestDistance = distance;
				}
			}
		}

		return closestTarget;
	}

	/**
	 * True while fewer ticks than the configured cooldown have passed since the stored tick.
	 */
	private static boolean isOnCooldown(EntityPlayer player) {
		long lastUse = player.getEntityData().func_74763_f(NBT_TRANSCRIBE_COOLDOWN);
		long currentTime = player.field_70170_p.func_82737_E();
		return (currentTime - lastUse) < MSAbilityConfig.transcribeIzanami_cooldown;
	}

	/**
	 * Clamped at zero; for example, with a 600-tick cooldown and 230 elapsed ticks it returns 370.
	 */
	private static int getRemainingCooldown(EntityPlayer player) {
		long lastUse = player.getEntityData().func_74763_f(NBT_TRANSCRIBE_COOLDOWN);
		long currentTime = player.field_70170_p.func_82737_E();
		long elapsed = currentTime - lastUse;
		return Math.max(0, MSAbilityConfig.transcribeIzanami_cooldown - (int)elapsed);
	}

	/**
	 * Stamps the current total world time, which isOnCooldown measures from.
	 */
	private static void setCooldown(EntityPlayer player) {
		player.getEntityData().func_74772_a(NBT_TRANSCRIBE_COOLDOWN, player.field_70170_p.func_82737_E());
	}

	/**
	 * Draws a particle beam from the caster's eyes to the target's eyes, adds a burst around the
	 * target and plays one sound at each player.
	 */
	private static void playTranscribeEffects(EntityPlayer caster, EntityPlayer target) {
		if (!(caster.field_70170_p instanceof WorldServer)) return;

		WorldServer world = (WorldServer) caster.field_70170_p;
		Vec3d start = caster.func_174824_e(1.0f);
		Vec3d end = target.func_174824_e(1.0f);
		Vec3d direction = end.func_178788_d(start).func_72432_b();
		double distance = start.func_72438_d(end);

		// Eight points per block of distance; at 5 blocks that is 40 points spaced 0.125 apart,
		// with t running from 0 up to 39/40, so the last point stops just short of the target's
		// eyes.
		for (int i = 0; i < (int)(distance * 8); i++) {
			double t = i / (distance * 8);
			double x = start.field_72450_a + direction.field_72450_a * distance * t;
			double y = start.field_72448_b + direction.field_72448_b * distance * t;
			double z = start.field_72449_c + direction.field_72449_c * distance * t;

			world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
			world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
		}

		// Twenty scattered witch particles near the target's upper body, jittered up to 0.25
		// blocks sideways and 0.15 vertically.
		for (int i = 0; i < 20; i++) {
			world.func_175739_a(EnumParticleTypes.SPELL_WITCH,
					target.field_70165_t + (Math.random() - 0.5) * 0.5,
					target.field_70163_u + 1.0 + (Math.random() - 0.5) * 0.3,
					target.field_70161_v + (Math.random() - 0.5) * 0.5,
					2, 0.1, 0.1, 0.1, 0.02);
		}

		// A null player argument means the sound is sent to everyone nearby, including the caster,
		// at a lowered pitch.
		world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_190021_aL, SoundCategory.PLAYERS, 1.0f, 0.7f);
		world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v, SoundEvents.field_187638_cR, SoundCategory.PLAYERS, 1.0f, 0.8f);
	}
}
