package com.velralio.shinobiaddon.util;

import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsBase;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

/**
 * Helper for training-weight tier XP rates, read from the weights worn in the leggings slot.
 */
public class TrainingBoostUtils {

    /**
     * Only the LEGS slot is read. An empty slot or a non-weights item gives null.
     */
    public static ItemTrainingWeightsBase getEquippedWeights(EntityPlayer player) {
        ItemStack leggings = player.func_184582_a(EntityEquipmentSlot.LEGS);
        if (leggings.func_190926_b()) return null;
        if (leggings.func_77973_b() instanceof ItemTrainingWeightsBase) {
            return (ItemTrainingWeightsBase) leggings.func_77973_b();
        }
        return null;
    }

    public static boolean isWearingTrainingWeights(EntityPlayer player) {
        return getEquippedWeights(player) != null;
    }

    public static int getEquippedTier(EntityPlayer player) {
        ItemTrainingWeightsBase w = getEquippedWeights(player);
        // -1 means no weights are worn, so it cannot be confused with a real tier.
        return w == null ? -1 : w.getTier();
    }

    /** Gate XP awarded per hit while wearing the current weight tier. */
    public static int getGateXpPerHit(EntityPlayer player) {
        ItemTrainingWeightsBase w = getEquippedWeights(player);
        // With no weights worn, each XP getter returns 0.
        return w == null ? 0 : w.getGateXpPerHit();
    }

    /** Heavens XP awarded per hit while wearing the current weight tier. */
    public static int getHeavensXpPerHit(EntityPlayer player) {
        ItemTrainingWeightsBase w = getEquippedWeights(player);
        return w == null ? 0 : w.getHeavensXpPerHit();
    }

    /** Gate XP awarded per kill while wearing the current weight tier. */
    public static int getGateXpPerKill(EntityPlayer player) {
        ItemTrainingWeightsBase w = getEquippedWeights(player);
        return w == null ? 0 : w.getGateXpPerKill();
    }

    /** Heavens XP awarded per kill while wearing the current weight tier. */
    public static int getHeavensXpPerKill(EntityPlayer player) {
        ItemTrainingWeightsBase w = getEquippedWeights(player);
        return w == null ? 0 : w.getHeavensXpPerKill();
    }

    /**
     * Returns {@code baseXP} unchanged regardless of armor equipped.
     */
    @Deprecated
    public static int getSevenHeavensXP(EntityPlayer player, int baseXP) {
        // Returns baseXP unchanged, whatever the player is wearing.
        return baseXP;
    }

    /**
     * Returns {@code baseXP} unchanged regardless of armor equipped.
     */
    @Deprecated
    public static int getEightGatesXP(EntityPlayer player, int baseXP) {
        return baseXP;
    }
}
