package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuGoldCustom;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.narutomod.item.ItemJutsu;

/**
 * Tensei-Baku Gold Jutsu
 * Uses the custom Gold Petal Explosion entity
 */
public class TenseiBakuGoldJutsu implements ItemJutsu.IJutsuCallback {

	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		// Only execute on server side
		if (entity.field_70170_p.field_72995_K) {
			return false;
		}

		// Create Gold Petal Explosion beam
		EntityTenseiBakuGoldCustom beam = new EntityTenseiBakuGoldCustom(entity.field_70170_p, entity, power);
		// Spawning can fail; the result is what the caller receives.
		boolean spawned = entity.field_70170_p.func_72838_d(beam);

		// Play laser sound effect for Gold petal explosion
		if (spawned) {
			// Looked up by name; a null result means the sound is not registered and it is
			// skipped.
			SoundEvent laserSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:laser"));
			if (laserSound != null) {
				entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u + 2.0, entity.field_70161_v, laserSound, SoundCategory.PLAYERS, 4.0F, 1.0F);
			}
		}

		return spawned;
	}

	@Override
	public float getBasePower() {
		// Gold uses a higher base and max power and a shorter powerup delay than Silver
		// (10/10/100).
		return 10.0F;
	}

	@Override
	public float getPowerupDelay() {
		return 10.0F;
	}

	@Override
	public float getMaxPower() {
		return 100.0F;
	}
}
