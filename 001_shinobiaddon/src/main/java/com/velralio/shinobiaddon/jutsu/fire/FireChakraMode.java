/*
 * Toggles a fire chakra mode for the caster by spawning an EntityFireChakraMode and saving its
 * entity id in the held jutsu item's NBT under "FireChakraModeIdKey". A cast first looks that id
 * up: if a mode entity is found there, the cast switches it off. Otherwise the cast is refused
 * while the ItemRaiton chakra mode is active in either hand or an EntityBlackLightningChakraMode
 * overlaps the caster, and only then is a new mode entity spawned. getData, isActivated,
 * getJutsuEntity and deactivate all find the mode through that stored id, so the id tag is the
 * state they share.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;

import java.util.Iterator;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRaiton;

public class FireChakraMode implements ItemJutsu.IJutsuCallback {
   private static final String ID_KEY = "FireChakraModeIdKey";

   public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
      // Creates a compound first so the id read and the writes below never act on a stack without
      // one.
      if (!stack.func_77942_o()) {
         stack.func_77982_d(new NBTTagCompound());
      }

      // Holds the id saved by the last activation; only an EntityFireChakraMode found under it
      // counts as an active mode.
      int entityId = stack.func_77978_p().func_74762_e("FireChakraModeIdKey");
      Entity existing = entity.field_70170_p.func_73045_a(entityId);
      // Casting again while the mode is active toggles it off
      if (existing instanceof EntityFireChakraMode) {
         existing.func_70106_y();
         // Removing the id makes isActivated(ItemStack) report false again.
         stack.func_77978_p().func_82580_o("FireChakraModeIdKey");
         if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entity;
            player.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Fire Chakra Mode: Deactivated"), true);
         }

         // Toggling off returns false, the same as a refused cast; only a fresh activation returns
         // true.
         return false;
      } else if (this.isRegularLightningModeActive(entity, stack)) {
         if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entity;
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Deactivate Lightning Chakra Mode first!"), true);
         }

         return false;
      } else if (this.isBlackLightningModeActive(entity)) {
         if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entity;
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Deactivate Black Lightning Chakra Mode first!"), true);
         }

         return false;
      } else {
         EntityFireChakraMode mode = new EntityFireChakraMode(entity, stack);
         entity.field_70170_p.func_72838_d(mode);
         // The id written here is what the next cast, getData and deactivate resolve.
         stack.func_77978_p().func_74768_a("FireChakraModeIdKey", mode.func_145782_y());
         if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entity;
            player.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Fire Chakra Mode: Activated!"), true);
         }

         return true;
      }
   }

   /**
    * Checks only that the id key is present on this stack, not that the mode entity still exists.
    */
   public boolean isActivated(ItemStack stack) {
      return stack.func_77942_o() && stack.func_77978_p().func_74764_b("FireChakraModeIdKey");
   }

   public boolean isActivated(EntityLivingBase entity) {
      return this.getData(entity) != null;
   }

   public void deactivate(EntityLivingBase entity) {
      ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
      if (data != null) {
         // setDead is skipped for an entity that is already dead, but the key is removed in either
         // case.
         if (!data.entity.field_70128_L) {
            data.entity.func_70106_y();
         }

         data.stack.func_77978_p().func_82580_o("FireChakraModeIdKey");
      }

   }

   @Nullable
   public Entity getJutsuEntity(EntityLivingBase entity) {
      ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
      return data != null ? data.entity : null;
   }

   @Nullable
   public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase entity) {
      // Lookups run only on the server side; on the client this returns null.
      if (!entity.field_70170_p.field_72995_K) {
         Iterator iterator = entity.func_184214_aD().iterator();

         while(iterator.hasNext()) {
            ItemStack stack = (ItemStack)iterator.next();
            // The search stops at the first held stack that has the key; if its id no longer
            // resolves to a mode entity, the result is null.
            if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("FireChakraModeIdKey")) {
               int id = stack.func_77978_p().func_74762_e("FireChakraModeIdKey");
               Entity jutsuEntity = entity.field_70170_p.func_73045_a(id);
               return jutsuEntity instanceof EntityFireChakraMode ? new ItemJutsu.IJutsuCallback.JutsuData(jutsuEntity, stack) : null;
            }
         }
      }

      return null;
   }

   private boolean isRegularLightningModeActive(EntityLivingBase entity, ItemStack currentStack) {
      ItemStack mainHand = entity.func_184614_ca();
      ItemStack offHand = entity.func_184592_cb();
      // True when either hand holds the ItemRaiton.block item and the CHAKRAMODE jutsu reports
      // that stack as activated; the main hand is checked first.
      if (mainHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(mainHand)) {
         return true;
      } else {
         return offHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(offHand);
      }
   }

   private boolean isBlackLightningModeActive(EntityLivingBase entity) {
      // Scans every entity whose box intersects the caster's bounding box, grown by 0.1 on every
      // side, excluding the caster itself; any EntityBlackLightningChakraMode among them blocks
      // the cast.
      Iterator iterator = entity.field_70170_p.func_72839_b(entity, entity.func_174813_aQ().func_186662_g(0.1D)).iterator();

      Entity nearby;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         nearby = (Entity)iterator.next();
      } while(!(nearby instanceof EntityBlackLightningChakraMode));

      return true;
   }

   /**
    * The base, delay and maximum power values are read from FireJutsuConfig at each call, so
    * config changes apply to the next charge.
    */
   public float getBasePower() {
      return FireJutsuConfig.fireChakraMode_basePower;
   }

   public float getPowerupDelay() {
      return FireJutsuConfig.fireChakraMode_powerupDelay;
   }

   public float getMaxPower() {
      return FireJutsuConfig.fireChakraMode_maxPower;
   }
}
