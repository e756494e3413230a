/*
 * Toggles a per-player vision mode on the server by keeping an active flag and a field-of-view
 * value in the player's entity data, and pushes the state to the client through ProcedureSync and
 * OverlayByakuganView. executeByakuganVision switches between activateVision, which first compares
 * the player's chakra with the configured cost, and deactivateVision. setCustomFOV clamps a
 * requested FOV to the configured range and applies it only while the flag is set, and adjustZoom
 * reaches it by moving the stored FOV a fixed step. forceActivate writes the same state as
 * activation but skips the chakra check.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.gui.overlay.OverlayByakuganView;
import net.narutomod.procedure.ProcedureSync;

/**
 * Byakugan Vision Ability - (Neji/Hanabi/Tenten)
 * Toggles a Byakugan vision mode with an adjustable FOV overlay.
 */
public class ByakuganVisionAbility {
    
    /**
     * Entity-data keys; the same strings are passed to ProcedureSync.EntityNBTTag.setAndSync, so
     * renaming one changes what gets synced.
     */
    private static final String NBT_ACTIVATED = "byakugan_activated";
    private static final String NBT_FOV = "byakugan_fov";
    /**
     * FOV units per adjustZoom call; zooming in lowers the FOV, e.g. 70 becomes 68 before
     * setCustomFOV clamps it.
     */
    private static final float ZOOM_STEP = 2.0f;
    
    /**
     * Activates or deactivates Byakugan Vision.
     * Does NOT activate the Byakugan jutsu itself.
     */
    public static void executeByakuganVision(EntityPlayerMP player) {
        // Returns early for a null player or when the world's field_72995_K flag is set, so state
        // is only changed when that flag is false.
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }

        // Toggle the vision
        boolean currentlyActive = isVisionActive(player);
        // The toggle direction comes only from the stored flag, so forceActivate state is also
        // turned off by this call.
        if (currentlyActive) {
            deactivateVision(player);
        } else {
            activateVision(player);
        }
    }
    
    private static void activateVision(EntityPlayerMP player) {
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        double requiredChakra = getActivationCost(player);
        double currentChakra = pathway.getAmount();
        
        // Equal chakra is enough; with cost 50 and 49.9 available activation is refused, and the
        // int casts show "Need: 50 | Have: 49".
        if (currentChakra < requiredChakra) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra for Byakugan Vision!"), true);
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Need: " + (int)requiredChakra + " | Have: " + (int)currentChakra), true);
            return;
        }
        // Set active
        player.getEntityData().func_74757_a(NBT_ACTIVATED, true);
        // The FOV is reset to the configured default on every activation, so an earlier zoom level
        // is not kept.
        player.getEntityData().func_74780_a(NBT_FOV, ByakuganAbilityConfig.byakuganVision_defaultFOV);
        // Only the flag goes through setAndSync here; the FOV reaches the client through the
        // overlay call below.
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, true);
        OverlayByakuganView.sendCustomData(player, true, ByakuganAbilityConfig.byakuganVision_defaultFOV);

        // Play sound
        SoundEvent byakuganSfx = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:byakugan"));
        // The sound is looked up in the registry by name and is skipped when that lookup gives
        // null.
        if (byakuganSfx != null) {
            player.field_70170_p.func_184148_a(null,
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                byakuganSfx,
                SoundCategory.PLAYERS,
                1.0F, 1.0F);
        }

        player.func_146105_b(new TextComponentString(
            TextFormatting.WHITE + "\u2726 Byakugan Vision: Activated"), true);
    }
    
    public static void deactivateVision(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }

        // The stored FOV key is left in place; the overlay is simply told to turn off with 0.
        player.getEntityData().func_74757_a(NBT_ACTIVATED, false);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, false);
        OverlayByakuganView.sendCustomData(player, false, 0f);

        player.func_146105_b(new TextComponentString(
            TextFormatting.GRAY + "Byakugan Vision: Deactivated"), true);
    }
    
    public static boolean isVisionActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_ACTIVATED);
    }
    
    /**
     * The cost is the config value for every player; the argument is not read.
     */
    private static double getActivationCost(EntityPlayer player) {
        return ByakuganAbilityConfig.byakuganVision_activationCost;
    }
    
    /**
     * Sets the custom FOV effect for Byakugan Vision
     */
    public static void setCustomFOV(EntityPlayerMP player, float fov) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        // Clamps into [min, max]; with a range of 30 to 110, a request of 120 becomes 110 and 10
        // becomes 30.
        float clampedFOV = Math.max(ByakuganAbilityConfig.byakuganVision_minFOV, 
            Math.min(ByakuganAbilityConfig.byakuganVision_maxFOV, fov));
        
        // While vision is off the request is dropped without storing anything or sending a
        // message.
        if (isVisionActive(player)) {
            player.getEntityData().func_74780_a(NBT_FOV, clampedFOV);
            ProcedureSync.EntityNBTTag.setAndSync(player, NBT_FOV, clampedFOV);
            OverlayByakuganView.sendCustomData(player, true, clampedFOV);
            
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Byakugan FOV adjusted: " + (int)clampedFOV), true);
        }
    }
    
    /**
     * Adjusts zoom level in or out by a fixed step
     */
    public static void adjustZoom(EntityPlayerMP player, boolean zoomIn) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        if (!isVisionActive(player)) {
            return;
        }
        float current = getCurrentFOV(player);
        // A stored FOV of zero or less, such as when the key was never written, falls back to the
        // configured default before stepping.
        if (current <= 0f) {
            current = ByakuganAbilityConfig.byakuganVision_defaultFOV;
        }
        float target = zoomIn ? (current - ZOOM_STEP) : (current + ZOOM_STEP);
        setCustomFOV(player, target);
    }
    
    public static float getCurrentFOV(EntityPlayer player) {
        return (float) player.getEntityData().func_74769_h(NBT_FOV);
    }
    
    /**
     * Same chakra comparison as activateVision, without sending messages or changing state.
     */
    public static boolean canActivate(EntityPlayer player) {
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        double requiredChakra = getActivationCost(player);
        if (pathway.getAmount() < requiredChakra) {
            return false;
        }
        return true; 
    }
    
    /**
     * Admin force enable of vision mode (ignores chakra cost)
     */
    public static void forceActivate(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        // Writes the same flag, default FOV and overlay data as activateVision, with no chakra
        // comparison and no sound.
        player.getEntityData().func_74757_a(NBT_ACTIVATED, true);
        player.getEntityData().func_74780_a(NBT_FOV, ByakuganAbilityConfig.byakuganVision_defaultFOV);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, true);
        OverlayByakuganView.sendCustomData(player, true, ByakuganAbilityConfig.byakuganVision_defaultFOV);
        
        player.func_146105_b(new TextComponentString(
            TextFormatting.GOLD + "[Admin] Byakugan Vision force activated"), true);
    }
}
