// Stand-in for NarutoMod's EntityLightningArc, written from this project's calls: a lightning arc between
// two points that lives a few ticks and may damage what it touches, and the lightning strike on an entity.
package net.narutomod.entity;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class EntityLightningArc {

    // Draws nothing here.
    public static void spawnAsParticle(World world, double x, double y, double z) {
    }

    public static void spawnAsParticle(World world, double x, double y, double z, double range, double mx, double my, double mz, int... args) {
    }

    public static void onStruck(Entity entity, DamageSource source, float damage) {
        onStruck(entity, source, damage, 0);
    }

    public static void onStruck(Entity entity, DamageSource source, float damage, int paralysisTicks) {
        entity.func_70097_a(source, damage);
        if (paralysisTicks > 0 && entity instanceof EntityLivingBase) {
            ((EntityLivingBase) entity).func_70690_d(new PotionEffect(MobEffects.field_76421_d, paralysisTicks, 5, false, false));
        }
    }

    public static class Base extends Entity {
        private Vec3d end = Vec3d.field_186680_a;
        private int color;
        private int lifespan = 1;
        private float thickness;
        private DamageSource damageSource;
        private float damage;
        private EntityLivingBase excluded;

        public Base(World world) {
            super(world);
            this.func_70105_a(0.1f, 0.1f);
        }

        public Base(World world, Vec3d from, Vec3d to, int color, int lifespan, float thickness) {
            this(world);
            this.func_70107_b(from.field_72450_a, from.field_72448_b, from.field_72449_c);
            this.end = to;
            this.color = color;
            this.lifespan = lifespan;
            this.thickness = thickness;
        }

        public void setDamage(DamageSource source, float amount, EntityLivingBase excludeEntity) {
            this.damageSource = source;
            this.damage = amount;
            this.excluded = excludeEntity;
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            if (!this.field_70170_p.field_72995_K && this.field_70173_aa == 1 && this.damageSource != null) {
                AxisAlignedBB box = new AxisAlignedBB(this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        this.end.field_72450_a, this.end.field_72448_b, this.end.field_72449_c).func_186662_g(this.thickness);
                for (Entity e : this.field_70170_p.func_72839_b(this, box)) {
                    if (e != this.excluded && e instanceof EntityLivingBase) {
                        onStruck(e, this.damageSource, this.damage);
                    }
                }
            }
            if (!this.field_70170_p.field_72995_K && this.field_70173_aa > this.lifespan) {
                this.func_70106_y();
            }
        }

        @Override
        protected void func_70088_a() {
        }

        @Override
        protected void func_70037_a(NBTTagCompound compound) {
        }

        @Override
        protected void func_70014_b(NBTTagCompound compound) {
        }
    }

    public static class RenderLightningArc extends Render<Base> {
        public RenderLightningArc(RenderManager renderManager) {
            super(renderManager);
        }

        @Override
        protected ResourceLocation func_110775_a(Base entity) {
            return null;
        }
    }
}
