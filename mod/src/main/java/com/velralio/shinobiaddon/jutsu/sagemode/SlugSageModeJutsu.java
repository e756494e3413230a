/*
 * Runs a charged Slug Sage Mode jutsu for players, with all its state kept in two synced entity
 * NBT keys. A cast with full charge records the player's current chakra as a floor, adds nature
 * energy above it, and applies attribute modifiers and potion effects. While the mode is active, a
 * repeated cast only reports an estimate of the time left. The static onUpdate must be called
 * every server tick: it drains chakra once per second and ends the mode when chakra falls below
 * the recorded floor. The floor must be recorded before the energy is added, or the mode would end
 * at once.
 */
package com.velralio.shinobiaddon.jutsu.sagemode;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SageModeConfig;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.util.Constants;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureSync;

/**
 * Slug Sage Mode.
 * 
 * Properties:
 * - Required Charge: 100
 * - Cast Time: 1s
 * 
 * Effects:
 * - Max health boost and regeneration
 * - Strength boost
 * - Attack Speed boost
 * - Knockback resistance
 * - Saturation
 */
public class SlugSageModeJutsu implements ShinobiJutsuCallback {
   
    /**
     * Boolean flag read by isInSageMode and onUpdate. It is set and removed through ProcedureSync
     * so the client sees the same state.
     */
    private static final String SAGE_MODE_KEY = "SlugSageModeActive";
    /**
     * Chakra floor. For example, a player holding 2000 at activation rises to 17000, and with only
     * the 50-per-second drain the mode ends after the 301st drain (1950 < 2000).
     */
    private static final String SAGE_CHAKRA_DEPLETION_KEY = "SlugSageChakraDepletionAmount";
    
    /**
     * Also returned as the maximum power, so only a fully charged cast reaches the activation
     * check.
     */
    private static final float REQUIRED_CHARGE = 100.0f;

    /**
     * Each attribute gets its own fixed UUID so its modifier can be found and removed again by
     * UUID alone.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("1425c7b5-8fad-4c10-ae2f-b532251fa209");
    private static final UUID ATTACK_UUID = UUID.fromString("aa146fc9-f3fe-4bf4-bf5f-5b7aacec8f51");
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("45dc419b-d509-46cf-91e0-132d9ee11224");
    private static final UUID KNOCKBACK_UUID = UUID.fromString("37326566-fedd-47bd-8e68-ced8c0acfb51");

    private static final String HEALTH_NAME = "SlugSageHealing";
    private static final String ATTACK_NAME = "SlugSageDamage";
    private static final String ATTACK_SPEED_NAME = "SlugSageASpeed";
    private static final String KNOCKBACK_NAME = "SlugSageKnockback";
    
    /**
     * Main jutsu activation method
     */
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Non-player casters get no effect and a false result.
        if (!(entity instanceof EntityPlayer)) {
            return false;
        }
        
        EntityPlayer player = (EntityPlayer) entity;
        
        // If already in sage mode, show remaining duration
        if (isInSageMode(player)) {
            Chakra.Pathway cp = Chakra.pathway(player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double remainingChakra = cp.getAmount() - depletionAmount;
            // Estimate from the example numbers: 17000 minus 2000 is 15000, and 15000 / 50 gives
            // 300 seconds. A negative remainder is clamped to 0.
            int estimatedSeconds = (int)Math.max(0, remainingChakra / 50.0); // ~50 IE/sec drain
            player.func_146105_b(new TextComponentString(
                "Slug Sage Mode: ~" + estimatedSeconds + "s remaining"), true);
            // While the mode is active a recast never ends it. Only the depletion check in
            // onUpdate calls deactivateSageMode.
            return false;
        }
        
        // Activating sage mode - check Curse Mark first!
        if (power >= REQUIRED_CHARGE) {
            // Check if Curse Mark is active and blocks activation
            if (SageModeConfig.blockWhileCurseMarkActive && 
                com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark.isCurseMarkActive(player)) {
                // The Curse Mark check runs only when the config option is on, and it blocks
                // before any state is written.
                player.func_146105_b(new TextComponentString("Seal the Curse Mark first!"), true);
                return false;
            }
            
            // True is returned only on this path, after activation.
            activateSageMode(player);
            return true;
        }
        
        return false;
    }
    
    public float getBasePower() {
        return 0.0f; // No gradient
    }
    
    @Override
    public float getPowerupDelay() {
        // 20 ticks, which is the one-second cast time.
        return 20.0f; // 1 second
    }
    
    @Override
    public float getMaxPower() {
        return REQUIRED_CHARGE; // 100 max
    }
    
    /**
     * Writes the flag and the floor before adding energy, then shows the flames, then applies the
     * effects.
     */
    private void activateSageMode(EntityPlayer player) {
        Chakra.Pathway cp = Chakra.pathway(player);
        
        // Record current chakra amount at activation
        double currentChakra = cp.getAmount();
        
        // Activate sage mode
        ProcedureSync.EntityNBTTag.setAndSync(player, SAGE_MODE_KEY, true);
        // The amount is read before the nature energy below is added, so the mode lasts while the
        // drain has not used that energy up.
        ProcedureSync.EntityNBTTag.setAndSync(player, SAGE_CHAKRA_DEPLETION_KEY, currentChakra);
        
        // Nature energy on top of the recorded amount (a negative consume adds, past the maximum)
        cp.consume(-15000.0, true);
        
        // Show flames via packet
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            // The flame packet is sent only for a server-side player.
            net.narutomod.gui.overlay.OverlayChakraDisplay.ShowFlamesMessage.send((net.minecraft.entity.player.EntityPlayerMP) player, true);
        }
        
        // Apply status effects
        applySageModeEffects(player);
        
        player.func_146105_b(new TextComponentString("Slug Sage Mode Activated!"), true);
    }
    
    /**
     * The guard makes repeated calls harmless, so messages and effect removal are not duplicated.
     */
    private void deactivateSageMode(EntityPlayer player) {
        if (!isInSageMode(player)) {
            return;
        }
        
        // Deactivate sage mode
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_MODE_KEY);
        // Removing the floor too means a later activation records a fresh one.
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_CHAKRA_DEPLETION_KEY);
        
        // Stop flames via packet
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            net.narutomod.gui.overlay.OverlayChakraDisplay.ShowFlamesMessage.send((net.minecraft.entity.player.EntityPlayerMP) player, false);
        }
        
        // Remove status effects
        removeSageModeEffects(player);
        
        player.func_146105_b(new TextComponentString("Slug Sage Mode Deactivated"), true);
    }
    
    private void applySageModeEffects(EntityPlayer player) {
        // Health attribute (separate try-catch)
        try {
            // Max health is modified first, so the heal to full at the end of this method uses the
            // raised maximum. Each block has its own try, so one failure does not skip the others.
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (healthAttr != null) {
                // Flat ADD: a base of 20 max health becomes 120.
                AttributeModifier healthMod = new AttributeModifier(HEALTH_UUID, HEALTH_NAME, 100.0, Constants.AttributeModifierOperation.ADD);
                // An existing modifier with this UUID is removed before adding, since vanilla
                // rejects adding a modifier whose UUID is already applied. Reapplying therefore
                // replaces rather than stacks.
                healthAttr.func_188479_b(HEALTH_UUID);
                healthAttr.func_111121_a(healthMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Slug Sage health modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Attack damage attribute (+20 flat)
        try {
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attackAttr != null) {
                // Flat +20 added to attack damage.
                AttributeModifier attackMod = new AttributeModifier(ATTACK_UUID, ATTACK_NAME, 20.0, Constants.AttributeModifierOperation.ADD);
                attackAttr.func_188479_b(ATTACK_UUID);
                attackAttr.func_111121_a(attackMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Slug Sage attack modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Attack speed attribute (20% faster)
        try {
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if (attackspeedAttr != null) {
                // ADD_MULTIPLE scales the base value: a player's base attack speed of 4.0 becomes
                // 4.0 × 1.2 = 4.8.
                AttributeModifier attackSpeedMod = new AttributeModifier(ATTACK_SPEED_UUID, ATTACK_SPEED_NAME, 0.2, Constants.AttributeModifierOperation.ADD_MULTIPLE);
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
                attackspeedAttr.func_111121_a(attackSpeedMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Slug Sage attack speed modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Knockback resistance attribute
        try {
            IAttributeInstance knockbackAttr = player.func_110148_a(SharedMonsterAttributes.field_111266_c);
            if (knockbackAttr != null) {
                // Flat +0.8 knockback resistance. Vanilla caps this attribute at 1.0.
                AttributeModifier knockbackMod = new AttributeModifier(KNOCKBACK_UUID, KNOCKBACK_NAME, 0.8, Constants.AttributeModifierOperation.ADD);
                knockbackAttr.func_188479_b(KNOCKBACK_UUID);
                knockbackAttr.func_111121_a(knockbackMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Slug Sage knockback modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Potion effects
        try {
            // Regeneration II
            player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, Integer.MAX_VALUE, 1, false, false));
            // Saturation
            player.func_70690_d(new PotionEffect(MobEffects.field_76443_y, Integer.MAX_VALUE, 0, false, false));
            // Heal to full
            player.func_70606_j(player.func_110138_aP());
        } catch (Exception e) {
            // Reached if any of the three calls fails. Effects added before the failing call stay
            // applied. Regeneration at amplifier 1 is level II, and an Integer.MAX_VALUE duration
            // keeps the effects until they are removed.
            System.err.println("ERROR applying Slug Sage potion effects: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every modifier by its UUID, then both effect types, then clamps health to the
     * lowered maximum. All of this sits in one try, so an exception skips the remaining steps.
     */
    private void removeSageModeEffects(EntityPlayer player) {
        try {
            // Remove all attribute modifiers
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (healthAttr != null) {
                healthAttr.func_188479_b(HEALTH_UUID);
            }
            
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attackAttr != null) {
                attackAttr.func_188479_b(ATTACK_UUID);
            }
            
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if (attackspeedAttr != null) {
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
            }
            
            IAttributeInstance knockbackAttr = player.func_110148_a(SharedMonsterAttributes.field_111266_c);
            if (knockbackAttr != null) {
                knockbackAttr.func_188479_b(KNOCKBACK_UUID);
            }
            
            // Remove potion effects
            player.func_184589_d(MobEffects.field_76428_l);
            // Removing by effect type also removes Regeneration or Saturation that came from other
            // sources.
            player.func_184589_d(MobEffects.field_76443_y);
            
            // Reset health if above max
            float maxHealth = player.func_110138_aP();
            // For example, at 110 health with a max of 120, removing the +100 drops the max to 20,
            // and health is clamped to 20.
            if (player.func_110143_aJ() > maxHealth) {
                player.func_70606_j(maxHealth);
            }
        } catch (Exception e) {
            System.err.println("ERROR removing Slug Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    // Static methods for external access
    public static boolean isInSageMode(EntityPlayer player) {
        // Null player or data gives false. A missing key also reads as false.
        return player != null && player.getEntityData() != null && 
               player.getEntityData().func_74767_n(SAGE_MODE_KEY);
    }
    
    /**
     * Update method to be called from player tick events
     */
    public static void onUpdate(EntityPlayer player) {
        // Runs on the server only. Client-side calls do nothing.
        if (!player.field_70170_p.field_72995_K && isInSageMode(player)) {
            Chakra.Pathway cp = Chakra.pathway(player);
            
            // Get the amount saved at activation time
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            // The floor comparison sees this tick's amount before this tick's drain.
            double currentChakra = cp.getAmount();
            
            // Check if chakra has dropped below the depletion amount
            if (currentChakra < depletionAmount) {
                // Chakra fully depleted, deactivate sage mode
                new SlugSageModeJutsu().deactivateSageMode(player);
                player.func_146105_b(new TextComponentString("Slug Sage Mode expired - chakra depleted"), true);
                // Returns so no drain or healing happens after deactivation.
                return;
            }
            
            // Drain chakra every second (20 ticks)
            if (player.field_70173_aa % 20 == 10) { // Offset by 10 ticks
                // Uses the player's own tick counter, so the drain falls on ticks 10, 30, 50 and
                // so on: once per second.
                cp.consume(50); // Drain 50 IE per second when active
            }
            
            // Slow regeneration
            if (player.field_70170_p.func_82737_E() % 100L == 0 && player.func_110143_aJ() < player.func_110138_aP()) {
                // Timed by total world time, not the player's ticks. It adds 2 health every 100
                // ticks whenever health is below max, on top of Regeneration II.
                player.func_70691_i(2.0f); // Slow healing
            }
        }
    }
}
