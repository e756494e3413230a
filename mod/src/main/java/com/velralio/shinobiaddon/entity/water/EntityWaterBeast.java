/*
 * A summoned water beast that its owner rides, with its size, reach, damage, particle counts and
 * lifetime all scaled by a synced power value. The player constructor seats the owner on it, and
 * each tick func_70071_h_ checks that the owner is still alive and riding and that the lifetime
 * has not run out, then counts down two cooldowns. On the server it then runs the bite, claw sweep
 * and water stream attacks, and it spawns particles and sounds every tick. Movement comes from the
 * rider's input in func_191986_a, and bumping into entities while moving deals collision damage
 * through func_85033_bc and func_82167_n.
 */
package com.velralio.shinobiaddon.entity.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityAgeable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.passive.EntityTameable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntitySelectors;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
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
     * Kept in the data manager rather than a plain field so clients receive it; func_184206_a
     * resizes the client copy when it changes.
     */
    private static final DataParameter<Float> POWER = EntityDataManager.<Float>func_187226_a(EntityWaterBeast.class, DataSerializers.field_187193_c);
    /**
     * Holds one of the ATTACK_ constants below; the attacks write it and, being synced data, it
     * reaches clients.
     */
    private static final DataParameter<Integer> ATTACK_MODE = EntityDataManager.<Integer>func_187226_a(EntityWaterBeast.class, DataSerializers.field_187192_b);
    
    public static final int ATTACK_IDLE = 0;
    public static final int ATTACK_BITE = 1;
    public static final int ATTACK_CLAW = 2;

    /**
     * Base hitbox at power 1; setPower and func_184206_a scale from these, never from the current
     * size, so repeated resizes do not compound.
     */
    private final float ogWidth = 1.4F;
    private final float ogHeight = 1.8F;
    /**
     * Ticks left before attackNearbyEnemies may bite again; set from config only when a bite
     * lands.
     */
    private int attackCooldown = 0;
    /**
     * Ticks left before the next claw sweep; reset after every sweep whether or not anything was
     * hit.
     */
    private int clawCooldown = 0;

    public EntityWaterBeast(World world) {
        super(world);
        this.func_70105_a(this.ogWidth, this.ogHeight);
        this.field_70178_ae = true;
        this.field_70138_W = 8.0F;
        this.func_110163_bv();
    }
    
    /**
     * Order matters: the beast is placed and sized before the player mounts it, because after 5
     * ticks func_70071_h_ removes it unless its owner is the first passenger.
     */
    public EntityWaterBeast(EntityPlayer player, float powerIn) {
        this(player.field_70170_p);
        this.field_70759_as = player.field_70177_z;
        this.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z, player.field_70125_A);
        this.func_193101_c(player);
        this.setPower(powerIn);
        player.func_184220_m(this);
    }
    
    /**
     * The first passenger is the controller, or null when nobody rides.
     */
    public Entity func_184179_bs() {
        return this.func_184188_bt().isEmpty() ? null : this.func_184188_bt().get(0);
    }
    
    public boolean shouldRiderSit() {
        return false;
    }
    
    public boolean shouldDismountInWater(Entity rider) {
        return false;
    }
    
    /**
     * Rider seat height scales with the current height; at power 1 that is 1.8 * 0.6 = 1.08.
     */
    public double func_70042_X() {
        return this.field_70131_O * 0.6D;
    }
    
    /**
     * While ridden by a living entity, the beast copies the rider's yaw, takes half its pitch and
     * converts the rider's input into movement before the standard travel code runs.
     */
    public void func_191986_a(float strafe, float vertical, float forward) {
        Entity controller = this.func_184179_bs();
        if (this.func_184207_aI() && controller instanceof EntityLivingBase) {
            EntityLivingBase rider = (EntityLivingBase)controller;
            this.field_70177_z = rider.field_70177_z;
            this.field_70126_B = this.field_70177_z;
            this.field_70125_A = rider.field_70125_A * 0.5F;
            this.func_70101_b(this.field_70177_z, this.field_70125_A);
            this.field_70759_as = this.field_70761_aq = this.field_70177_z;
            // Sideways input is halved, so strafing is half as fast as moving straight ahead.
            strafe = rider.field_70702_br * 0.5F;
            forward = rider.field_191988_bg;
            // Backward input is cut to a quarter: a rider input of -1 becomes -0.25.
            if (forward <= 0.0F) {
                forward *= 0.25F;
            }
            // Speed is re-applied from the movement attribute each ridden tick, so config changes
            // to the move speed take effect at once.
            this.func_70659_e((float)this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111126_e());
        }
        super.func_191986_a(strafe, vertical, forward);
    }

    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(POWER, Float.valueOf(1.0f));
        this.field_70180_af.func_187214_a(ATTACK_MODE, Integer.valueOf(ATTACK_IDLE));
    }

    public float getPower() {
        return this.field_70180_af.func_187225_a(POWER).floatValue();
    }

    /**
     * Runs on the server side; clients get the new value through the data manager and resize in
     * func_184206_a with the same formula, so both formulas must stay identical.
     */
    public void setPower(float power) {
        this.field_70180_af.func_187227_b(POWER, Float.valueOf(power));
        // Each power step above 1 adds 30% size: power 3 gives scale 1.6, a 2.24 by 2.88 hitbox;
        // power below 1 shrinks it.
        float scale = 1.0F + (power - 1.0F) * 0.3F;
        this.func_70105_a(this.ogWidth * scale, this.ogHeight * scale);
    }

    @Override
    public void func_184206_a(DataParameter<?> key) {
        super.func_184206_a(key);
        // Only the client recomputes here, because the server already resized in setPower.
        if (POWER.equals(key) && this.field_70170_p.field_72995_K) {
            float scale = 1.0F + (this.getPower() - 1.0F) * 0.3F;
            this.func_70105_a(this.ogWidth * scale, this.ogHeight * scale);
        }
    }
    
    public int getAttackMode() {
        return this.field_70180_af.func_187225_a(ATTACK_MODE).intValue();
    }
    
    public void setAttackMode(int mode) {
        this.field_70180_af.func_187227_b(ATTACK_MODE, Integer.valueOf(mode));
    }

    /**
     * Lifetime is the configured base duration times power, truncated; with a base of 200 and
     * power 1.5 the beast lasts 300 ticks.
     */
    private int getMaxLifetime() {
        return (int)(WaterJutsuConfig.waterBeast_baseDuration * getPower());
    }

    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a)
            .func_111128_a((double)WaterJutsuConfig.waterBeast_baseHealth);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d)
            .func_111128_a(WaterJutsuConfig.waterBeast_moveSpeed);
    }

    public void func_70071_h_() {
        super.func_70071_h_();
        EntityLivingBase owner = this.func_70902_q();
        float power = this.getPower();
        // True only when the owner exists and is the controlling (first) passenger.
        boolean possessed = owner != null && this.func_184207_aI() && this.func_184179_bs() == owner;

        // Removal happens on the server when the owner is gone or dead, when age passes the
        // lifetime, or when the owner is not riding after the first 5 ticks; the 5-tick grace lets
        // the mount from the constructor take hold.
        if (!this.field_70170_p.field_72995_K && (owner == null || !owner.func_70089_S() || this.field_70173_aa > getMaxLifetime() || (this.field_70173_aa > 5 && !possessed))) {
            this.onDeath();
            this.func_70106_y();
            return;
        }

        // Both cooldowns tick on client and server, but only the server sets them, so the client
        // copies stay at zero.
        if (this.attackCooldown > 0) {
            --this.attackCooldown;
        }

        if (this.clawCooldown > 0) {
            --this.clawCooldown;
        }

        // Every 20 ticks (age 21, 41, ...) the riding owner gets a 22-tick effect with both flags
        // false, so each new one starts before the last ends; players for whom func_184812_l_ is
        // true are skipped.
        if (!this.field_70170_p.field_72995_K && possessed && owner instanceof EntityPlayer && !((EntityPlayer)owner).func_184812_l_() && this.field_70173_aa % 20 == 1) {
            owner.func_70690_d(new PotionEffect(MobEffects.field_76441_p, 22, 0, false, false));
        }

        if (!this.field_70170_p.field_72995_K) {
            // Emergence sound
            if (this.field_70173_aa == 1) {
                this.func_184185_a(SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 5.0F, 0.7F);
            }

            // With no target in range the cooldown stays at zero, so the search repeats every tick
            // until something is bitten.
            if (this.attackCooldown <= 0) {
                this.attackNearbyEnemies(power);
            }

            // Periodic claw sweep attack
            if (this.clawCooldown <= 0 && this.field_70173_aa > 20) {
                // Sweeps start only after age 20, then repeat every configured cooldown.
                this.performClawSweep(power);
                this.clawCooldown = WaterJutsuConfig.waterBeast_clawCooldown;
            }
            
            // Periodic water stream attack (ranged)
            if (this.field_70173_aa % 10 == 0) {
                // Fires every 10 ticks regardless of the other cooldowns.
                this.performWaterStream(power);
            }
        }

        // Always spawn water particles for visual effect
        this.spawnWaterParticles(power);

        // Ambient sounds
        if (this.field_70146_Z.nextInt(10) == 0) {
            // Roughly one tick in ten plays the water sound, with pitch between 0.8 and 1.2.
            this.func_184185_a(SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:block.water.ambient")), 1.0F, this.field_70146_Z.nextFloat() * 0.4F + 0.8F);
        }
    }

    /**
     * Bites at most one target per call, then the break stops the loop and the cooldown starts.
     */
    private void attackNearbyEnemies(float power) {
        double range = 3.0D * power;
        // The box search is followed by a squared-distance check, so only targets within a sphere
        // of radius 3 * power count; at power 2 that is 6 blocks, compared as 36.
        List<EntityLivingBase> entities = this.field_70170_p.func_175647_a(EntityLivingBase.class, this.func_174813_aQ().func_186662_g(range), (e) -> e != this && e != this.func_70902_q() && e.func_70089_S());
        
        for (EntityLivingBase target : entities) {
            if (this.func_70068_e(target) < range * range) {
                this.func_70652_k(target);
                this.setAttackMode(ATTACK_BITE);
                this.attackCooldown = WaterJutsuConfig.waterBeast_biteCooldown;
                break;
            }
        }
    }

    /**
     * Damages everything the AOE helper finds within the radius except the beast and its owner,
     * then pushes living entities in the same box outward and up.
     */
    private void performClawSweep(float power) {
        double radius = WaterJutsuConfig.waterBeast_clawRadius * power;
        float damage = WaterJutsuConfig.waterBeast_clawDamage * power;
        
        // AOE claw attack
        ProcedureAoeCommand.set(this, 0.0D, radius)
            .exclude(this)
            .exclude(this.func_70902_q())
            .damageEntities(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), damage);
        
        // Apply slight upward knockback for water effect
        double knockbackStrength = WaterJutsuConfig.waterBeast_clawKnockback;
        // This second search uses the plain box grown by the radius, so a target can get knockback
        // without taking the AOE damage, or the reverse.
        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class, 
            this.func_174813_aQ().func_186662_g(radius));
        
        for (EntityLivingBase target : entities) {
            if (target != this && target != this.func_70902_q()) {
                // Direction runs from the beast's position to the target, normalized, so
                // horizontal push depends only on config strength and power, not on distance.
                Vec3d knockback = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
                target.field_70159_w += knockback.field_72450_a * knockbackStrength * power;
                // The vertical push is a fixed 0.8, not scaled by power.
                target.field_70181_x += 0.8D; // Slight upward push
                target.field_70179_y += knockback.field_72449_c * knockbackStrength * power;
                target.field_70133_I = true;
                target.func_70066_B();
            }
        }
        
        this.setAttackMode(ATTACK_CLAW);
        
        // Claw effects
        this.func_184185_a(SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 3.0F, 0.5F);
        
        // Particle spawning needs the server world, so clients skip it; the count is 100 * power,
        // for example 150 at power 1.5.
        if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, 
                this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v,
                (int)(100 * power), radius, radius / 2.0D, radius, 0.5D);
        }
    }
    
    /**
     * Deals damage to at most one living entity hit by the helper's ray along the beast's facing,
     * then draws a particle line along that direction.
     */
    private void performWaterStream(float power) {
        // Water attack along the direction the beast is facing
        double range = WaterJutsuConfig.waterBeast_biteRange * power;
        float damage = WaterJutsuConfig.waterBeast_biteDamage * power;
        
        // Get direction beast is "looking"
        Vec3d look = this.func_70040_Z();
        // The line starts at eye height; the helper ray starts wherever that helper chooses.
        Vec3d start = this.func_174824_e(1.0F);
        
        // Raycast to find target
        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(this, range, 1.5D);
        if (rtr != null && rtr.field_72308_g instanceof EntityLivingBase) {
            EntityLivingBase target = (EntityLivingBase)rtr.field_72308_g;
            // The owner is excluded, but other riders or tamed entities can still be hit.
            if (target != this.func_70902_q()) {
                target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), damage);
                target.func_70066_B();
                
                // Knockback
                Vec3d pushDir = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
                target.field_70159_w += pushDir.field_72450_a * 0.5D;
                target.field_70179_y += pushDir.field_72449_c * 0.5D;
                target.field_70133_I = true;
            }
        }
        
        // Particle beam effect
        if (this.field_70170_p instanceof WorldServer) {
            // Ten bursts spaced range / 10 apart starting at distance 0, so the last burst sits at
            // 0.9 of the range.
            for (int i = 0; i < 10; ++i) {
                double dist = i * (range / 10.0D);
                Vec3d pos = start.func_178787_e(look.func_186678_a(dist));
                ((WorldServer)this.field_70170_p).func_175739_a(
                    EnumParticleTypes.WATER_SPLASH, pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    5, 0.2D, 0.2D, 0.2D, 0.0D
                );
            }
        }
    }

    /**
     * Runs every tick, but only the server world spawns anything, with counts of 20 * power drops
     * and 10 * power splashes.
     */
    private void spawnWaterParticles(float power) {
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer)this.field_70170_p;
            double spread = 0.5D * power;
            
            // Water droplets around beast
            world.func_175739_a(EnumParticleTypes.WATER_DROP, 
                this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v,
                (int)(20 * power), spread, spread, spread, 0.0D);
            
            // Splashes below
            world.func_175739_a(EnumParticleTypes.WATER_SPLASH, 
                this.field_70165_t, this.field_70163_u, this.field_70161_v,
                (int)(10 * power), spread, 0.1D, spread, 0.1D);
            
            // Bubble effects
            if (this.field_70173_aa % 5 == 0) {
                // Bubbles appear every fifth tick at a random point inside the beast's width and
                // height.
                world.func_175739_a(EnumParticleTypes.WATER_BUBBLE,
                    this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N, 
                    this.field_70163_u + this.field_70146_Z.nextDouble() * this.field_70131_O,
                    this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N,
                    (int)(15 * power), spread, spread, spread, 0.1D);
            }
        }
    }

    /**
     * Only effects: the caller removes the entity right after this.
     */
    private void onDeath() {
        // Water release when beast dissipates
        if (this.field_70170_p instanceof WorldServer) {
            float power = this.getPower();
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, 
                this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v,
                (int)(200 * power), 2.0D * power, 1.0D * power, 2.0D * power, 0.5D);
            
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.WATER_DROP, 
                this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v,
                (int)(100 * power), 2.0D * power, 1.0D * power, 2.0D * power, 0.2D);
        }
        
        this.func_184185_a(SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")), 5.0F, 0.6F);
    }

    /**
     * Used both for bites and for collision hits; damage is the configured collision damage times
     * power, credited to the owner through the jutsu damage source.
     */
    public boolean func_70652_k(Entity entityIn) {
        float damage = WaterJutsuConfig.waterBeast_collisionDamage * this.getPower();
        boolean success = entityIn.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.func_70902_q()), damage);
        
        if (success && entityIn instanceof EntityLivingBase) {
            EntityLivingBase target = (EntityLivingBase)entityIn;
            // Water pushback
            Vec3d knockback = target.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
            // Knockback applies only if the damage went through, with a fixed 0.5 horizontal push
            // and 0.3 upward.
            target.field_70159_w += knockback.field_72450_a * 0.5D;
            target.field_70181_x += 0.3D;
            target.field_70179_y += knockback.field_72449_c * 0.5D;
            target.field_70133_I = true;
            target.func_70066_B();
        }
        
        return success;
    }

    /**
     * Gathers entities in the box stretched by this tick's motion, then hits those whose box,
     * grown by half the beast's size, crosses the segment from mid-height along the motion vector.
     */
    protected void func_85033_bc() {
        Vec3d vec1 = this.func_174791_d().func_72441_c(0.0D, 0.5D * this.field_70131_O, 0.0D);
        // With zero motion the segment has zero length, so only entities already overlapping that
        // point are hit.
        Vec3d vec2 = vec1.func_178787_e(ProcedureUtils.getMotion(this));
        
        for (Entity entity : this.field_70170_p.func_175674_a(this, 
            this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y), 
            EntitySelectors.func_188442_a(this))) {
            if (entity.func_174813_aQ().func_72314_b((double)this.field_70130_N * 0.5D, (double)this.field_70131_O * 0.5D, (double)this.field_70130_N * 0.5D).func_72327_a(vec1, vec2) != null) {
                this.func_82167_n(entity);
            }
        }
    }

    /**
     * The owner is never hit, but the parent collision still runs for everyone.
     */
    protected void func_82167_n(Entity entityIn) {
        if (!entityIn.equals(this.func_70902_q())) {
            func_70652_k(entityIn);
        }
        super.func_82167_n(entityIn);
    }

    public boolean func_70104_M() {
        return false;
    }

    /**
     * Empty on purpose so no potion effect can be added to the beast.
     */
    public void func_70690_d(PotionEffect potioneffectIn) {}

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Returning false here means these two sources never reach the health code.
        if (source == DamageSource.field_76368_d || source == DamageSource.field_76369_e) {
            return false;
        }
        // Immune to suffocation and drowning
        if (source.func_76347_k()) {
            return super.func_70097_a(source, amount * 2.0F); // Vulnerable to fire
        }
        // Other damage is cut to 30%: a hit of 10 becomes 3, while fire damage of 10 becomes 20.
        return super.func_70097_a(source, amount * 0.3F); // Resistant to other damage
    }

    protected float func_189749_co() {
        return 1.0F;
    }

    public boolean func_70648_aU() {
        return true;
    }

    public boolean func_70094_T() {
        return false;
    }

    public SoundEvent func_184639_G() {
        return SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:block.water.ambient"));
    }

    public SoundEvent func_184601_bQ(DamageSource damageSourceIn) {
        return SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash"));
    }

    public SoundEvent func_184615_bR() {
        return SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash"));
    }

    protected float func_70599_aP() {
        return 2.0F;
    }

    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.SUITON;
    }
    
    public EntityWaterBeast createChild(EntityAgeable ageable) {
        // A new beast is made for the same owner and power only when func_70909_n is true;
        // otherwise there is no child.
        return this.func_70909_n() ? new EntityWaterBeast((EntityPlayer)this.func_70902_q(), this.getPower()) : null;
    }

    @SideOnly(Side.CLIENT)
    public boolean func_70112_a(double distance) {
        // 16384 is 128 squared, so a squared distance argument allows drawing up to 128 blocks
        // away.
        return distance < 16384.0D;
    }

    @Override
    public EntityAgeable func_90011_a(EntityAgeable ageable) {
        // Delegates so both child methods return the same result.
        return this.createChild(ageable);
    }
}
