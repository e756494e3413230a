package com.velralio.shinobiaddon.util;

import java.util.UUID;

import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Applies and removes a weapon reach bonus via the player's REACH_DISTANCE attribute,
 * and stores a per-weapon reach bonus in the weapon's NBT.
 */
public class WeaponReachHelper {

    /**
     * The fixed UUID is how applyReach finds its own modifier to replace. Changing it would leave
     * modifiers added under the old value in place.
     */
    public static final UUID REACH_MODIFIER_UUID =
            UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");

    public static final String REACH_MODIFIER_NAME = "shinobiaddon.weaponReach";

    /**
     * Applies a flat reach bonus to the player's REACH_DISTANCE attribute.
     * Calling again with a different value replaces the previous modifier.
     */
    public static void applyReach(EntityPlayer player, double bonusReach) {
        try {
            IAttributeInstance attr = player.func_110148_a(EntityPlayer.REACH_DISTANCE);
            if (attr == null) return;
            AttributeModifier existing = attr.func_111127_a(REACH_MODIFIER_UUID);
            // Removed first, so the same UUID is never added twice.
            if (existing != null) attr.func_111124_b(existing);
            // A zero or negative bonus only removes the modifier. removeReach relies on this.
            if (bonusReach > 0) {
                // Operation 0 adds the bonus as a flat amount.
                attr.func_111121_a(new AttributeModifier(REACH_MODIFIER_UUID,
                        REACH_MODIFIER_NAME, bonusReach, 0));
            }
        } catch (Exception ignored) {}
    }

    /** Removes the reach modifier, restoring the player's base reach. */
    public static void removeReach(EntityPlayer player) {
        applyReach(player, 0);
    }

    /**
     * Returns the reach bonus stored on the weapon's NBT, in blocks, or 0 if none.
     */
    public static double getWeaponReach(ItemStack stack) {
        if (!stack.func_190926_b() && stack.func_77942_o()) {
            return stack.func_77978_p().func_74769_h("ReachBonus");
        }
        return 0.0;
    }

    /**
     * Saves a reach bonus value to the weapon's NBT.
     */
    public static void setWeaponReach(ItemStack stack, double bonus) {
        // Creates the tag when absent, so the write below always has a compound.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74780_a("ReachBonus", bonus);
    }
}
