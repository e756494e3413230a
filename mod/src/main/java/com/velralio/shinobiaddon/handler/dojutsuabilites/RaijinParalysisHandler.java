/*
 * Pins a paralyzed player in place each server tick while a countdown stored in the entity's
 * persistent data runs out. The state is three entity-data keys: the raijin_paralyzed flag, a tick
 * count in raijin_paralysis_duration, and raijin_caster. This handler only counts down and clears
 * them. It never sets the flag or duration.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Handles the Raijin paralysis effect.
 * Prevents movement and applies visual effects while paralyzed.
 */
public class RaijinParalysisHandler {

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase entity = event.getEntityLiving();

        // Skips the client so the countdown is only decremented on the server.
        if (entity.field_70170_p.field_72995_K) return;

        // Only players are affected
        if (!(entity instanceof EntityPlayer)) return;

        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_74767_n("raijin_paralyzed")) return;

        int duration = nbt.func_74762_e("raijin_paralysis_duration");
        // A missing duration reads as 0, so a flag set without a duration is cleared on the first
        // tick.
        if (duration <= 0) {
            // Remove paralysis
            nbt.func_82580_o("raijin_paralyzed");
            nbt.func_82580_o("raijin_paralysis_duration");
            nbt.func_82580_o("raijin_caster");
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer)entity).func_146105_b(new TextComponentString("The paralysis fades..."), true);
            }
            return;
        }

        // Prevent movement by zeroing velocity
        entity.field_70159_w = 0;
        // Capping at -0.1 discards any upward motion, so jumping does nothing while falling still
        // works.
        entity.field_70181_x = Math.min(entity.field_70181_x, -0.1); // Keep a slight downward motion
        entity.field_70179_y = 0;
        // Marks velocity as changed so the zeroed motion is sent to the player's client.
        entity.field_70133_I = true;

        // Apply slowing debuffs (without particles)
        entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 5, 10, false, false));
        // These effects last only 5 ticks, so they are reapplied every tick and wear off shortly
        // after the paralysis clears.
        entity.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 5, 10, false, false));
        entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 5, 5, false, false));

        // Spawn visual indicators periodically
        if (entity.field_70170_p instanceof WorldServer && entity.field_70173_aa % 5 == 0) {
            WorldServer world = (WorldServer) entity.field_70170_p;

            // Red aura effect
            world.func_175739_a(EnumParticleTypes.REDSTONE, entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v,
                5, 0.3, 0.5, 0.3, 1.0);

            // Lightning sparks
            world.func_175739_a(EnumParticleTypes.CRIT_MAGIC, entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v,
                3, 0.2, 0.3, 0.2, 0.1);
        }

        // Decrement duration
        nbt.func_74768_a("raijin_paralysis_duration", duration - 1);

        // Show countdown for players
        if (entity instanceof EntityPlayer && duration % 20 == 0) {
            // Uses the value read before the decrement, so a duration of 40 shows "2s" and stores
            // 39. A duration of 0 never gets here.
            int secondsLeft = duration / 20;
            ((EntityPlayer)entity).func_146105_b(new TextComponentString("Paralyzed: " + secondsLeft + "s"), true);
        }
    }
}
