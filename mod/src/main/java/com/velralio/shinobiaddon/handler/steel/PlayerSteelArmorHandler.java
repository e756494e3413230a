package com.velralio.shinobiaddon.handler.steel;

import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.jutsu.steel.SteelArmorJutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.narutomod.procedure.ProcedureSync;

/**
 * Handles players and NPCs with active Steel Armor.
 *
 * Responsibilities:
 *  - Ticking SteelArmorJutsu for armored players.
 *  - Damage reduction while the armor state and the impervious armor entity are active.
 *  - Configured Resistance applied every 20 ticks (= 60-tick refresh).
 *  - Metallic deflect sound on hit.
 *  - Knockback reduction.
 *  - Cleanup on logout.
 */
public class PlayerSteelArmorHandler {

	// Instance of SteelArmorJutsu ticked for armored players
	private static final SteelArmorJutsu ARMOR_JUTSU = new SteelArmorJutsu();

	// ─── Helpers ─────────────────────────────────────────────────────────────

	private static final String NBT_STEEL_ARMOR_ACTIVE = "SteelArmorActive";

	/**
	 * Returns {@code true} if the player currently has the Steel Armor state
	 * active in their NBT.
	 */
	public static boolean isSteelArmorActive(EntityPlayer player) {
		// A null player, or one whose field_70170_p is null, reads as inactive, and so does any
		// exception while reading, so callers never see a throw.
		if (player == null) return false;
		if (player.field_70170_p == null) return false;
		try {
			NBTTagCompound data = player.getEntityData();
			// A missing key reads as false, so players who were never armored count as inactive.
			return data.func_74767_n(NBT_STEEL_ARMOR_ACTIVE);
		} catch (Exception e) {
			// Return false if any exception occurs
			return false;
		}
	}

	/**
	 * Sets the Steel Armor state in the player's NBT.
	 */
	public static void setSteelArmorActive(EntityPlayer player, boolean active, boolean sync) {
		if (player == null) return;
		if (player.field_70170_p == null) return;
		try {
			NBTTagCompound data = player.getEntityData();
			// The flag is written even when no packet is sent; sync only decides whether tracking
			// clients are told.
			data.func_74757_a(NBT_STEEL_ARMOR_ACTIVE, active);
			// Packets go out only when sync is true, field_72995_K is false and the player is an
			// EntityPlayerMP.
			if (sync && !player.field_70170_p.field_72995_K) {
				if (player instanceof EntityPlayerMP) {
					syncToClient((EntityPlayerMP) player, active);
				}
			}
		} catch (Exception e) {
			// Log error but don't crash
			System.err.println("Error setting steel armor state: " + e.getMessage());
		}
	}

	/**
	 * Sends the steel armor state to tracking clients; failures are ignored.
	 */
	private static void syncToClient(EntityPlayerMP player, boolean active) {
		try {
			ProcedureSync.EntityNBTTag.sendToTracking(player, NBT_STEEL_ARMOR_ACTIVE, active);
		} catch (Exception e) {
			// Non-critical, ignored
		}
	}

	/**
	 * Checks if the armor should be rendered for a player
	 * @param player The player to check
	 * @return True if armor should be rendered
	 */

	public static boolean shouldRenderArmor(EntityPlayer player) {
		// Only render if the player is in the armor state
		return isSteelArmorActive(player);
	}

	// ─── Events ──────────────────────────────────────────────────────────────


	/**
	 * On each tick while armored: apply the configured Resistance for 60 ticks every
	 * 20 ticks so the effect never visibly flickers.
	 */
	@SubscribeEvent
	public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
		EntityLivingBase living = event.getEntityLiving();
		if (living.field_70170_p.field_72995_K) return;

		if (living instanceof EntityPlayer) {
			EntityPlayer player = (EntityPlayer) living;
			// ARMOR_JUTSU is one static instance shared by every armored player on every tick.
			if (!isSteelArmorActive(player)) return;

			// Tick the jutsu behavior
			ARMOR_JUTSU.onUpdate(player, player.func_184614_ca(), 1.0f);

			// A 60-tick effect refreshed every 20 ticks overlaps by 40 ticks, so it does not lapse
			// between refreshes. A negative amplifier turns it off, and 0 is the first level.
			if (player.field_70173_aa % 20 == 0) {
				if (SteelReleaseConfig.steelArmorResistanceAmplifier >= 0) {
					player.func_70690_d(new PotionEffect(
							MobEffects.field_76429_m, 60,
							SteelReleaseConfig.steelArmorResistanceAmplifier, false, false));
				}
			}
		} else {
			// NPC path: maintain Resistance only.
			if (living.field_70173_aa % 20 == 0 && NpcSteelArmorHandler.isSteelArmorActive(living)) {
				// Unlike players, NPCs also need an active EntitySteelImperviousArmor before the
				// effect is refreshed.
				EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(living);
				if (armor != null && SteelReleaseConfig.steelArmorResistanceAmplifier >= 0) {
					living.func_70690_d(new PotionEffect(
							MobEffects.field_76429_m, 60,
							SteelReleaseConfig.steelArmorResistanceAmplifier, false, false));
				}
			}
		}
	}

	/** Reduce incoming damage by the configured fraction. */
	@SubscribeEvent
	public void onLivingHurt(LivingHurtEvent event) {
		EntityLivingBase living = event.getEntityLiving();
		if (living.field_70170_p.field_72995_K) return;

		// Both paths need the state flag and an active EntitySteelImperviousArmor, or damage
		// passes through unchanged. Damage then scales by 1 − steelArmorDamageReduction: 0.6 turns
		// 10 damage into 4, and 1.0 cancels it.
		if (living instanceof EntityPlayer) {
			EntityPlayer player = (EntityPlayer) living;
			if (!isSteelArmorActive(player)) return;
			EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(player);
			if (armor == null) return;
		} else {
			if (!NpcSteelArmorHandler.isSteelArmorActive(living)) return;
			EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(living);
			if (armor == null) return;
		}

		// Reduce incoming damage by the configured fraction
		event.setAmount(event.getAmount()
			* (1.0F - (float) SteelReleaseConfig.steelArmorDamageReduction));

		// Metallic hit sound
		if (living.field_70170_p.field_73012_v.nextFloat() < (float)
				SteelReleaseConfig.steelArmorMetallicSoundChance) {
			// Rolled once per reduced hit. A chance of 0 never plays and 1 always does; volume is
			// 0.5 and pitch falls between 1.5 and 1.7.
			living.field_70170_p.func_184148_a(null,
				living.field_70165_t, living.field_70163_u, living.field_70161_v,
				SoundEvents.field_187689_f, SoundCategory.PLAYERS,
				0.5F, 1.5F + living.field_70170_p.field_73012_v.nextFloat() * 0.2F);
		}
	}

	/** Reduce incoming knockback. */
	@SubscribeEvent
	public void onLivingKnockBack(LivingKnockBackEvent event) {
		EntityLivingBase living = event.getEntityLiving();
		if (living.field_70170_p.field_72995_K) return;

		boolean armored;
		if (living instanceof EntityPlayer) {
			armored = isSteelArmorActive((EntityPlayer) living)
				&& EntitySteelImperviousArmor.getActive(living) != null;
		} else {
			armored = NpcSteelArmorHandler.isSteelArmorActive(living)
				&& EntitySteelImperviousArmor.getActive(living) != null;
		}
		// Strength scales by 1 − steelArmorKnockbackReductionPercent, read as a fraction: 0.25
		// keeps 75% of the knockback.
		if (!armored) return;

		event.setStrength(event.getStrength()
			* (1.0F - (float) SteelReleaseConfig.steelArmorKnockbackReductionPercent));
	}

	/**
	 * Players only: clean up steel state on logout.
	 */
	@SubscribeEvent
	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		EntityPlayer player = event.player;
		if (player.field_70170_p.field_72995_K) return;
		// sync is false here, so no packet is sent for the leaving player; only the stored flag is
		// cleared.
		setSteelArmorActive(player, false, false);
		// Removes the field_76429_m effect whatever granted it, then calls func_70106_y on any
		// active armor entity.
		player.func_184589_d(MobEffects.field_76429_m);
		EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(player);
		if (armor != null) armor.func_70106_y();
	}

}
