/*
 * Handles the water beast technique. createJutsu spawns an EntityWaterBeast owned by the caster
 * once the charge reaches the configured base power. Only EntityPlayer casters are accepted, and
 * any other living entity gets false. While the caster is charging, onUsingTick draws water and
 * smoke effects each tick and then hands off to the interface's default tick. The power limits and
 * delay come from WaterJutsuConfig.
 */
package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class WaterBeastJutsu implements ItemJutsu.IJutsuCallback {


    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {








        // A non-player caster and an undercharged player fail the same way. No chakra is checked
        // or spent in this method.
        if (entity instanceof EntityPlayer && power >= getBasePower()) {
            EntityPlayer player = (EntityPlayer) entity;


            EntityWaterBeast waterbeast = new EntityWaterBeast(player, power);
            entity.field_70170_p.func_72838_d(waterbeast);
            
            return true;
        }
        
        return false;
    }

    public float getBasePower() {
        return WaterJutsuConfig.waterBeast_basePower;
    }

    public float getPowerupDelay() {
        return WaterJutsuConfig.waterBeast_powerupDelay;
    }

    public float getMaxPower() {
        return WaterJutsuConfig.waterBeast_maxPower;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase player, float charge) {



        // The WorldServer particle calls only run when the world is a WorldServer. Otherwise only
        // the Particles call below runs.
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;

            // Particle counts grow linearly with charge and are truncated to int. A charge of 1.5
            // gives 30 splash and 15 drop particles, while a charge below 0.05 gives no splash
            // particles.
            int count = (int) (20 * charge);
            world.func_175739_a(EnumParticleTypes.WATER_SPLASH, player.field_70165_t, player.field_70163_u + 0.5, 
                    player.field_70161_v, count, 0.5, 0.3, 0.5, 0.2, new int[0]);

            world.func_175739_a(EnumParticleTypes.WATER_DROP, player.field_70165_t, player.field_70163_u + 1, 
                    player.field_70161_v, (int) (10 * charge), 0.8, 0.5, 0.8, 0.1, new int[0]);
        } 



        Particles.spawnParticle(player.field_70170_p, Particles.Types.SMOKE, 
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 15, 0.4, 0.1, 0.4, 0.0, 0.3, 0.0, 
                new int[]{ 0x400077FF, 40, 4, 192, player.func_145782_y() });
        

        // The default tick runs after the effects for this tick are drawn.
        ItemJutsu.IJutsuCallback.super.onUsingTick(stack, player, charge);
    }

}
