/*
 * Defines a flat ink patch that lies still and fades after a set number of ticks. On the client it
 * gives off low smoke every 10 ticks. On the server it slows, every 5 ticks, each living thing in
 * a box that reaches 1.5 blocks above it, apart from its owner, and it removes itself once the
 * ticker reaches its lifespan. The ticker, lifespan and owner are saved and loaded.
 */
package com.velralio.shinobiaddon.entity.ink;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.narutomod.Particles;

public class EntityInkPuddle extends Entity {

   private static final int INK_COLOR = -16382456;
   /**
    * Client and server each keep their own count, which rises by one per update.
    */
   private int ticker = 0;
   /**
    * This is 200 ticks by default and 100 ticks for the small form.
    */
   private int lifespan = 200;
   private UUID ownerUUID = null;

   public void setOwner(UUID uuid) {
      this.ownerUUID = uuid;
   }

   public EntityInkPuddle(World world) {
      super(world);
      this.func_70105_a(1.8F, 0.15F);
      this.field_70145_X = true;
   }

   public EntityInkPuddle(World world, double x, double y, double z) {
      this(world);
      this.func_70107_b(x, y, z);
      this.func_189654_d(true);
   }

   /**
    * The small form is smaller and lasts half as long, but it slows things in the same way.
    */
   public EntityInkPuddle(World world, double x, double y, double z, boolean small) {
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

   public void func_70071_h_() {
      super.func_70071_h_();
      if (this.field_70170_p.field_72995_K) {
         // Three puffs rise every 10 ticks, scattered within ±0.8 of the center.
         if (this.ticker % 10 == 0) {
            for(int i = 0; i < 3; ++i) {
               double ox = (this.field_70146_Z.nextDouble() - 0.5) * 1.6;
               double oz = (this.field_70146_Z.nextDouble() - 0.5) * 1.6;
               Particles.spawnParticle(
                  this.field_70170_p,
                  Particles.Types.SMOKE,
                  this.field_70165_t + ox,
                  this.field_70163_u + 0.05,
                  this.field_70161_v + oz,
                  1,
                  0.0,
                  0.0,
                  0.0,
                  0.0,
                  0.005,
                  0.0,
                  new int[]{INK_COLOR, 6, 20, 0}
               );
            }
         }
      } else {
         if (this.ticker % 5 == 0) {
            // slow everything standing in the puddle except its owner
            AxisAlignedBB area = this.func_174813_aQ().func_72321_a(0.0, 1.5, 0.0);
            List<EntityLivingBase> targets = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);

            for(EntityLivingBase e : targets) {
               // With no owner set, everything in the box is slowed.
               if (this.ownerUUID == null || !e.func_110124_au().equals(this.ownerUUID)) {
                  e.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 50, 2, false, false));
               }
            }
         }

         // Because the check runs before the increment, removal happens on the update where the
         // ticker reads 200, which is the 201st update for the default lifespan.
         if (this.ticker >= this.lifespan) {
            this.func_70106_y();
         }
      }

      ++this.ticker;
   }

   protected void func_70037_a(NBTTagCompound nbt) {
      // A missing ticker tag reads as 0. The lifespan changes only when its tag exists, otherwise
      // the constructor value stays.
      this.ticker = nbt.func_74762_e("ink_puddle_ticker");
      if (nbt.func_74764_b("ink_puddle_lifespan")) {
         this.lifespan = nbt.func_74762_e("ink_puddle_lifespan");
      }

      if (nbt.func_186855_b("owner")) {
         this.ownerUUID = nbt.func_186857_a("owner");
      }
   }

   protected void func_70014_b(NBTTagCompound nbt) {
      nbt.func_74768_a("ink_puddle_ticker", this.ticker);
      nbt.func_74768_a("ink_puddle_lifespan", this.lifespan);
      if (this.ownerUUID != null) {
         nbt.func_186854_a("owner", this.ownerUUID);
      }
   }

   public int getPublicTicker() {
      return this.ticker;
   }

   /**
    * Both of these return false, so other entities can pass through the puddle without being
    * blocked or pushed.
    */
   public boolean func_70067_L() {
      return false;
   }

   public boolean func_70104_M() {
      return false;
   }
}
