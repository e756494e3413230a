/*
 * A summoned water creature bound to a player follows where its owner looks, damages nearby living
 * things and despawns when its time runs out. Its size, lifetime, reach and damage all scale with
 * one synced power value. The per-tick update in func_70071_h_ steers the beast, counts down two
 * cooldowns and, on the server only, runs the bite, claw sweep and water stream attacks. Collision
 * and the bite both end in func_70652_k, which damages the entity and knocks it back. Incoming
 * damage is reshaped in func_70097_a, and the beast removes itself once its owner is gone or dead.
 */
package com.velralio.shinobiaddon.entity.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;

import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityAgeable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.passive.EntityTameable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntitySelectors;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;

public class EntityWaterBeast extends EntityTameable implements ItemJutsu.IJutsu {
   /**
    * Synced power multiplier that drives size, lifetime, ranges and damage; it defaults to 1.0 in
    * func_70088_a.
    */
   private static final DataParameter<Float> POWER = EntityDataManager.func_187226_a(EntityWaterBeast.class, DataSerializers.field_187193_c);
   /**
    * Holds one of the ATTACK_* values below: the bite sets 1 and the claw sweep sets 2.
    */
   private static final DataParameter<Integer> ATTACK_MODE = EntityDataManager.func_187226_a(EntityWaterBeast.class, DataSerializers.field_187192_b);
   public static final int ATTACK_IDLE = 0;
   public static final int ATTACK_BITE = 1;
   public static final int ATTACK_CLAW = 2;
   /**
    * Base size at power 1; setPower and the client-side sync hook both scale from these values.
    */
   private final float ogWidth = 1.4F;
   private final float ogHeight = 1.8F;
   /**
    * Refreshed every 5 ticks in followOwnerLook while null or while isDestOnPath holds.
    */
   private BlockPos destPos;
   private Vec3d startVec;
   /**
    * Ticks left before the next bite; reset from config whenever a bite lands and counted down
    * each tick.
    */
   private int attackCooldown = 0;
   private int clawCooldown = 0;

   public EntityWaterBeast(World world) {
      super(world);
      // Starts at the base size, which setPower rescales once a power is known.
      this.func_70105_a(this.ogWidth, this.ogHeight);
      this.field_70178_ae = true;
      this.field_70138_W = 8.0F;
      this.func_110163_bv();
      this.func_189654_d(true);
   }

   
   /**
    * Places the beast at the player with the player's yaw, makes the player its owner and applies
    * the power. It gives an initial push of 0.2 times the player's look vector.
    */
   public EntityWaterBeast(EntityPlayer player, float powerIn) {
      this(player.field_70170_p);
      this.field_70759_as = player.field_70177_z;
      this.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z, 0.0F);
      this.func_193101_c(player);
      this.setPower(powerIn);
      Vec3d vec = player.func_70040_Z();
      this.field_70159_w = vec.field_72450_a * 0.2;
      this.field_70181_x = vec.field_72448_b * 0.2;
      this.field_70179_y = vec.field_72449_c * 0.2;
   }

   protected void func_184651_r() {
      super.func_184651_r();
      this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
   }

   protected void func_70088_a() {
      super.func_70088_a();
      this.field_70180_af.func_187214_a(POWER, 1.0F);
      this.field_70180_af.func_187214_a(ATTACK_MODE, 0);
   }

   
   public float getPower() {
      return ((Float)this.field_70180_af.func_187225_a(POWER)).floatValue();
   }

   
   public void setPower(float power) {
      this.field_70180_af.func_187227_b(POWER, power);
      // Size grows 30% per power unit above 1: power 1 gives 1.4 by 1.8, and power 3 gives scale
      // 1.6, so 2.24 by 2.88.
      float scale = 1.0F + (power - 1.0F) * 0.3F;
      this.func_70105_a(this.ogWidth * scale, this.ogHeight * scale);
   }

   public void func_184206_a(DataParameter<?> key) {
      super.func_184206_a(key);
      // Clients only receive POWER through the data manager, so the size is rescaled here.
      if (POWER.equals(key) && this.field_70170_p.field_72995_K) {
         float scale = 1.0F + (this.getPower() - 1.0F) * 0.3F;
         this.func_70105_a(this.ogWidth * scale, this.ogHeight * scale);
      }
   }

   
   public int getAttackMode() {
      return ((Integer)this.field_70180_af.func_187225_a(ATTACK_MODE)).intValue();
   }

   
   public void setAttackMode(int mode) {
      this.field_70180_af.func_187227_b(ATTACK_MODE, mode);
   }

   
   private int getMaxLifetime() {
      // Truncated product of the configured base and power; for example a base of 200 at power 1.5
      // gives 300 ticks.
      return (int)(WaterJutsuConfig.waterBeast_baseDuration * this.getPower());
   }

   protected void func_110147_ax() {
      super.func_110147_ax();
      // field_193334_e is registered before it is given a value, and it uses the same configured
      // move speed as field_111263_d.
      this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_193334_e);
      this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(WaterJutsuConfig.waterBeast_baseHealth);
      this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a((double)WaterJutsuConfig.waterBeast_moveSpeed);
      this.func_110148_a(SharedMonsterAttributes.field_193334_e).func_111128_a((double)WaterJutsuConfig.waterBeast_moveSpeed);
   }

   
   public void func_70071_h_() {
      super.func_70071_h_();
      EntityLivingBase owner = this.func_70902_q();
      float power = this.getPower();
      // Despawn runs only on the server, when the owner is missing or dead or the age counter
      // passes the power-scaled lifetime. onDeath plays the effects before the entity is removed.
      if (!this.field_70170_p.field_72995_K && (owner == null || !owner.func_70089_S() || this.field_70173_aa > this.getMaxLifetime())) {
         this.onDeath();
         this.func_70106_y();
      } else {
         // Both cooldowns count down on client and server, but only the server branch below resets
         // them.
         if (this.attackCooldown > 0) {
            --this.attackCooldown;
         }

         if (this.clawCooldown > 0) {
            --this.clawCooldown;
         }

         if (owner != null) {
            this.followOwnerLook(owner);
         }

         if (!this.field_70170_p.field_72995_K) {
            if (this.field_70173_aa == 1) {
               this.func_184185_a((SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 5.0F, 0.7F);
            }

            // A bite resets attackCooldown only when it finds a target, so with no enemies near it
            // searches again every tick.
            if (this.attackCooldown <= 0) {
               this.attackNearbyEnemies(power);
            }

            // The claw sweep waits until past tick 20, then fires each time clawCooldown runs out,
            // whether or not anything is in range.
            if (this.clawCooldown <= 0 && this.field_70173_aa > 20) {
               this.performClawSweep(power);
               this.clawCooldown = WaterJutsuConfig.waterBeast_clawCooldown;
            }

            if (this.field_70173_aa % 10 == 0) {
               this.performWaterStream(power);
            }
         }

         this.spawnWaterParticles(power);
         if (this.field_70146_Z.nextInt(10) == 0) {
            this.func_184185_a((SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:block.water.ambient")), 1.0F, this.field_70146_Z.nextFloat() * 0.4F + 0.8F);
         }

      }
   }

   /**
    * Steering is rebuilt every tick from the owner's look rather than accumulated. Horizontal
    * motion is the look direction times move speed times 0.08. The beast climbs at 0.08 only while
    * it is below a point five look-steps above the owner's eyes.
    */
   private void followOwnerLook(EntityLivingBase owner) {
      Vec3d vec = owner.func_70040_Z();
      double ogSpeed = (double)WaterJutsuConfig.waterBeast_moveSpeed;
      this.field_70159_w = vec.field_72450_a * ogSpeed * 0.08;
      this.field_70181_x = (double)(owner.field_70163_u + (double)owner.func_70047_e() + vec.field_72448_b * 5.0) > this.field_70163_u ? 0.08 : 0.0;
      this.field_70179_y = vec.field_72449_c * ogSpeed * 0.08;
      // atan2 of the horizontal motion is converted to degrees (57.295776 per radian) and negated
      // to face the way it moves.
      this.field_70177_z = -((float)MathHelper.func_181159_b(this.field_70159_w, this.field_70179_y)) * 57.295776F;
      this.field_70761_aq = this.field_70177_z;
      if (this.field_70173_aa % 5 == 0 && (this.destPos == null || this.isDestOnPath())) {
         this.destPos = this.findDestination();
      }

   }

   private boolean isDestOnPath() {
      // True only when startVec and destPos are both set and the beast is farther from startVec
      // than from destPos. While startVec is null it is always false.
      return this.startVec != null && this.destPos != null && this.func_70092_e(this.startVec.field_72450_a, this.startVec.field_72448_b, this.startVec.field_72449_c) > this.func_174831_c(this.destPos);
   }

   
   private BlockPos findDestination() {
      EntityLivingBase owner = this.func_70902_q();
      if (owner == null) {
         return null;
      } else {
         Vec3d look = owner.func_70040_Z();
         // The target point lies 10 blocks per power unit along the owner's look from eye height;
         // power 2 puts it 20 blocks out.
         double range = 10.0 * (double)this.getPower();
         return new BlockPos((double)owner.field_70165_t + look.field_72450_a * range, (double)owner.field_70163_u + (double)owner.func_70047_e() + look.field_72448_b * range, (double)owner.field_70161_v + look.field_72449_c * range);
      }
   }

   private void attackNearbyEnemies(float power) {
      double range = 3.0 * (double)power;
      // The box grows by the full range on every side, so the squared-distance test below trims
      // its corners down to a sphere.
      List<EntityLivingBase> entities = this.field_70170_p.func_175647_a(EntityLivingBase.class, this.func_174813_aQ().func_186662_g(range), (e) -> {
         return e != this && e != this.func_70902_q() && e.func_70089_S();
      });
      Iterator iterator = entities.iterator();

      while(iterator.hasNext()) {
         EntityLivingBase target = (EntityLivingBase)iterator.next();
         // Only the first entity in range is bitten, because the loop breaks after the hit. At
         // power 2 the range is 6, so a target counts when its squared distance is under 36.
         if (this.func_70068_e(target) < range * range) {
            this.func_70652_k(target);
            this.setAttackMode(1);
            this.attackCooldown = WaterJutsuConfig.waterBeast_biteCooldown;
            break;
         }
      }

   }

   private void performClawSweep(float power) {
      double radius = WaterJutsuConfig.waterBeast_clawRadius * power;
      float damage = WaterJutsuConfig.waterBeast_clawDamage * power;
      // Area damage goes through ProcedureAoeCommand with the owner excluded. The knockback pass
      // below runs on its own unfiltered list of entities.
      ProcedureAoeCommand.set(this, 0.0, radius).exclude(this.func_70902_q()).damageEntities(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), damage);
      double knockbackStrength = WaterJutsuConfig.waterBeast_clawKnockback;
      List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class, this.func_174813_aQ().func_186662_g(radius));
      Iterator iterator = entities.iterator();

      // The nested loops exit only when the iterator is exhausted. At that point the attack mode,
      // sound and particles are applied once and the method returns.
      while(true) {
         while(true) {
            EntityLivingBase target;
            do {
               if (!iterator.hasNext()) {
                  this.setAttackMode(2);
                  this.func_184185_a((SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 3.0F, 0.5F);
                  if (this.field_70170_p instanceof WorldServer) {
                     ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, (double)(this.field_70163_u + this.field_70131_O / 2.0F), this.field_70161_v, (int)(100.0F * power), radius, radius / 2.0, radius, 0.5, new int[0]);
                  }

                  return;
               }

               target = (EntityLivingBase)iterator.next();
            } while(target == this);

            // The owner is skipped so the summoner is never knocked back.
            if (target == this.func_70902_q()) {
               continue;
            }

            // Knockback points from the beast to the target. Horizontal push scales with
            // knockbackStrength times power, while the upward 0.8 is fixed.
            Vec3d knockback = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
            target.field_70159_w += knockback.field_72450_a * knockbackStrength * (double)power;
            target.field_70181_x += 0.8;
            target.field_70179_y += knockback.field_72449_c * knockbackStrength * (double)power;
            target.field_70133_I = true;
            target.func_70066_B();
         }
      }
   }

   private void performWaterStream(float power) {
      double range = WaterJutsuConfig.waterBeast_biteRange * power;
      float damage = WaterJutsuConfig.waterBeast_biteDamage * power;
      Vec3d look = this.func_70040_Z();
      Vec3d start = this.func_174824_e(1.0F);
      // Aims along the beast's own look, which followOwnerLook keeps aligned with its motion. Only
      // a living hit that is not the owner takes damage.
      RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(this, range, 1.5);
      if (rtr != null && rtr.field_72308_g instanceof EntityLivingBase) {
         EntityLivingBase target = (EntityLivingBase)rtr.field_72308_g;
         if (target != this.func_70902_q()) {
            target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), (float)damage);
            target.func_70066_B();
            // A fixed 0.5 horizontal shove away from the beast, with no vertical part, unlike the
            // bite and claw.
            Vec3d pushDir = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
            target.field_70159_w += pushDir.field_72450_a * 0.5;
            target.field_70179_y += pushDir.field_72449_c * 0.5;
            target.field_70133_I = true;
         }
      }

      if (this.field_70170_p instanceof WorldServer) {
         for(int i = 0; i < 10; ++i) {
            // Ten particle bursts are spaced range/10 apart starting at the eye position. With
            // range 8 they sit at 0 through 7.2, so the last burst stops short of full range.
            double dist = (double)i * (range / 10.0);
            Vec3d pos = start.func_178787_e(look.func_186678_a(dist));
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, pos.field_72450_a, pos.field_72448_b, pos.field_72449_c, 5, 0.2, 0.2, 0.2, 0.0, new int[0]);
         }
      }

   }

   private void spawnWaterParticles(float power) {
      if (this.field_70170_p instanceof WorldServer) {
         WorldServer serverWorld = (WorldServer)this.field_70170_p;
         // Spread and particle counts grow linearly with power; at power 2 that gives 40 drops and
         // 20 splashes per tick with spread 1.0.
         double spread = 0.5 * (double)power;
         serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, (double)(this.field_70163_u + this.field_70131_O / 2.0F), this.field_70161_v, (int)(20.0F * power), spread, spread, spread, 0.0, new int[0]);
         serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, this.field_70163_u, this.field_70161_v, (int)(10.0F * power), spread, 0.1, spread, 0.1, new int[0]);
         if (this.field_70173_aa % 5 == 0) {
            // Every 5 ticks bubbles spawn at a random point inside the beast's current width and
            // height.
            serverWorld.func_175739_a(EnumParticleTypes.WATER_BUBBLE, this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * (double)this.field_70130_N, this.field_70163_u + this.field_70146_Z.nextDouble() * (double)this.field_70131_O, this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * (double)this.field_70130_N, (int)(15.0F * power), spread, spread, spread, 0.1, new int[0]);
         }
      }

   }

   private void onDeath() {
      if (this.field_70170_p instanceof WorldServer) {
         float power = this.getPower();
         ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, (double)(this.field_70163_u + this.field_70131_O / 2.0F), this.field_70161_v, (int)(200.0F * power), 2.0 * (double)power, 1.0 * (double)power, 2.0 * (double)power, 0.5, new int[0]);
         ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, (double)(this.field_70163_u + this.field_70131_O / 2.0F), this.field_70161_v, (int)(100.0F * power), 2.0 * (double)power, 1.0 * (double)power, 2.0 * (double)power, 0.2, new int[0]);
      }

      this.func_184185_a((SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 5.0F, 0.6F);
   }

   public boolean func_70652_k(Entity entityIn) {
      // Shared by the bite in attackNearbyEnemies and by collisions through func_82167_n.
      // Knockback is applied only when the damage call reports success and the entity is living.
      float damage = WaterJutsuConfig.waterBeast_collisionDamage * this.getPower();
      boolean success = entityIn.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), damage);
      if (success && entityIn instanceof EntityLivingBase) {
         EntityLivingBase target = (EntityLivingBase)entityIn;
         Vec3d knockback = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
         target.field_70159_w += knockback.field_72450_a * 0.5;
         target.field_70181_x += 0.3;
         target.field_70179_y += knockback.field_72449_c * 0.5;
         target.field_70133_I = true;
         target.func_70066_B();
      }

      return success;
   }

   protected void func_85033_bc() {
      // Sweeps a segment from the beast's mid-height along its current motion, so fast movement
      // still hits entities it would pass through in one tick.
      Vec3d vec1 = this.func_174791_d().func_72441_c(0.0, 0.5 * (double)this.field_70131_O, 0.0);
      Vec3d vec2 = vec1.func_178787_e((Vec3d)ProcedureUtils.getMotion(this));
      Iterator iterator = this.field_70170_p.func_175674_a(this, this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y), EntitySelectors.func_188442_a(this)).iterator();

      while(iterator.hasNext()) {
         Entity entity = (Entity)iterator.next();
         // Each candidate's box is inflated by half the beast's width and height, which widens the
         // segment test to roughly the beast's own size.
         if (entity.func_174813_aQ().func_72314_b((double)(this.field_70130_N * 0.5F), (double)(this.field_70131_O * 0.5F), (double)(this.field_70130_N * 0.5F)).func_72327_a(vec1, vec2) != null) {
            this.func_82167_n(entity);
         }
      }

   }

   protected void func_82167_n(Entity entityIn) {
      // The owner is never damaged by contact, but the super call still runs for every entity.
      if (!entityIn.equals(this.func_70902_q())) {
         this.func_70652_k(entityIn);
      }

      super.func_82167_n(entityIn);
   }

   public boolean func_70104_M() {
      return false;
   }

   /**
    * Empty override, so potion effects passed in are dropped.
    */
   public void func_70690_d(PotionEffect potioneffectIn) {
   }

   // Fire damage is doubled, all other damage is reduced
   public boolean func_70097_a(DamageSource source, float amount) {
      if (source.func_76347_k()) {
         return super.func_70097_a(source, amount * 2.0F);
      } else {
         // Non-fire damage is cut to 30%, so a hit of 10 deals 3.
         return super.func_70097_a(source, amount * 0.3F);
      }
   }

   protected float func_189749_co() {
      return 1.0F;
   }

   public boolean func_70090_H() {
      return false;
   }

   
   public SoundEvent func_184639_G() {
      return (SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:block.water.ambient"));
   }

   
   public SoundEvent func_184601_bQ(DamageSource damageSourceIn) {
      return (SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash"));
   }

   
   public SoundEvent func_184615_bR() {
      return (SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash"));
   }

   protected float func_70599_aP() {
      return 2.0F;
   }

   
   public EntityWaterBeast createChild(EntityAgeable ageable) {
      // When func_70909_n holds, builds a new beast from the owner cast to EntityPlayer with the
      // same power; otherwise returns null.
      return this.func_70909_n() ? new EntityWaterBeast((EntityPlayer)this.func_70902_q(), this.getPower()) : null;
   }

   @SideOnly(Side.CLIENT)
   public boolean func_70112_a(double distance) {
      // 16384 is 128 squared.
      return distance < 16384.0;
   }

   
   public ItemJutsu.JutsuEnum.Type getJutsuType() {
      return ItemJutsu.JutsuEnum.Type.SUITON;
   }

   
   public EntityAgeable func_90011_a(EntityAgeable ageable) {
      // Delegates to createChild so both entry points build the same copy.
      return this.createChild(ageable);
   }
}
