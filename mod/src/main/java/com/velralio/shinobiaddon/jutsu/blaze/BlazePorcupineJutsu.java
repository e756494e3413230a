/*
 * Casts an all-around burst of spike projectiles from the caster's mid-torso and shows a smoke and
 * flame flare. createJutsu first charges chakra for players, then, in the non-flagged world
 * branch, calls spawnOutwardSpikes, which fans directions over a sphere plus a flat ring and hands
 * each one to spawnSpikeAt. The jutsu keeps no state between casts, so isActivated is always false
 * and deactivate does nothing.
 */
package com.velralio.shinobiaddon.jutsu.blaze;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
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

public class BlazePorcupineJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {
        World world = entityLivingBase.field_70170_p;

        // Chakra cost: live read from config
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) entityLivingBase;
            if (!Chakra.pathway(p).consume(BlazeReleaseConfig.blazePorcupine_chakraCost)) {
                p.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra for Blaze Spike!"), true);
                return false;
            }
        }

        // The WorldServer cast inside this branch relies on the world being a WorldServer whenever
        // this flag is false.
        if (!world.field_72995_K) {
            // Outward multi-spike: full sphere + horizontal ring
            spawnOutwardSpikes(world, entityLivingBase);
            // Server-side cast flare
            spawnCastParticlesServer((WorldServer) world, entityLivingBase);
        }
        // True is returned for every caster that got past the chakra check, including in the
        // flagged branch where nothing spawns.
        return true;
    }

    private void spawnOutwardSpikes(World world, EntityLivingBase caster) {
        // The total spike count is this value plus ringCount. A count of zero or less skips the
        // sphere loop and leaves only the 8-spike ring.
        int spikeCount = BlazeReleaseConfig.blazePorcupine_spikeCount;

        // Spawn origin: mid-torso, originating from the caster
        double originX = caster.field_70165_t;
        double originY = caster.field_70163_u + caster.field_70131_O * 0.50D;
        double originZ = caster.field_70161_v;

        // Fibonacci sphere distribution - even distribution on a sphere surface
        for (int i = 0; i < spikeCount; i++) {
            // Spreading (i + 0.5) / spikeCount evenly through the cosine range puts every spike at
            // its own height. For spikeCount 10, i = 0 gives acos(0.9), so dy = 0.9, and i = 9
            // gives acos(-0.9), so dy = -0.9.
            double phi = Math.acos(1.0D - 2.0D * (i + 0.5D) / spikeCount);
            // Each step turns the angle by about 10.17 radians, so neighbouring heights are far
            // apart around the axis and the points do not line up in columns.
            double theta = Math.PI * (1.0D + Math.sqrt(5.0D)) * i;

            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.cos(phi); // range [-1, 1], so some spikes shoot downward
            double dz = Math.sin(phi) * Math.sin(theta);

            spawnSpikeAt(world, caster, originX, originY, originZ, dx, dy, dz);
        }

        // Extra ring near the horizon for better 360 coverage near the equator
        int ringCount = Math.max(8, spikeCount / 3);
        for (int i = 0; i < ringCount; i++) {
            double angle = 2.0D * Math.PI * i / ringCount;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            double dy = -0.1D; // slightly downward
            spawnSpikeAt(world, caster, originX, originY, originZ, dx, dy, dz);
        }
    }

    private void spawnSpikeAt(World world, EntityLivingBase caster, double ox, double oy, double oz,
                              double dx, double dy, double dz) {
        // Each spike is created with the caster passed in, and all of them start at the same
        // point.
        EntityBlazeSpikeProjectile spike = new EntityBlazeSpikeProjectile(world, caster);
        spike.func_70012_b(ox, oy, oz, 0.0F, 0.0F);

        float speed = BlazeReleaseConfig.blazePorcupine_spikeSpeed;
        float inaccuracy = BlazeReleaseConfig.blazePorcupine_spikeInaccuracy;
        // Speed and inaccuracy are read from config on every spike, so config changes apply on the
        // next cast.
        spike.func_70186_c(dx, dy, dz, speed, inaccuracy);

        world.func_72838_d(spike);
    }

    private void spawnCastParticlesServer(WorldServer world, EntityLivingBase caster) {
        double cx = caster.field_70165_t;
        double cy = caster.field_70163_u + caster.field_70131_O * 0.5D;
        double cz = caster.field_70161_v;

        // Burst ring of smoke at the caster's feet
        int ringParticles = 40;
        for (int i = 0; i < ringParticles; i++) {
            double angle = 2.0D * Math.PI * i / ringParticles;
            // Each ring particle's speed falls between 0.35 and 0.6, so the ring spreads unevenly.
            double speed = 0.35D + world.field_73012_v.nextDouble() * 0.25D;
            // These particles sit just above the caster's feet, not at the mid-torso height held
            // in cy.
            world.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                cx, caster.field_70163_u + 0.1D, cz,
                0, Math.cos(angle) * speed, 0.04D, Math.sin(angle) * speed, 1.0D);
        }
        world.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
            cx, caster.field_70163_u + caster.field_70131_O * 0.5D, cz,
            20, 0.3D, 0.6D, 0.3D, 0.0D);
        world.func_175739_a(EnumParticleTypes.FLAME,
            cx, cy, cz, 30, 0.8D, 0.8D, 0.8D, 0.08D);
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        return false;
    }

    public boolean isActivated(EntityLivingBase entity) {
        return false;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        // nothing to deactivate for a one-shot spike
    }

    public float getBasePower() {
        return BlazeReleaseConfig.blazePorcupine_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return BlazeReleaseConfig.blazePorcupine_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        return BlazeReleaseConfig.blazePorcupine_maxPower;
    }
}
