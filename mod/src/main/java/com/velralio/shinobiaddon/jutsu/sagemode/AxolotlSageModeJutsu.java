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
 * Axolotl Sage Mode.
 * 
 * Properties:
 * - Required Charge: 100
 * - Cast Time: 1s
 * 
 * Effects:
 * - Max health boost and regeneration
 * - Speed boost
 * - Strength boost
 * - Attack Speed boost
 * - Resistance
 */
public class AxolotlSageModeJutsu implements ShinobiJutsuCallback {
   
    /**
     * Entity-data key for the active flag. It differs from the Slug mode's key, so each mode is
     * tracked on its own.
     */
    private static final String SAGE_MODE_KEY = "AxolotlSageModeActive";
    /**
     * Entity-data key for the pathway amount recorded at activation. onUpdate ends the mode once
     * the amount falls below this value.
     */
    private static final String SAGE_CHAKRA_DEPLETION_KEY = "AxolotlSageChakraDepletionAmount";
    
    /**
     * Only a full charge activates the mode. createJutsu needs at least this much power, and
     * getMaxPower caps the charge at the same value.
     */
    private static final float REQUIRED_CHARGE = 100.0f;
    
    // Attribute modifier UUIDs - DISTINCT for each attribute to prevent conflicts
    private static final UUID HEALTH_UUID = UUID.fromString("9337b6d3-fe9c-4c86-bc46-0d53b3ffed14");
    /**
     * Modifiers are added and removed by UUID alone. These must stay fixed and must differ from
     * the Slug mode's, or one mode's removal could strip the other's.
     */
    private static final UUID SPEED_UUID = UUID.fromString("f39af56c-779c-4a48-8008-7cf736a0f7d2");
    private static final UUID ATTACK_UUID = UUID.fromString("ef27fb94-37f6-40d8-a3b2-5bf4f71b15cf");
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("df4563e1-46ef-4b72-9e55-ffe5f157a005");

    // Attribute modifier names
    private static final String HEALTH_NAME = "AxolotlSageHealing";
    private static final String SPEED_NAME = "AxolotlSageSpeed";
    private static final String ATTACK_NAME = "AxolotlSageDamage";
    private static final String ATTACK_SPEED_NAME = "AxolotlSageASpeed";
    
    /**
     * Main jutsu activation method
     */
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Only players can enter the mode. Other entities are refused without a message.
        if (!(entity instanceof EntityPlayer)) {
            return false;
        }
        
        EntityPlayer player = (EntityPlayer) entity;
        
        // If already in sage mode, show remaining duration
        if (isInSageMode(player)) {
            // Casting again while active does not switch the mode off. It only reports an estimate
            // and returns false.
            Chakra.Pathway cp = Chakra.pathway(player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double remainingChakra = cp.getAmount() - depletionAmount;
            // This is the surplus above the recorded amount divided by the 50-per-second drain,
            // truncated and floored at 0. For example, 1240 now and 1000 recorded gives 240 / 50 =
            // 4.8, shown as 4.
            int estimatedSeconds = (int)Math.max(0, remainingChakra / 50.0); // ~50 IE/sec drain
            player.func_146105_b(new TextComponentString(
                "Axolotl Sage Mode: ~" + estimatedSeconds + "s remaining"), true);
            return false;
        }
        
        // Activating sage mode - check Curse Mark first!
        if (power >= REQUIRED_CHARGE) {
            // Check if Curse Mark is active and blocks activation
            if (SageModeConfig.blockWhileCurseMarkActive && 
                com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark.isCurseMarkActive(player)) {
                player.func_146105_b(new TextComponentString("Seal the Curse Mark first!"), true);
                return false;
            }
            
            // Only this path returns true. A charge under 100 or a Curse Mark block falls through
            // to false.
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
        return 20.0f; // 1 second
    }
    
    @Override
    public float getMaxPower() {
        return REQUIRED_CHARGE; // 100 max
    }
    
    /**
     * The flag is set before any effect is applied. Effect failures are caught, so the mode stays
     * on even if one effect fails.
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
            // Only a server-side player instance is sent the packet.
            net.narutomod.gui.overlay.OverlayChakraDisplay.ShowFlamesMessage.send((net.minecraft.entity.player.EntityPlayerMP) player, true);
        }
        
        // Apply status effects
        applySageModeEffects(player);
        
        player.func_146105_b(new TextComponentString("Axolotl Sage Mode Activated!"), true);
    }
    
    private void deactivateSageMode(EntityPlayer player) {
        // A call while inactive does nothing, so a repeat deactivation sends no packet or message.
        if (!isInSageMode(player)) {
            return;
        }
        
        // Deactivate sage mode
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_MODE_KEY);
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_CHAKRA_DEPLETION_KEY);
        
        // Stop flames via packet
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            net.narutomod.gui.overlay.OverlayChakraDisplay.ShowFlamesMessage.send((net.minecraft.entity.player.EntityPlayerMP) player, false);
        }
        
        // Remove status effects
        removeSageModeEffects(player);
        
        player.func_146105_b(new TextComponentString("Axolotl Sage Mode Deactivated"), true);
    }
    
    /**
     * Modifiers go first, then level-I potions lasting Integer.MAX_VALUE ticks, which run until
     * removeSageModeEffects clears them. Healing comes last, so it fills a maximum already raised
     * by the +45.
     */
    private void applySageModeEffects(EntityPlayer player) {
        // Health attribute (separate try-catch)
        try {
            // Each attribute has its own try block. A failure is logged and the remaining
            // attributes and effects are still applied.
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (healthAttr != null) {
                // Operation 0 adds the amount flat, so a base of 20 becomes 65.
                AttributeModifier healthMod = new AttributeModifier(HEALTH_UUID, HEALTH_NAME, 45.0, Constants.AttributeModifierOperation.ADD);
                // The same UUID call that removeSageModeEffects uses runs before the add.
                // Re-applying therefore replaces the modifier rather than stacking it.
                healthAttr.func_188479_b(HEALTH_UUID);
                healthAttr.func_111121_a(healthMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage health modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Movement speed attribute
        try {
            IAttributeInstance speedAttr = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
            if (speedAttr != null) {
                // Operation 1 adds base times amount, so a base of 0.1 becomes 0.1 + 0.1 × 0.3 =
                // 0.13.
                AttributeModifier speedMod = new AttributeModifier(SPEED_UUID, SPEED_NAME, 0.3, Constants.AttributeModifierOperation.ADD_MULTIPLE);
                speedAttr.func_188479_b(SPEED_UUID);
                speedAttr.func_111121_a(speedMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage speed modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Attack damage attribute (+90 flat)
        try {
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attackAttr != null) {
                AttributeModifier attackMod = new AttributeModifier(ATTACK_UUID, ATTACK_NAME, 90.0, Constants.AttributeModifierOperation.ADD);
                attackAttr.func_188479_b(ATTACK_UUID);
                attackAttr.func_111121_a(attackMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage attack modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Attack speed attribute - 50% faster attack speed
        try {
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if (attackspeedAttr != null) {
                // With operation 1 at 0.5, a base of 4.0 becomes 4.0 + 4.0 × 0.5 = 6.0.
                AttributeModifier attackSpeedMod = new AttributeModifier(ATTACK_SPEED_UUID, ATTACK_SPEED_NAME, 0.5, Constants.AttributeModifierOperation.ADD_MULTIPLE);
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
                attackspeedAttr.func_111121_a(attackSpeedMod);
            }
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage attack speed modifier: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Potion effects
        try {
            // Regeneration
            player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, Integer.MAX_VALUE, 0, false, false));
            // Resistance
            player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, Integer.MAX_VALUE, 0, false, false));
            // Heal to full
            player.func_70606_j(player.func_110138_aP());
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage potion effects: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * A single try covers every removal here, so an exception stops the rest.
     */
    private void removeSageModeEffects(EntityPlayer player) {
        try {
            // Remove all attribute modifiers
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (healthAttr != null) {
                healthAttr.func_188479_b(HEALTH_UUID);
            }
            
            IAttributeInstance speedAttr = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
            if (speedAttr != null) {
                speedAttr.func_188479_b(SPEED_UUID);
            }
            
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attackAttr != null) {
                attackAttr.func_188479_b(ATTACK_UUID);
            }
            
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if (attackspeedAttr != null) {
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
            }
            
            // Remove potion effects
            player.func_184589_d(MobEffects.field_76428_l);
            player.func_184589_d(MobEffects.field_76429_m);
            
            // Reset health if above max
            float maxHealth = player.func_110138_aP();
            // The health modifier is removed above, so the maximum read here has already dropped,
            // for example from 65 to 20. Health still at 65 is set back down to 20.
            if (player.func_110143_aJ() > maxHealth) {
                player.func_70606_j(maxHealth);
            }
        } catch (Exception e) {
            System.err.println("ERROR removing Axolotl Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    // Static methods for external access
    public static boolean isInSageMode(EntityPlayer player) {
        // A null player or null entity data counts as not in sage mode.
        return player != null && player.getEntityData() != null && 
               player.getEntityData().func_74767_n(SAGE_MODE_KEY);
    }
    
    /**
     * Update method to be called from player tick events
     */
    public static void onUpdate(EntityPlayer player) {
        // Expiry is checked before the drain. A drain that takes the amount under the recorded
        // floor ends the mode on the next call.
        if (!player.field_70170_p.field_72995_K && isInSageMode(player)) {
            Chakra.Pathway cp = Chakra.pathway(player);
            
            // Get the amount saved at activation time
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double currentChakra = cp.getAmount();
            
            // Check if chakra has dropped below the depletion amount
            if (currentChakra < depletionAmount) {
                // Chakra fully depleted, deactivate sage mode
                new AxolotlSageModeJutsu().deactivateSageMode(player);
                // The class holds no instance state, so the throwaway instance above only serves
                // to reach the private method. Deactivation has already shown its own message
                // before this one.
                player.func_146105_b(new TextComponentString("Axolotl Sage Mode expired - chakra depleted"), true);
                return;
            }
            
            // Drain chakra every second (20 ticks)
            if (player.field_70173_aa % 20 == 10) { // Offset by 10 ticks
                // This fires once per 20-tick cycle, on ticks 10, 30, 50 and so on of the player's
                // own counter.
                cp.consume(50); // Drain 50 IE per second when active
            }
            
            // Slow regeneration
            if (player.field_70170_p.func_82737_E() % 100L == 0 && player.func_110143_aJ() < player.func_110138_aP()) {
                // This uses the world clock, not the player's counter, so it runs every 100 ticks
                // whatever the drain phase. At 2.0 per run that is about 0.4 per second, on top of
                // the potion.
                player.func_70691_i(2.0f); // Slow healing
            }
        }
    }
}
