package com.velralio.shinobiaddon.handler.dojutsuabilites;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Keeps entities trapped in Tsukuyomi frozen and releases them when the duration ends
 */

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TsukuyomiHandler {
    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        // Trap state is kept and enforced only on the server.
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityLivingBase entity = event.getEntityLiving();
        NBTTagCompound data = entity.getEntityData();

        // Check if entity is trapped in tsukuyomi
        if (!data.func_74767_n("tsukuyomi_trapped")) {
            return;
        }

        // Get trapping info
        long trapStartTime = data.func_74763_f("tsukuyomi_start_time");
        // Missing keys read as 0. A duration of 0 releases the entity on the first tick it is
        // checked.
        int durationTicks = data.func_74762_e("tsukuyomi_duration");
        long currentTime = entity.field_70170_p.func_82737_E();

        // Check if tsukuyomi duration has expired
        if (currentTime - trapStartTime >= durationTicks) {
            releaseFromTsukuyomi(entity);
            return;
        }

        // Force stop all movement
        entity.field_70159_w = 0;
        entity.field_70181_x = 0;
        entity.field_70179_y = 0;

        // Prevent looking around
        entity.field_70177_z = 0;
        entity.field_70125_A = 0;

        // Small upward motion while on the ground
        if (entity.field_70122_E) {
            // This overrides the zeroed vertical motion while the entity stands on the ground.
            entity.field_70181_x = 0.05;
        }

        // Effects every second
        if (entity.field_70173_aa % 20 == 0) {
            // Slowness effects
            entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 25, 255, false, false));
            // Both effects last 25 ticks against a 20-tick refresh, so they never lapse between
            // refreshes.
            entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 25, 10, false, false));
        }
    }

    private static void releaseFromTsukuyomi(EntityLivingBase entity) {
        NBTTagCompound data = entity.getEntityData();
        // Read before the keys are removed below. A missing id reads as 0.
        int casterId = data.func_74762_e("tsukuyomi_caster_id");

        // Clear trapping data
        data.func_82580_o("tsukuyomi_trapped");
        data.func_82580_o("tsukuyomi_caster_id");
        data.func_82580_o("tsukuyomi_duration");
        data.func_82580_o("tsukuyomi_start_time");

        // Clear the caster's active flag
        if (casterId != 0) {
            Entity caster = entity.field_70170_p.func_73045_a(casterId);
            if (caster != null) {
                NBTTagCompound casterData = caster.getEntityData();
                casterData.func_74757_a("tsukuyomi_active", false);
            }
        }

        // Send release message to trapped player
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.func_146105_b(new TextComponentString("You have been released from Tsukuyomi..."), true);
        }
    }
}
