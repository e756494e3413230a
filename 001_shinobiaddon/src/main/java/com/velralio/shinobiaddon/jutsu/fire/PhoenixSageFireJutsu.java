/*
 * Fires a spread of EntityPhoenixFire projectiles from the caster's eyes. createJutsu checks the
 * power against the base power, then derives the fireball count and the horizontal and vertical
 * spread from the power and FireJutsuConfig. It hands these to spawnFireballs, which gives each
 * ball its own random direction, speed, start point and scale. Projectiles and sound are produced
 * only on the server.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class PhoenixSageFireJutsu implements ItemJutsu.IJutsuCallback {
   public boolean canBeCopied() {
      return true;
   }

   public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
      if (power < this.getBasePower()) {
         return false;
      } else {
         World world = entity.field_70170_p;
         // On the client the cast reports success without spawning anything, so only the server
         // creates the projectiles.
         if (world.field_72995_K) {
            return true;
         } else {
            this.playFireSound(entity);
            // The count grows with power and is capped: with a base of 3, 2 per power and power
            // 1.6, the count is 3 + (int)3.2 = 6, and a cap of 5 cuts it to 5.
            int fireballCount = FireJutsuConfig.phoenixSageFire_baseFireballCount + (int)(power * FireJutsuConfig.phoenixSageFire_fireballCountPerPower);
            fireballCount = Math.min(fireballCount, FireJutsuConfig.phoenixSageFire_maxFireballCount);
            Vec3d lookVec = entity.func_70040_Z();
            // The spawn point is the eye position moved 0.5 blocks along the look vector.
            Vec3d spawnPos = entity.func_174824_e(1.0F).func_178787_e(lookVec.func_186678_a(0.5D));
            float horizontalSpread = FireJutsuConfig.phoenixSageFire_baseSpreadHorizontal + power * FireJutsuConfig.phoenixSageFire_spreadPerPower;
            // Vertical spread rises by exactly 1 per power point, not by a configured rate as the
            // horizontal spread does.
            float verticalSpread = FireJutsuConfig.phoenixSageFire_baseSpreadVertical + power * 1.0F;
            this.spawnFireballs(entity, spawnPos, fireballCount, horizontalSpread, verticalSpread, power);
            return true;
         }
      }
   }

   protected void spawnFireballs(EntityLivingBase entity, Vec3d spawnPos, int count, float hSpread, float vSpread, float power) {
      World world = entity.field_70170_p;

      for(int i = 0; i < count; ++i) {
         // Each offset is uniform between minus half and plus half the spread, so an hSpread of 20
         // turns a ball up to 10 degrees to either side of the caster's yaw.
         float yawOffset = (entity.func_70681_au().nextFloat() - 0.5F) * hSpread;
         float pitchOffset = (entity.func_70681_au().nextFloat() - 0.5F) * vSpread;
         float yaw = entity.field_70177_z + yawOffset;
         float pitch = entity.field_70125_A + pitchOffset;
         // The direction is normalised, so speed alone sets the magnitude of the velocity.
         Vec3d direction = Vec3d.func_189986_a(pitch, yaw).func_72432_b();
         float speed = FireJutsuConfig.phoenixSageFire_baseSpeed + entity.func_70681_au().nextFloat() * FireJutsuConfig.phoenixSageFire_speedVariance;
         // Stagger spawn points slightly along the flight direction
         double delayOffset = entity.func_70681_au().nextDouble() * 0.3D;
         double spawnX = spawnPos.field_72450_a + direction.field_72450_a * delayOffset;
         double spawnY = spawnPos.field_72448_b + direction.field_72448_b * delayOffset;
         double spawnZ = spawnPos.field_72449_c + direction.field_72449_c * delayOffset;
         EntityPhoenixFire fireball = new EntityPhoenixFire(entity, spawnX, spawnY, spawnZ, direction.field_72450_a * speed, direction.field_72448_b * speed, direction.field_72449_c * speed);
         // Damage is identical for every ball of one cast; only direction, speed, stagger and
         // scale vary.
         float damage = FireJutsuConfig.phoenixSageFire_baseDamage + power * FireJutsuConfig.phoenixSageFire_damagePerPower;
         fireball.setDamage(damage);
         // Homing needs both the config switch and a power at or above the threshold.
         if (FireJutsuConfig.phoenixSageFire_enableHoming && power >= FireJutsuConfig.phoenixSageFire_homingThreshold) {
            fireball.setHoming(true);
         }

         fireball.setScale(FireJutsuConfig.phoenixSageFire_baseScale + entity.func_70681_au().nextFloat() * FireJutsuConfig.phoenixSageFire_scaleVariance);
         fireball.setMaxLife(FireJutsuConfig.phoenixSageFire_maxLifeTicks);
         world.func_72838_d(fireball);
      }

   }

   protected void playFireSound(EntityLivingBase entity) {
      // The cast sound plays on only about half of the casts, as decided by the world's random
      // generator.
      if (entity.field_70170_p.field_73012_v.nextFloat() < 0.5F) {
         entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, ShinobiAddonSounds.PHOENIX_SAGE_FIRE, SoundCategory.PLAYERS, 1.0F, 1.0F);
      }

   }

   public float getBasePower() {
      return FireJutsuConfig.phoenixSageFire_basePower;
   }

   public float getPowerupDelay() {
      return FireJutsuConfig.phoenixSageFire_powerupDelay;
   }

   public float getMaxPower() {
      return FireJutsuConfig.phoenixSageFire_maxPower;
   }
}
