/*
 * Spawns blood dragon entities near a living entity and keeps their entity ids as an int array in
 * that entity's persistent data under DRAGON_IDS_KEY. createJutsu runs again on every use tick
 * through onUsingTick, adding one dragon per pass until the count reaches both the configured cap
 * and the whole part of the current power, so holding longer yields more dragons. getActiveDragons
 * turns the stored ids back into live dragons. deactivate kills those dragons and drops the key,
 * and the server-side tick listener drops the key once none of its dragons are alive.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.google.common.collect.Lists;
import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon;
import com.velralio.shinobiaddon.util.ShinobiProcedureUtils;

import java.util.Arrays;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class BloodDragonJutsuHandler implements ShinobiJutsuCallback {

	public static final String DRAGON_IDS_KEY = "ShinobiKetsuryuganBloodDragonIDs";

	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		int[] ids = entity.getEntityData().func_74759_k(DRAGON_IDS_KEY);
		// Power is truncated, so with a cap of 3 and power 2.7 the loop stops at two ids, and
		// power below 1 spawns nothing. The local array grows on every pass even when no spot is
		// found, so the loop always ends.
		while (ids.length < KetsuryuganAbilityConfig.bloodDragon_maxCount && (int) power > ids.length) {
			ids = Arrays.copyOf(ids, ids.length + 1);
			// Candidates are air blocks within the entity's box grown by 6 in each direction, kept
			// only when the block beneath passes either the state test or the material comparison.
			List<BlockPos> airBlocks = ShinobiProcedureUtils.getAllAirBlocks(entity.field_70170_p,
					entity.func_174813_aQ().func_186662_g(6.0d), pos -> {
						IBlockState state = entity.field_70170_p.func_180495_p(pos.func_177977_b());
						return (state.func_185913_b() || (state.func_185904_a() == Material.field_151586_h));
					});
			if (!airBlocks.isEmpty()) {
				// One candidate is picked uniformly with the entity's own random source.
				Vec3d spawnVec = new Vec3d(airBlocks.get(entity.func_70681_au().nextInt(airBlocks.size())));
				SoundEvent roar = SoundEvent.field_187505_a
						.func_82594_a(new ResourceLocation("narutomod:dragon_roar"));
				// The roar plays only when that sound id resolves; a null lookup skips the sound
				// but the dragon still spawns. Pitch falls in 0.6 to 1.0.
				if (roar != null) {
					entity.field_70170_p.func_184148_a((EntityPlayer) null, spawnVec.field_72450_a, spawnVec.field_72448_b, spawnVec.field_72449_c,
							roar, SoundCategory.PLAYERS, 5f, entity.func_70681_au().nextFloat() * 0.4f + 0.6f);
				}
				EntityShinobiBloodDragon dragon = new EntityShinobiBloodDragon(entity, spawnVec.field_72450_a,
						spawnVec.field_72448_b, spawnVec.field_72449_c);
				entity.field_70170_p.func_72838_d(dragon);
				// The new id fills the slot added at the top of this pass and is written back at
				// once, so the next pass starts from the updated count.
				ids[ids.length - 1] = dragon.func_145782_y();
				entity.getEntityData().func_74783_a(DRAGON_IDS_KEY, ids);
			}
		}
		// True whenever any dragon id is stored, including ones from earlier calls.
		return entity.getEntityData().func_74759_k(DRAGON_IDS_KEY).length > 0;
	}

	/**
	 * True only while at least one stored id still resolves to a live dragon.
	 */
	public boolean isActivated(EntityLivingBase entity) {
		return !getActiveDragons(entity).isEmpty();
	}

	@Override
	public void deactivate(EntityLivingBase entity) {
		// Only dragons that still resolve are killed; the whole id list is then removed
		// regardless.
		for (EntityShinobiBloodDragon dragon : getActiveDragons(entity)) {
			dragon.func_70106_y();
		}
		entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
	}

	@Override
	public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
		ShinobiJutsuCallback.super.onUsingTick(stack, entity, power);
		this.createJutsu(stack, entity, power);
	}

	/**
	 * Charging starts from zero power, so dragons appear only as power builds past whole numbers.
	 */
	public float getBasePower() {
		return 0.0f;
	}

	@Override
	public float getPowerupDelay() {
		return KetsuryuganAbilityConfig.bloodDragon_powerupDelay;
	}

	@Override
	public float getMaxPower() {
		return KetsuryuganAbilityConfig.bloodDragon_maxCount;
	}

	@SubscribeEvent
	public void onEntityTick(LivingEvent.LivingUpdateEvent event) {
		EntityLivingBase entity = event.getEntityLiving();
		// Server only; client copies never prune the stored ids.
		if (entity.field_70170_p.field_72995_K) {
			return;
		}
		// Entities without the int array are skipped before the per-id world lookups in
		// isActivated.
		if (!entity.getEntityData().func_150297_b(BloodDragonJutsuHandler.DRAGON_IDS_KEY, Constants.NBT.TAG_INT_ARRAY)) {
			return;
		}
		// Once every dragon has died or despawned the key is removed, so a later createJutsu
		// counts from zero again.
		if (!isActivated(entity)) {
			entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
		}
	}

	/**
	 * Ids are resolved in the owner's current world, so dragons that are dead, elsewhere, or ids
	 * now held by another entity type are left out.
	 */
	private static List<EntityShinobiBloodDragon> getActiveDragons(EntityLivingBase entity) {
		List<EntityShinobiBloodDragon> list = Lists.newArrayList();
		for (int id : entity.getEntityData().func_74759_k(DRAGON_IDS_KEY)) {
			Entity e = entity.field_70170_p.func_73045_a(id);
			if ((e instanceof EntityShinobiBloodDragon) && !e.field_70128_L) {
				list.add((EntityShinobiBloodDragon) e);
			}
		}
		return list;
	}

}
