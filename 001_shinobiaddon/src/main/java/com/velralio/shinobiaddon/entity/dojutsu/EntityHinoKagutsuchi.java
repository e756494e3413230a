/*
 * Fire projectile that moves by its own motion each tick. On the server it explodes when its path
 * crosses a block, when a living entity other than its thrower touches it, or after 200 ticks. The
 * explosion breaks blocks, then adds distance-scaled damage and fire to nearby living entities and
 * sends burst particles to clients. Clients draw a flame trail and drop their copy on the same
 * timeout. Power and age are saved to NBT; the thrower is not, so after a reload it is null.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class EntityHinoKagutsuchi extends Entity {
    /**
     * The thrower is skipped by the contact check and by the extra blast damage, and is credited
     * in the damage source when present.
     */
    private net.minecraft.entity.EntityLivingBase thrower;
    /**
     * Extra blast damage at zero distance; it falls off in a straight line to nothing at 12
     * blocks.
     */
    private float power = 100.0F;

    // Track lifetime to prevent infinite existence
    private int ageTicks = 0;

    public EntityHinoKagutsuchi(World world) {
        super(world);

        this.func_70105_a(1.0F, 1.0F); // Set entity size

        // Set entity properties
        this.field_70145_X = true; // No clipping
        this.field_70178_ae = true; // Immune to fire
    }

    /**
     * Places the projectile 1.5 blocks along the thrower's look vector from eye height. Motion is
     * not set here, so it starts at zero.
     */
    public EntityHinoKagutsuchi(World world, net.minecraft.entity.EntityLivingBase thrower) {
        this(world);
        this.thrower = thrower;

        // Start slightly in front of the thrower's eyes
        this.func_70107_b(
                thrower.field_70165_t + thrower.func_70040_Z().field_72450_a * 1.5,
                thrower.field_70163_u + thrower.func_70047_e() + thrower.func_70040_Z().field_72448_b * 1.5,
                thrower.field_70161_v + thrower.func_70040_Z().field_72449_c * 1.5
        );
    }

    @Override
    protected void func_70088_a() {
        // No synced data needed
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Increment age to track lifetime
        ageTicks++;

        // Store previous position
        this.field_70169_q = this.field_70165_t;
        // These previous coordinates are the start point of the block ray trace below.
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        // Move entity
        this.field_70165_t += this.field_70159_w;
        // Motion is applied with no drag or gravity, so the projectile flies straight at constant
        // speed. With no-clip, only the checks below stop it.
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;

        // Update position
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);

        // Tracing from the old to the new position catches blocks the projectile would pass
        // through at high speed. Liquids are not hit, and blocks without a collision box are
        // skipped.
        if (!this.field_70170_p.field_72995_K) {
            // Check for block collision along the path travelled this tick
            RayTraceResult blockHit = this.field_70170_p.func_147447_a(
                    new Vec3d(this.field_70169_q, this.field_70167_r, this.field_70166_s),
                    new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v),
                    false, true, false);

            if (blockHit != null && blockHit.field_72313_a == RayTraceResult.Type.BLOCK) {
                explode();
                return;
            }

            // Check for entity collision
            List<Entity> entities = this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_186662_g(0.5));
            for (Entity entity : entities) {
                if (entity instanceof EntityLivingBase && entity != this.thrower) {
                    explode();
                    return;
                }
            }

            // Safety timeout - explode after 200 ticks
            if (this.ageTicks > 200) {
                // Triggers on tick 201 if nothing was hit before then.
                explode();
            }
        }

        // Client-side particles
        if (this.field_70170_p.field_72995_K) {
            spawnClientParticles();

            // Client-side timeout for smooth desync handling
            if (this.ageTicks > 200) {
                // The client copy is removed on the same age limit, independent of the server's
                // removal.
                this.func_70106_y();
            }
        }
    }

    @Override
    public boolean func_70112_a(double distance) {
        // The check receives a squared distance, so 4096 lets the projectile render up to 64
        // blocks away.
        return distance < 4096.0;
    }

    /**
     * Runs its effects only on the server but marks the entity dead on both sides.
     */
    private void explode() {
        if (!this.field_70170_p.field_72995_K) {
            // Create explosion with block breaking
            this.field_70170_p.func_72876_a(this, this.field_70165_t, this.field_70163_u, this.field_70161_v, 4.0F, true);

            // Create custom damage source
            DamageSource damageSource = DamageSource.field_76376_m;
            // Without a thrower, the fallback source is used and no entity is credited.
            if (this.thrower != null) {
                damageSource = DamageSource.func_188403_a(this, thrower);
            }

            // Apply additional explosion damage to nearby entities
            AxisAlignedBB explosionArea = this.func_174813_aQ().func_186662_g(6.0); // 6 block radius
            // The 1 block bounds grown 6 blocks each way give a box 13 across, and damage is power
            // × (1 − distance / 12). With power 100, an entity 3 blocks away takes 75. One 11.95
            // away would get about 0.4 and is skipped by the check for more than 1.
            List<EntityLivingBase> nearbyEntities = this.field_70170_p.func_72872_a(EntityLivingBase.class, explosionArea);

            for (Entity entity : nearbyEntities) {
                if (entity != this.thrower && entity != this) {
                    // Calculate distance from explosion
                    float distance = entity.func_70032_d(this);
                    // Calculate damage based on distance (closer = more damage)
                    float damageMultiplier = 1.0F - distance / 12.0F;

                    // Apply damage with distance falloff
                    float explosionDamage = this.power * damageMultiplier;
                    if (explosionDamage > 1.0F) {
                        entity.func_70097_a(damageSource, explosionDamage);
                        // Set entity on fire for extra effect
                        entity.func_70015_d(5); // 5 seconds fire
                    }
                }
            }

            // Server-side particle effect
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer worldServer = (WorldServer)this.field_70170_p;
                worldServer.func_175739_a(
                        EnumParticleTypes.EXPLOSION_LARGE,
                        this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        15, // Particle count
                        1.0, 1.0, 1.0, // Spread
                        0.2, // Speed
                        new int[0]
                );

                worldServer.func_175739_a(
                        EnumParticleTypes.FLAME,
                        this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        50, // Particle count
                        2.0, 2.0, 2.0, // Spread
                        0.1, // Speed
                        new int[0]
                );
            }
        }

        // Remove entity
        this.func_70106_y();
    }

    /**
     * Client only: each tick draws two flames jittered within ±0.15 of the centre and one smoke at
     * the centre.
     */
    @SideOnly(Side.CLIENT)
    private void spawnClientParticles() {
        // Trail particles
        for (int i = 0; i < 2; i++) {
            this.field_70170_p.func_175688_a(
                    EnumParticleTypes.FLAME,
                    this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    0, 0, 0,
                    new int[0]
            );
        }

        // Core particle
        this.field_70170_p.func_175688_a(
                EnumParticleTypes.SMOKE_NORMAL,
                this.field_70165_t, this.field_70163_u, this.field_70161_v,
                0, 0, 0,
                new int[0]
        );
    }

    /**
     * A power of 1 or less means no entity gets past the check for more than 1 damage, so none
     * takes the extra damage.
     */
    public void setPower(float power) {
        this.power = power;
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // A missing key reads as 0, leaving no extra blast damage. Age is restored so the 200 tick
        // timeout continues from the saved value.
        this.power = compound.func_74760_g("power");
        this.ageTicks = compound.func_74762_e("age");
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("power", this.power);
        compound.func_74768_a("age", this.ageTicks);
    }
}
