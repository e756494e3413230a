// Stand-in for NarutoMod's EntitySpecialEffect, written from this project's calls: a visual effect entity
// that lives for a while (drawing nothing here).
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * spawn sets the fields and adds the effect to the world. On the server the effect removes itself
 * once its tick count passes lifespan, so a lifespan of 20 lasts 21 ticks. Nothing is synced or
 * saved.
 */
public class EntitySpecialEffect {

    public enum Type {
        ROTATING_LINES_COLOR_END
    }

    public static EntityCustom spawn(World world, Type type, int color, float scale, int lifespan, double x, double y, double z) {
        EntityCustom entity = new EntityCustom(world);
        entity.type = type;
        entity.color = color;
        entity.radius = scale;
        entity.lifespan = lifespan;
        entity.func_70107_b(x, y, z);
        world.func_72838_d(entity);
        return entity;
    }

    public static class EntityCustom extends Entity {
        private Type type = Type.ROTATING_LINES_COLOR_END;
        private int color;
        private float radius;
        private int density = 1;
        private int lifespan = 20;

        public EntityCustom(World world) {
            super(world);
            this.func_70105_a(0.1f, 0.1f);
        }

        private void setRadius(float radiusIn) {
            this.radius = radiusIn;
        }

        private void setDensity(int densityIn) {
            this.density = densityIn;
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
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
}
