package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooSkeleton;
import net.narutomod.procedure.ProcedureSusanoo;

/**
 * Summons and maintains Susanoo for a player. Per-player state lives in the entity NBT: the
 * cooldown end as an absolute world tick, and a flag saying Susanoo was ridden last tick. The
 * cooldown starts on dismount or forced deactivation, not on summon.
 */
public class SusanooAbilityInt {

	private static final String COOLDOWN_TAG = "shinobiaddon_susanoo_cooldown";
	private static final String WAS_RIDING_TAG = "shinobiaddon_was_riding_susanoo";

	/**
	 * Activates Susanoo summoning. Uses eye strain system to drain eye HP.
	 * Entity stays alive as long as it's being ridden and eye HP remains.
	 *
	 * @param player The player attempting to summon Susanoo
	 * @return true if Susanoo was successfully summoned
	 */
	public static boolean activate(EntityPlayer player) {
		ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

		// Check if player has the ability
		if (!EMSAbilityRegistry.canUseSusanoo(helmet)) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Mangekyo does not possess the power of Susanoo."), true);
			return false;
		}

		// Check cooldown
		if (isOnCooldown(player)) {
			int remaining = getRemainingCooldown(player);
			player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Susanoo on cooldown! " + remaining + "s remaining"), true);
			return false;
		}

		// Check eye condition
		if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
			if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
				if (EyeStrainHandler.isBlinded(helmet)) {
					player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your eyes have lost their light... Susanoo cannot be summoned."), true);
					return false;
				}

				// Apply initial activation strain
				int activationStrain = MSAbilityConfig.susanoo_activationStrain;

				// Strain is applied before the chakra check, so a summon refused for low chakra
				// still costs eye HP. Eternal Mangekyo and non-Sharingan helmets skip strain
				// entirely.
				boolean strainApplied = EyeStrainHandler.applyStrain(player, helmet, activationStrain, "Susanoo");
				if (!strainApplied) {
					player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your damaged eyes cannot handle Susanoo's strain!"), true);
					return false;
				}
			}
		}

		// Check chakra (500 for initial summon)
		Chakra.Pathway chakra = Chakra.pathway(player);
		if (!chakra.consume(500)) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra to manifest Susanoo!"), true);
			return false;
		}

		// Summon Susanoo using MS procedure
		Map<String, Object> dependencies = new HashMap<>();
		dependencies.put("entity", player);
		dependencies.put("world", player.field_70170_p);

		ProcedureSusanoo.executeProcedure(dependencies);

		// Mark that player is now riding Susanoo
		player.getEntityData().func_74757_a(WAS_RIDING_TAG, true);

		return true;
	}

	/**
	 * Called every tick to apply ongoing eye strain while Susanoo is active.
	 * Deactivates if eye dies. Cooldown starts when player dismounts.
	 *
	 * @param player The player controlling Susanoo
	 */
	public static void tick(EntityPlayer player) {
		// Server only, because the riding flag and cooldown are read and written in server-side
		// NBT.
		if (player.field_70170_p.field_72995_K) return;

		boolean wasRiding = player.getEntityData().func_74767_n(WAS_RIDING_TAG);
		boolean isRiding = hasActiveSusanoo(player);

		// Player just dismounted (was riding, now not riding)
		if (wasRiding && !isRiding) {
			player.getEntityData().func_74757_a(WAS_RIDING_TAG, false);
			setCooldown(player);
			return;
		}

		// Apply ongoing strain while riding Susanoo
		int strainInterval = MSAbilityConfig.susanoo_strainInterval;
		// strainInterval must be above zero, or the int modulo throws. With 20, strain lands on
		// ticks 0, 20, 40, about once a second.
		if (isRiding && player.field_70173_aa % strainInterval == 0) {
			ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

			// Apply strain first, then check if eye is dead
			if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
				if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
					// Calculate strain with stage multiplier
					int baseStrain = MSAbilityConfig.susanoo_strainPerInterval;
					int stageMultiplier = getSusanooStageStrainMultiplier(player);
					// Example: base 3 with a stage multiplier of 2 drains 6 eye HP per interval.
					int strainPerInterval = baseStrain * stageMultiplier;

					// Apply strain to eye HP
					boolean strainApplied = EyeStrainHandler.applyStrain(player, helmet, strainPerInterval, "Susanoo");

					// If eye was already blind or strain blinded the eye, force deactivate
					if (!strainApplied || EyeStrainHandler.isBlinded(helmet)) {
						player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "The strain is too much... your vision fades!"), true);
						forceDeactivate(player, "Eye strain");
					}
				}
			}
		}
	}

	/**
	 * Checks if the player has an active Susanoo entity
	 */
	public static boolean hasActiveSusanoo(EntityPlayer player) {
		Entity riding = player.func_184187_bx();
		// A dead Susanoo still attached to the player counts as inactive.
		return riding instanceof EntitySusanooBase && riding.func_70089_S();
	}

	public static Entity getActiveSusanoo(EntityPlayer player) {
		Entity riding = player.func_184187_bx();
		if (riding instanceof EntitySusanooBase && riding.func_70089_S()) {
			return riding;
		}
		return null;
	}

	/**
	 * Dismounts before killing the entity. The flag is cleared and the cooldown set even if the
	 * player is not riding a Susanoo; the reason argument is not read here.
	 */
	public static void forceDeactivate(EntityPlayer player, String reason) {
		Entity riding = player.func_184187_bx();
		if (riding instanceof EntitySusanooBase) {
			player.func_184210_p();
			riding.func_70106_y();
		}
		player.getEntityData().func_74757_a(WAS_RIDING_TAG, false);
		setCooldown(player);
	}

	/**
	 * Checks if player is on cooldown
	 */
	public static boolean isOnCooldown(EntityPlayer player) {
		// With no tag the player has never been put on cooldown.
		if (!player.getEntityData().func_74764_b(COOLDOWN_TAG)) return false;

		long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_TAG);
		// Cooldown end is stored in total world ticks, so it keeps counting while the player is
		// offline.
		return player.field_70170_p.func_82737_E() < cooldownEnd;
	}

	/**
	 * Gets remaining cooldown time in seconds
	 */
	public static int getRemainingCooldown(EntityPlayer player) {
		if (!player.getEntityData().func_74764_b(COOLDOWN_TAG)) return 0;

		long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_TAG);
		long remaining = cooldownEnd - player.field_70170_p.func_82737_E();
		// Integer division truncates, but any remaining ticks show at least 1s while isOnCooldown
		// is true.
		return remaining > 0 ? (int)Math.max(1, remaining / 20) : 0; // Convert ticks to seconds
	}

	/**
	 * Sets the cooldown timer
	 */
	private static void setCooldown(EntityPlayer player) {
		// The EMS cooldown depends on the helmet worn when the cooldown starts, not the one used
		// to summon.
		ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
		int cooldown = MSAbilityConfig.susanoo_cooldown;

		// EMS uses its own cooldown
		if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
			cooldown = MSAbilityConfig.susanoo_emsCooldown;
		}

		// Config cooldown is in ticks; 600 gives 30 seconds.
		long cooldownEnd = player.field_70170_p.func_82737_E() + cooldown;
		player.getEntityData().func_74772_a(COOLDOWN_TAG, cooldownEnd);
	}

	/**
	 * Determines the strain multiplier based on which Susanoo stage is active
	 * @param player The player to check
	 * @return The configured strain multiplier for the stage, or 1 if unknown
	 */
	private static int getSusanooStageStrainMultiplier(EntityPlayer player) {
		Entity riding = player.func_184187_bx();
		
		// Check for Stage 3 (Ribcage/EntityCustom in Clothed)
		if (riding instanceof EntitySusanooClothed.EntityCustom) {
			return MSAbilityConfig.susanoo_strainMultiplierStage3;
		}
		
		// Check for Stage 1 or 2 (Skeleton - check if full body)
		if (riding instanceof EntitySusanooSkeleton.EntityCustom) {
			EntitySusanooSkeleton.EntityCustom skeleton = (EntitySusanooSkeleton.EntityCustom) riding;
			if (skeleton.isFullBody()) {
				return MSAbilityConfig.susanoo_strainMultiplierStage2;
			} else {
				return MSAbilityConfig.susanoo_strainMultiplierStage1;
			}
		}
		
		// Default to 1x if can't determine
		return 1;
	}

	/**
	 * Clears the cooldown
	 */
	public static void clearCooldown(EntityPlayer player) {
		// Removing the tag ends the cooldown immediately.
		player.getEntityData().func_82580_o(COOLDOWN_TAG);
	}

	// ========== Alias Methods ==========
	public static void tickCustomSusanoo(EntityPlayer player) {
		tick(player);
	}

	public static boolean isCustomSusanooActive(EntityPlayer player) {
		return hasActiveSusanoo(player);
	}

	public static net.minecraft.entity.Entity getCustomSusanooEntity(EntityPlayer player) {
		return getActiveSusanoo(player);
	}

	public static void handleOngoingSusanooEffects(EntityPlayer player) {
		tick(player);
	}
}
