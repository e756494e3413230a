package com.velralio.shinobiaddon.jutsu.swift;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;
import com.velralio.shinobiaddon.entity.swift.EntityShadowlessFlight;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;

/**
 * ShadowlessFlight Jutsu Implementation
 * 
 * Toggle-based jutsu: each use switches the flight on or off.
 * Activation costs chakra; the effects themselves are applied by EntityShadowlessFlight
 * using the values from SwiftReleaseConfig.
 */
public class ShadowlessFlightJutsu implements ShinobiJutsuCallback {
    
    /**
     * Create the jutsu - toggles shadowless flight on/off.
     * 
     * @param itemstack The jutsu item in hand
     * @param entityLivingBase The caster using the jutsu
     * @param power The power the jutsu was used with
     * @return true if the flight was activated, false if it was deactivated or activation failed
     */
    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entityLivingBase, float power) {
        // Check if already active
        EntityShadowlessFlight activeFlight = EntityShadowlessFlight.getActive(entityLivingBase);
        
        // An existing flight entity means this use is the "off" half of the toggle; returning
        // false tells the caller nothing was activated.
        if (activeFlight != null) {
            // Deactivate: remove entity
            activeFlight.func_70106_y();
            if (entityLivingBase instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityLivingBase;
                // The true flag shows the message on the action bar instead of in chat.
                player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "⚡ Shadowless Flight " +
                    TextFormatting.RED + "deactivated"
                ), true);
            }
            return false;
        }
        
        // Activate: verify chakra available and create entity
        double activationCost = SwiftReleaseConfig.shadowlessActivationCost;
        // Only players pay the activation cost; any other caster skips the chakra check and always
        // gets the flight.
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLivingBase;
            Chakra.Pathway chakra = Chakra.pathway(player);
            // Chakra is taken before the entity is created, so a failed consume returns here
            // without spawning anything.
            if (!chakra.consume(activationCost)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Shadowless Flight!"
                ), true);
                return false;
            }
        }
        
        // Create shadowless flight entity
        EntityShadowlessFlight entity = new EntityShadowlessFlight(entityLivingBase.field_70170_p, entityLivingBase);
        
        // Apply config parameters
        entity.setSpeedAmplifier(SwiftReleaseConfig.shadowlessSpeedAmplifier);
        // All tuning comes from SwiftReleaseConfig at the moment of activation; the power argument
        // does not scale any of it.
        entity.setJumpAmplifier(SwiftReleaseConfig.shadowlessJumpBoostAmplifier);
        entity.setChakraDrainRate(SwiftReleaseConfig.shadowlessChakraDrainPerSecond);
        entity.setShowParticles(SwiftReleaseConfig.shadowlessShowParticles);
        entity.setParticleRate(SwiftReleaseConfig.shadowlessParticleRate);
        entity.setGrantResistance(SwiftReleaseConfig.shadowlessGrantResistance);
        entity.setResistanceAmplifier(SwiftReleaseConfig.shadowlessResistanceAmplifier);
        
        // Spawn the entity
        entityLivingBase.field_70170_p.func_72838_d(entity);
        
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLivingBase;
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "⚡ Shadowless Flight " +
                TextFormatting.GREEN + "activated!"
            ), true);
        }
        
        return true;
    }
    
    /**
     * Check if shadowless flight is currently active.
     */
    public boolean isActivated(EntityLivingBase entityLivingBase) {
        return isActive(entityLivingBase);
    }
    
    /**
     * Deactivate shadowless flight.
     */
    @Override
    public void deactivate(EntityLivingBase entityLivingBase) {
        // This removes the flight silently, with no status message, unlike the toggle-off path in
        // createJutsu.
        forceDeactivate(entityLivingBase);
    }
    
    /**
     * Check if shadowless flight is currently active.
     * 
     * @param entityLivingBase The caster to check
     * @return true if an EntityShadowlessFlight attached to this caster exists
     */
    public static boolean isActive(EntityLivingBase entityLivingBase) {
        return EntityShadowlessFlight.getActive(entityLivingBase) != null;
    }
    
    /**
     * Get the active shadowless flight entity for a caster.
     * 
     * @param entityLivingBase The caster
     * @return The EntityShadowlessFlight if active, null otherwise
     */
    public static EntityShadowlessFlight getActiveEntity(EntityLivingBase entityLivingBase) {
        return EntityShadowlessFlight.getActive(entityLivingBase);
    }
    
    /**
     * Deactivate shadowless flight if it's currently active.
     * 
     * @param entityLivingBase The caster
     */
    public static void forceDeactivate(EntityLivingBase entityLivingBase) {
        // Does nothing when no flight is active, so repeated calls are harmless.
        EntityShadowlessFlight activeFlight = EntityShadowlessFlight.getActive(entityLivingBase);
        if (activeFlight != null) {
            activeFlight.func_70106_y();
        }
    }
    
    // ========== Jutsu Timing Methods ==========
    
    /**
     * Base power for this technique.
     */
    public float getBasePower() {
        return 1.0f;
    }
    
    /**
     * Power charge delay; none for this toggle jutsu.
     */
    @Override
    public float getPowerupDelay() {
        // With no delay and base and max power both 1.0, power never varies, which fits
        // createJutsu ignoring it.
        return 0;
    }
    
    /**
     * Maximum power level this technique can reach.
     */
    @Override
    public float getMaxPower() {
        return 1.0f;
    }
}
