/*
 * Runs a two-phase leap and slam whose state lives only in the player's getEntityData tag, under
 * SLAM_STATE_KEY and SLAM_POWER_KEY. createJutsu records the rising state and the charge power,
 * then launches the player upward. After that, only processSlamMechanic moves the state on, so it
 * must be called repeatedly for the player. It turns rising into a forced fall, and on contact it
 * spawns an EntityWaterQuakingPillar and clears both keys. isInSlamState and cancelSlamState read
 * and reset the same keys. onUsingTick only draws charging effects.
 */
package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.water.EntityWaterQuakingPillar;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class WaterQuakingPillarJutsu implements ItemJutsu.IJutsuCallback {

    /**
     * createJutsu writes these keys, and processSlamMechanic on landing and cancelSlamState remove
     * them again.
     */
    private static final String SLAM_STATE_KEY = "WaterQuakingSlamState";
    private static final String SLAM_POWER_KEY = "WaterQuakingSlamPower";
    /**
     * The states move one way, from none to rising to falling and back to none.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RISING = 1;
    private static final int STATE_FALLING = 2;

    public float getBasePower() {
        return WaterJutsuConfig.waterQuakingPillar_basePower;
    }

    public float getPowerupDelay() {
        return WaterJutsuConfig.waterQuakingPillar_powerupDelay;
    }

    public float getMaxPower() {
        return WaterJutsuConfig.waterQuakingPillar_maxPower;
    }

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // No slam starts when the world's field_72995_K flag is set.
        if (entity.field_70170_p.field_72995_K) return false;
        
        if (!(entity instanceof EntityPlayer)) return false;
        
        EntityPlayer player = (EntityPlayer) entity;
        

        // The player must pass field_70122_E or func_70090_H; the same test later ends the fall.
        if (!player.field_70122_E && !player.func_70090_H()) {
            return false;
        }
        

        // Launch the player upward; the slam is finished in processSlamMechanic
        player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_RISING);
        // The pillar is built later from this stored value, so it uses the charge the player had
        // when casting.
        player.getEntityData().func_74776_a(SLAM_POWER_KEY, power);
        

        // Launch speed is linear in power. With a base of 1.0, a per-power step of 0.1 and power
        // 5, field_70181_x becomes 1.5.
        float launchVelocity = WaterJutsuConfig.waterQuakingPillar_launchVelocity + 
                               (power * WaterJutsuConfig.waterQuakingPillar_launchVelocityPerPower);
        player.field_70181_x = launchVelocity;
        // field_70133_I is set each time field_70181_x is overwritten, here and at the start of
        // the slam.
        player.field_70133_I = true;
        

        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                (SoundEvent) SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 
                SoundCategory.PLAYERS, 2.0F, 0.8F);
        

        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, player.field_70165_t, 
                    player.field_70163_u, player.field_70161_v, 50, 1.0, 0.5, 1.0, 0.3, new int[0]);
        }
        
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase player, float charge) {


        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;

            // The count is truncated, so a charge of 0.5 gives 7 splash particles.
            int count = (int) (15 * charge);
            world.func_175739_a(EnumParticleTypes.WATER_SPLASH, player.field_70165_t, player.field_70163_u, 
                    player.field_70161_v, count, 1.0, 0.2, 1.0, 0.1, new int[0]);

            // Drops circling the player, one full turn every 20 ticks
            double angle = (player.field_70173_aa % 20) * 18 * Math.PI / 180;
            double radius = 1.5;
            world.func_175739_a(EnumParticleTypes.WATER_DROP, 
                    player.field_70165_t + Math.cos(angle) * radius, 
                    player.field_70163_u + 0.5, 
                    player.field_70161_v + Math.sin(angle) * radius, 
                    5, 0.1, 0.3, 0.1, 0.05, new int[0]);
        } 



        Particles.spawnParticle(player.field_70170_p, Particles.Types.SMOKE, 
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 10, 0.5, 0.1, 0.5, 0.0, 0.2, 0.0, 
                new int[]{ 0x400077FF, 30, 4, 192, player.func_145782_y() });
        

        // The default tick runs after this tick's effects.
        ItemJutsu.IJutsuCallback.super.onUsingTick(stack, player, charge);
    }




    /**
     * Advances the slam by at most one state per call. The method returns at once when
     * field_72995_K is set or the state is none, so calling it for players who are not slamming
     * does nothing.
     */
    public static void processSlamMechanic(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        
        int state = player.getEntityData().func_74762_e(SLAM_STATE_KEY);
        if (state == STATE_NONE) return;
        
        // The power is read on every call, but only the landing branch uses it.
        float power = player.getEntityData().func_74760_g(SLAM_POWER_KEY);
        

        // Near the top of the jump, drive the player back down
        if (state == STATE_RISING) {
            // The turn to falling happens once field_70181_x is 0.1 or lower. A launch speed
            // already at or below 0.1 therefore flips to falling on the first call.
            if (player.field_70181_x <= 0.1) {
                player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_FALLING);
                // A positive config value gives a downward value here.
                player.field_70181_x = -WaterJutsuConfig.waterQuakingPillar_slamVelocity;
                player.field_70133_I = true;
                // field_70143_R is zeroed at the turn and again on every falling call below.
                player.field_70143_R = 0.0F;
                

                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                        (SoundEvent) SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.player.attack.sweep")), 
                        SoundCategory.PLAYERS, 1.0F, 0.8F);
            }







        }

        else if (state == STATE_FALLING) {

            // Zeroing on every falling call, not once, clears whatever accumulates between calls
            // until contact.
            player.field_70143_R = 0.0F;
            

            // On impact, raise the pillar and clear the slam state
            if (player.field_70122_E || player.func_70090_H()) {

                EntityWaterQuakingPillar pillar = new EntityWaterQuakingPillar(player.field_70170_p, player, power);
                player.field_70170_p.func_72838_d(pillar);
                

                // Resetting the state makes the next call return early. These same two steps make
                // up cancelSlamState.
                player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_NONE);
                player.getEntityData().func_82580_o(SLAM_POWER_KEY);
                
                if (player.field_70170_p instanceof WorldServer) {
                    ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, player.field_70165_t, 
                            player.field_70163_u, player.field_70161_v, 100, 2.0, 0.5, 2.0, 0.5, new int[0]);
                    ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, player.field_70165_t, 
                            player.field_70163_u + 0.5, player.field_70161_v, 3, 0.5, 0.3, 0.5, 0.0, new int[0]);
                }
            }
            

            // This trail runs on every falling call, including the contact call after the state
            // has already been cleared.
            if (player.field_70170_p instanceof WorldServer) {
                ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.WATER_DROP, player.field_70165_t, 
                        player.field_70163_u + 1, player.field_70161_v, 10, 0.3, 0.5, 0.3, 0.1, new int[0]);
            }
        }
    }


    public static boolean isInSlamState(EntityPlayer player) {
        // Returns true for both the rising and the falling state.
        return player.getEntityData().func_74762_e(SLAM_STATE_KEY) != STATE_NONE;
    }


    /**
     * Ends a slam without spawning a pillar or changing the player's velocity. With no slam
     * active, it just rewrites none.
     */
    public static void cancelSlamState(EntityPlayer player) {
        player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_NONE);
        player.getEntityData().func_82580_o(SLAM_POWER_KEY);
    }
}
