/*
 * Keeps at most one additive bonus on the player's Forge reach-distance attribute and stores a
 * per-item "ReachBonus" double in a stack's tag. applyReach replaces the modifier held under a
 * fixed UUID, and removeReach clears it by passing 0. getWeaponReach and setWeaponReach read and
 * write the item value that a caller can pass to applyReach.
 */
package com.velralio.shinobiaddon.util;

import java.util.UUID;

import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

/**
 * Utility for applying weapon reach bonuses via entity attributes.
 */
public class WeaponReachHelper {

    /**
     * Using one fixed UUID lets applyReach find and replace its own earlier modifier instead of
     * stacking a new one.
     */
    public static final UUID REACH_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    public static final String REACH_MODIFIER_NAME = "dynamicdojutsu.weaponReach";

    public static void applyReach(EntityPlayer player, double bonusReach) {
        try {
            IAttributeInstance attr = player.func_110148_a(EntityPlayer.REACH_DISTANCE);
            if (attr == null) return;

            // Remove old modifier
            AttributeModifier existing = attr.func_111127_a(REACH_MODIFIER_UUID);
            // The old modifier is removed first because the attribute rejects a second modifier
            // with the same UUID; this also makes a zero or negative bonus act purely as removal.
            if (existing != null) {
                attr.func_111124_b(existing);
            }

            // Apply new modifier if bonus > 0
            if (bonusReach > 0) {
                // ADD sums the bonus with the base value, so a reach of 5.0 with a bonus of 2.0
                // gives 7.0.
                attr.func_111121_a(new AttributeModifier(
                        REACH_MODIFIER_UUID,
                        REACH_MODIFIER_NAME,
                        bonusReach,
                        Constants.AttributeModifierOperation.ADD
                ));
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    public static void removeReach(EntityPlayer player) {
        applyReach(player, 0);
    }

    public static double getWeaponReach(ItemStack stack) {
        if (stack.func_190926_b() || !stack.func_77942_o()) {
            return 0.0;
        }
        // A tag that lacks the key also reads 0.0.
        return stack.func_77978_p().func_74769_h("ReachBonus");
    }

    public static void setWeaponReach(ItemStack stack, double bonus) {
        // Creates an empty tag on a stack that has none, so the write has a compound to go into.
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }
        stack.func_77978_p().func_74780_a("ReachBonus", bonus);
    }
}
