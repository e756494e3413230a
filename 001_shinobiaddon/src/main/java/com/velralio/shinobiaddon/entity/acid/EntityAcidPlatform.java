/*
 * Attaches a non-colliding follower entity to a living user and keeps it there while the user's
 * chakra lasts. The Jutsu callback spawns it on the server and stores its entity id under
 * "AcidPlatformEntityId" in the user's entity data. Jutsu, HurtHandler and the removal override
 * all read or clear that key. Each tick the platform moves onto its user. Every 20 ticks the
 * server charges chakra and refreshes two effects, while the client only emits smoke.
 */
package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.potion.PotionCorrosive;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class EntityAcidPlatform extends Entity {
   /**
    * Holds the user's entity id, defaulting to -1 as registered below. Keeping it in the data
    * manager rather than a plain field lets the client-side tick resolve the user for particles.
    */
   private static final DataParameter<Integer> USERID = EntityDataManager.func_187226_a(EntityAcidPlatform.class, DataSerializers.field_187192_b);
   private static final String NBT_KEY = "AcidPlatformEntityId";
   private static final int ACID_COLOR = -11469051;
   private int age = 0;
   /**
    * Chakra charged every 20 ticks. The 12.0 default only remains for platforms built by the world
    * constructor, since the user constructor and the NBT read replace it with the configured
    * value.
    */
   private double chakraBurnAmount = 12.0D;

   public EntityAcidPlatform(World world) {
      super(world);
      this.func_70105_a(0.01F, 0.01F);
      this.field_70145_X = true;
   }

   /**
    * Links the user, places the platform at the user's position and takes the burn rate from
    * config.
    */
   public EntityAcidPlatform(EntityLivingBase user) {
      this(user.field_70170_p);
      this.setUser(user);
      this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
      this.chakraBurnAmount = AcidReleaseConfig.acidPlatform_chakraBurnPerSecond;
   }

   protected void func_70088_a() {
      this.func_184212_Q().func_187214_a(USERID, -1);
   }

   private void setUser(EntityLivingBase user) {
      this.func_184212_Q().func_187227_b(USERID, user.func_145782_y());
   }

   @Nullable
   public EntityLivingBase getUser() {
      // Resolves the stored id in the current world on each call. The result is null while the id
      // is still -1, when no entity has that id, or when that entity is not living.
      Entity entity = this.field_70170_p.func_73045_a((Integer)this.func_184212_Q().func_187225_a(USERID));
      return entity instanceof EntityLivingBase ? (EntityLivingBase)entity : null;
   }

   public int getPublicAge() {
      return this.age;
   }

   /**
    * The dead check makes the key cleanup run once, on the server. Clearing the user's key before
    * super stops Jutsu and HurtHandler from finding this platform.
    */
   @Override
   public void func_70106_y() {
      if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
         EntityLivingBase user = this.getUser();
         if (user != null) {
            user.getEntityData().func_82580_o("AcidPlatformEntityId");
         }
      }

      super.func_70106_y();
   }

   @Override
   public void func_70071_h_() {
      // Age is incremented before the modulo check, so the first charge happens on the 20th tick
      // rather than the first.
      ++this.age;
      EntityLivingBase user = this.getUser();
      if (user != null) {
         this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
         if (!this.field_70170_p.field_72995_K) {
            // Once per second: drain chakra and refresh the buffs, or end the jutsu if chakra runs out
            if (this.age % 20 == 0) {
               // A failed charge removes the platform and returns at once, skipping the user check
               // at the end of the tick.
               boolean consumed = Chakra.pathway(user).consume(this.chakraBurnAmount);
               if (!consumed) {
                  this.func_70106_y();
                  return;
               }

               // Each effect lasts 21 ticks, one more than the 20-tick refresh interval, so it
               // does not lapse between refreshes while chakra holds.
               user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 21, 0, false, false));
               user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 21, 0, false, false));
            }
         } else if (this.field_70146_Z.nextInt(4) == 0) {
            // The x and z offsets span ±0.7 of the user's width (0.5 × 1.4), and y spans the
            // user's height, so the puffs surround the body on roughly one tick in four.
            double ox = (this.field_70146_Z.nextDouble() - 0.5D) * (double)user.field_70130_N * 1.4D;
            double oy = this.field_70146_Z.nextDouble() * (double)user.field_70131_O;
            double oz = (this.field_70146_Z.nextDouble() - 0.5D) * (double)user.field_70130_N * 1.4D;
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE, user.field_70165_t + ox, user.field_70163_u + oy, user.field_70161_v + oz, 1, 0.0D, 0.0D, 0.0D, (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D, this.field_70146_Z.nextDouble() * 0.025D, (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D, new int[]{-11469051, 6, 12, 0});
         }
      }

      // Removes the platform once the user is missing or no longer alive, which also clears the
      // user's key through the removal override.
      if (!this.field_70170_p.field_72995_K && (user == null || !user.func_70089_S())) {
         this.func_70106_y();
      }

   }

   protected void func_70037_a(NBTTagCompound nbt) {
      this.age = nbt.func_74762_e("acid_platform_age");
      // Data without the burn key falls back to the configured value instead of the 12.0 field
      // default.
      this.chakraBurnAmount = nbt.func_74764_b("acid_platform_chakra_burn") ? nbt.func_74769_h("acid_platform_chakra_burn") : AcidReleaseConfig.acidPlatform_chakraBurnPerSecond;
   }

   protected void func_70014_b(NBTTagCompound nbt) {
      nbt.func_74768_a("acid_platform_age", this.age);
      nbt.func_74780_a("acid_platform_chakra_burn", this.chakraBurnAmount);
   }

   @Override
   public boolean func_70067_L() {
      return false;
   }

   public boolean func_70104_M() {
      return false;
   }

   public static class HurtHandler {
      // Attackers hitting a user with an active platform receive stacking corrosion
      @SubscribeEvent
      public void onLivingHurt(LivingHurtEvent event) {
         EntityLivingBase victim = event.getEntityLiving();
         if (!victim.field_70170_p.field_72995_K) {
            // A missing key reads as 0, so 0 means "no platform" here and in getJutsuEntity.
            int id = victim.getEntityData().func_74762_e("AcidPlatformEntityId");
            if (id != 0) {
               Entity platformEnt = victim.field_70170_p.func_73045_a(id);
               // The type, dead and user checks ignore stale ids that now belong to another entity,
               // a removed platform or another user's platform.
               if (platformEnt instanceof EntityAcidPlatform && !platformEnt.field_70128_L && ((EntityAcidPlatform)platformEnt).getUser() == victim) {
                  Entity source = event.getSource().func_76346_g();
                  // Only living attackers other than the victim count, so self-inflicted damage or
                  // damage without a true source adds no corrosion.
                  if (source instanceof EntityLivingBase && !source.equals(victim)) {
                     EntityLivingBase attacker = (EntityLivingBase)source;
                     PotionEffect existing = attacker.func_70660_b(PotionCorrosive.INSTANCE);
                     int baseAmp = AcidReleaseConfig.acidPlatform_corrosiveAmplifier;
                     // The first hit uses the configured amplifier. Later hits raise the
                     // attacker's current amplifier by 2, up to 9, so 4 becomes 6 and 8 becomes 9.
                     int amp = existing != null ? Math.min(existing.func_76458_c() + 2, 9) : baseAmp;
                     attacker.func_70690_d(new PotionEffect(PotionCorrosive.INSTANCE, AcidReleaseConfig.acidPlatform_corrosiveDurationTicks, amp, false, true));
                  }
               }
            }
         }
      }
   }

   public static class Jutsu implements ItemJutsu.IJutsuCallback {
      @Override
      public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
      }

      // Toggles the platform: spawns it if inactive, otherwise removes it
      @Override
      public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
         // Only players on the server can toggle. Every other call returns false and changes
         // nothing.
         if (entity instanceof EntityPlayer && !entity.field_70170_p.field_72995_K) {
            if (!this.isActivated(entity)) {
               EntityAcidPlatform platform = new EntityAcidPlatform(entity);
               entity.field_70170_p.func_72838_d(platform);
               // Storing the new entity's id in the user's data is what later lets isActivated,
               // deactivate and HurtHandler find it.
               entity.getEntityData().func_74768_a("AcidPlatformEntityId", platform.func_145782_y());
               return true;
            } else {
               this.deactivate(entity);
               return false;
            }
         } else {
            return false;
         }
      }

      public boolean isActivated(EntityLivingBase entity) {
         Entity platform = this.getJutsuEntity(entity);
         return platform != null && platform.func_70089_S();
      }

      @Nullable
      public Entity getJutsuEntity(EntityLivingBase entity) {
         int id = entity.getEntityData().func_74762_e("AcidPlatformEntityId");
         if (id == 0) {
            return null;
         } else {
            Entity found = entity.field_70170_p.func_73045_a(id);
            // The type and user checks keep a reused id from returning an unrelated entity or
            // another user's platform.
            return found instanceof EntityAcidPlatform && ((EntityAcidPlatform)found).getUser() == entity ? found : null;
         }
      }

      @Override
      public void deactivate(EntityLivingBase entity) {
         Entity platform = this.getJutsuEntity(entity);
         // The key is removed even when no live platform is found, which also clears a stale id.
         if (platform != null && !platform.field_70128_L) {
            platform.func_70106_y();
         }

         entity.getEntityData().func_82580_o("AcidPlatformEntityId");
      }

      public float getBasePower() {
         return 0.0F;
      }

      public float getPowerupDelay() {
         return 1.0F;
      }

      public float getMaxPower() {
         return 0.5F;
      }
   }
}
