/*
 * Implements a charged jutsu that, once the charge reaches the configured base power, creates an
 * EntityWaterBeast for a player caster and adds it to the caster's world. While charging,
 * onUsingTick emits particle bursts scaled by the current power, then defers to the interface's
 * default tick handling. Base power, maximum power and powerup delay all come from
 * WaterJutsuConfig, so tuning happens there rather than in this class.
 */
package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;

public class WaterBeastJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase player, float power) {
        // Only players can cast it, because EntityWaterBeast is built from an EntityPlayer; any
        // other living entity returns false before power is even checked.
        if (!(player instanceof EntityPlayer)) return false;

        // Fail if the charged power does not reach the base power
        if (!(power >= getBasePower())) {
             return false;
        }

        EntityPlayer caster = (EntityPlayer) player;
        
        // Spawn the custom entity
        EntityWaterBeast beast = new EntityWaterBeast(caster, power);
        player.field_70170_p.func_72838_d(beast);
        
        return true;
    }

    public float getBasePower() {
        return WaterJutsuConfig.waterBeast_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return WaterJutsuConfig.waterBeast_powerupDelay; // Delay to charge up
    }

    @Override
    public float getMaxPower() {
        return WaterJutsuConfig.waterBeast_maxPower;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase player, float power) {
        // The vanilla particle bursts run only when the world is a WorldServer, and their counts
        // scale with power: for example, power 1.5 gives (int)(20 * 1.5) = 30 splash particles and
        // (int)(10 * 1.5) = 15 drop particles.
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;
            
            // Water splash particles around player
            world.func_175739_a(EnumParticleTypes.WATER_SPLASH, 
                    player.field_70165_t, player.field_70163_u + 0.5D, player.field_70161_v, 
                    (int)(20 * power), 0.5D, 0.3D, 0.5D, 0.2D);
            
            // Water droplets
            world.func_175739_a(EnumParticleTypes.WATER_DROP, 
                    player.field_70165_t, player.field_70163_u + 1.0D, player.field_70161_v, 
                    (int)(10 * power), 0.8D, 0.5D, 0.8D, 0.1D);
        }
        
        // Use NarutoMod particles for additional effect
        Particles.spawnParticle(player.field_70170_p, Particles.Types.SMOKE, 
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                15, 0.4D, 0.1D, 0.4D, 0.0D, 0.3D, 0.0D,
                new int[]{0x400077FF, 40, 4, 192, player.func_145782_y()});
        
        // The NarutoMod smoke call above sits outside the WorldServer guard, so it runs whatever
        // the world type is, with a fixed count of 15; the interface's default onUsingTick still
        // runs afterwards.
        ShinobiJutsuCallback.super.onUsingTick(stack, player, power);
    }
}
