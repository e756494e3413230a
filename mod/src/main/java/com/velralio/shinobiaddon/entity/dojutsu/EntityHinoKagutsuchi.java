/*
 * A straight-flying fire ball that moves by its own motion each tick and passes through blocks
 * while moving. The server detonates it when its path crosses a solid block, when its box meets
 * collision boxes after the third tick, when a living entity other than the thrower enters it, or
 * once it is older than 200 ticks. The explosion breaks no blocks, deals falloff damage scaled by
 * power and sets targets alight. Clients only trail flame and smoke and remove their own copy at
 * 200 ticks. Power, age and diameter are saved; the thrower is not.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class EntityHinoKagutsuchi extends Entity {

    public static final float DEFAULT_DIAMETER = 3.5f;

    /**
     * Excluded from both the collision check and the damage pass; it stays null for entities built
     * with the world-only constructor or loaded from NBT.
     */
    private EntityLivingBase thrower;

    private float power = 100.0f;
    private float diameter = DEFAULT_DIAMETER;
    /**
     * Counted separately on each side; it is saved, so the 200-tick limit continues across
     * reloads.
     */
    private int ageTicks = 0;

    public EntityHinoKagutsuchi(World world) {
        super(world);
        // The field initializer has already set diameter to 3.5 when this runs, so the box starts
        // at 3.5 × 3.5.
        this.func_70105_a(diameter, diameter);
        this.field_70145_X = true;
        this.field_70178_ae = true;
    }

    public EntityHinoKagutsuchi(World world, EntityLivingBase thrower) {
        this(world, thrower, DEFAULT_DIAMETER);
    }

    public EntityHinoKagutsuchi(World world, EntityLivingBase thrower, float diameter) {
        this(world);
        this.setDiameter(diameter);
        this.thrower = thrower;
        Vec3d look = thrower.func_70040_Z();
        // The centre is placed diameter / 2 + 0.5 blocks along the look vector from the eyes, e.g.
        // 2.25 blocks for 3.5, so the ball's edge starts 0.5 blocks ahead. Y then drops by half
        // the height so that point becomes the box centre.
        double cx = thrower.field_70165_t + look.field_72450_a * (diameter * 0.5 + 0.5);
        double cy = thrower.field_70163_u + thrower.func_70047_e() + look.field_72448_b * (diameter * 0.5 + 0.5);
        double cz = thrower.field_70161_v + look.field_72449_c * (diameter * 0.5 + 0.5);
        this.func_70107_b(cx, cy - this.field_70131_O / 2.0, cz);
    }

    public void setDiameter(float blocks) {
        // Clamped to at least 0.5 blocks and applied to the hitbox at once; e.g. 0.2 becomes 0.5.
        this.diameter = Math.max(0.5f, blocks);
        this.func_70105_a(diameter, diameter);
    }

    public float getDiameter() {
        return this.diameter;
    }

    @Override
    protected void func_70088_a() {}

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        ageTicks++;

        // Move manually (noClip = true)
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;

        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);

        if (!this.field_70170_p.field_72995_K) {
            // Check for collisions
            double centerY = this.field_70163_u + this.field_70131_O / 2.0;
            double prevCenterY = this.field_70167_r + this.field_70131_O / 2.0;
            // Traces between the box centres of the last and current tick. Liquids are passed
            // through and blocks without collision boxes are ignored, so only solid blocks count.
            RayTraceResult blockHit = this.field_70170_p.func_147447_a(
                    new Vec3d(this.field_70169_q, prevCenterY, this.field_70166_s),
                    new Vec3d(this.field_70165_t, centerY, this.field_70161_v),
                    false, true, false
            );
            boolean hitSolid = blockHit != null && blockHit.field_72313_a == RayTraceResult.Type.BLOCK;

            // Extra safety: if we moved through tiny blocks without a ray hit, check current AABB
            if (!hitSolid && ageTicks > 3 &&
                    !this.field_70170_p.func_184144_a(this, this.func_174813_aQ()).isEmpty()) {
                // The overlap test is skipped for the first three ticks, so during that time only
                // the ray can detonate the ball.
                hitSolid = true;
            }

            if (hitSolid) {
                explode();
                return;
            }

            // Entity collision
            List<Entity> entities = this.field_70170_p.func_72839_b(this, this.func_174813_aQ());
            // Any living entity overlapping the box other than the thrower detonates it; with a
            // null thrower, that includes every living entity.
            for (Entity entity : entities) {
                if (entity instanceof EntityLivingBase && entity != thrower) {
                    explode();
                    return;
                }
            }

            // On the server, reaching the age limit explodes the ball; the client copy simply
            // vanishes at the same age.
            if (ageTicks > 200) {
                explode();
            }
        }

        if (this.field_70170_p.field_72995_K) {
            spawnClientParticles();
            if (ageTicks > 200) {
                this.func_70106_y();
            }
        }
    }

    /**
     * The argument is a squared distance, so comparing against 64² renders the ball within 64
     * blocks.
     */
    @Override
    public boolean func_70112_a(double distance) {
        return distance < 64.0 * 64.0; // render up to 64 blocks away
    }

    /**
     * On the server this makes a strength-2 explosion that breaks no blocks at the box centre,
     * then runs its own damage pass over living entities in the box grown by 3. Damage is power ×
     * max(0.15, 1 − d / (1.5 × (radius + 3))), with d measured between entity positions. Example:
     * diameter 3.5, power 100, d = 3 gives 1 − 3 / 7.125 ≈ 0.58, so about 58 damage plus 5 seconds
     * of fire. Hits of 1 or less are skipped.
     */
    private void explode() {
        if (!this.field_70170_p.field_72995_K) {
            float radius = this.diameter * 0.5f;
            double cy = this.field_70163_u + this.field_70131_O / 2.0;

            this.field_70170_p.func_72876_a(this, this.field_70165_t, cy, this.field_70161_v, 2.0f, false);

            DamageSource source = DamageSource.field_76376_m;
            // With a thrower, the damage is attributed to it through this entity; otherwise a
            // fixed default source is used.
            if (thrower != null) source = DamageSource.func_188403_a(this, thrower);

            float aoe = radius + 3.0f;
            for (Entity entity : this.field_70170_p.func_72872_a(
                    EntityLivingBase.class, this.func_174813_aQ().func_186662_g(3.0))) {
                if (entity != thrower && entity != this) {
                    EntityLivingBase target = (EntityLivingBase) entity;
                    float distance = target.func_70032_d(this);
                    float falloff = Math.max(0.15f, 1.0f - (distance / (aoe * 1.5f)));
                    float damage = power * falloff;
                    if (damage > 1.0f) {
                        target.func_70097_a(source, damage);
                        target.func_70015_d(5);
                    }
                }
            }

            // Server-side bursts that reach nearby clients: 15 large explosions and 80 flames,
            // spread by the radius on each axis.
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer serverWorld = (WorldServer) this.field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, this.field_70165_t, cy, this.field_70161_v,
                        15, radius, radius, radius, 0.2);
                serverWorld.func_175739_a(EnumParticleTypes.FLAME, this.field_70165_t, cy, this.field_70161_v,
                        80, radius, radius, radius, 0.1);
            }
        }
        this.func_70106_y();
    }

    /**
     * Client trail: two flames within ±0.15 of the position and one smoke puff each tick.
     */
    @SideOnly(Side.CLIENT)
    private void spawnClientParticles() {
        for (int i = 0; i < 2; i++) {
            this.field_70170_p.func_175688_a(EnumParticleTypes.FLAME,
                    this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    0, 0, 0);
        }
        this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                this.field_70165_t, this.field_70163_u, this.field_70161_v, 0, 0, 0);
    }

    /**
     * Scales explosion damage directly and is not clamped; the default is 100.
     */
    public void setPower(float power) {
        this.power = power;
    }

    /**
     * Power and age are read unconditionally, so absent keys give 0; diameter is applied only when
     * stored, otherwise it stays 3.5.
     */
    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.power = compound.func_74760_g("power");
        this.ageTicks = compound.func_74762_e("age");
        if (compound.func_74764_b("diameter")) {
            setDiameter(compound.func_74760_g("diameter"));
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("power", this.power);
        compound.func_74768_a("age", this.ageTicks);
        compound.func_74776_a("diameter", this.diameter);
    }
}
