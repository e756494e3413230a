/*
 * Runs a chakra-fuelled Axolotl sage mode for players. A fully charged createJutsu call saves the
 * player's current chakra as a floor, sets a synced active flag in entity NBT, and grants
 * attribute modifiers and potion effects. While the flag is set, onUpdate on the server drains 50
 * chakra per second and heals 2 health every 100 world ticks. It ends the mode once chakra falls
 * below the saved floor, which removes the modifiers and effects. Using the jutsu again while
 * active only reports the time left, and the class holds no instance state, so any instance can
 * end the mode.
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

public class AxolotlSageModeJutsu implements ItemJutsu.IJutsuCallback {
    /**
     * Entity NBT key read by isInSageMode; activateSageMode and deactivateSageMode write the same
     * string as a literal, so changing one without the others breaks detection.
     */
    private static final String SAGE_MODE_KEY = "AxolotlSageModeActive";
    /**
     * Chakra amount captured at activation; the mode expires once the pool drops below it.
     */
    private static final String SAGE_CHAKRA_DEPLETION_KEY = "AxolotlSageChakraDepletionAmount";
    private static final float REQUIRED_CHARGE = 100.0f;
    /**
     * Fixed modifier IDs let each modifier be found and removed by UUID on reapply and on
     * deactivation, so each must stay the same and be unique per attribute.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("9337b6d3-fe9c-4c86-bc46-0d53b3ffed14");
    private static final UUID SPEED_UUID = UUID.fromString("f39af56c-779c-4a48-8008-7cf736a0f7d2");
    private static final UUID ATTACK_UUID = UUID.fromString("ef27fb94-37f6-40d8-a3b2-5bf4f71b15cf");
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("df4563e1-46ef-4b72-9e55-ffe5f157a005");

    private static final String HEALTH_NAME = "AxolotlSageHealing";
    private static final String SPEED_NAME = "AxolotlSageSpeed";
    private static final String ATTACK_NAME = "AxolotlSageDamage";
    private static final String ATTACK_SPEED_NAME = "AxolotlSageASpeed";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        // While active, the time left is the chakra above the floor divided by the 50 drained per
        // second, e.g. 20000 current against a 5000 floor gives 300s; a pool already below the
        // floor clamps to 0. This branch and an undercharged use return false; only a new
        // activation returns true.
        if (isInSageMode(player)) {
            Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase) player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double remainingChakra = cp.getAmount() - depletionAmount;
            int estimatedSeconds = (int) Math.max(0, remainingChakra / 50.0);
            player.func_146105_b(new TextComponentString("Axolotl Sage Mode: ~" + estimatedSeconds + "s remaining"), true);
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
        Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase) player);
        // The floor is read before the consume call below, so it reflects the chakra held before
        // activation.
        double currentChakra = cp.getAmount();
        ProcedureSync.EntityNBTTag.setAndSync(player, "AxolotlSageModeActive", true);
        ProcedureSync.EntityNBTTag.setAndSync(player, SAGE_CHAKRA_DEPLETION_KEY, currentChakra);
        cp.consume(-15000.0, true);
        // The flames overlay message is sent only to a server-side player instance.
        if (player instanceof EntityPlayerMP) {
            OverlayChakraDisplay.ShowFlamesMessage.send((EntityPlayerMP) player, true);
        }
        applySageModeEffects(player);
        player.func_146105_b(new TextComponentString("Axolotl Sage Mode Activated!"), true);
    }

    private void deactivateSageMode(EntityPlayer player) {
        // The guard makes a second call return at once, so the messages and removals are not
        // repeated.
        if (!isInSageMode(player)) return;
        ProcedureSync.EntityNBTTag.removeAndSync(player, "AxolotlSageModeActive");
        ProcedureSync.EntityNBTTag.removeAndSync(player, SAGE_CHAKRA_DEPLETION_KEY);
        if (player instanceof EntityPlayerMP) {
            OverlayChakraDisplay.ShowFlamesMessage.send((EntityPlayerMP) player, false);
        }
        removeSageModeEffects(player);
        player.func_146105_b(new TextComponentString("Axolotl Sage Mode Deactivated"), true);
    }

    /**
     * Each attribute has its old modifier removed by UUID before the new one is added, because
     * adding a modifier whose UUID is already present throws. Operation 0 adds a flat amount (+60
     * max health, +50 attack damage). Operation 1 scales by the base, so 0.30 gives +30% movement
     * speed and 0.50 gives +50% attack speed.
     */
    private void applySageModeEffects(EntityPlayer player) {
        try {
            // Health
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if(healthAttr != null) {
                AttributeModifier healthMod = new AttributeModifier(HEALTH_UUID, HEALTH_NAME, 60.0, 0);
                healthAttr.func_188479_b(HEALTH_UUID);
                healthAttr.func_111121_a(healthMod);
            }
            // Speed
            IAttributeInstance speedAttr = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
            if(speedAttr != null) {
                AttributeModifier speedMod = new AttributeModifier(SPEED_UUID, SPEED_NAME, 0.30, 1);
                speedAttr.func_188479_b(SPEED_UUID);
                speedAttr.func_111121_a(speedMod);
            }
            // Attack Damage
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if(attackAttr != null) {
                AttributeModifier attackMod = new AttributeModifier(ATTACK_UUID, ATTACK_NAME, 50.0, 0);
                attackAttr.func_188479_b(ATTACK_UUID);
                attackAttr.func_111121_a(attackMod);
            }
            // Attack Speed
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if(attackspeedAttr != null) {
                AttributeModifier attackSpeedMod = new AttributeModifier(ATTACK_SPEED_UUID, ATTACK_SPEED_NAME, 0.50, 1);
                attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);
                attackspeedAttr.func_111121_a(attackSpeedMod);
            }

            // Regeneration and Resistance at amplifier 1 (level II), lasting Integer.MAX_VALUE
            // ticks so they persist until removed; the two false flags mark them not ambient and
            // without particles.
            player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, Integer.MAX_VALUE, 1, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, Integer.MAX_VALUE, 1, false, false));
            // Healing to the new maximum after the health modifier fills the extra 60 points at
            // once.
            player.func_70606_j(player.func_110138_aP());
        } catch (Exception e) {
            System.err.println("ERROR applying Axolotl Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void removeSageModeEffects(EntityPlayer player) {
        try {
            // Remove attribute modifiers
            IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if(healthAttr != null) healthAttr.func_188479_b(HEALTH_UUID);
            IAttributeInstance speedAttr = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
            if(speedAttr != null) speedAttr.func_188479_b(SPEED_UUID);
            IAttributeInstance attackAttr = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if(attackAttr != null) attackAttr.func_188479_b(ATTACK_UUID);
            IAttributeInstance attackspeedAttr = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
            if(attackspeedAttr != null) attackspeedAttr.func_188479_b(ATTACK_SPEED_UUID);

            // Remove potion effects
            player.func_184589_d(MobEffects.field_76428_l);
            player.func_184589_d(MobEffects.field_76429_m);
            player.func_184589_d(MobEffects.field_76443_y);
            // Removing the health modifier lowers the maximum, so any health above it is cut down
            // to the new cap.
            float maxHealth = player.func_110138_aP();
            if (player.func_110143_aJ() > maxHealth) {
                player.func_70606_j(maxHealth);
            }
        } catch (Exception e) {
            System.err.println("ERROR removing Axolotl Sage effects: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A missing key reads as false, so players who never activated count as inactive; a null
     * player or null NBT also yields false.
     */
    public static boolean isInSageMode(EntityPlayer player) {
        if (player == null || player.getEntityData() == null) return false;
        return player.getEntityData().func_74767_n(SAGE_MODE_KEY);
    }

    public static void onUpdate(EntityPlayer player) {
        // Does nothing on the client side (world remote flag true).
        if (!player.field_70170_p.field_72995_K && isInSageMode(player)) {
            Chakra.Pathway cp = (Chakra.Pathway) Chakra.pathway((EntityLivingBase) player);
            double depletionAmount = player.getEntityData().func_74769_h(SAGE_CHAKRA_DEPLETION_KEY);
            double currentChakra = cp.getAmount();
            // The expiry check comes before the drain, so the mode ends on the first call that
            // finds chakra under the floor.
            if (currentChakra < depletionAmount) {
                // deactivateSageMode reads no fields, so a throwaway instance is enough to reach
                // the private method from this static context.
                AxolotlSageModeJutsu instance = new AxolotlSageModeJutsu();
                instance.deactivateSageMode(player);
                player.func_146105_b(new TextComponentString("Axolotl Sage Mode expired - chakra depleted"), true);
                return;
            }
            // Once every 20 ticks of the player's own age, offset to tick 10, drains 50 chakra; 50
            // per second matches the divisor in createJutsu.
            if (player.field_70173_aa % 20 == 10) {
                cp.consume(50.0);
            }
            // Healing is keyed to total world time instead of player age, so every player in the
            // mode heals on the same ticks, every 100 ticks, and only while below max.
            if (player.field_70170_p.func_82737_E() % 100L == 0L) {
                if (player.func_110143_aJ() < player.func_110138_aP()) {
                    player.func_70691_i(2.0f);
                }
            }
        }
    }
}
