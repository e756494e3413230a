/*
 * Fires and simulates a steel spike projectile that damages living targets and embeds in blocks.
 * The static shoot, shootSpread and shootFrom methods build a spike, place it, aim it through
 * func_70186_c and add it to the world. Each tick either counts time while embedded or, in flight,
 * has the server trace blocks and entities along the next step and pass any hit to onImpact, then
 * moves the spike, updates its rotation and applies drag and gravity. Scale, the embedded flag and
 * the yaw and pitch are kept in data-manager entries so every side sees the same state, and most
 * other fields are saved to and loaded from NBT.
 */
package com.velralio.shinobiaddon.entity.steel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

/**
 * EntitySteelSpike - Steel spike projectile that can embed in walls.
 */
public class EntitySteelSpike extends Entity implements IProjectile, ItemJutsu.IJutsu {
    /**
     * Multiplies both the damage and the embed depth in onImpact; it is registered with a default
     * of 1.0.
     */
    private static final DataParameter<Float> SCALE = EntityDataManager.<Float>func_187226_a(
            EntitySteelSpike.class, DataSerializers.field_187193_c);
    /**
     * Chooses the tick's path: the embedded branch when true, flight and collision when false.
     */
    private static final DataParameter<Boolean> IN_GROUND = EntityDataManager.<Boolean>func_187226_a(
            EntitySteelSpike.class, DataSerializers.field_187198_h);
    /**
     * The server writes these during flight and at the moment of embedding; the embedded branch
     * copies them back into the rotation each tick so the spike holds its angle.
     */
    private static final DataParameter<Float> SYNC_YAW = EntityDataManager.<Float>func_187226_a(
            EntitySteelSpike.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> SYNC_PITCH = EntityDataManager.<Float>func_187226_a(
            EntitySteelSpike.class, DataSerializers.field_187193_c);

    /**
     * Cached shooter, which may be null; getShooter fills it from shooterID when needed.
     */
    protected EntityLivingBase shooter;
    private int shooterID;
    /**
     * Multiplied by scale at impact, so the default of 12 with scale 1.5 deals 18.
     */
    private float baseDamage = 12.0F;
    /**
     * With piercing on, a successful hit only counts while piercedCount is below maxPierceCount.
     * With the default of 3, hits one to three raise the count to 3 and the fourth hit removes the
     * spike, so four targets can be damaged.
     */
    private boolean piercing = false;
    private int piercedCount = 0;
    private int maxPierceCount = 3;
    /**
     * Counts only flying ticks; the spike is removed on the tick this reaches maxLifetime.
     */
    private int ticksInAir = 0;
    private int maxLifetime = 200; // 10 seconds max flight
    /**
     * Reset to 0 on each embedding and compared with maxInGroundTime.
     */
    private int ticksInGround = 0;
    private int maxInGroundTime = 100; // 5 seconds embedded
    /**
     * Block the spike is embedded in; once the world's func_175623_d check on it returns true, the
     * spike comes loose.
     */
    private BlockPos stuckBlockPos;
    private EnumFacing stuckFace;

    /**
     * Bare constructor, used by shootFrom when there is no shooter; shooterID stays 0, so
     * getShooter returns null.
     */
    public EntitySteelSpike(World world) {
        super(world);
        this.func_70105_a(0.2F, 0.2F);
    }

    /**
     * Records the shooter's ID so getShooter can find it again, and places the spike near the
     * shooter's eye height; shoot and shootFrom then move it to their own start point.
     */
    public EntitySteelSpike(World world, EntityLivingBase shooter) {
        this(world);
        this.shooter = shooter;
        this.shooterID = shooter.func_145782_y();
        this.func_70107_b(shooter.field_70165_t, shooter.field_70163_u + shooter.func_70047_e() - 0.1, shooter.field_70161_v);
    }

    public EntitySteelSpike(World world, EntityLivingBase shooter, float damage) {
        this(world, shooter);
        this.baseDamage = damage;
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.DOTON;
    }

    /**
     * Registers the four synced entries with their defaults (scale 1, not embedded, zero angles);
     * the getters and setters below need them registered first.
     */
    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(SCALE, Float.valueOf(1.0F));
        this.field_70180_af.func_187214_a(IN_GROUND, Boolean.valueOf(false));
        this.field_70180_af.func_187214_a(SYNC_YAW, Float.valueOf(0.0F));
        this.field_70180_af.func_187214_a(SYNC_PITCH, Float.valueOf(0.0F));
    }

    public float getScale() {
        return this.field_70180_af.func_187225_a(SCALE).floatValue();
    }

    public void setScale(float scale) {
        this.field_70180_af.func_187227_b(SCALE, Float.valueOf(scale));
    }

    public boolean isInGround() {
        return this.field_70180_af.func_187225_a(IN_GROUND).booleanValue();
    }

    public void setInGround(boolean inGround) {
        this.field_70180_af.func_187227_b(IN_GROUND, Boolean.valueOf(inGround));
    }

    public float getSyncYaw() {
        return this.field_70180_af.func_187225_a(SYNC_YAW).floatValue();
    }

    public void setSyncYaw(float yaw) {
        this.field_70180_af.func_187227_b(SYNC_YAW, Float.valueOf(yaw));
    }

    public float getSyncPitch() {
        return this.field_70180_af.func_187225_a(SYNC_PITCH).floatValue();
    }

    public void setSyncPitch(float pitch) {
        this.field_70180_af.func_187227_b(SYNC_PITCH, Float.valueOf(pitch));
    }

    public void setDamage(float damage) {
        this.baseDamage = damage;
    }

    public float getDamage() {
        return this.baseDamage;
    }

    public void setPiercing(boolean piercing) {
        this.piercing = piercing;
    }

    public void setMaxPierceCount(int count) {
        this.maxPierceCount = count;
    }

    /**
     * Resolves the shooter lazily from shooterID. An ID of 0, as after loading, means no shooter. A
     * missing entity, or one that is not an EntityLivingBase, leaves the result null.
     */
    public EntityLivingBase getShooter() {
        if (this.shooter == null && this.shooterID != 0) {
            Entity entity = this.field_70170_p.func_73045_a(this.shooterID);
            if (entity instanceof EntityLivingBase) {
                this.shooter = (EntityLivingBase) entity;
            }
        }
        return this.shooter;
    }

    /**
     * Normalizes the requested direction, adds Gaussian jitter of 0.0075 × inaccuracy on each
     * axis, normalizes again and scales to velocity. For example, direction (3, 0, 4) becomes
     * (0.6, 0, 0.8), and velocity 2 gives motion (1.2, 0, 1.6) per tick.
     */
    @Override
    public void func_70186_c(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3d vec = new Vec3d(x, y, z).func_72432_b();

        if (inaccuracy > 0.0F) {
            vec = vec.func_72441_c(
                    this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy,
                    this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy,
                    this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy
            ).func_72432_b();
        }

        vec = vec.func_186678_a(velocity);
        this.field_70159_w = vec.field_72450_a;
        this.field_70181_x = vec.field_72448_b;
        this.field_70179_y = vec.field_72449_c;

        // The starting heading is written into both the local rotation fields and the synced
        // entries, so a spike that embeds on its first step still has an angle.
        this.updateRotationFromMotion();
    }

    /**
     * Client-only: takes the motion as given and sets current and previous rotation alike, so the
     * new heading shows at once rather than being interpolated from the old one.
     */
    @SideOnly(Side.CLIENT)
    @Override
    public void func_70016_h(double x, double y, double z) {
        this.field_70159_w = x;
        this.field_70181_x = y;
        this.field_70179_y = z;
        float horizontalDist = MathHelper.func_76129_c((float) (x * x + z * z));
        float newYaw = (float) (MathHelper.func_181159_b(x, z) * (180D / Math.PI));
        float newPitch = (float) (MathHelper.func_181159_b(y, horizontalDist) * (180D / Math.PI));
        this.field_70177_z = newYaw;
        this.field_70125_A = newPitch;
        this.field_70126_B = newYaw;
        this.field_70127_C = newPitch;
    }

    /**
     * Yaw comes from the x motion against the z motion, and pitch from the y motion against the
     * horizontal speed; each is converted from radians to degrees by 180/π.
     */
    private void updateRotationFromMotion() {
        float horizontalDist = MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
        float newYaw = (float) (MathHelper.func_181159_b(this.field_70159_w, this.field_70179_y) * (180D / Math.PI));
        float newPitch = (float) (MathHelper.func_181159_b(this.field_70181_x, horizontalDist) * (180D / Math.PI));
        this.field_70177_z = newYaw;
        this.field_70125_A = newPitch;
        this.field_70126_B = newYaw;
        this.field_70127_C = newPitch;
        this.setSyncYaw(newYaw);
        this.setSyncPitch(newPitch);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Runs on both sides, so each side counts ticksInGround and can remove the spike.
        if (this.isInGround()) {
            this.ticksInGround++;

            // Release is checked before the timeout, so it wins on a tick where both apply. The
            // small downward motion sends the spike back into flight next tick, with ticksInAir
            // resuming from its old value. A spike loaded without stuck coordinates has a null
            // position and can only time out.
            if (this.stuckBlockPos != null && this.field_70170_p.func_175623_d(this.stuckBlockPos)) {
                this.setInGround(false);
                this.field_70159_w = 0.0D;
                this.field_70181_x = -0.05D;
                this.field_70179_y = 0.0D;
            } else if (this.ticksInGround >= this.maxInGroundTime) {
                this.func_70106_y();
            }

            // Previous rotation is set equal to current rotation so the embedded spike is drawn
            // with no interpolation.
            this.field_70177_z = this.getSyncYaw();
            this.field_70125_A = this.getSyncPitch();
            this.field_70126_B = this.field_70177_z;
            this.field_70127_C = this.field_70125_A;
            return;
        }

        // Copies the current position into the field_70169_q, field_70167_r and field_70166_s trio
        // before the move below changes it.
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        this.ticksInAir++;
        if (this.ticksInAir >= this.maxLifetime) {
            this.func_70106_y();
            return;
        }

        // Collision is resolved only where field_72995_K is false; the branch that spawns the
        // client-only particles needs it true, so this is the server. The client just moves by
        // motion.
        if (!this.field_70170_p.field_72995_K) {
            Vec3d currentPos = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            Vec3d nextPos = new Vec3d(
                    this.field_70165_t + this.field_70159_w,
                    this.field_70163_u + this.field_70181_x,
                    this.field_70161_v + this.field_70179_y
            );

            // When the trace hits a block, the end of the segment is cut back to the hit point, so
            // the entity search below cannot reach targets behind the wall.
            RayTraceResult blockResult = this.field_70170_p.func_147447_a(currentPos, nextPos, false, true, false);
            if (blockResult != null && blockResult.field_72313_a == RayTraceResult.Type.BLOCK) {
                nextPos = blockResult.field_72307_f;
            }

            Entity hitEntity = this.findEntityOnPath(currentPos, nextPos);
            // An entity hit is resolved before a block hit on the same tick. A spike that is still
            // alive afterwards also embeds in the block and returns; otherwise it moves this tick.
            if (hitEntity != null) {
                // Wrapping the entity in a RayTraceResult lets onImpact handle entity and block
                // hits with the same code.
                RayTraceResult entityResult = new RayTraceResult(hitEntity);
                this.onImpact(entityResult);
            }
            // The field_70128_L check stops a spike that onImpact has just removed from also
            // embedding.
            if (!this.field_70128_L && blockResult != null && blockResult.field_72313_a == RayTraceResult.Type.BLOCK) {
                this.onImpact(blockResult);
                return;
            }
        }

        // Moves by the full motion; on the server a block hit has already returned, so this step
        // never passes through a traced block.
        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;

        // Rotation is derived before drag and gravity change the motion, so it matches the step
        // just taken.
        float horizontalDist = MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
        float newYaw = (float) (MathHelper.func_181159_b(this.field_70159_w, this.field_70179_y) * (180D / Math.PI));
        float newPitch = (float) (MathHelper.func_181159_b(this.field_70181_x, horizontalDist) * (180D / Math.PI));

        this.field_70126_B = newYaw;
        this.field_70127_C = newPitch;
        this.field_70177_z = newYaw;
        this.field_70125_A = newPitch;

        // Only the server writes the synced angles; clients read them when the spike embeds.
        if (!this.field_70170_p.field_72995_K) {
            this.setSyncYaw(newYaw);
            this.setSyncPitch(newPitch);
        }

        // Drag is 0.99 per tick, or 0.6 while func_70090_H is true, with bubble particles behind
        // the spike. A speed of 2.0 falls to 1.98 in one tick of normal flight but to 1.2 in one
        // tick in water.
        float drag = 0.99F;
        if (this.func_70090_H()) {
            drag = 0.6F;
            for (int i = 0; i < 4; i++) {
                this.field_70170_p.func_175688_a(
                        EnumParticleTypes.WATER_BUBBLE,
                        this.field_70165_t - this.field_70159_w * 0.25,
                        this.field_70163_u - this.field_70181_x * 0.25,
                        this.field_70161_v - this.field_70179_y * 0.25,
                        this.field_70159_w, this.field_70181_x, this.field_70179_y);
            }
        }

        this.field_70159_w *= drag;
        this.field_70181_x *= drag;
        this.field_70179_y *= drag;

        // Gravity comes after drag, so a level shot's y motion goes to −0.03, then to about
        // −0.0597 on the next tick.
        this.field_70181_x -= 0.03D; // Light gravity

        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        this.func_145775_I();

        // Steel particles
        if (this.field_70170_p.field_72995_K && this.ticksInAir % 2 == 0) {
            this.spawnSteelParticles();
        }
    }

    private float lerpAngle(float current, float target, float factor) {
        float diff = target - current;
        while (diff < -180.0F) diff += 360.0F;
        while (diff >= 180.0F) diff -= 360.0F;
        return current + diff * factor;
    }

    @Nullable
    private Entity findEntityOnPath(Vec3d start, Vec3d end) {
        Entity closestEntity = null;
        double closestDist = Double.MAX_VALUE;

        List<Entity> entities = this.field_70170_p.func_72839_b(
                this,
                this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y).func_186662_g(1.0)
        );

        for (Entity entity : entities) {
            if (entity.func_70067_L() && entity != this.getShooter()) {
                AxisAlignedBB aabb = entity.func_174813_aQ().func_186662_g(0.3);
                RayTraceResult result = aabb.func_72327_a(start, end);

                if (result != null) {
                    double dist = start.func_72438_d(result.field_72307_f);
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestEntity = entity;
                    }
                }
            }
        }

        return closestEntity;
    }

    protected void onImpact(RayTraceResult result) {
        // Damage, effects and embedding happen only on the server; the client learns the result
        // through the synced entries.
        if (this.field_70170_p.field_72995_K) return;

        if (result.field_72308_g instanceof EntityLivingBase) {
            EntityLivingBase target = (EntityLivingBase) result.field_72308_g;

            // Self-hits are ignored, and the spike flies on.
            if (target == this.getShooter()) {
                return;
            }

            target.field_70172_ad = 10;

            // For example, base damage 12 at scale 2 deals 24.
            float damage = this.baseDamage * this.getScale();

            // Only an attack that func_70097_a accepts applies the effect, plays the sound and
            // counts toward piercing. A refused attack leaves the spike flying, and on the same
            // tick it may still embed in a block.
            if (target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.getShooter()).func_76349_b(), damage)) {
                // Brief slow effect
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 0));
                this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                        SoundEvents.field_187689_f, SoundCategory.NEUTRAL, 0.3F, 1.5F);

                // A non-piercing spike always takes the else branch, so it is removed after its
                // first accepted hit.
                if (this.piercing && this.piercedCount < this.maxPierceCount) {
                    this.piercedCount++;
                } else {
                    this.func_70106_y();
                }
            }
        } else if (result.field_72313_a == RayTraceResult.Type.BLOCK) {
            BlockPos hitPos = result.func_178782_a();
            EnumFacing hitFace = result.field_178784_b;
            Vec3d hitVec = result.field_72307_f;

            this.field_70170_p.func_184133_a(null, hitPos, SoundEvents.field_187689_f, SoundCategory.NEUTRAL, 0.4F, 1.2F);

            // The hit point is shifted against the hit face's three offset components by 0.1 ×
            // scale. For example, at scale 2 on a face whose x offset is 1, x drops by 0.2 into
            // the block.
            float embedDepth = 0.1F * this.getScale();
            double newX = hitVec.field_72450_a;
            double newY = hitVec.field_72448_b;
            double newZ = hitVec.field_72449_c;

            if (hitFace != null) {
                newX -= hitFace.func_82601_c() * embedDepth;
                newY -= hitFace.func_96559_d() * embedDepth;
                newZ -= hitFace.func_82599_e() * embedDepth;
            }

            this.func_70107_b(newX, newY, newZ);
            this.stuckBlockPos = hitPos;
            this.stuckFace = hitFace;

            // The rotation at impact is frozen into the synced angles, which the embedded branch
            // copies back each tick.
            this.setSyncYaw(this.field_70177_z);
            this.setSyncPitch(this.field_70125_A);

            this.field_70159_w = 0.0D;
            this.field_70181_x = 0.0D;
            this.field_70179_y = 0.0D;

            // Setting the flag switches the next ticks to the embedded branch; ticksInGround
            // restarts so the time limit counts from this hit.
            this.setInGround(true);
            this.ticksInGround = 0;
        }
    }

    @SideOnly(Side.CLIENT)
    private void spawnSteelParticles() {
        double speed = Math.sqrt(this.field_70159_w * this.field_70159_w + this.field_70181_x * this.field_70181_x + this.field_70179_y * this.field_70179_y);

        // Moving slower than 0.1 per tick leaves no smoke.
        if (speed > 0.1) {
            this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                    this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.2,
                    this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5) * 0.2,
                    this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.2,
                    0, 0, 0);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Keys absent from the compound read as 0 or false. stuckFace and the shooter reference
        // are not stored; a loaded spike has no shooter, since entity IDs do not persist.
        this.baseDamage = compound.func_74760_g("Damage");
        this.ticksInAir = compound.func_74762_e("TicksInAir");
        this.ticksInGround = compound.func_74762_e("TicksInGround");
        // A missing Scale key loads as 0, which makes every hit deal 0 damage and removes the
        // embed offset.
        this.setScale(compound.func_74760_g("Scale"));
        this.setInGround(compound.func_74767_n("InGround"));
        this.piercing = compound.func_74767_n("Piercing");
        this.piercedCount = compound.func_74762_e("PiercedCount");
        this.maxPierceCount = compound.func_74762_e("MaxPierceCount");
        this.shooterID = 0;
        this.setSyncYaw(compound.func_74760_g("SyncYaw"));
        this.setSyncPitch(compound.func_74760_g("SyncPitch"));

        // Only StuckX is checked; if it exists, StuckY and StuckZ are read along with it.
        if (compound.func_74764_b("StuckX")) {
            this.stuckBlockPos = new BlockPos(
                    compound.func_74762_e("StuckX"),
                    compound.func_74762_e("StuckY"),
                    compound.func_74762_e("StuckZ")
            );
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Damage", this.baseDamage);
        compound.func_74768_a("TicksInAir", this.ticksInAir);
        compound.func_74768_a("TicksInGround", this.ticksInGround);
        compound.func_74776_a("Scale", this.getScale());
        compound.func_74757_a("InGround", this.isInGround());
        compound.func_74757_a("Piercing", this.piercing);
        compound.func_74768_a("PiercedCount", this.piercedCount);
        compound.func_74768_a("MaxPierceCount", this.maxPierceCount);
        compound.func_74768_a("ShooterID", this.shooterID);
        compound.func_74776_a("SyncYaw", this.getSyncYaw());
        compound.func_74776_a("SyncPitch", this.getSyncPitch());

        // Stuck coordinates are written only when the spike has embedded at least once; a spike
        // that comes loose keeps its last position.
        if (this.stuckBlockPos != null) {
            compound.func_74768_a("StuckX", this.stuckBlockPos.func_177958_n());
            compound.func_74768_a("StuckY", this.stuckBlockPos.func_177956_o());
            compound.func_74768_a("StuckZ", this.stuckBlockPos.func_177952_p());
        }
    }

    /**
     * Spawns one block ahead of the shooter's eye along the look vector and aims from that point,
     * not from the shooter. For example, eye at (0, 65, 0) looking along +x gives a start of (1,
     * 65, 0), and a target of (11, 65, 0) gives direction (10, 0, 0). The spike is returned after
     * it is added, so callers can still set piercing.
     */
    public static EntitySteelSpike shoot(World world, EntityLivingBase shooter, double toX, double toY, double toZ,
                                           float speed, float inaccuracy, float damage, float scale) {
        EntitySteelSpike spike = new EntitySteelSpike(world, shooter, damage);

        Vec3d look = shooter.func_70040_Z();
        Vec3d spawnPos = shooter.func_174824_e(1.0F).func_178787_e(look.func_186678_a(1.0));
        spike.func_70107_b(spawnPos.field_72450_a, spawnPos.field_72448_b, spawnPos.field_72449_c);
        spike.setScale(scale);

        spike.func_70186_c(toX - spawnPos.field_72450_a, toY - spawnPos.field_72448_b, toZ - spawnPos.field_72449_c,
                speed, inaccuracy);

        world.func_72838_d(spike);
        world.func_184148_a(null, shooter.field_70165_t, shooter.field_70163_u, shooter.field_70161_v,
                SoundEvents.field_187737_v, SoundCategory.NEUTRAL, 0.8F, 0.6F);

        return spike;
    }

    /**
     * Every spike aims at one point 20 blocks ahead of the eye, moved by a random offset: spread 4
     * gives x and z offsets in [−2, 2) and y in [−1, 1). Inaccuracy is fixed at 0.05, each spike
     * plays its own sound, and a count of 0 or less fires nothing.
     */
    public static void shootSpread(World world, EntityLivingBase shooter, int count, float speed,
                                   float spread, float damage, float scale) {
        Vec3d look = shooter.func_70040_Z();
        Vec3d target = shooter.func_174824_e(1.0F).func_178787_e(look.func_186678_a(20.0));

        for (int i = 0; i < count; i++) {
            double offsetX = (shooter.func_70681_au().nextDouble() - 0.5) * spread;
            double offsetY = (shooter.func_70681_au().nextDouble() - 0.5) * spread * 0.5;
            double offsetZ = (shooter.func_70681_au().nextDouble() - 0.5) * spread;

            shoot(world, shooter,
                    target.field_72450_a + offsetX,
                    target.field_72448_b + offsetY,
                    target.field_72449_c + offsetZ,
                    speed, 0.05F, damage, scale);
        }
    }

    /**
     * Fires from any point, with no sound. A null shooter leaves shooterID 0, so the path search
     * excludes no entity and the damage source is built with a null shooter.
     */
    public static EntitySteelSpike shootFrom(World world, @Nullable EntityLivingBase shooter,
                                             double fromX, double fromY, double fromZ,
                                             double toX, double toY, double toZ,
                                             float speed, float inaccuracy, float damage, float scale) {
        EntitySteelSpike spike;

        if (shooter != null) {
            spike = new EntitySteelSpike(world, shooter, damage);
        } else {
            spike = new EntitySteelSpike(world);
            spike.setDamage(damage);
        }

        spike.func_70107_b(fromX, fromY, fromZ);
        spike.setScale(scale);

        spike.func_70186_c(toX - fromX, toY - fromY, toZ - fromZ, speed, inaccuracy);

        world.func_72838_d(spike);

        return spike;
    }
}
