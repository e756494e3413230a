package com.velralio.shinobiaddon.util;

import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.handler.steel.PlayerSteelArmorHandler;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/**
 * Utility class for checking Steel Release immunity
 */
public class SteelImmunityUtil {
    
    /**
     * Check if an entity is protected by Steel Release
     */
    public static boolean hasSteelProtection(Entity entity) {
        // Non-living entities, including null, are never protected.
        if (!(entity instanceof EntityLivingBase)) {
            return false;
        }
        
        EntityLivingBase livingEntity = (EntityLivingBase) entity;
        
        // Check for EntitySteelImperviousArmor
        EntitySteelImperviousArmor armorEntity = EntitySteelImperviousArmor.getActive(livingEntity);
        if (armorEntity != null) {
            return true;
        }
        
        // Check for PlayerSteelArmorHandler (for players)
        if (livingEntity instanceof EntityPlayer) {
            // Only players fall back to the handler. Other living entities rely solely on the
            // armor entity.
            return PlayerSteelArmorHandler.isSteelArmorActive((EntityPlayer) livingEntity);
        }
        
        return false;
    }
    
    /**
     * Check if damage source is a typhoon/tornado effect
     */
    public static boolean isTyphoonDamage(DamageSource damageSource) {
        // Check for in-wall (suffocation) damage
        if (damageSource == DamageSource.field_76368_d) { // IN_WALL
            return true;
        }
        
        // Check damage source type name
        String damageType = damageSource.func_76355_l();
        // Case-sensitive substring match, so any type name containing these words counts, such as
        // "tornado_hit".
        return damageType.contains("typhoon") || 
               damageType.contains("tornado") || 
               damageType.contains("wind");
    }
    
    /**
     * Check if an entity should be immune to typhoon damage based on Steel Release
     */
    public static boolean shouldBlockTyphoonDamage(Entity entity, DamageSource damageSource, float damage) {
        // True only when protection exists and the source is typhoon-like. Every other combination
        // lets the damage through.
        if (hasSteelProtection(entity)) {
            // Protection exists, but only block typhoon-like damage
            if (isTyphoonDamage(damageSource)) {
                return true; // Block the damage
            } else {
                return false; // Allow other types
            }
        }
        
        return false; // No protection, allow all damage
    }
    
    /**
     * Check if an entity should be immune to typhoon lift effects
     */
    public static boolean isTyphoonEffectImmune(Entity entity) {
        // Lift immunity ignores the source and depends only on protection.
        return hasSteelProtection(entity);
    }
}
