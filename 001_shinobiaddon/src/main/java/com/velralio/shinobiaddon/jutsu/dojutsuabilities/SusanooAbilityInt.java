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
 * Custom Susanoo ability integration with strain system
 * Wraps ProcedureSusanoo and adds Mangekyo/EMS strain
 */
public class SusanooAbilityInt {

    /**
     * Stores the absolute world tick at which the cooldown ends, not a remaining count, so it
     * needs no per-tick countdown.
     */
    private static final String COOLDOWN_TAG = "shinobiaddon_susanoo_cooldown";
    /**
     * Set on a successful activation and cleared on dismissal or forced deactivation; tick()
     * compares it with the current mount to detect the moment Susanoo ends.
     */
    private static final String WAS_RIDING_TAG = "shinobiaddon_was_riding_susanoo";

    /**
     * Attempt to activate Susanoo
     * @return true if successfully summoned
     */
    public static boolean activate(EntityPlayer player) {
        // The helmet is used below without a null check, so the slot helper must always return a
        // stack.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Check if Mangekyo can use Susanoo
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

        // Apply activation eye strain (only for Mangekyo, not EMS)
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && !ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            // Check if eyes are already damaged beyond threshold
            if (EyeStrainHandler.isBlinded(helmet)) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your eyes have lost their light... Susanoo cannot be summoned."), true);
                return false;
            }

            // Strain is applied before chakra is checked, so a later chakra failure leaves this
            // activation strain in place.
            int activationStrain = MSAbilityConfig.susanoo_activationStrain;
            boolean strainApplied = EyeStrainHandler.applyStrain(player, helmet, activationStrain, "Susanoo");

            if (!strainApplied) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your damaged eyes cannot handle Susanoo's strain!"), true);
                return false;
            }
        }

        // Standard Chakra consumption
        Chakra.Pathway chakra = Chakra.pathway(player);
        // Fixed cost of 500 chakra, not read from config; a false return means nothing was
        // consumed and no Susanoo is summoned.
        if (!chakra.consume(500.0)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra to manifest Susanoo!"), true);
            return false;
        }

        // Execute existing ProcedureSusanoo system
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);

        ProcedureSusanoo.executeProcedure(dependencies);

        // Track that player has Susanoo active for dismissal detection
        player.getEntityData().func_74757_a(WAS_RIDING_TAG, true);
        return true;
    }

    /**
     * Tick Susanoo strain while active
     */
    public static void tick(EntityPlayer player) {
        // Server only, since the flags and cooldown live in server-side entity data.
        if (player.field_70170_p.field_72995_K) return;

        boolean wasRiding = player.getEntityData().func_74767_n(WAS_RIDING_TAG);
        boolean isRiding = hasActiveSusanoo(player);

        // Detect if Susanoo was just dismissed
        if (wasRiding && !isRiding) {
            // Susanoo was dismissed - apply cooldown
            player.getEntityData().func_74757_a(WAS_RIDING_TAG, false);
            // The cooldown starts on the first tick without a living Susanoo mount; returning
            // skips strain for that tick.
            setCooldown(player);
            return;
        }

        // Standard tick processing
        int strainInterval = MSAbilityConfig.susanoo_strainInterval;

        // strainInterval must not be zero or the modulo throws. Uses the player's own tick age,
        // e.g. with an interval of 20 strain lands once per second.
        if (isRiding && player.field_70173_aa % strainInterval == 0) {
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

            // Only apply strain for Mangekyo (not EMS)
            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && !ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                int baseStrain = MSAbilityConfig.susanoo_strainPerInterval;

                // Increase strain for larger forms
                int stageMultiplier = getSusanooStageStrainMultiplier(player);
                // Example: base 2 with a full skeleton multiplier of 3 gives 6 strain per
                // interval.
                int strainPerInterval = baseStrain * stageMultiplier;

                boolean strainApplied = EyeStrainHandler.applyStrain(player, helmet, strainPerInterval, "Susanoo");

                // Blindness is checked after applying, so the interval that crosses the threshold
                // ends Susanoo on the same tick.
                if (!strainApplied || EyeStrainHandler.isBlinded(helmet)) {
                    player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "The strain is too much... your vision fades!"), true);
                    forceDeactivate(player, "Eye strain");
                }
            }
        }
    }

    /**
     * Check if player has active Susanoo
     */
    public static boolean hasActiveSusanoo(EntityPlayer player) {
        Entity riding = player.func_184187_bx();
        // A dead Susanoo entity still being ridden counts as inactive.
        return riding instanceof EntitySusanooBase && riding.func_70089_S();
    }

    /**
     * Get active Susanoo entity
     * @param player The player
     * @return The active Susanoo entity, or null if none
     */
    public static Entity getActiveSusanoo(EntityPlayer player) {
        Entity riding = player.func_184187_bx();
        if (riding instanceof EntitySusanooBase && riding.func_70089_S()) {
            return riding;
        }
        return null;
    }

    /**
     * Force deactivate Susanoo (for strain/blindness)
     */
    public static void forceDeactivate(EntityPlayer player, String reason) {
        Entity riding = player.func_184187_bx();
        if (riding instanceof EntitySusanooBase) {
            // Dismounts before killing the entity so the player is not left on a dead mount.
            player.func_184210_p();
            riding.func_70106_y();
        }

        // Clear the tracking flag so dismissal detection knows this was forced
        player.getEntityData().func_74757_a(WAS_RIDING_TAG, false);

        // Apply cooldown anyway
        setCooldown(player);
    }

    /**
     * Check cooldown
     */
    public static boolean isOnCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_TAG)) {
            return false;
        }
        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_TAG);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    /**
     * Get remaining cooldown in seconds
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_TAG)) {
            return 0;
        }
        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_TAG);
        long remaining = cooldownEnd - player.field_70170_p.func_82737_E();
        // Integer division truncates, e.g. 39 ticks left shows 1s, and under 20 ticks shows 0s
        // while still on cooldown.
        return remaining > 0 ? (int)(remaining / 20) : 0;
    }

    /**
     * Set cooldown based on Mangekyo/EMS tier
     */
    private static void setCooldown(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        int cooldown = MSAbilityConfig.susanoo_cooldown;

        // The helmet is read when the cooldown starts, so the EMS cooldown applies only if EMS
        // eyes are worn at that moment; any other helmet gets the standard cooldown.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            cooldown = MSAbilityConfig.susanoo_emsCooldown;
        }

        // The config value is in ticks: it is added to world time here and divided by 20 for
        // display.
        long cooldownEnd = player.field_70170_p.func_82737_E() + cooldown;
        player.getEntityData().func_74772_a(COOLDOWN_TAG, cooldownEnd);
    }

    /**
     * Get strain multiplier based on Susanoo form (stage)
     */
    private static int getSusanooStageStrainMultiplier(EntityPlayer player) {
        Entity riding = player.func_184187_bx();

        // Clothed is checked first; any other Susanoo type falls through to a multiplier of 1.
        if (riding instanceof EntitySusanooClothed.EntityCustom) {
            return MSAbilityConfig.susanoo_strainMultiplierStage3; // Complete Susanoo
        } else if (riding instanceof EntitySusanooSkeleton.EntityCustom) {
            EntitySusanooSkeleton.EntityCustom skeleton =
                (EntitySusanooSkeleton.EntityCustom) riding;

            if (skeleton.isFullBody()) {
                return MSAbilityConfig.susanoo_strainMultiplierStage2; // Full skeleton
            }
            return MSAbilityConfig.susanoo_strainMultiplierStage1; // Ribs only
        }

        return 1; // Default
    }

    /**
     * Clear cooldown
     */
    public static void clearCooldown(EntityPlayer player) {
        // With the tag removed, isOnCooldown returns false and the remaining time reads 0.
        player.getEntityData().func_82580_o(COOLDOWN_TAG);
    }

    /**
     * Tick active Susanoo strain and effects
     */
    public static void tickCustomSusanoo(EntityPlayer player) {
        // Use existing tick method
        tick(player);
    }

    /**
     * Check if player has active custom Susanoo
     */
    public static boolean isCustomSusanooActive(EntityPlayer player) {
        return hasActiveSusanoo(player);
    }

    /**
     * Get custom Susanoo entity (wrapper for getActiveSusanoo)
     */
    public static Entity getCustomSusanooEntity(EntityPlayer player) {
        return getActiveSusanoo(player);
    }

    /**
     * Handle ongoing Susanoo effects
     * Wrapper for tick method
     */
    public static void handleOngoingSusanooEffects(EntityPlayer player) {
        tick(player);
    }
}
