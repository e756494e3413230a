package com.velralio.shinobiaddon.handler.susanoo;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Handles automatic fire application logic for Flame Wrapping Susanoo.
 * When flame wrapping is active, living entities that hit the Susanoo get Amaterasu fire.
 */
public class FlameWrappingFireHandler {

	/**
	 * Check if a Susanoo being hit should apply Amaterasu fire to its attacker.
	 */
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		Entity target = event.getEntity();
		// The attacker comes from func_76346_g of the damage source; when it is null or not
		// living, nothing happens.
		Entity attacker = event.getSource().func_76346_g();

		// Check if a Susanoo is being hit by a living entity
		if (target instanceof EntitySusanooBase && attacker instanceof EntityLivingBase) {
			EntitySusanooBase susanoo = (EntitySusanooBase) target;
			EntityLivingBase living_attacker = (EntityLivingBase) attacker;

			handleSusanooAttacked(susanoo, living_attacker);
		}

		// Same check again; the handler runs a second time
		if (attacker instanceof EntityLivingBase && target instanceof EntitySusanooBase) {
			EntitySusanooBase susanoo = (EntitySusanooBase) target;
			EntityLivingBase susanoo_attacker = (EntityLivingBase) attacker;

			handleSusanooAttacked(susanoo, susanoo_attacker);
		}
	}

	/**
	 * Handle when a Susanoo is attacked - apply Amaterasu fire to the attacker
	 */
	private static void handleSusanooAttacked(EntitySusanooBase susanoo, EntityLivingBase attacker) {
		// Check if flame wrapping is active
		NBTTagCompound susanooNBT = susanoo.getEntityData();
		// Only the Susanoo's own flame_wrapped flag gates the fire; the owner's flame_wrapping_*
		// keys are not read here.
		boolean flameWrappingActive = susanooNBT.func_74767_n("flame_wrapped");

		if (!flameWrappingActive) {
			return; // Flame wrapping not active, no fire
		}

		// Get the owner of the Susanoo
		EntityPlayer susanooOwner = getSusanooOwner(susanoo);
		
		// Don't apply fire to the Susanoo's owner
		if (susanooOwner != null && attacker == susanooOwner) {
			// The owner, whether found as rider or by ID, is never burned. With no owner found,
			// every living attacker is.
			return;
		}

		// Apply Amaterasu flame to the attacker
		applyAmaterasuFlame(attacker, susanooOwner);
	}

	/**
	 * Get the owner (controller) of a Susanoo entity
	 */
	private static EntityPlayer getSusanooOwner(EntitySusanooBase susanoo) {
		// The owner should be the rider of the Susanoo
		if (!susanoo.func_184188_bt().isEmpty()) {
			// Only the first passenger counts, and only if it is a player.
			Entity rider = susanoo.func_184188_bt().get(0);
			if (rider instanceof EntityPlayer) {
				return (EntityPlayer) rider;
			}
		}

		// Fallback: check world for player with this Susanoo's ID
		for (EntityPlayer player : susanoo.field_70170_p.field_73010_i) {
			int susanooId = player.getEntityData().func_74762_e("summonedSusanooID");
			// An ID of 0 never matches, so players without a stored summonedSusanooID are skipped.
			// The first matching player wins.
			if (susanooId != 0 && susanooId == susanoo.func_145782_y()) {
				return player;
			}
		}

		return null;
	}

	/**
	 * Apply Amaterasu flame effect to target
	 */
	private static void applyAmaterasuFlame(EntityLivingBase target, EntityPlayer source) {
		// Get the Amaterasu potion
		Potion amaterasuPotion = PotionAmaterasuFlame.potion;

		// If the potion is not registered, attackers get no effect.
		if (amaterasuPotion == null) {
			return;
		}

		// Apply effect for 10 seconds (200 ticks), level 1 (0-indexed)
		PotionEffect flameEffect = new PotionEffect(amaterasuPotion, 200, 0, false, false);
		// 200 ticks at amplifier 0.
		target.func_70690_d(flameEffect);

	}

	/**
	 * Clean up when Susanoo dies
	 */
	@SubscribeEvent
	public static void onEntityDeath(LivingDeathEvent event) {
		// Death cleanup runs only when field_72995_K is false.
		if (event.getEntity().field_70170_p.field_72995_K) return;

		if (event.getEntity() instanceof EntitySusanooBase) {
			EntitySusanooBase susanoo = (EntitySusanooBase) event.getEntity();

			// Clean up flame wrapping when Susanoo dies
			cleanupFlameWrappingForSusanoo(susanoo);
		}
	}

	/**
	 * Clean up flame wrapping effects when a Susanoo dies
	 */
	private static void cleanupFlameWrappingForSusanoo(EntitySusanooBase susanoo) {
		NBTTagCompound susanooNBT = susanoo.getEntityData();
		
		// Only clean up if flame wrapping was active on this Susanoo
		boolean wasFlameWrapped = susanooNBT.func_74767_n("flame_wrapped");
		// Runs only for Susanoo that were flame wrapped. The Susanoo's own flag is left in place,
		// and nothing happens when no owner is found.
		if (!wasFlameWrapped) {
			return;
		}
		
		// Get the owner and clean up their flame wrapping
		EntityPlayer owner = getSusanooOwner(susanoo);
		if (owner != null) {
			NBTTagCompound playerNBT = owner.getEntityData();
			
			// Clear the active state since Susanoo is destroyed
			playerNBT.func_82580_o("flame_wrapping_active");
			playerNBT.func_82580_o("flame_wrapping_duration");
			playerNBT.func_82580_o("flame_wrapping_susanoo_id");
			
			System.out.println("[FlameWrappingFireHandler] Cleaned up flame wrapping for " + owner.func_70005_c_());
		}
	}
}
