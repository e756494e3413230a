/*
 * Runs a hold-to-sustain technique for a server player: executeKaiten is called with the key
 * state. The first pressed call spends chakra and spawns an EntityCustomKaiten, later pressed
 * calls count ticks and drain chakra every twentieth call, and a release removes the entity and
 * sets a cooldown that grows with use. tickCooldown counts that cooldown down by one per call and
 * clears the active flag when the owned entity can no longer be found. All state lives in the
 * player's entity data under four keys, and the entity is located each time by searching near the
 * player for one whose owner has the same UUID. forceStopKaiten ends the technique without
 * cooldown or hunger cost.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomKaiten;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;

/**
 * Kaiten ability - holding the key spawns and sustains the Kaiten entity, releasing it ends the technique
 */
public class KaitenAbility {
    
    /**
     * Remaining cooldown in ticks, written by deactivateKaiten and decremented by tickCooldown.
     */
    private static final String NBT_COOLDOWN = "kaiten_cooldown";
    private static final String NBT_KAITEN_ACTIVE = "kaiten_active";
    /**
     * Counts maintain calls from 0 up to 20 between chakra drains.
     */
    private static final String NBT_DRAIN_TIMER = "kaiten_drain_timer";
    /**
     * Number of maintain calls so far, used to scale cooldown and hunger loss on deactivation.
     */
    private static final String NBT_TICKS_ACTIVE = "kaiten_ticks_active";
    
    /**
     * Execute Kaiten based on key press state
     */
    public static void executeKaiten(EntityPlayerMP player, boolean isKeyPressed) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        // Activation and maintenance are exclusive per call, so the pressed call that spawns the
        // entity does not count as an active tick.
        if (isKeyPressed) {
            // Key pressed - activate or maintain Kaiten
            if (!isKaitenActive(player)) {
                activateKaiten(player);
            } else {
                maintainKaiten(player);
            }
        } else {
            // Key released - deactivate if active
            if (isKaitenActive(player)) {
                deactivateKaiten(player);
            }
        }
    }
    
    /**
     * Activate Kaiten - spawn entity and engage
     */
    private static void activateKaiten(EntityPlayerMP player) {
        // Check if on cooldown
        if (isOnCooldown(player)) {
            // Shown in whole seconds by truncating division, so 39 ticks left reads 1s.
            int remainingTicks = player.getEntityData().func_74762_e(NBT_COOLDOWN);
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Kaiten on cooldown! (" + (remainingTicks / 20) + "s)"), true);
            return;
        }
        
        // Check chakra cost
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // Strict comparison, so holding exactly the activation cost is enough.
        if (pathway.getAmount() < ByakuganAbilityConfig.kaiten_activationCost) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra for Kaiten! (Need: " + 
                (int)ByakuganAbilityConfig.kaiten_activationCost + ")"), true);
            return;
        }
        
        // Spawn Kaiten entity
        try {
            // Chakra is spent before the entity is created, so if spawning throws, the chakra
            // stays spent and the active flag stays unset.
            pathway.consume(ByakuganAbilityConfig.kaiten_activationCost);
            
            EntityCustomKaiten kaiten = new EntityCustomKaiten(player);
            player.field_70170_p.func_72838_d(kaiten);
            
            // Mark as active and reset timers
            player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, true);
            player.getEntityData().func_74768_a(NBT_DRAIN_TIMER, 0);
            player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, 0);
            
            // Play activation sound
            try {
                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:HakkeshoKaiten")),
                    SoundCategory.PLAYERS, 1.0F, 1.0F);
            } catch (Exception soundEx) {
                // Sound failed, but entity spawned successfully
                System.err.println("[Kaiten] Failed to play sound: " + soundEx.getMessage());
            }
            
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Eight Trigrams Palms Revolving Heaven!"), true);
                
        } catch (Exception e) {
            System.err.println("[Kaiten] Failed to spawn Kaiten entity: " + e.getMessage());
            e.printStackTrace();
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Failed to activate Kaiten!"), true);
        }
    }
    
    /**
     * Maintain Kaiten while the key is held - apply drain and keep entity alive
     */
    private static void maintainKaiten(EntityPlayerMP player) {
        EntityCustomKaiten kaiten = findKaitenEntity(player);
        
        // A vanished entity only clears the active flag, so the next pressed call goes through
        // activateKaiten again, with its cooldown and chakra checks.
        if (kaiten == null || kaiten.field_70128_L) {
            // Entity no longer exists, reset state
            player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, false);
            return;
        }
        
        // ticksActive keeps the count from before this call, which the status check below relies
        // on.
        int ticksActive = player.getEntityData().func_74762_e(NBT_TICKS_ACTIVE);
        player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, ticksActive + 1);
        
        // Apply chakra drain timer
        int drainTimer = player.getEntityData().func_74762_e(NBT_DRAIN_TIMER);
        drainTimer++;
        
        // Drains once per 20 maintain calls; with one call per tick that is once a second.
        if (drainTimer >= 20) { // Every second
            drainTimer = 0;
            Chakra.PathwayPlayer pathway = Chakra.pathway(player);
            boolean success = pathway.consume(ByakuganAbilityConfig.kaiten_drainPerSecond);
            
            // A failed consume ends the technique through deactivateKaiten, so running dry costs
            // the same cooldown and hunger as a release.
            if (!success) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra! Kaiten stopped."), true);
                deactivateKaiten(player);
                return;
            }
            
            // Show status update
            if ((ticksActive / 20) % 2 == 0) { // Every 2 seconds
                player.func_146105_b(new TextComponentString(
                    TextFormatting.BLUE + "Kaiten: -" + (int)ByakuganAbilityConfig.kaiten_drainPerSecond + " chakra/s"), true);
            }
        }
        
        // Saved after the drain check, so the counter is stored as 0 right after a drain.
        player.getEntityData().func_74768_a(NBT_DRAIN_TIMER, drainTimer);
    }
    
    /**
     * Deactivate Kaiten - Remove entity and apply cooldown
     */
    public static void deactivateKaiten(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        EntityCustomKaiten kaiten = findKaitenEntity(player);
        // Cooldown and hunger apply only when the owned entity is still found; otherwise only the
        // flags are cleared.
        if (kaiten != null && !kaiten.field_70128_L) {
            int ticksActive = player.getEntityData().func_74762_e(NBT_TICKS_ACTIVE);
            
            // Remove the entity
            kaiten.func_70106_y();
            
            // Reset state
            player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, false);
            player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, 0);
            
            // Apply cooldown based on time used
            int cooldown = ByakuganAbilityConfig.kaiten_cooldownPerTickActive + (ticksActive * 2);
            player.getEntityData().func_74768_a(NBT_COOLDOWN, cooldown);
            
            // Apply hunger penalty
            int hungerLoss = Math.max(1, ticksActive / 60 + 1); // More hunger loss for longer use
            player.func_71024_bL().func_75114_a(Math.max(1, player.func_71024_bL().func_75116_a() - hungerLoss));
            
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Kaiten deactivated - Cooldown: " + (cooldown / 20) + "s"), true);
        } else {
            // Entity doesn't exist, just reset state
            player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, false);
            player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, 0);
        }
    }
    
    /**
     * Find Kaiten entity for player (search in world)
     */
    private static EntityCustomKaiten findKaitenEntity(EntityPlayerMP player) {
        if (player == null) {
            return null;
        }
        
        try {
            // Search for Kaiten entities near the player
            List<EntityCustomKaiten> kaitens = player.field_70170_p.func_72872_a(
                EntityCustomKaiten.class, 
                player.func_174813_aQ().func_186662_g(5.0) // 5 block search radius
            );
            
            // Returns the first live entity whose owner's UUID matches; a lookup exception is
            // logged and treated as not found.
            for (EntityCustomKaiten kaiten : kaitens) {
                if (kaiten != null && !kaiten.field_70128_L) {
                    EntityPlayer owner = kaiten.getOwner();
                    if (owner != null && owner.func_110124_au().equals(player.func_110124_au())) {
                        return kaiten;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Kaiten] Error finding Kaiten entity: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * Handle cooldown ticking
     */
    public static void tickCooldown(EntityPlayer player) {
        if (player == null) {
            return;
        }
        
        int cooldown = player.getEntityData().func_74762_e(NBT_COOLDOWN);
        // Stops at 0, so this never takes the stored cooldown below zero.
        if (cooldown > 0) {
            player.getEntityData().func_74768_a(NBT_COOLDOWN, cooldown - 1);
        }
        
        // Safety check: if Kaiten is marked active but entity doesn't exist, reset
        if (isKaitenActive(player) && player instanceof EntityPlayerMP) {
            EntityCustomKaiten kaiten = findKaitenEntity((EntityPlayerMP) player);
            if (kaiten == null || kaiten.field_70128_L) {
                player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, false);
                player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, 0);
                if (player instanceof EntityPlayerMP) {
                    ((EntityPlayerMP) player).func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "Kaiten entity lost - ability stopped"), true);
                }
            }
        }
    }
    
    /**
     * Check if Kaiten is currently active
     */
    public static boolean isKaitenActive(EntityPlayer player) {
        return player != null && player.getEntityData().func_74767_n(NBT_KAITEN_ACTIVE);
    }
    
    /**
     * Check if Kaiten is on cooldown
     */
    public static boolean isOnCooldown(EntityPlayer player) {
        // Any positive tick count means on cooldown.
        return player != null && player.getEntityData().func_74762_e(NBT_COOLDOWN) > 0;
    }
    
    /**
     * Get remaining cooldown in ticks
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        return player != null ? player.getEntityData().func_74762_e(NBT_COOLDOWN) : 0;
    }
    
    /**
     * Force stop Kaiten without applying cooldown
     */
    public static void forceStopKaiten(EntityPlayerMP player) {
        if (player == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        try {
            // Find and remove any existing Kaiten entity
            EntityCustomKaiten kaiten = findKaitenEntity(player);
            if (kaiten != null && !kaiten.field_70128_L) {
                kaiten.func_70106_y();
            }
            
            // Reset active state
            player.getEntityData().func_74757_a(NBT_KAITEN_ACTIVE, false);
            player.getEntityData().func_74768_a(NBT_TICKS_ACTIVE, 0);
        } catch (Exception e) {
            System.err.println("[Kaiten] Error in forceStopKaiten: " + e.getMessage());
        }
    }
    
    /**
     * Get cooldown display text
     */
    public static String getCooldownDisplay(EntityPlayer player) {
        if (player == null) {
            return TextFormatting.RED + "Error";
        }
        
        int cooldown = getRemainingCooldown(player);
        if (cooldown <= 0) {
            return TextFormatting.GREEN + "Ready";
        }
        
        // Truncating division, so 19 remaining ticks shows CD: 0s.
        return TextFormatting.RED + "CD: " + (cooldown / 20) + "s";
    }
    
    /**
     * Check if player can use Kaiten (has chakra and not on cooldown)
     */
    public static boolean canUseKaiten(EntityPlayer player) {
        // Repeats the cooldown and chakra checks of activateKaiten without messages or spending.
        if (player == null) {
            return false;
        }
        
        if (isOnCooldown(player)) {
            return false;
        }
        
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        if (pathway.getAmount() < ByakuganAbilityConfig.kaiten_activationCost) {
            return false;
        }
        
        return true;
    }
}
