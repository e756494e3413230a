/*
 * Defines a thrown ink ball whose charge level controls its size, damage, effect times and how
 * much it spreads on impact. The charge is kept in synced entity data, so the client draws and
 * trails it at the same size as the server. In flight the server adds a sideways wobble and a
 * slight bob, and the client sheds ink puffs. On impact the server hurts and weakens an entity it
 * hits, scatters puddles and flying splatters, plays a sound and particles, and then removes the
 * ball. Only the charge is saved, and the size is worked out again from it on load.
 */
package com.velralio.shinobiaddon.entity.ink;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class EntityInkBall extends EntityThrowable {

   /**
    * Because the charge is synced, client-side code such as getVisualSize and the flight particles
    * reads the same charge the server set.
    */
   private static final DataParameter<Integer> CHARGE_LEVEL = EntityDataManager.func_187226_a(
      EntityInkBall.class,
      DataSerializers.field_187192_b
   );
   private static final int INK_COLOR = -16382456;
   /**
    * Only the three-argument constructor sets this. When it is null, hits on any entity count, and
    * puddles and splatters get no owner.
    */
   private EntityLivingBase caster;

   public EntityInkBall(World world) {
      super(world);
   }

   public EntityInkBall(World world, EntityPlayer player, int chargeLevel) {
      super(world, player);
      this.caster = player;
      this.setChargeLevel(chargeLevel);
      // The hitbox is 0.65 plus 0.15 per charge level. For example, charge 2 gives 0.95 on each
      // side.
      float sz = 0.65F + (float)chargeLevel * 0.15F;
      this.func_70105_a(sz, sz);
   }

   @Override
   protected void func_70088_a() {
      super.func_70088_a();
      // The default of 0 has to be registered here, before setChargeLevel runs in the constructor,
      // because the data manager cannot set a parameter that was never registered.
      this.func_184212_Q().func_187214_a(CHARGE_LEVEL, Integer.valueOf(0));
   }

   public int getChargeLevel() {
      return this.func_184212_Q().func_187225_a(CHARGE_LEVEL);
   }

   private void setChargeLevel(int level) {
      this.func_184212_Q().func_187227_b(CHARGE_LEVEL, Integer.valueOf(level));
   }

   public float getVisualSize() {
      return 0.65F + (float)this.getChargeLevel() * 0.15F;
   }

   protected float func_70185_h() {
      // The value is far below that of a normal throwable, so the ball flies almost straight.
      return 0.005F;
   }

   public void func_70071_h_() {
      super.func_70071_h_();
      if (!this.field_70170_p.field_72995_K && this.field_70173_aa > 2) {
         // sideways wobble perpendicular to the horizontal motion, plus a slight vertical bob
         Vec3d perp = new Vec3d(-this.field_70179_y, 0.0, this.field_70159_w).func_72432_b();
         // The vector (-z, 0, x) is normalised to point sideways from the flight path. The wobble
         // reaches 0.012 per tick and repeats about every 7 ticks, since 2π / 0.9 ≈ 7. With no
         // horizontal motion the normalised vector is zero, so there is no sway.
         Vec3d sway = perp.func_186678_a(Math.sin((double)this.field_70173_aa * 0.9) * 0.012);
         this.field_70159_w += sway.field_72450_a;
         this.field_70179_y += sway.field_72449_c;
         // The vertical bob reaches 0.003 per tick and repeats about every 10.5 ticks.
         this.field_70181_x += Math.cos((double)this.field_70173_aa * 0.6) * 0.003;
      }

      // Flight puffs are made only on the client, on every second tick.
      if (this.field_70170_p.field_72995_K && this.field_70173_aa % 2 == 0) {
         this.spawnFlightParticles();
      }
   }

   @SideOnly(Side.CLIENT)
   private void spawnFlightParticles() {
      float sz = this.getVisualSize();

      // Puffs scatter across the ball's width. The int array holds INK_COLOR, and its
      // second entry grows by 2 per charge (charge 0 gives 5, charge 3 gives 11).
      for(int i = 0; i < 3; ++i) {
         Particles.spawnParticle(
            this.field_70170_p,
            Particles.Types.SMOKE,
            this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * (double)sz,
            this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5) * (double)sz,
            this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * (double)sz,
            1,
            0.0,
            0.0,
            0.0,
            (this.field_70146_Z.nextDouble() - 0.5) * 0.03,
            this.field_70146_Z.nextDouble() * -0.02,
            (this.field_70146_Z.nextDouble() - 0.5) * 0.03,
            new int[]{INK_COLOR, 5 + this.getChargeLevel() * 2, 12, 0}
         );
      }
   }

   protected void func_70184_a(RayTraceResult result) {
      if (!this.field_70170_p.field_72995_K) {
         int charge = this.getChargeLevel();
         Vec3d hitPos;
         // A hit on the caster, on a block or on nothing falls to the else branch. That branch
         // still spreads ink at the impact point but deals no damage.
         if (result.field_72313_a == RayTraceResult.Type.ENTITY && result.field_72308_g != null && result.field_72308_g != this.caster) {
            hitPos = new Vec3d(result.field_72308_g.field_70165_t, result.field_72308_g.field_70163_u, result.field_72308_g.field_70161_v);
            // Damage is 8 plus 2 per charge level, so charge 3 deals 14.
            float damage = 8.0F + (float)charge * 2.0F;
            result.field_72308_g.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.caster), damage);
            if (result.field_72308_g instanceof EntityLivingBase) {
               EntityLivingBase target = (EntityLivingBase)result.field_72308_g;
               // The knockback follows the ball's horizontal path at 1.5 with a lift of 0.4. With
               // no horizontal motion the direction is zero, so only the lift applies.
               Vec3d dir = new Vec3d(this.field_70159_w, 0.0, this.field_70179_y).func_72432_b();
               target.func_70024_g(dir.field_72450_a * 1.5, 0.4, dir.field_72449_c * 1.5);
               // Slowness at amplifier 2 lasts 120 plus 30 ticks per charge level, and blindness
               // lasts 60 plus 15 per level. Charge 1 gives 150 and 75 ticks.
               target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 120 + charge * 30, 2, false, true));
               target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 60 + charge * 15, 0, false, true));
               if (target instanceof EntityPlayer) {
                  // A player target loses 150 plus 50 chakra per charge level, so charge 2 costs
                  // 250.
                  Chakra.pathway((EntityPlayer)target).consume(150.0 + (double)charge * 50.0);
               }

               // Flagging the player makes the server send the changed motion to that player's
               // client, so the knockback is felt there.
               if (target instanceof EntityPlayerMP) {
                  ((EntityPlayerMP)target).field_70133_I = true;
               }
            }
         } else {
            // When the hit has no position vector, the ball's own position is used.
            hitPos = result.field_72307_f != null ? result.field_72307_f : this.func_174791_d();
         }

         this.spawnImpactPuddles(hitPos, charge);
         this.spawnSplatters(hitPos, charge);
         this.spawnImpactParticles(hitPos, charge);
         // A null player means every player nearby hears the sound. The pitch rises with charge,
         // from 0.45 at charge 0 to 0.69 at charge 3.
         this.field_70170_p
            .func_184148_a(
               null,
               hitPos.field_72450_a,
               hitPos.field_72448_b,
               hitPos.field_72449_c,
               SoundEvents.field_187825_fO,
               SoundCategory.PLAYERS,
               1.4F,
               0.45F + (float)charge * 0.08F
            );
         // The ball is removed last, after all the spawn methods have read its position, caster
         // and motion.
         this.func_70106_y();
      }
   }

   private void spawnImpactPuddles(Vec3d pos, int charge) {
      // Puddles are spaced evenly around a circle, one per slot. Charge 1 gives 14 puddles between
      // 1 and 3.5 blocks from the hit.
      int count = 10 + charge * 4;
      double maxDist = 2.5 + (double)charge * 1.0;

      for(int i = 0; i < count; ++i) {
         double angleBase = Math.PI * 2 * (double)i / (double)count;
         // The jitter is at most half a slot either way, so each puddle stays in its own slot of
         // the circle.
         double angle = angleBase + (this.field_70146_Z.nextDouble() - 0.5) * (6.283185307179586 / (double)count);
         double dist = 1.0 + this.field_70146_Z.nextDouble() * (maxDist - 1.0);
         double px = pos.field_72450_a + Math.cos(angle) * dist;
         double pz = pos.field_72449_c + Math.sin(angle) * dist;
         double py = pos.field_72448_b;

         // drop the puddle onto the first solid block up to four blocks below
         for(int dy = 0; dy >= -4; --dy) {
            BlockPos bp = new BlockPos(px, py + (double)dy, pz);
            if (!this.field_70170_p.func_175623_d(bp)) {
               // The puddle is set on top of the first block that is not air. If all five checks
               // find air, it stays at the impact height.
               py = py + (double)dy + 1.0;
               break;
            }
         }

         EntityInkPuddle puddle = new EntityInkPuddle(this.field_70170_p, px, py, pz);
         if (this.caster != null) {
            puddle.setOwner(this.caster.func_110124_au());
         }

         this.field_70170_p.func_72838_d(puddle);
      }
   }

   private void spawnSplatters(Vec3d pos, int charge) {
      // There are 6 plus 2 splatters per charge level. Each starts 0.2 above the hit in a random
      // direction, moving outward at 0.25 to 0.6 and upward at 0.35 to 0.8.
      int count = 6 + charge * 2;

      for(int i = 0; i < count; ++i) {
         double angle = this.field_70146_Z.nextDouble() * 2.0 * 3.141592653589793;
         double outSpeed = 0.25 + this.field_70146_Z.nextDouble() * 0.35;
         double upSpeed = 0.35 + this.field_70146_Z.nextDouble() * 0.45;
         EntityInkSplatter splatter = new EntityInkSplatter(
            this.field_70170_p,
            pos.field_72450_a,
            pos.field_72448_b + 0.2,
            pos.field_72449_c,
            Math.cos(angle) * outSpeed,
            upSpeed,
            Math.sin(angle) * outSpeed
         );
         if (this.caster != null) {
            splatter.setOwner(this.caster.func_110124_au());
         }

         this.field_70170_p.func_72838_d(splatter);
      }
   }

   private void spawnImpactParticles(Vec3d pos, int charge) {
      // Only a server world can broadcast these particles to clients.
      if (!(this.field_70170_p instanceof WorldServer)) {
         return;
      } else {
         WorldServer ws = (WorldServer)this.field_70170_p;
         // A cloud of 24 plus 8 large puffs per charge level is sent, and then a ring of evenly
         // spaced spokes.
         int count = 24 + charge * 8;

         for(int i = 0; i < count; ++i) {
            ws.func_175739_a(
               EnumParticleTypes.SMOKE_LARGE,
               pos.field_72450_a + (this.field_70146_Z.nextDouble() - 0.5) * 0.4,
               pos.field_72448_b + this.field_70146_Z.nextDouble() * 0.5,
               pos.field_72449_c + (this.field_70146_Z.nextDouble() - 0.5) * 0.4,
               1,
               (this.field_70146_Z.nextDouble() - 0.5) * 0.35,
               this.field_70146_Z.nextDouble() * 0.4,
               (this.field_70146_Z.nextDouble() - 0.5) * 0.35,
               0.02
            );
         }

         int spokes = 6 + charge * 2;

         for(int i = 0; i < spokes; ++i) {
            double angle = 6.283185307179586 * (double)i / (double)spokes;
            // Each spoke sends 3 plus charge-level puffs outward from the center at 0.18, with a
            // slight upward drift.
            ws.func_175739_a(
               EnumParticleTypes.SMOKE_NORMAL,
               pos.field_72450_a,
               pos.field_72448_b + 0.1,
               pos.field_72449_c,
               3 + charge,
               Math.cos(angle) * 0.18,
               0.06,
               Math.sin(angle) * 0.18,
               0.01
            );
         }
      }
   }

   /**
    * Only the charge is stored besides the throwable's own state. The caster link is lost on save.
    */
   public void func_70014_b(NBTTagCompound nbt) {
      super.func_70014_b(nbt);
      nbt.func_74768_a("charge_level", this.getChargeLevel());
   }

   public void func_70037_a(NBTTagCompound nbt) {
      super.func_70037_a(nbt);
      this.setChargeLevel(nbt.func_74762_e("charge_level"));
      // The size is set again here because loading does not run the constructor that sizes the
      // ball. A missing tag reads as charge 0, which gives 0.65.
      float sz = this.getVisualSize();
      this.func_70105_a(sz, sz);
   }
}
