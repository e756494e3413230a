/*
 * Launches a volley of phoenix fireballs from just in front of the caster's eyes, with count,
 * spread and damage growing with cast power. createJutsu checks power and works out these figures
 * on the server. spawnFireballs builds each fireball with random aim, speed, start offset and
 * scale. configureFireball is an empty hook, called on each fireball just before it spawns, that
 * subclasses override to restyle it.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class PhoenixSageFireJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (power < getBasePower()) return false;

        World world = entity.field_70170_p;
        // The client reports success without spawning; only the server plays the sound and creates
        // the fireballs.
        if (world.field_72995_K) return true;

        playFireSound(entity);

        // The power term is truncated before the cap: with a base of 3 and 0.5 per power, power 5
        // adds 2 (2.5 truncated) for 5 fireballs, and the maximum count then limits the total.
        int fireballCount = FireJutsuConfig.phoenixSageFire_baseFireballCount + (int) (power * FireJutsuConfig.phoenixSageFire_fireballCountPerPower);
        fireballCount = Math.min(fireballCount, FireJutsuConfig.phoenixSageFire_maxFireballCount);

        Vec3d lookVec = entity.func_70040_Z();
        Vec3d spawnPos = entity.func_174824_e(1.0F).func_178787_e(lookVec.func_186678_a(0.5));

        float horizontalSpread = FireJutsuConfig.phoenixSageFire_baseSpreadHorizontal + (power * FireJutsuConfig.phoenixSageFire_spreadPerPower);
        // Vertical spread grows by a fixed 1 degree per point of power, while horizontal spread
        // uses the config rate.
        float verticalSpread = FireJutsuConfig.phoenixSageFire_baseSpreadVertical + (power * 1.0F);

        spawnFireballs(entity, spawnPos, fireballCount, horizontalSpread, verticalSpread, power);

        return true;
    }

    protected void spawnFireballs(EntityLivingBase entity, Vec3d spawnPos, int count, float hSpread, float vSpread, float power) {
        World world = entity.field_70170_p;

        for (int i = 0; i < count; i++) {
            // Each offset is uniform over half the spread on either side of the caster's aim: a 30
            // degree spread gives offsets between -15 and +15.
            float yawOffset = (entity.func_70681_au().nextFloat() - 0.5F) * hSpread;
            float pitchOffset = (entity.func_70681_au().nextFloat() - 0.5F) * vSpread;

            float yaw = entity.field_70177_z + yawOffset;
            float pitch = entity.field_70125_A + pitchOffset;

            Vec3d direction = Vec3d.func_189986_a(pitch, yaw).func_72432_b();
            float speed = FireJutsuConfig.phoenixSageFire_baseSpeed + (entity.func_70681_au().nextFloat() * FireJutsuConfig.phoenixSageFire_speedVariance);
            // Moving each spawn point up to 0.3 blocks along its own direction staggers the
            // fireballs, so they do not all start at one spot.
            double delayOffset = entity.func_70681_au().nextDouble() * 0.3;

            double spawnX = spawnPos.field_72450_a + direction.field_72450_a * delayOffset;
            double spawnY = spawnPos.field_72448_b + direction.field_72448_b * delayOffset;
            double spawnZ = spawnPos.field_72449_c + direction.field_72449_c * delayOffset;

            EntityPhoenixFire fireball = new EntityPhoenixFire(entity, spawnX, spawnY, spawnZ,
                    direction.field_72450_a * speed, direction.field_72448_b * speed, direction.field_72449_c * speed);

            // Damage depends only on power, so every fireball in a volley gets the same value.
            float damage = FireJutsuConfig.phoenixSageFire_baseDamage + (power * FireJutsuConfig.phoenixSageFire_damagePerPower);
            fireball.setDamage(damage);

            if (FireJutsuConfig.phoenixSageFire_enableHoming && power >= FireJutsuConfig.phoenixSageFire_homingThreshold) {
                fireball.setHoming(true);
            }

            fireball.setScale(FireJutsuConfig.phoenixSageFire_baseScale + (entity.func_70681_au().nextFloat() * FireJutsuConfig.phoenixSageFire_scaleVariance));
            fireball.setMaxLife(FireJutsuConfig.phoenixSageFire_maxLifeTicks);

            // Runs after all defaults are set, so an override's settings replace them.
            configureFireball(fireball);
            world.func_72838_d(fireball);
        }
    }

    protected void configureFireball(EntityPhoenixFire fireball) {}

    protected void playFireSound(EntityLivingBase entity) {
        // The sound plays on only about half of casts, rolled with the world's random source.
        if (entity.field_70170_p.field_73012_v.nextFloat() < 0.5F) {
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    ShinobiAddonSounds.PHOENIX_SAGE_FIRE, SoundCategory.PLAYERS, 1.0F, 1.0F);
        }
    }

    public float getBasePower() { return FireJutsuConfig.phoenixSageFire_basePower; }
    @Override
    public float getPowerupDelay() { return FireJutsuConfig.phoenixSageFire_powerupDelay; }
    @Override
    public float getMaxPower() { return FireJutsuConfig.phoenixSageFire_maxPower; }
}
