package com.velralio.shinobiaddon.jutsu.swift;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Swift Family Combo System
 * 
 * Manages combo windows and abilities for Swift family jutsu.
 * 
 * Combo System:
 * - Thunderous Cross → Momentum CQC combo window (5 seconds)
 * - Permanent combo access for hardcoded special players
 * - 25% damage boost and 10% chakra discount during combo windows
 */
public class SwiftComboSystem {
    
    // NBT keys for combo state tracking
    private static final String THUNDEROUS_CROSS_USED = "ThunderousCrossUsed";
    /**
     * These keys are stored in the player's entity NBT and shared by every method below. Renaming
     * one leaves values saved under the old name unread.
     */
    private static final String COMBO_WINDOW_END = "ComboWindowEnd";
    private static final String COMBO_MULTIPLIER = "ComboMultiplier";
    
    // Combo timing - 5 seconds (100 ticks at 20 TPS)
    private static final int COMBO_WINDOW_TICKS = 100;
    
    // Combo bonuses
    private static final float COMBO_DAMAGE_BONUS = 0.25f; // 25% damage increase
    private static final double COMBO_CHAKRA_DISCOUNT = 0.10; // 10% chakra cost reduction
    
    // Hardcoded special players for permanent combo access
    private static final java.util.UUID[] PERMANENT_COMBO_PLAYERS = {
        java.util.UUID.fromString("00000000-0000-4000-8000-000000000001")
    };
    
    /**
     * Checks if a player has permanent combo access
     */
    public static boolean hasPermanentComboAccess(EntityPlayerMP player) {
        java.util.UUID playerUUID = player.func_110124_au();
        for (java.util.UUID specialUUID : PERMANENT_COMBO_PLAYERS) {
            if (specialUUID.equals(playerUUID)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Called when Thunderous Cross is used — marks the combo window for Momentum CQC.
     */
    public static void markThunderousCrossUsed(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        long currentTime = player.field_70170_p.func_82737_E();
        data.func_74757_a(THUNDEROUS_CROSS_USED, true);
        // The window closes 100 ticks after the current world time. For example, if used at tick
        // 2000 it stays open through tick 2100. Using Thunderous Cross again restarts the window.
        data.func_74772_a(COMBO_WINDOW_END, currentTime + COMBO_WINDOW_TICKS);
        data.func_74776_a(COMBO_MULTIPLIER, 1.0f + COMBO_DAMAGE_BONUS);
    }
    
    /**
     * Checks if the Momentum CQC combo is available in the current context.
     */
    public static boolean canUseMomentumBreakerCombo(EntityPlayerMP player) {
        // Players with permanent access skip the NBT check, so they never need to use Thunderous
        // Cross first.
        if (hasPermanentComboAccess(player)) {
            return true;
        }
        
        NBTTagCompound data = player.getEntityData();
        long currentTime = player.field_70170_p.func_82737_E();
        // A missing flag reads as false, so a cleared or never-set state counts as unavailable.
        // The end tick itself still counts because the check is <=.
        return data.func_74767_n(THUNDEROUS_CROSS_USED) && currentTime <= data.func_74763_f(COMBO_WINDOW_END);
    }
    
    /**
     * Checks if the Thunderous Cross combo is available.
     * Only players with permanent combo access can use it.
     */
    public static boolean canUseThunderousCrossCombo(EntityPlayerMP player) {
        if (hasPermanentComboAccess(player)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Gets the current combo multiplier if a combo is active.
     * Returns 1.0f if no combo is available.
     */
    public static float getComboMultiplier(EntityPlayerMP player) {
        if (hasPermanentComboAccess(player)) {
            return 1.0f + COMBO_DAMAGE_BONUS;
        }
        
        if (canUseMomentumBreakerCombo(player)) {
            NBTTagCompound data = player.getEntityData();
            // This returns the stored multiplier (1.25 as written by markThunderousCrossUsed), not
            // the constant.
            return data.func_74760_g(COMBO_MULTIPLIER);
        }
        
        return 1.0f;
    }
    
    /**
     * Gets the current chakra cost discount if a combo is active.
     * Returns 0.0 if no combo is available.
     */
    public static double getComboChakraDiscount(EntityPlayerMP player) {
        if (hasPermanentComboAccess(player)) {
            return COMBO_CHAKRA_DISCOUNT;
        }
        
        if (canUseMomentumBreakerCombo(player)) {
            // The discount is returned as a fraction (0.10), not as a chakra amount.
            return COMBO_CHAKRA_DISCOUNT;
        }
        
        return 0.0;
    }
    
    /**
     * Executes the Momentum CQC combo, computing the boosted damage and
     * consuming the combo window for players without permanent access.
     */
    public static void executeMomentumBreakerCombo(EntityPlayerMP player, float baseDamage, float power) {
        NBTTagCompound data = player.getEntityData();
        float comboMultiplier = getComboMultiplier(player);
        float enhancedDamage = baseDamage * comboMultiplier;
        
        // Clear combo state after use (one-time attack)
        if (!hasPermanentComboAccess(player)) {
            // Players with permanent access keep their combo after use. Everyone else loses the
            // window after one execution.
            clearComboState(player);
        }
    }
    
    /**
     * Clears combo state - called when combo is used or expires.
     */
    public static void clearComboState(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        data.func_82580_o(THUNDEROUS_CROSS_USED);
        data.func_82580_o(COMBO_WINDOW_END);
        data.func_82580_o(COMBO_MULTIPLIER);
    }
    
    /**
     * Updates combo states.
     * Clears expired combo windows automatically.
     */
    public static void updateComboStates(EntityPlayerMP player) {
        // Players with permanent access never have a window that expires, so there is nothing to
        // clear.
        if (hasPermanentComboAccess(player)) {
            return;
        }
        
        NBTTagCompound data = player.getEntityData();
        long currentTime = player.field_70170_p.func_82737_E();
        
        // Check for expired Momentum CQC combo window
        if (data.func_74767_n(THUNDEROUS_CROSS_USED)) {
            long windowEnd = data.func_74763_f(COMBO_WINDOW_END);
            // This uses strictly greater than, matching the <= in canUseMomentumBreakerCombo, so
            // the window is cleared only after the end tick has passed.
            if (currentTime > windowEnd) {
                clearComboState(player);
            }
        }
    }
}
