package com.velralio.shinobiaddon.handler.susanoo;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Applies Amaterasu flames to entities that attack a flame-wrapped Susanoo
 */
@SuppressWarnings("unused")
public class FlameWrappingFireHandler {
    
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity target = event.getEntity();
        // attacker may be null or not an EntityLivingBase; such hits apply nothing.
        Entity attacker = event.getSource().func_76346_g();
        
        // If a Susanoo is hit by a living entity, apply Amaterasu effect to the attacker
        if (target instanceof EntitySusanooBase && attacker instanceof EntityLivingBase) {
            handleSusanooAttacked((EntitySusanooBase)target, (EntityLivingBase)attacker);
        }

        // Same check again with the operands swapped; the effect is applied a second time
        if (attacker instanceof EntityLivingBase && target instanceof EntitySusanooBase) {
            handleSusanooAttacked((EntitySusanooBase)target, (EntityLivingBase)attacker);
        }
    }
    
    /**
     * Apply Amaterasu effect to the attacker of a flame-wrapped Susanoo
     */
    private static void handleSusanooAttacked(EntitySusanooBase susanoo, EntityLivingBase attacker) {
        // Check if Susanoo is flame-wrapped
        NBTTagCompound susanooNBT = susanoo.getEntityData();
        // Only Susanoos with flame_wrapped set burn their attackers; the same flag gates the
        // cleanup on death.
        if (!susanooNBT.func_74767_n("flame_wrapped")) {
            return;
        }
        
        // Get the player who owns the Susanoo
        EntityPlayer susanooOwner = getSusanooOwner(susanoo);
        // The owner hitting their own Susanoo is exempt; when no owner is found, every living
        // attacker is burned.
        if (susanooOwner != null && attacker == susanooOwner) {
            return;
        }
        
        // Apply Amaterasu flame effect using PotionAmaterasuFlame
        applyAmaterasuFlame(attacker, susanooOwner);
    }
    
    /**
     * Finds the owner of a Susanoo entity
     */
    private static EntityPlayer getSusanooOwner(EntitySusanooBase susanoo) {
        // Try to get riding entity first (if player is riding the Susanoo)
        if (!susanoo.func_184188_bt().isEmpty()) {
            // Only the first passenger counts; a non-player first passenger falls through to the
            // player scan.
            Entity rider = susanoo.func_184188_bt().get(0);
            if (rider instanceof EntityPlayer) {
                return (EntityPlayer) rider;
            }
        }
        
        // Search the world's players for a summoned Susanoo reference
        for (EntityPlayer player : susanoo.field_70170_p.field_73010_i) {
            int susanooId = player.getEntityData().func_74762_e("summonedSusanooID");
            // The != 0 test keeps a zero summonedSusanooID from matching; the first matching
            // player in the list wins.
            if (susanooId != 0 && susanooId == susanoo.func_145782_y()) {
                return player;
            }
        }
        
        // null means neither a riding player nor a matching ID; callers then burn every attacker
        // or skip the cleanup.
        return null;
    }
    
    /**
     * Apply Amaterasu flame effect to entity using PotionAmaterasuFlame
     */
    private static void applyAmaterasuFlame(EntityLivingBase target, EntityPlayer source) {
        // Use the PotionAmaterasuFlame static field
        Potion amaterasuPotion = PotionAmaterasuFlame.potion;
        
        if (amaterasuPotion == null) {
            // Without the Amaterasu potion the hit applies nothing and logs nothing.
            return;
        }
        
        // Create flame effect with 10 seconds duration (200 ticks), amplifier 0, no particles
        PotionEffect flameEffect = new PotionEffect(
            amaterasuPotion,
            200,  // 10 seconds duration
            0,    // Amplifier 0
            false, // Not ambient
            false  // No particles
        );
        
        target.func_70690_d(flameEffect);
    }
    
    /**
     * Clean up when a Susanoo dies
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (event.getEntity().field_70170_p.field_72995_K) return;
        
        if (event.getEntity() instanceof EntitySusanooBase) {
            EntitySusanooBase susanoo = (EntitySusanooBase)event.getEntity();
            
            // Find owner and clean up their flame wrapping state
            cleanupFlameWrappingForSusanoo(susanoo);
        }
    }
    
    /**
     * Clean up flame wrapping when Susanoo dies
     */
    private static void cleanupFlameWrappingForSusanoo(EntitySusanooBase susanoo) {
        NBTTagCompound susanooNBT = susanoo.getEntityData();
        
        if (!susanooNBT.func_74767_n("flame_wrapped")) {
            return;
        }
        
        // Find the owner
        EntityPlayer owner = getSusanooOwner(susanoo);
        
        // If owner found, clean their NBT
        if (owner != null) {
            NBTTagCompound playerNBT = owner.getEntityData();
            // Removes the owner's three flame_wrapping keys; the Susanoo's own flame_wrapped flag
            // is left as it is.
            playerNBT.func_82580_o("flame_wrapping_active");
            playerNBT.func_82580_o("flame_wrapping_duration");
            playerNBT.func_82580_o("flame_wrapping_susanoo_id");
            
            System.out.println("[FlameWrappingFireHandler] Cleaned up flame wrapping for " + owner.func_70005_c_());
        }
    }
}
