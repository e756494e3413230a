/*
 * Toggles a chakra-fueled Byakugan vision mode for a server-side player. The on/off flag and a
 * field-of-view value are kept in the player's persistent entity NBT and synced through the
 * narutomod ProcedureSync helper. executeByakuganVision reads the flag and routes either to
 * deactivation or to activation. Activation refuses when chakra is below the configured activation
 * cost but does not spend it. While active, tickByakuganVision drains one twentieth of the
 * per-second cost per call and switches the mode off when chakra runs short. setCustomFOV takes
 * effect only while the flag is set, and the other accessors read the same NBT keys.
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
import net.narutomod.procedure.ProcedureSync;

public class ByakuganVisionAbility {
    
    /**
     * Both keys live in the player's entity NBT, so the state travels with the player rather than
     * with this class; a missing key reads back as false or 0.0.
     */
    private static final String NBT_ACTIVATED = "byakugan_activated";
    private static final String NBT_FOV = "byakugan_fov";
    
    public static void executeByakuganVision(EntityPlayerMP player) {
        // Mutating entry points return early on the client world, so NBT and chakra change only on
        // the server, which then syncs them out.
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        // Toggle Byakugan vision
        boolean currentlyActive = isVisionActive(player);
        
        if (currentlyActive) {
            deactivateVision(player);
        } else {
            activateVision(player);
        }
    }
    
    private static void activateVision(EntityPlayerMP player) {
        // Check chakra
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        double requiredChakra = getActivationCost(player);
        double currentChakra = pathway.getAmount();
        
        // This is only a check: the activation cost is compared here but never consumed, and the
        // ongoing cost comes from tickByakuganVision. Example: a cost of 50 with 37.8 chakra
        // reports Need: 50 | Have: 37.
        if (currentChakra < requiredChakra) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "Not enough chakra for Byakugan Vision!"), 
                true
            );
            player.func_146105_b(
                new TextComponentString(TextFormatting.GRAY + "Need: " + (int)requiredChakra + 
                    " | Have: " + (int)currentChakra), 
                true
            );
            return;
        }
        
        player.getEntityData().func_74757_a(NBT_ACTIVATED, true);
        // The FOV is reset to the configured default on every activation, discarding any value set
        // by setCustomFOV in an earlier session.
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_FOV, (double) ByakuganAbilityConfig.byakuganVision_defaultFOV);
        
        // Sync with narutomod system
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, true);
        
        // Play activation sound
        player.field_70170_p.func_184148_a(
            null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:byakugan")), 
            SoundCategory.PLAYERS, 1.0f, 1.0f
        );
        
        player.func_146105_b(
            new TextComponentString(TextFormatting.WHITE + "✦ Byakugan Vision: Activated"), 
            true
        );
    }
    
    public static void deactivateVision(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        // Only the flag is cleared; the FOV key stays, so getCurrentFOV still returns the last
        // value after deactivation.
        player.getEntityData().func_74757_a(NBT_ACTIVATED, false);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, false);
        
        player.func_146105_b(
            new TextComponentString(TextFormatting.GRAY + "Byakugan Vision: Deactivated"), 
            true
        );
    }
    
    public static boolean isVisionActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_ACTIVATED);
    }
    
    private static double getActivationCost(EntityPlayer player) {
        return ByakuganAbilityConfig.byakuganVision_activationCost;
    }
    
    // Drains a per-tick share of the per-second cost
    public static void tickByakuganVision(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        if (!isVisionActive(player)) return;
        
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        double currentChakra = pathway.getAmount();
        
        double costPerSecond = getChakraCostPerSecond(player);
        // Example: a drain of 10 per second gives 0.5 per tick, so twenty calls remove 10 chakra.
        double costPerTick = costPerSecond / 20.0; // Divide by 20 ticks in a second
        
        // The test uses one tick's share, so the mode stays on until chakra falls below a single
        // tick's cost rather than a second's.
        if (currentChakra < costPerTick) {
            // Out of chakra - deactivate
            deactivateVision(player);
            // This is sent after deactivateVision's grey notice, so the red out-of-chakra line is
            // the one left showing in the action bar.
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "Byakugan Vision deactivated - out of chakra!"), 
                true
            );
            return;
        }
        
        // Drain chakra
        pathway.consume(costPerTick);
    }
    
    public static double getChakraCostPerSecond(EntityPlayer player) {
        return ByakuganAbilityConfig.byakuganVision_drainPerSecond;
    }
    
    public static void setCustomFOV(EntityPlayerMP player, float fov) {
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        // Clamps into the configured range. With bounds of 30 and 110, a request of 150 becomes
        // 110 and 10 becomes 30; the chat text truncates the result to an int.
        double clampedFov = Math.max(
            ByakuganAbilityConfig.byakuganVision_minFOV, 
            Math.min(ByakuganAbilityConfig.byakuganVision_maxFOV, fov)
        );
        
        // When vision is off, the request is dropped silently rather than stored for the next
        // activation.
        if (isVisionActive(player)) {
            ProcedureSync.EntityNBTTag.setAndSync(player, NBT_FOV, clampedFov);
            player.func_146105_b(
                new TextComponentString(TextFormatting.AQUA + "Byakugan FOV adjusted: " + (int)clampedFov), 
                true
            );
        }
    }
    
    public static float getCurrentFOV(EntityPlayer player) {
        // Reads the local NBT copy; before any activation the key is absent, so this yields 0.
        return (float) player.getEntityData().func_74769_h(NBT_FOV);
    }
    
    /**
     * Mirrors the chakra test in activateVision without messages or state changes, so callers can
     * check readiness before toggling.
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
     * Bypasses the chakra check and the sound. The FOV is written straight to NBT, and only the
     * activation flag goes through setAndSync.
     */
    public static void forceActivate(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        player.getEntityData().func_74757_a(NBT_ACTIVATED, true);
        player.getEntityData().func_74780_a(NBT_FOV, ByakuganAbilityConfig.byakuganVision_defaultFOV);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVATED, true);
        
        player.func_146105_b(
            new TextComponentString(TextFormatting.GOLD + "[Admin] Byakugan Vision force activated"), 
            true
        );
    }
}
