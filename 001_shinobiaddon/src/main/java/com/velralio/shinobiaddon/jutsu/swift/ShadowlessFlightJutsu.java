package com.velralio.shinobiaddon.jutsu.swift;

import com.velralio.shinobiaddon.config.SwiftReleaseConfig;
import com.velralio.shinobiaddon.entity.swift.EntityShadowlessFlight;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;

/**
 * Shadowless Flight Jutsu Handler
 * 
 * Jutsu controller that manages the lifecycle of an EntityShadowlessFlight.
 * On first use, spawns a new flight entity configured from SwiftReleaseConfig.
 * On second use, kills the entity to cancel the jutsu.
 */
public class ShadowlessFlightJutsu implements ItemJutsu.IJutsuCallback {

   @Override
   public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
      // Check if already active
      EntityShadowlessFlight existing = EntityShadowlessFlight.getActive(entity);
      // This call acts as a toggle. If a flight entity already exists it is killed instead of a
      // second one being spawned, and returning false reports that nothing new was started.
      if (existing != null) {
         // Toggle OFF - kill the entity
         existing.func_70106_y(); // setDead()
         
         if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "\u26a1 Shadowless Flight "
                  + TextFormatting.RED + "deactivated"), true);
         }
         return false;
      }

      // Check chakra availability before activating
      double activationCost = SwiftReleaseConfig.shadowlessActivationCost;
      // Only players pay the activation cost, so other living entities activate for free. Chakra
      // is taken before the entity exists, so a failed consume returns before anything is spawned.
      if (entity instanceof EntityPlayer) {
         Chakra.Pathway pathway = Chakra.pathway((EntityPlayer) entity);
         if (!pathway.consume(activationCost)) {
            ((EntityPlayer) entity).func_146105_b(
                  new TextComponentString(TextFormatting.RED + "Not enough chakra for Shadowless Flight!"), true);
            return false;
         }
      }

      // Spawn a new flight entity
      EntityShadowlessFlight flightEntity = new EntityShadowlessFlight(entity.field_70170_p, entity);

      // Pass config values from SwiftReleaseConfig to the entity
      flightEntity.setSpeedAmplifier(SwiftReleaseConfig.shadowlessSpeedAmplifier);
      flightEntity.setJumpAmplifier(SwiftReleaseConfig.shadowlessJumpBoostAmplifier);
      flightEntity.setChakraDrainRate(SwiftReleaseConfig.shadowlessChakraDrainPerSecond);
      flightEntity.setShowParticles(SwiftReleaseConfig.shadowlessShowParticles);
      flightEntity.setParticleRate(SwiftReleaseConfig.shadowlessParticleRate);
      flightEntity.setGrantResistance(SwiftReleaseConfig.shadowlessGrantResistance);
      flightEntity.setResistanceAmplifier(SwiftReleaseConfig.shadowlessResistanceAmplifier);

      // All config values are set before the entity is added to the world, so it never runs with
      // unset settings.
      entity.field_70170_p.func_72838_d(flightEntity);

      if (entity instanceof EntityPlayer) {
         EntityPlayer player = (EntityPlayer) entity;
         player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "\u26a1 Shadowless Flight "
               + TextFormatting.GREEN + "activated!"), true);
      }

      return true;
   }

   /**
    * Instance form of the static isActive check.
    */
   public boolean isActivated(EntityLivingBase entity) {
      return isActive(entity);
   }

   @Override
   public void deactivate(EntityLivingBase entity) {
      // This goes through the same path as forceDeactivate, so unlike toggling off in createJutsu,
      // no chat message is sent.
      forceDeactivate(entity);
   }

   /**
    * Static helper to check if Shadowless Flight is currently active for an entity.
    */
   public static boolean isActive(EntityLivingBase entity) {
      return EntityShadowlessFlight.getActive(entity) != null;
   }

   /**
    * Gets the active shadowless flight entity for the given entity.
    */
   public static EntityShadowlessFlight getActiveEntity(EntityLivingBase entity) {
      return EntityShadowlessFlight.getActive(entity);
   }

   /**
    * Force deactivation by killing the active flight entity, if any.
    */
   public static void forceDeactivate(EntityLivingBase entity) {
      EntityShadowlessFlight flight = EntityShadowlessFlight.getActive(entity);
      if (flight != null) {
         flight.func_70106_y(); // setDead()
      }
   }

   /**
    * Base and max power are both 1.0 and the delay is 0, so this jutsu never charges up.
    */
   public float getBasePower() {
      return 1.0f;
   }

   public float getPowerupDelay() {
      return 0.0f;
   }

   public float getMaxPower() {
      return 1.0f;
   }
}
