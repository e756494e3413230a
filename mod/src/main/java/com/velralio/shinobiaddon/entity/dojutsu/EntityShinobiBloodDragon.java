/*
 * Drives a blood dragon projectile launched by a shooter: for the first ten ticks it drifts along
 * the shooter's look direction, then homes on its target or, on the server, adopts whatever living
 * entity the shooter is looking at. The server removes it when the shooter or target is gone, when
 * it has flown too long, or when it stays targetless. Each tick steers, moves by its velocity,
 * smooths its rotation, and on the server checks block and entity hits. It then lays body segments
 * every 1.1 blocks along its path. Segments corrode living entities they touch, the head deals
 * config-based damage, and the client draws particles at every segment.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.google.common.collect.Lists;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;
import net.narutomod.potion.PotionCorrosion;
import net.narutomod.procedure.ProcedureUtils;

public class EntityShinobiBloodDragon extends Entity implements ItemJutsu.IJutsu {
   private static final float MODEL_SCALE = 1.6F;
   /**
    * Length of the opening drift; steering, air time and hit checks begin only once ticksAlive
    * exceeds it.
    */
   private static final int WAIT_TICKS = 10;
   /**
    * Spacing between body segments, also the half-size of each segment's corrosion box.
    */
   private static final double SEGMENT_LENGTH = 1.1D;
   /**
    * With no target the dragon is removed once ticksAlive passes WAIT_TICKS + MAX_TARGETLESS, i.e.
    * after 310 ticks.
    */
   private static final int MAX_TARGETLESS = 300;
   private static final float FLIGHT_SPEED = 0.95F;
   public static final String DRAGON_IDS_KEY = "ShinobiKetsuryuganBloodDragonIDs";

   /**
    * Read from the config on every call, so config changes apply to later hits and checks without
    * recreating the dragon.
    */
   private static float baseDamage() { return KetsuryuganAbilityConfig.bloodDragon_baseDamage; }
   private static int maxAirTicks() { return KetsuryuganAbilityConfig.bloodDragon_maxAirTicks; }

   public EntityLivingBase shootingEntity;
   private EntityLivingBase target;
   private Vec3d prevPos;
   /**
    * Segment positions, newest first (inserted at index 0); kept until removal clears the list,
    * and read by renderParticles.
    */
   public final List<Vec3d> partPos = Lists.newArrayList();
   public int ticksAlive = 0;
   /**
    * Counts only ticks after the wait phase; the dragon is removed once it exceeds maxAirTicks().
    */
   private int ticksInAir = 0;

   public EntityShinobiBloodDragon(World world) {
      super(world);
      this.func_70105_a(2.4F, 2.4F);
      this.field_70178_ae = true;
      this.field_70145_X = true;
      this.func_189654_d(true);
   }

   public EntityShinobiBloodDragon(EntityLivingBase shooter, double x, double y, double z) {
      this(shooter.field_70170_p);
      this.shootingEntity = shooter;
      // Yaw lies within 30 degrees either side of the shooter's field_70177_z and pitch between
      // -90 and -75; the initial velocity has length 3 along that rotation.
      this.func_70012_b(x, y, z, shooter.field_70177_z + (this.field_70146_Z.nextFloat() - 0.5F) * 60.0F, -90.0F + this.field_70146_Z.nextFloat() * 15.0F);
      Vec3d vec = Vec3d.func_189986_a(this.field_70125_A, this.field_70177_z).func_186678_a(3.0D);
      this.field_70159_w = vec.field_72450_a;
      this.field_70181_x = vec.field_72448_b;
      this.field_70179_y = vec.field_72449_c;
   }

   public EntityShinobiBloodDragon(EntityLivingBase shooter, double x, double y, double z, EntityLivingBase targetIn) {
      this(shooter, x, y, z);
      this.target = targetIn;
   }

   protected void func_70088_a() {}

   /**
    * Nothing is saved or loaded; an instance built through the World-only constructor has no
    * shootingEntity, so its first server tick removes it.
    */
   public void func_70037_a(NBTTagCompound compound) {}

   public void func_70014_b(NBTTagCompound compound) {}

   public ItemJutsu.JutsuEnum.Type getJutsuType() {
      return ItemJutsu.JutsuEnum.Type.OTHER;
   }

   public float getEntityScale() {
      return MODEL_SCALE;
   }

   /**
    * The pull grows linearly with ticksAlive (0.04 on tick 1, 0.4 on tick 10), then the whole
    * velocity is damped by 0.8, so after ten ticks only 3 × 0.8^10 ≈ 0.32 of the launch speed
    * remains.
    */
   private void setWaitPosition() {
      if (this.shootingEntity == null) return;
      float pull = 0.4F * this.ticksAlive / WAIT_TICKS;
      Vec3d vec = this.shootingEntity.func_70040_Z().func_186678_a(pull);
      this.field_70159_w += vec.field_72450_a;
      this.field_70181_x += vec.field_72448_b;
      this.field_70179_y += vec.field_72449_c;
      this.field_70159_w *= 0.8D;
      this.field_70181_x *= 0.8D;
      this.field_70179_y *= 0.8D;
   }

   private void shootToward(Vec3d direction) {
      double len = direction.func_72433_c();
      // A near-zero direction, as when the dragon sits at the target's centre, leaves velocity and
      // rotation unchanged instead of normalising a zero vector.
      if (len < 0.001D) return;
      Vec3d norm = direction.func_72432_b();
      this.field_70159_w = norm.field_72450_a * FLIGHT_SPEED;
      this.field_70181_x = norm.field_72448_b * FLIGHT_SPEED;
      this.field_70179_y = norm.field_72449_c * FLIGHT_SPEED;
      double horizLen = Math.sqrt(norm.field_72450_a * norm.field_72450_a + norm.field_72449_c * norm.field_72449_c);
      // Direction (0,0,1) gives yaw 0 and pitch 0, (1,0,0) gives yaw -90, and straight up gives
      // pitch -90.
      this.field_70177_z = (float)(-Math.toDegrees(Math.atan2(norm.field_72450_a, norm.field_72449_c)));
      this.field_70125_A = (float)(-Math.toDegrees(Math.atan2(norm.field_72448_b, horizLen)));
   }

   /**
    * Only stores the target; steering happens on later ticks after the wait phase, and null
    * returns the dragon to the look-up search.
    */
   public void trackAndShoot(@Nullable EntityLivingBase newTarget) {
      this.target = newTarget;
   }

   /**
    * The segment count is truncated, so leftover distance carries over: moving 2.5 blocks adds
    * segments at 1.1 and 2.2 and leaves prevPos 0.3 behind, to be counted next tick.
    */
   public void updateSegments() {
      Vec3d delta = this.func_174791_d().func_178788_d(this.prevPos);
      int segCount = (int) (delta.func_72433_c() / SEGMENT_LENGTH);
      for (int i = 0; i < segCount; i++) {
         Vec3d newSeg = delta.func_72432_b().func_186678_a(SEGMENT_LENGTH).func_178787_e(this.prevPos);
         this.prevPos = newSeg;
         this.partPos.add(0, newSeg);
         // Server only: each new segment checks a 2.2-block cube around it and corrodes every
         // living entity but the shooter, without damage; one entity can be touched by several
         // segments in the same tick.
         if (!this.field_70170_p.field_72995_K) {
            AxisAlignedBB bb = new AxisAlignedBB(newSeg.field_72450_a - 1.1D, newSeg.field_72448_b - 1.1D, newSeg.field_72449_c - 1.1D, newSeg.field_72450_a + 1.1D, newSeg.field_72448_b + 1.1D, newSeg.field_72449_c + 1.1D);
            for (EntityLivingBase entity : this.field_70170_p.func_175647_a(EntityLivingBase.class, bb, (e) -> e != this.shootingEntity)) {
               this.onBodyCollide(entity);
            }
         }
      }
   }

   private void onBodyCollide(EntityLivingBase entity) {
      // Corrosion lasts 200 ticks at amplifier 5 and is reapplied on every segment or head
      // contact.
      entity.func_70690_d(new PotionEffect(PotionCorrosion.potion, 200, 5, false, false));
   }

   @Override
   public void func_70071_h_() {
      this.field_70127_C = this.field_70125_A;
      this.field_70126_B = this.field_70177_z;

      // On the first tick, the point at half the dragon's height becomes both prevPos and the
      // first segment.
      if (this.prevPos == null) {
         this.prevPos = this.func_174791_d().func_72441_c(0.0D, this.field_70131_O * 0.5D, 0.0D);
         this.partPos.add(0, this.prevPos);
      }

      ++this.field_70173_aa;
      ++this.ticksAlive;

      if (!this.field_70170_p.field_72995_K) {
         // These checks run before any movement, so a removed dragon neither moves nor hits on its
         // last tick; client copies skip them.
         boolean targetless = this.target == null && this.ticksAlive > WAIT_TICKS + MAX_TARGETLESS;
         boolean tooLong = this.ticksInAir > maxAirTicks();
         boolean shooterGone = this.shootingEntity == null || !this.shootingEntity.func_70089_S();
         boolean targetGone = this.target != null && !this.target.func_70089_S();
         if (targetless || tooLong || shooterGone || targetGone) {
            this.func_70106_y();
            return;
         }
      }

      // Phases: drift up to WAIT_TICKS, then search while there is no target, otherwise home; a
      // client copy without a target leaves its velocity alone.
      if (this.ticksAlive <= WAIT_TICKS) {
         this.setWaitPosition();
      } else if (this.target == null) {
         if (!this.field_70170_p.field_72995_K && this.shootingEntity != null) {
            // Until the shooter looks at a living entity within 32 blocks, velocity is damped by
            // 0.8 each tick, so the dragon slows to a hover.
            RayTraceResult res = ProcedureUtils.objectEntityLookingAt(this.shootingEntity, 32.0D, 3.0D);
            if (res != null && res.field_72308_g instanceof EntityLivingBase) {
               this.target = (EntityLivingBase) res.field_72308_g;
            } else {
               this.field_70159_w *= 0.8D;
               this.field_70181_x *= 0.8D;
               this.field_70179_y *= 0.8D;
            }
         }
      } else {
         // Aims at the target's mid-height rather than its base position.
         Vec3d toTarget = this.target.func_174791_d().func_72441_c(0.0D, this.target.field_70131_O * 0.5D, 0.0D).func_178788_d(this.func_174791_d());
         this.shootToward(toTarget);
      }

      // Position is advanced by hand with no block collision here; block hits are found afterwards
      // by the ray trace.
      this.field_70165_t += this.field_70159_w;
      this.field_70163_u += this.field_70181_x;
      this.field_70161_v += this.field_70179_y;
      this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
      this.updateInFlightRotations();

      if (this.ticksAlive > WAIT_TICKS) {
         ++this.ticksInAir;
      }

      if (!this.field_70170_p.field_72995_K && this.ticksAlive > WAIT_TICKS) {
         // Prev -> curr ray trace, so we can't fly through before detecting impact
         RayTraceResult hit = this.field_70170_p.func_147447_a(new Vec3d(this.field_70165_t - this.field_70159_w, this.field_70163_u - this.field_70181_x, this.field_70161_v - this.field_70179_y), new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v), false, true, false);
         if (hit != null && hit.field_72313_a == RayTraceResult.Type.BLOCK) {
            this.onImpact(hit);
         }

         // Because of the break, at most one living entity in the box (grown 0.3 per side) takes
         // head damage per tick.
         for (EntityLivingBase entity : this.field_70170_p.func_175647_a(EntityLivingBase.class, this.func_174813_aQ().func_186662_g(0.3D), (e) -> e != this.shootingEntity && !e.equals(this))) {
            RayTraceResult fakeHit = new RayTraceResult(entity, entity.func_174791_d());
            this.onImpact(fakeHit);
            break;
         }
      }

      this.updateSegments();
      if (this.field_70170_p.field_72995_K) {
         this.renderParticles();
      }
   }

   protected void onImpact(RayTraceResult result) {
      // Contact with the shooter is ignored before any damage or bounce.
      if (result.field_72308_g != null && result.field_72308_g.equals(this.shootingEntity)) return;
      if (!this.field_70170_p.field_72995_K) {
         if (result.field_72308_g instanceof EntityLivingBase) {
            EntityLivingBase hit = (EntityLivingBase) result.field_72308_g;
            // baseDamage scaled by 0.9 to 1.1, e.g. a base of 20 gives 18 up to 22; corrosion
            // follows only if the damage call returns true.
            float dmg = baseDamage() * (0.9F + this.field_70146_Z.nextFloat() * 0.2F);
            if (hit.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), dmg)) {
               this.onBodyCollide(hit);
            }
         } else if (result.field_72313_a == RayTraceResult.Type.BLOCK) {
            // Reverses the velocity component on the struck face's axis at 80%, e.g. -0.95
            // vertical becomes 0.76 upward; with a target set, the next tick's shootToward
            // replaces this velocity.
            if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.X) this.field_70159_w *= -0.8D;
            if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.Y) this.field_70181_x *= -0.8D;
            if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.Z) this.field_70179_y *= -0.8D;
         }
      }
   }

   /**
    * Each angle becomes prev = 0.2·heading + 0.8·old and current = prev + 0.2·(heading − prev);
    * from 0 toward a heading of 100 this gives prev 20 and current 36, overwriting the prev values
    * set at the start of the tick.
    */
   private void updateInFlightRotations() {
      double speed = Math.sqrt(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
      float yaw = (float)(-Math.toDegrees(Math.atan2(this.field_70159_w, this.field_70179_y)));
      float pitch = (float)(-Math.toDegrees(Math.atan2(this.field_70181_x, speed)));
      this.field_70126_B = yaw - (yaw - this.field_70177_z) * 0.8F;
      this.field_70127_C = pitch - (pitch - this.field_70125_A) * 0.8F;
      this.field_70177_z = this.field_70126_B + (yaw - this.field_70126_B) * 0.2F;
      this.field_70125_A = this.field_70127_C + (pitch - this.field_70127_C) * 0.2F;
   }

   @Override
   public boolean func_70067_L() {
      return true;
   }

   /**
    * Also empties the segment list, so no segment positions remain after removal.
    */
   @Override
   public void func_70106_y() {
      super.func_70106_y();
      this.partPos.clear();
   }

   /**
    * Client only: one splash per segment with random offsets within the entity's width and height
    * and a lifetime of 20 to 40, plus one expanding sphere at mid-height, so the particle count
    * equals the segment count plus one.
    */
   public void renderParticles() {
      for (Vec3d vec : this.partPos) {
         Particles.spawnParticle(this.field_70170_p, Particles.Types.WATER_SPLASH, vec.field_72450_a + (this.field_70146_Z.nextFloat() - 0.5F) * this.field_70130_N, vec.field_72448_b + this.field_70146_Z.nextFloat() * this.field_70131_O, vec.field_72449_c + (this.field_70146_Z.nextFloat() - 0.5F) * this.field_70130_N, 1, 0.0D, 0.0D, 0.0D, (this.field_70146_Z.nextFloat() - 0.5F) * 0.2F, this.field_70146_Z.nextFloat() * 0.1F, (this.field_70146_Z.nextFloat() - 0.5F) * 0.2F, 20 + this.field_70146_Z.nextInt(21), -1333784560);
      }
      Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE, this.field_70165_t, this.field_70163_u + this.field_70131_O * 0.5D, this.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 4, 8, -870973432, 6);
   }
}
