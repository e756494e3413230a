/*
 * Extends the mod's jutsu callback with default methods, so implementers override only what they
 * need. The stack- and entity-aware power getters fall back to the no-argument versions.
 * Activation passes, copying is refused, and lookups of a jutsu entity or enum yield null.
 */
package com.velralio.shinobiaddon.compat;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.narutomod.item.ItemJutsu;

public interface ShinobiJutsuCallback extends ItemJutsu.IJutsuCallback {

	default void deactivate(ItemStack stack) {}

	default float getPowerupDelay(ItemStack stack, EntityLivingBase entity) {
		// Delegates to the parameterless variant, so a callback that ignores the stack and the
		// wearer needs to implement only that one.
		return getPowerupDelay();
	}

	default float getMaxPower(ItemStack stack, EntityLivingBase entity) {
		return getMaxPower();
	}

	default void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}

	default EnumActionResult canActivateJutsu(ItemStack stack, EntityPlayer player) {
		return EnumActionResult.PASS;
	}

	@SuppressWarnings("unchecked")
	default <T extends Entity & ItemJutsu.IJutsu> T getJutsuEntity(EntityLivingBase player) {
		return null;
	}

	default boolean canBeCopied() {
		return false;
	}

	/**
	 * Override in jutsus whose chakra cost depends on runtime state.
	 * Default returns the static value encoded in the enum.
	 */
	default double getChakraUsage(ItemJutsu.JutsuEnum jutsuEnum, EntityLivingBase caster) {
		// The caster argument is unused here, so every caster pays the same amount.
		return jutsuEnum.chakraUsage;
	}

	default net.narutomod.item.ItemJutsu.JutsuEnum getJutsuEnum() {
		return null;
	}
}
