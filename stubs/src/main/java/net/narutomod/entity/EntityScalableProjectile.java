// Stand-in for NarutoMod's EntityScalableProjectile, written from this project's calls: a projectile whose
// size scales, shot by a living entity, moving by its motion and calling onImpact on what it hits.
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Moves a launched projectile by its motion each tick and calls onImpact once, for the first
 * collidable entity in the swept box that is not the shooter. A projectile counts as launched only
 * when some motion component is non-zero, so shooting at speed zero leaves it idle. Its size is
 * the base size from setOGSize times the synced scale, and the NBT methods store nothing.
 */
public class EntityScalableProjectile {

    public abstract static class Base extends Entity {
        private static final DataParameter<Float> MODEL_SCALE = EntityDataManager.func_187226_a(Base.class, DataSerializers.field_187193_c);
        public EntityLivingBase shootingEntity;
        public int ticksAlive;
        public int ticksInAir;
        private float ogWidth = 0.5f;
        private float ogHeight = 0.5f;

        public Base(World world) {
            super(world);
        }

        public Base(EntityLivingBase shooter) {
            this(shooter.field_70170_p);
            this.shootingEntity = shooter;
            this.func_70107_b(shooter.field_70165_t, shooter.field_70163_u + shooter.func_70047_e() - 0.1, shooter.field_70161_v);
        }

        @Override
        protected void func_70088_a() {
            this.func_184212_Q().func_187214_a(MODEL_SCALE, 1.0f);
        }

        public void setOGSize(float width, float height) {
            this.ogWidth = width;
            this.ogHeight = height;
            this.func_70105_a(width * this.getEntityScale(), height * this.getEntityScale());
        }

        public float getEntityScale() {
            return this.func_184212_Q().func_187225_a(MODEL_SCALE);
        }

        public void setEntityScale(float scale) {
            this.func_184212_Q().func_187227_b(MODEL_SCALE, scale);
            this.func_70105_a(this.ogWidth * scale, this.ogHeight * scale);
        }

        public boolean isLaunched() {
            return this.field_70159_w != 0.0 || this.field_70181_x != 0.0 || this.field_70179_y != 0.0;
        }

        public void shoot(double x, double y, double z, float speed, float inaccuracy, boolean randomize) {
            Vec3d v = new Vec3d(x, y, z).func_72432_b();
            if (randomize && inaccuracy > 0.0f) {
                v = v.func_72441_c(this.field_70146_Z.nextGaussian() * 0.0075 * inaccuracy,
                        this.field_70146_Z.nextGaussian() * 0.0075 * inaccuracy, this.field_70146_Z.nextGaussian() * 0.0075 * inaccuracy);
            }
            this.field_70159_w = v.field_72450_a * speed;
            this.field_70181_x = v.field_72448_b * speed;
            this.field_70179_y = v.field_72449_c * speed;
        }

        protected abstract void onImpact(RayTraceResult result);

        public void renderParticles() {
        }

        protected void checkOnGround() {
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            this.ticksAlive++;
            if (this.isLaunched()) {
                this.ticksInAir++;
                AxisAlignedBB path = this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y);
                this.func_70107_b(this.field_70165_t + this.field_70159_w, this.field_70163_u + this.field_70181_x, this.field_70161_v + this.field_70179_y);
                for (Entity e : this.field_70170_p.func_72839_b(this, path)) {
                    if (e != this.shootingEntity && e.func_70067_L()) {
                        this.onImpact(new RayTraceResult(e));
                        break;
                    }
                }
                if (!this.field_70128_L) {
                    this.checkOnGround();
                }
            }
            this.renderParticles();
        }

        @Override
        protected void func_70037_a(NBTTagCompound compound) {
        }

        @Override
        protected void func_70014_b(NBTTagCompound compound) {
        }
    }
}
