/*
 * Casts a fire dragon projectile. createJutsu rejects a cast whose charged power is below the
 * configured minimum, or, when the config requires it, one made while the caster is off the
 * ground. Otherwise it plays the dragon flame sound at the caster's position and spawns an
 * EntityFireDragon.EC carrying that power.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityFireDragon;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.narutomod.item.ItemJutsu;

public class FireDragonBullet implements ItemJutsu.IJutsuCallback {
   public boolean canBeCopied() {
      return true;
   }

   public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
      if (power < FireJutsuConfig.fireDragonBullet_minCastPower) {
         return false;
      } else if (FireJutsuConfig.fireDragonBullet_requireOnGround && !entity.field_70122_E) {
         return false;
      } else {
         entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, ShinobiAddonSounds.DRAGON_FLAME_BULLET, SoundCategory.PLAYERS, 1.0F, 1.0F);
         entity.field_70170_p.func_72838_d(new EntityFireDragon.EC(entity, power));
         return true;
      }
   }

   public float getBasePower() {
      return FireJutsuConfig.fireDragonBullet_basePower;
   }

   public float getPowerupDelay() {
      return FireJutsuConfig.fireDragonBullet_powerupDelay;
   }

   public float getMaxPower() {
      return FireJutsuConfig.fireDragonBullet_maxPower;
   }
}
