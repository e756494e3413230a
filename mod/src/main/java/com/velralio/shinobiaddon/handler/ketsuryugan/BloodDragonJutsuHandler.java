/*
 * Spawns blood dragon entities around a living caster as a charged jutsu and keeps their entity
 * IDs in the caster's entity data under DRAGON_IDS_KEY. That ID array is the state shared by every
 * method: createJutsu appends to it, getActiveDragons resolves it, and deactivate and the server
 * tick handler remove it. createJutsu also runs on each using tick, with the countdown as its
 * power, so a longer charge adds more dragons up to the configured maximum. Once no stored ID
 * resolves to a dragon that is not marked dead, the tick handler deletes the key, so the next cast
 * starts from an empty array.
 */
package com.velralio.shinobiaddon.handler.ketsuryugan;

import com.google.common.collect.Lists;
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
import net.narutomod.item.ItemJutsu;

public class BloodDragonJutsuHandler implements ItemJutsu.IJutsuCallback {

    public static final String DRAGON_IDS_KEY = "ShinobiKetsuryuganBloodDragonIDs";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        int[] ids = entity.getEntityData().func_74759_k(DRAGON_IDS_KEY);
        // Adds one dragon per pass until the count reaches both the config cap and the whole part
        // of power. For example, with a cap of 3, power 2.7 and one stored ID, (int) 2.7 = 2 > 1
        // runs one pass and 2 > 2 then stops. The local array grows on every pass, even when no
        // spot is found, which bounds the loop; such a pass never writes its empty slot back.
        while (ids.length < KetsuryuganAbilityConfig.bloodDragon_maxCount && (int) power > ids.length) {
            ids = Arrays.copyOf(ids, ids.length + 1);
            // Candidate spawn spots are air blocks inside the caster's bounding box grown by 6 in
            // every direction, filtered by the predicate below.
            List<BlockPos> airBlocks = ShinobiProcedureUtils.getAllAirBlocks(
                    entity.field_70170_p, entity.func_174813_aQ().func_186662_g(6.0),
                    pos -> {
                        IBlockState below = entity.field_70170_p.func_180495_p(pos.func_177977_b());
                        // The block beneath must pass the state test or be water, and the spot
                        // must have open room of 2.4 by 2.4.
                        return (below.func_185913_b() || below.func_185904_a() == Material.field_151586_h)
                                && ShinobiProcedureUtils.isSpaceOpenToStandOn(entity.field_70170_p, 2.4f, 2.4f, pos);
                    });
            if (!airBlocks.isEmpty()) {
                Vec3d spawnVec = new Vec3d(airBlocks.get(entity.func_70681_au().nextInt(airBlocks.size())));
                // A null player makes the roar audible to everyone nearby, with its pitch
                // randomised between 0.6 and 1.0.
                entity.field_70170_p.func_184148_a(
                        (EntityPlayer) null,
                        spawnVec.field_72450_a, spawnVec.field_72448_b, spawnVec.field_72449_c,
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:dragon_roar")),
                        SoundCategory.PLAYERS, 5.0f,
                        entity.func_70681_au().nextFloat() * 0.4f + 0.6f);

                EntityShinobiBloodDragon dragon = new EntityShinobiBloodDragon(
                        entity, spawnVec.field_72450_a, spawnVec.field_72448_b, spawnVec.field_72449_c);
                entity.field_70170_p.func_72838_d(dragon);
                // The new ID fills the slot added on this pass and is written back at once, so the
                // stored array only grows when a dragon was actually spawned.
                ids[ids.length - 1] = dragon.func_145782_y();
                entity.getEntityData().func_74783_a(DRAGON_IDS_KEY, ids);
            }
        }
        // Also true when no dragon spawned on this call but IDs remain from earlier calls.
        return ids.length > 0;
    }

    public boolean isActivated(EntityLivingBase entity) {
        return !getActiveDragons(entity).isEmpty();
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        for (EntityShinobiBloodDragon dragon : getActiveDragons(entity)) {
            dragon.func_70106_y();
        }
        entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float countDown) {
        ItemJutsu.IJutsuCallback.super.onUsingTick(stack, entity, countDown);
        // Passing the countdown as power makes each tick top up the dragons to the current charge;
        // calls where power has not grown add nothing.
        createJutsu(stack, entity, countDown);
    }

    @Override
    public float getBasePower() {
        // With a base of zero, no dragon appears until the charge reaches 1.
        return 0.0f;
    }

    @Override
    public float getPowerupDelay() {
        return KetsuryuganAbilityConfig.bloodDragon_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        // Capping power at the dragon cap means the integer power never asks for more than the
        // config allows.
        return KetsuryuganAbilityConfig.bloodDragon_maxCount;
    }

    @SubscribeEvent
    public void onEntityTick(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        if (!entity.field_70170_p.field_72995_K) {
            // Only entities carrying an int array under the key are checked, which keeps the
            // lookup off every other entity's tick.
            if (!entity.getEntityData().func_150297_b(DRAGON_IDS_KEY, Constants.NBT.TAG_INT_ARRAY)) {
                return;
            }
            // Removes the stale ID list once all its dragons are gone, for example after they were
            // killed.
            if (!this.isActivated(entity)) {
                entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
            }
        }
    }

    private static List<EntityShinobiBloodDragon> getActiveDragons(EntityLivingBase entity) {
        List<EntityShinobiBloodDragon> list = Lists.newArrayList();
        for (int id : entity.getEntityData().func_74759_k(DRAGON_IDS_KEY)) {
            // IDs are looked up in the caster's world, and the instanceof test drops any ID that
            // now belongs to a different kind of entity or to nothing.
            Entity e = entity.field_70170_p.func_73045_a(id);
            if (e instanceof EntityShinobiBloodDragon && !e.field_70128_L) {
                list.add((EntityShinobiBloodDragon) e);
            }
        }
        return list;
    }
}
