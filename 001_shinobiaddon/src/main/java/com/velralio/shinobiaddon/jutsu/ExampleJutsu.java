package com.velralio.shinobiaddon.jutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemJutsu;

/**
 * Fires at full strength at once: base power equals max power and there is no powerup delay. It
 * only reports the power it was given.
 */
public class ExampleJutsu implements ItemJutsu.IJutsuCallback {

	@Override
	public float getBasePower() {
		return 1.0f;
	}

	@Override
	public float getPowerupDelay() {
		return 0;
	}

	@Override
	public float getMaxPower() {
		return 1.0f;
	}

	@Override
	public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
		if (entity.field_70170_p.field_72995_K)
			return false;  // make sure this block of code is executed only on the server side
		// Ensure that a player called the method and we will need it later, so we declare a player object here
		if (!(entity instanceof EntityPlayer))
			return false;
		EntityPlayer player = (EntityPlayer) entity;
		// The power value is appended as a raw float after the green code.
		player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "[TEST JUTSU] " + TextFormatting.WHITE + "This is a text test jutsu. Meaning its probably not implemented yet..." + TextFormatting.GREEN + power ));
		// Returning true reports the jutsu as cast successfully.
		return true;
	}
}
