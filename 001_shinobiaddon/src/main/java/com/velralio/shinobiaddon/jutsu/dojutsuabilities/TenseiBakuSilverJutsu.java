package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemJutsu;

/**
 * Tensei-Baku Silver Jutsu
 * Uses the custom Silver Petal Explosion entity
 */
public class TenseiBakuSilverJutsu implements ItemJutsu.IJutsuCallback {

	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		// Only execute on server side
		if (entity.field_70170_p.field_72995_K) {
			// The client returns false so only the server creates the entity.
			return false;
		}

		// Create Silver Petal Explosion
		EntityTenseiBakuSilverCustom beam = new EntityTenseiBakuSilverCustom(entity.field_70170_p, entity, power);
		return entity.field_70170_p.func_72838_d(beam);
	}

	@Override
	public float getBasePower() {
		// Silver tuning: base 5, delay 35, max 60, all lower-powered or slower than Gold.
		return 5.0F;
	}

	@Override
	public float getPowerupDelay() {
		return 35.0F;
	}

	@Override
	public float getMaxPower() {
		return 60.0F;
	}
}
