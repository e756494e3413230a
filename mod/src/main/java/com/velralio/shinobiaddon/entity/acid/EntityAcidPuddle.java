/*
 * Models a flat acid area that lasts a fixed number of ticks and corrodes the living entities
 * inside it. Every 5 ticks the server applies stacking corrosion, and it removes the puddle once
 * its tick counter reaches the lifespan. The client only draws rising smoke. An optional owner
 * UUID exempts one entity. The counter, lifespan and owner are all kept across saves.
 */
package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.potion.PotionCorrosive;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.narutomod.Particles;

public class EntityAcidPuddle extends Entity {
   private static final int ACID_COLOR = -11469051;
   private int ticker = 0;
   /**
    * Ticks before server removal. The small constructor halves it to 100.
    */
   private int lifespan = 200;
   private UUID ownerUUID = null;

   public void setOwner(UUID uuid) {
      this.ownerUUID = uuid;
   }

   public EntityAcidPuddle(World world) {
      super(world);
      this.func_70105_a(1.8F, 0.15F);
      this.field_70145_X = true;
   }

   public EntityAcidPuddle(World world, double x, double y, double z) {
      this(world);
      this.func_70107_b(x, y, z);
      this.func_189654_d(true);
   }

   /**
    * The small variant is a 0.8 by 0.1 box that lasts 100 ticks, instead of 1.8 by 0.15 for 200.
    */
   public EntityAcidPuddle(World world, double x, double y, double z, boolean small) {
      this(world);
      if (small) {
         this.func_70105_a(0.8F, 0.1F);
         this.lifespan = 100;
      }

      this.func_70107_b(x, y, z);
      this.func_189654_d(true);
   }

   protected void func_70088_a() {
   }

   @Override
   public void func_70071_h_() {
      super.func_70071_h_();
      if (this.field_70170_p.field_72995_K) {
         if (this.ticker % 8 == 0) {
            for(int i = 0; i < 3; ++i) {
               double ox = (this.field_70146_Z.nextDouble() - 0.5D) * 1.6D;
               double oz = (this.field_70146_Z.nextDouble() - 0.5D) * 1.6D;
               Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE, this.field_70165_t + ox, this.field_70163_u + 0.05D, this.field_70161_v + oz, 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.006D, 0.0D, new int[]{ACID_COLOR, 5, 18, 0});
            }
         }
      } else {
         // Every 5 ticks apply stacking corrosion to everything standing in the puddle except its owner
         if (this.ticker % 5 == 0) {
            // The box is extended 1.5 blocks upward so entities standing on the thin puddle fall
            // inside it.
            AxisAlignedBB area = this.func_174813_aQ().func_72321_a(0.0D, 1.5D, 0.0D);
            List<EntityLivingBase> targets = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);
            Iterator iterator = targets.iterator();

            while(iterator.hasNext()) {
               EntityLivingBase target = (EntityLivingBase)iterator.next();
               // With no owner set, every living entity in range is affected, including whoever
               // spawned the puddle.
               if (this.ownerUUID == null || !target.func_110124_au().equals(this.ownerUUID)) {
                  PotionEffect existing = target.func_70660_b(PotionCorrosive.INSTANCE);
                  // The amplifier starts at 0 and rises by 1 per pulse, up to 9. An entity present
                  // from the first pulse at tick 0 reaches 9 on the tenth pulse, at tick 45.
                  int amp = existing != null ? Math.min(existing.func_76458_c() + 1, 9) : 0;
                  target.func_70690_d(new PotionEffect(PotionCorrosive.INSTANCE, 80, amp, false, true));
               }
            }
         }

         // The check runs before the increment, so a default puddle is removed on its 201st server
         // tick, when ticker equals 200.
         if (this.ticker >= this.lifespan) {
            this.func_70106_y();
         }
      }

      ++this.ticker;
   }

   protected void func_70037_a(NBTTagCompound nbt) {
      this.ticker = nbt.func_74762_e("acid_puddle_ticker");
      // Lifespan is read only when present, so data without it keeps the 200 default, even for a
      // small puddle.
      if (nbt.func_74764_b("acid_puddle_lifespan")) {
         this.lifespan = nbt.func_74762_e("acid_puddle_lifespan");
      }

      if (nbt.func_186855_b("owner")) {
         this.ownerUUID = nbt.func_186857_a("owner");
      }

   }

   protected void func_70014_b(NBTTagCompound nbt) {
      nbt.func_74768_a("acid_puddle_ticker", this.ticker);
      nbt.func_74768_a("acid_puddle_lifespan", this.lifespan);
      if (this.ownerUUID != null) {
         nbt.func_186854_a("owner", this.ownerUUID);
      }

   }

   public int getPublicTicker() {
      return this.ticker;
   }

   @Override
   public boolean func_70067_L() {
      return false;
   }

   public boolean func_70104_M() {
      return false;
   }
}
