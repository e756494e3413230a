/*
 * Casts a burst of fire spikes from the player's chest height, after taking chakra, and shows cast
 * smoke and flame. createJutsu checks and spends chakra, then on the server calls
 * spawnOutwardSpikes and spawnCastParticlesServer. spawnOutwardSpikes aims one projectile per
 * direction through spawnSpikeAt, which reads speed and spread from the config. The jutsu never
 * reports itself active, and deactivating it does nothing.
 */
package com.velralio.shinobiaddon.jutsu.blaze;

import com.velralio.shinobiaddon.config.BlazeReleaseConfig;
import com.velralio.shinobiaddon.entity.blaze.EntityBlazeSpikeProjectile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;

public class BlazePorcupineJutsu implements ItemJutsu.IJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        World world = player.world;

        double cost = BlazeReleaseConfig.blazePorcupine_chakraCost;
        // Chakra is spent before the isRemote check, so this runs and can fail on either side, but
        // spikes and particles are only created on the server.
        if (!Chakra.pathway(player).consume(cost)) { 
            player.sendStatusMessage(new TextComponentString(TextFormatting.RED + "Not enough chakra for Blaze Spike!"), true);
            return false;
        }

        if (!world.isRemote) {
            spawnOutwardSpikes(world, player);
            spawnCastParticlesServer((WorldServer) world, player);
        }
        return true;
    }

    private void spawnOutwardSpikes(World world, EntityPlayer caster) {
        int palmCount = BlazeReleaseConfig.blazePorcupine_spikeCount;

        double cx = caster.posX;
        // Spikes start from mid-body height rather than the feet so the downward-tilted ring
        // clears the ground.
        double cy = caster.posY + caster.height * 0.5;
        double cz = caster.posZ;

        // Global direction spread (fullsphere)
        for (int i = 0; i < palmCount; i++) {
            // Spacing directions evenly in cos(phi) spreads points evenly over the sphere; for 4
            // spikes, i=0 gives acos(0.75) ≈ 0.72 rad (upper) and i=3 gives acos(-0.75) ≈ 2.42 rad
            // (lower).
            double phi   = Math.acos(1.0 - 2.0 * (i + 0.5) / palmCount); // [0..pi]
            double theta = Math.PI * (1.0 + Math.sqrt(5.0)) * i; // golden angle

            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.cos(phi);
            double dz = Math.sin(phi) * Math.sin(theta);

            spawnSpikeAt(world, caster, cx, cy, cz, dx, dy, dz);
        }

        // Skewed ground ring 
        int ring = Math.max(8, palmCount / 3);
        for (int i = 0; i < ring; i++) {
            double theta = (Math.PI * 2.0) * i / ring;
            double dx = Math.cos(theta);
            double dz = Math.sin(theta);
            // A small fixed downward component keeps the ring pointing just below horizontal.
            double Dy  = -0.10;
            spawnSpikeAt(world, caster, cx, cy, cz, dx, Dy, dz);
        }
    }

    private void spawnSpikeAt(World world, EntityPlayer caster, double cx, double cy, double cz,
            double dx, double dy, double dz) {
        EntityBlazeSpikeProjectile spike = new EntityBlazeSpikeProjectile(world, caster);
        // Yaw and pitch are left at zero because shoot sets the heading from the direction vector.
        spike.setLocationAndAngles(cx, cy, cz, 0.0F, 0.0F);

        float speed = BlazeReleaseConfig.blazePorcupine_spikeSpeed;
        float inaccuracy = BlazeReleaseConfig.blazePorcupine_spikeInaccuracy;
        spike.shoot(dx, dy, dz, speed, inaccuracy);

        world.spawnEntity(spike);
    }

    private void spawnCastParticlesServer(WorldServer world, EntityPlayer caster) {
        double cx = caster.posX;
        double cy = caster.posY + caster.height * 0.5;
        double cz = caster.posZ;

        int circle = 40;
        // With a count of 0, WorldServer treats the three offsets as one motion vector scaled by
        // the last argument, so each smoke puff flies outward along angle a at a random speed from
        // 0.35 to 0.6.
        for (int i = 0; i < circle; i++) { // suspenseful circle at ground level
            double a = (Math.PI * 2.0) * i / circle;
            double sp = 0.35 + world.rand.nextDouble() * 0.25;
            world.spawnParticle(EnumParticleTypes.SMOKE_LARGE,
                    cx, caster.posY + 0.10, cz,
                    0, Math.cos(a) * sp, 0.04, Math.sin(a) * sp, 1.0);
        }

        // With a count of 20, the offsets instead act as a random spread around the body centre.
        world.spawnParticle(EnumParticleTypes.SMOKE_LARGE, 
                cx, caster.posY + caster.height * 0.5, cz, 
                20, 0.3, 0.6, 0.3, 0.0);

        world.spawnParticle(EnumParticleTypes.FLAME, cx, cy, cz,
                30, 0.8, 0.8, 0.8, 0.08);
    }

    @Override
    public boolean isActivated(ItemStack stack) { return false; }
    
    public boolean isActivated(EntityLivingBase entity) { return false; }

    @Override
    public void deactivate(EntityLivingBase entity) {}

    /**
     * The three power getters read straight from the config on each call.
     */
    public float getBasePower()   { return BlazeReleaseConfig.blazePorcupine_basePower; }
    public float getPowerupDelay(){ return BlazeReleaseConfig.blazePorcupine_powerupDelay; }
    public float getMaxPower()    { return BlazeReleaseConfig.blazePorcupine_maxPower; }
}
