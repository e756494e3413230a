/*
 * Summons blood dragon entities for the Ketsuryugan ability and tracks them by entity id in an int
 * array in the caster's entity data. createJutsu tops the count up to the whole part of the charge
 * power, capped by the configured maximum. isActivated and deactivate resolve the stored ids back
 * to live dragons. A living-update listener drops the array once no listed dragon is alive, so the
 * next summon counts from zero.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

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
import net.minecraft.util.math.Vec3i;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.item.ItemJutsu;

public class BloodDragonJutsuHandler implements ItemJutsu.IJutsuCallback {

    public static final String DRAGON_IDS_KEY = "ShinobiKetsuryuganBloodDragonIDs";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Called every tick while the ability key is held (via BloodDragonChargeHandler).
        // 'power' ranges from 0 to getMaxPower(); one dragon is kept per whole power point.
        int[] ids = entity.getEntityData().func_74759_k(DRAGON_IDS_KEY);
        // Example: power 2.7 with one stored id and a cap of 5 spawns one more dragon in this
        // call; the fraction never counts.
        while (ids.length < KetsuryuganAbilityConfig.bloodDragon_maxCount && (int) power > ids.length) {
            ids = Arrays.copyOf(ids, ids.length + 1);
            // Candidates are air blocks in the caster's box grown 6 blocks each way whose block
            // below has a solid top or is water.
            List<BlockPos> airBlocks = ShinobiProcedureUtils.getAllAirBlocks(entity.field_70170_p, entity.func_174813_aQ().func_186662_g(6.0), pos -> {
                IBlockState airBlockState = entity.field_70170_p.func_180495_p(pos.func_177977_b());
                return airBlockState.func_185913_b() || airBlockState.func_185904_a() == Material.field_151586_h;
            });
            // With no candidate the grown array is not saved; the loop still advances, and the
            // next call rereads the stored array and tries again.
            if (!airBlocks.isEmpty()) {
                Vec3d spawnVec = new Vec3d((Vec3i) airBlocks.get(entity.func_70681_au().nextInt(airBlocks.size())));
                // The roar plays at volume 5 with a random pitch from 0.6 up to 1.0.
                entity.field_70170_p.func_184148_a((EntityPlayer) null, spawnVec.field_72450_a, spawnVec.field_72448_b, spawnVec.field_72449_c,
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:dragon_roar")),
                        SoundCategory.PLAYERS, 5.0f, entity.func_70681_au().nextFloat() * 0.4f + 0.6f);
                EntityShinobiBloodDragon dragon =
                        new EntityShinobiBloodDragon(entity, spawnVec.field_72450_a, spawnVec.field_72448_b, spawnVec.field_72449_c);
                entity.field_70170_p.func_72838_d(dragon);
                ids[ids.length - 1] = dragon.func_145782_y();
                // Saved after each spawn so the stored list matches the dragons spawned so far.
                entity.getEntityData().func_74783_a(DRAGON_IDS_KEY, ids);
            }
        }
        // True when at least one id is stored, whether or not those dragons are still alive.
        return entity.getEntityData().func_74759_k(DRAGON_IDS_KEY).length > 0;
    }

    public boolean isActivated(EntityLivingBase entity) {
        return !getActiveDragons(entity).isEmpty();
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        // Only dragons still alive are marked dead; then the whole id list is dropped.
        for (EntityShinobiBloodDragon dragon : getActiveDragons(entity)) {
            dragon.func_70106_y();
        }
        entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
    }

    // Called every tick while the jutsu is in use — spawns dragons up to the current power value.
    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
        ItemJutsu.IJutsuCallback.super.onUsingTick(stack, entity, power);
        createJutsu(stack, entity, power);
    }

    public float getBasePower() {
        return 0f;
    }

    public float getPowerupDelay() {
        return KetsuryuganAbilityConfig.bloodDragon_powerupDelay;
    }

    public float getMaxPower() {
        return KetsuryuganAbilityConfig.bloodDragon_maxCount;
    }

    @SubscribeEvent
    public void onEntityTick(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        if (entity.field_70170_p.field_72995_K) return;
        // Tag type 11 is the NBT int array, so only entities holding a dragon list go on; this
        // listener sees every living entity each tick on the server.
        if (!entity.getEntityData().func_150297_b(DRAGON_IDS_KEY, 11)) return;
        if (!this.isActivated(entity)) {
            entity.getEntityData().func_82580_o(DRAGON_IDS_KEY);
        }
    }

    private static List<EntityShinobiBloodDragon> getActiveDragons(EntityLivingBase entity) {
        List<EntityShinobiBloodDragon> list = Lists.newArrayList();
        // A missing key yields an empty array; ids that resolve to nothing, to another entity type
        // or to a dead dragon are skipped.
        for (int id : entity.getEntityData().func_74759_k(DRAGON_IDS_KEY)) {
            Entity e = entity.field_70170_p.func_73045_a(id);
            if (e instanceof EntityShinobiBloodDragon && !e.field_70128_L) {
                list.add((EntityShinobiBloodDragon) e);
            }
        }
        return list;
    }
}
