// Stand-in for NarutoMod's EntityChakraFlow, written from this project's calls: chakra flowing along a
// user's weapon, an entity that follows its user.
package net.narutomod.entity;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class EntityChakraFlow {

    public abstract static class Base extends Entity {
        private static final DataParameter<Integer> USER_ID = EntityDataManager.func_187226_a(Base.class, DataSerializers.field_187192_b);

        public Base(World world) {
            super(world);
            this.func_70105_a(0.1f, 0.1f);
        }

        public Base(EntityLivingBase user) {
            this(user.field_70170_p);
            this.func_184212_Q().func_187227_b(USER_ID, user.func_145782_y());
            this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
        }

        @Override
        protected void func_70088_a() {
            this.func_184212_Q().func_187214_a(USER_ID, -1);
        }

        public EntityLivingBase getUser() {
            Entity e = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(USER_ID));
            return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        }

        protected boolean isUserHoldingWeapon() {
            EntityLivingBase user = this.getUser();
            return user != null && !user.func_184614_ca().func_190926_b();
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            EntityLivingBase user = this.getUser();
            if (!this.field_70170_p.field_72995_K && (user == null || !user.func_70089_S())) {
                this.func_70106_y();
            } else if (user != null) {
                this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
            }
        }

        @Override
        protected void func_70037_a(NBTTagCompound compound) {
        }

        @Override
        protected void func_70014_b(NBTTagCompound compound) {
        }
    }

    public static class RenderCustom<T extends Base> extends Render<T> {
        public RenderCustom(RenderManager renderManager) {
            super(renderManager);
        }

        protected void spawnParticles(EntityLivingBase entity, Vec3d startVec, Vec3d endVec, float partialTicks) {
        }

        @Override
        protected ResourceLocation func_110775_a(T entity) {
            return null;
        }
    }
}
