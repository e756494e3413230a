package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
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

/**
 * Water Quaking Pillar — player leaps into the air and slams back down,
 * spawning a water quaking pillar on landing.
 *
 * The slam mechanic works by:
 * 1. createJutsu() launches the player upward and registers them as "slamming"
 * 2. onUsingTick() handles the charging particles (via ShinobiJutsuCallback)
 * 3. processSlamMechanic() forces the player down once they reach the peak
 *    and spawns the pillar when they land
 */
public class WaterQuakingPillarJutsu implements ShinobiJutsuCallback {

    /**
     * These NBT keys are shared by createJutsu, processSlamMechanic, isInSlamState and
     * cancelSlamState, so renaming one breaks the others.
     */
    private static final String SLAM_STATE_KEY = "WaterQuakingSlamState";
    private static final String SLAM_POWER_KEY = "WaterQuakingSlamPower";

    /**
     * STATE_NONE must stay 0, because reading a missing integer tag yields 0, so an untagged
     * player counts as not slamming.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RISING = 1;
    private static final int STATE_FALLING = 2;

    public float getBasePower() {
        return WaterJutsuConfig.waterQuakingPillar_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return WaterJutsuConfig.waterQuakingPillar_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        return WaterJutsuConfig.waterQuakingPillar_maxPower;
    }

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entity, float power) {
        // Only the server starts a slam; the client call returns false.
        if (entity.field_70170_p.field_72995_K) {
            return false;
        }
        if (!(entity instanceof EntityPlayer)) {
            return false;
        }

        EntityPlayer player = (EntityPlayer) entity;

        // Must be on ground or in water
        if (!player.field_70122_E && !player.func_70090_H()) {
            return false;
        }

        // Mark player as in rising phase
        player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_RISING);
        player.getEntityData().func_74776_a(SLAM_POWER_KEY, power);

        // Launch the player upward
        float launchVelocity = WaterJutsuConfig.waterQuakingPillar_launchVelocity
                + power * WaterJutsuConfig.waterQuakingPillar_launchVelocityPerPower;
        player.field_70181_x = launchVelocity;
        // Flags the changed motion for sending to the client; without it the launch is not applied
        // on the player's side.
        player.field_70133_I = true;

        // Initial launch splash effect
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("minecraft:entity.generic.splash")),
                SoundCategory.PLAYERS, 2.0F, 0.8F);

        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v, 50, 1.0D, 0.5D, 1.0D, 0.3D);
        }

        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase player, float power) {
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;
            // Water splash particles
            world.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    (int) (15 * power), 1.0D, 0.2D, 1.0D, 0.1D);
            // Rotating water spiral
            double ticks = player.field_70173_aa;
            // The angle advances 18 degrees per tick and completes a full turn every 20 ticks:
            // tick 25 gives 5 × 18 = 90 degrees.
            double angle = ticks % 20 * 18 * Math.PI / 180.0;
            double radius = 1.5D;
            world.func_175739_a(EnumParticleTypes.WATER_DROP,
                    player.field_70165_t + Math.cos(angle) * radius,
                    player.field_70163_u + 0.5D,
                    player.field_70161_v + Math.sin(angle) * radius,
                    5, 0.1D, 0.3D, 0.1D, 0.05D);
        }

        // NarutoMod particles
        Particles.spawnParticle(player.field_70170_p, Particles.Types.SMOKE,
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                10, 0.5D, 0.1D, 0.5D, 0.0D, 0.2D, 0.0D,
                new int[]{0x400077FF, 30, 4, 192, player.func_145782_y()});

        ShinobiJutsuCallback.super.onUsingTick(stack, player, power);
    }

    /**
     * Processes the slam mechanic for a launched player (server side only).
     *
     * Rising phase: once the player reaches the peak, they are forced down.
     * Falling phase: when the player lands, the pillar is spawned and the
     * slam state is cleared.
     *
     * @param player the player
     */
    public static void processSlamMechanic(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) {
            return;
        }

        // A player with no slam state returns at once, so calling this every tick for every player
        // costs little.
        int state = player.getEntityData().func_74762_e(SLAM_STATE_KEY);
        if (state == STATE_NONE) {
            return;
        }

        // The power stays stored until the player lands or the slam is cancelled.
        float power = player.getEntityData().func_74760_g(SLAM_POWER_KEY);

        if (state == STATE_RISING) {
            // Check if player has reached the peak (velocity < threshold)
            if (player.field_70181_x <= 0.1D) {
                // Transition to falling phase
                player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_FALLING);
                // Force downward velocity
                player.field_70181_x = -WaterJutsuConfig.waterQuakingPillar_slamVelocity;
                // The forced dive must be flagged for the client just like the launch.
                player.field_70133_I = true;
                // Clears the height gained during the rise so it is not counted as a fall.
                player.field_70143_R = 0.0F;

                // Play whoosh sound on falling start
                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                        SoundEvent.field_187505_a.func_82594_a(
                                new ResourceLocation("minecraft:entity.player.attack.sweep")),
                        SoundCategory.PLAYERS, 1.0F, 0.8F);
            }
        } else if (state == STATE_FALLING) {
            // Reset on every falling tick, including the landing tick, so the slam itself deals no
            // fall damage.
            player.field_70143_R = 0.0F; // Prevent fall damage during slam
            // Check if player has landed
            if (player.field_70122_E || player.func_70090_H()) {
                // LANDED — Spawn the pillar!
                EntityWaterQuakingPillar pillar = new EntityWaterQuakingPillar(player.field_70170_p, player, power);
                player.field_70170_p.func_72838_d(pillar);

                // Clear slam state
                player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_NONE);
                player.getEntityData().func_82580_o(SLAM_POWER_KEY);

                // Landing effect
                if (player.field_70170_p instanceof WorldServer) {
                    WorldServer world = (WorldServer) player.field_70170_p;
                    world.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                            player.field_70165_t, player.field_70163_u, player.field_70161_v,
                            100, 2.0D, 0.5D, 2.0D, 0.5D);
                    world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
                            player.field_70165_t, player.field_70163_u + 0.5D, player.field_70161_v,
                            3, 0.5D, 0.3D, 0.5D, 0.0D);
                }
            }
            // Particles during fall
            if (player.field_70170_p instanceof WorldServer) {
                ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.WATER_DROP,
                        player.field_70165_t, player.field_70163_u + 1.0D, player.field_70161_v,
                        10, 0.3D, 0.5D, 0.3D, 0.1D);
            }
        }
    }

    /**
     * Check if a player is in the slam state.
     */
    public static boolean isInSlamState(EntityPlayer player) {
        // Both the rising and the falling phase count as slamming.
        return player.getEntityData().func_74762_e(SLAM_STATE_KEY) != STATE_NONE;
    }

    /**
     * Cancel the slam state without spawning a pillar.
     */
    public static void cancelSlamState(EntityPlayer player) {
        // The state is set to none rather than removed, and no pillar spawns.
        player.getEntityData().func_74768_a(SLAM_STATE_KEY, STATE_NONE);
        player.getEntityData().func_82580_o(SLAM_POWER_KEY);
    }
}
