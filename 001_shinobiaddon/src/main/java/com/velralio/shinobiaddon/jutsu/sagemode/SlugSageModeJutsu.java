/*
 * Runs a Slug sage mode for players as a chakra-floor timer. A full charge saves the current
 * chakra and sets a synced flag in entity NBT, then grants bonus health, damage, attack speed and
 * knockback resistance plus three lasting potion effects. onUpdate, on the server side only,
 * drains 50 chakra per second and restores 2 health every 100 world ticks. It removes all of these
 * once chakra falls below the saved amount. Reusing the jutsu while active only shows the time
 * left.
 */
package com.velralio.shinobiaddon.jutsu.sagemode;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextComponentString;
import net.narutomod.Chakra;
import net.narutomod.gui.overlay.OverlayChakraDisplay;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureSync;

public class SlugSageModeJutsu implements ItemJutsu.IJutsuCallback {
    /**
     * Must equal the literal used when setting and removing the flag, or isInSageMode never sees
     * the mode.
     */
    private static final String SAGE_MODE_KEY = "SlugSageModeActive";
    /**
     * Holds the pre-activation chakra as a double; onUpdate compares the live pool against it.
     */
    private static final String SAGE_CHAKRA_DEPLETION_KEY = "SlugSageChakraDepletionAmount";
    private static final float REQUIRED_CHARGE = 100.0f;
    /**
     * The modifiers are found only through these per-attribute IDs on reapply and on expiry, so
     * they must stay stable between activation and deactivation.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("1425c7b5-8fad-4c10-ae2f-b532251fa209");
    private static final UUID ATTACK_UUID = UUID.fromString("aa146fc9-f3fe-4bf4-bf5f-5b7aacec8f51");
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("45dc419b-d509-46cf-91e0-132d9ee11224");
    private static final UUID KNOCKBACK_UUID = UUID.fromString("37326566-fedd-47bd-8e68-ced8c0acfb51");

    private static final String HEALTH_NAME = "SlugSageHealing";
    private static final String ATTACK_NAME = "SlugSageDamage";
    private static final String ATTACK_SPEED_NAME = "SlugSageASpeed";
    private static final String KNOCKBACK_NAME = "SlugSageKnockback";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        // Example: 8000 current against a 6000 floor gives 2000 / 50 = 40s, and a negative
        // remainder shows 0s. Nothing is activated and false is returned.
        if (isInSageMode(player)) {
            Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase) player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double remainingChakra = cp.getAmount() - depletionAmount;
            int estimatedSeconds = (int) Math.max(0, remainingChakra / 50.0);
            player.func_146105_b(new TextComponentString("Slug Sage Mode: ~" + estimatedSeconds + "s remaining"), true);
            return false;
        } else if (power >= 100.0f) {
            activateSageMode(player);
            return true;
        }
        return false;
    }

    public float getBasePower() { return 0.0f; }
    public float getPowerupDelay() { return 20.0f; }
    public float getMaxPower() { return 100.0f; }

    private void activateSageMode(EntityPlayer player) {
        Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase)player);
        double currentChakra = cp.getAmount();
        ProcedureSync.EntityNBTTag.setAndSync(player, "SlugSageModeActive", true);
        // Saved before the consume call, so the floor is the chakra held before activation.
        ProcedureSync.EntityNBTTag.setAndSync(player, SAGE_CHAKRA_DEPLETION_KEY, currentChakra);
        cp.consume(-15000.0, true);
        // The overlay update goes only to a server player instance.
        if (player instanceof EntityPlayerMP) {
            OverlayChakraDisplay.ShowFlamesMessage.send((EntityPlayerMP) player, true);
        }
        applySageModeEffects(player);
        player.func_146105_b(new TextComponentString("Slug Sage Mode Activated!"), true);
    }

    private void deactivateSageMode(EntityPlayer player) {
        // An inactive player is left untouched, so a second call returns at once.
        if (!isInSageMode(player)) return;
        ProcedureSync.EntityNBTTag.removeAndSync(player, "SlugSageModeActive");
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_CHAKRA_DEPLETION_KEY);
        if (player instanceof EntityPlayerMP) {
            OverlayChakraDisplay.ShowFlamesMessage.send((EntityPlayerMP) player, false);
        }
        removeSageModeEffects(player);
        player.func_146105_b(new TextComponentString("Slug Sage Mode Deactivated"), true);
    }

    /**
     * Removing each modifier before adding it avoids the exception a duplicate modifier UUID would
     * throw when the player still carries it. Flat additions (operation 0) are +80 max health, +30
     * attack damage and +0.8 knockback resistance. Operation 1 scales the base, so 0.2 is +20%
     * attack speed.
     */
    private void applySageModeEffects(EntityPlayer player) {
        try {
            // Health
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (healthAttr != null) {
                AttributeModifier healthMod = new AttributeModifier(HEALTH_UUID, HEALTH_NAME, 80.0, 0);
                healthAttr.func_188479_b(HEALTH_UUID);
                healthAttr.func_111121_a(healthMod);
            }
            // Attack
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attackAttr != null) {
                AttributeModifier attackMod = new AttributeModifier(ATTACK_UUID, ATTACK_NAME, 30.0, 0);
                attackAttr.func_188479_b(ATTACK_UUID);
                attackAttr.func_111121_a(attackMod);
            }
            // Attack Speed
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if (attackspeedAttr != null) {
                AttributeModifier attackSpeedMod = new AttributeModifier(ATTACK_SPEED_UUID, ATTACK_SPEED_NAME, 0.2, 1);
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
                attackspeedAttr.func_111121_a(attackSpeedMod);
            }
            // Knockback
            IAttributeInstance knockbackAttr = player.func_110148_a(SharedMonsterAttributes.field_111266_c);
            if (knockbackAttr != null) {
                AttributeModifier knockbackMod = new AttributeModifier(KNOCKBACK_UUID, KNOCKBACK_NAME, 0.8, 0);
                knockbackAttr.func_188479_b(KNOCKBACK_UUID);
                knockbackAttr.func_111121_a(knockbackMod);
            }

            // Regeneration, Saturation and Resistance at amplifier 0 (level I), lasting
            // Integer.MAX_VALUE ticks with no ambient flag and no particles, so they last until
            // removeSageModeEffects strips them.
            player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, Integer.MAX_VALUE, 0, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76443_y, Integer.MAX_VALUE, 0, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, Integer.MAX_VALUE, 0, false, false));
            player.func_70606_j(player.func_110138_aP()); // Full heal
        } catch (Exception e) {
            System.err.println("ERROR applying Slug Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void removeSageModeEffects(EntityPlayer player) {
        try {
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if(healthAttr != null) healthAttr.func_188479_b(HEALTH_UUID);
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if(attackAttr != null) attackAttr.func_188479_b(ATTACK_UUID);
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if(attackspeedAttr != null) attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
            IAttributeInstance knockbackAttr = player.func_110148_a(SharedMonsterAttributes.field_111266_c);
            if(knockbackAttr != null) knockbackAttr.func_188479_b(KNOCKBACK_UUID);

            // Removes these three effect types regardless of source, including any the player had
            // from elsewhere.
            player.func_184589_d(MobEffects.field_76428_l);
            player.func_184589_d(MobEffects.field_76443_y);
            player.func_184589_d(MobEffects.field_76429_m);
            // Max health drops when the +80 modifier goes, so current health above it is cut to
            // the new maximum; e.g. 100 health with a 20 max becomes 20.
            float maxHealth = player.func_110138_aP();
            if (player.func_110143_aJ() > maxHealth) {
                player.func_70606_j(maxHealth);
            }
        } catch (Exception e) {
            System.err.println("ERROR removing Slug Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An absent key reads false; a null player or null NBT also counts as inactive.
     */
    public static boolean isInSageMode(EntityPlayer player) {
        if (player == null || player.getEntityData() == null) return false;
        return player.getEntityData().func_74767_n(SAGE_MODE_KEY);
    }

    public static void onUpdate(EntityPlayer player) {
        // Client-side calls do nothing; all draining, healing and expiry happen on the server.
        if (!player.field_70170_p.field_72995_K && isInSageMode(player)) {
            Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase)player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double currentChakra = cp.getAmount();
            // Checked before draining, so the mode ends on the first call that finds chakra under
            // the floor, not on the tick the floor was crossed.
            if (currentChakra < depletionAmount) {
                // deactivateSageMode uses no instance state, so a new instance reaches it from
                // this static method.
                SlugSageModeJutsu instance = new SlugSageModeJutsu();
                instance.deactivateSageMode(player);
                player.func_146105_b(new TextComponentString("Slug Sage Mode expired - chakra depleted"), true);
                return;
            }
            // Ticks 10, 30, 50 and so on of the player's age each cost 50 chakra, one drain per
            // second at 20 ticks a second.
            if (player.field_70173_aa % 20 == 10) {
                cp.consume(50.0);
            }
            // World time rather than player age sets when healing happens: 2 health every 100
            // ticks, skipped at full health.
            if (player.field_70170_p.func_82737_E() % 100L == 0L) {
                if (player.func_110143_aJ() < player.func_110138_aP()) {
                    player.func_70691_i(2.0f);
                }
            }
        }
    }
}
