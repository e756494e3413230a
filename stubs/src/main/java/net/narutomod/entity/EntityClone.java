// Stand-in for NarutoMod's EntityClone, written from this project's calls: clones that follow their
// summoner, and the clone renderer.
package net.narutomod.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIBase;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityClone {

    public abstract static class _Base extends EntityCreature {
        private static final DataParameter<Integer> SUMMONER_ID = EntityDataManager.func_187226_a(_Base.class, DataSerializers.field_187192_b);

        public _Base(World world) {
            super(world);
        }

        public _Base(EntityLivingBase user) {
            this(user.field_70170_p);
            this.func_184212_Q().func_187227_b(SUMMONER_ID, user.func_145782_y());
            this.func_70012_b(user.field_70165_t, user.field_70163_u, user.field_70161_v, user.field_70177_z, 0.0f);
        }

        @Override
        protected void func_70088_a() {
            super.func_70088_a();
            this.func_184212_Q().func_187214_a(SUMMONER_ID, -1);
        }

        // Clones fight, so they carry an attack damage attribute.
        @Override
        protected void func_110147_ax() {
            super.func_110147_ax();
            this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
        }

        public EntityLivingBase getSummoner() {
            Entity e = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(SUMMONER_ID));
            return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        }
    }

    public abstract static class Base extends _Base {
        public Base(World world) {
            super(world);
        }

        public Base(EntityLivingBase user) {
            super(user);
        }
    }

    // Walks the clone to its summoner while it is farther than minDistance.
    public static class AIFollowSummoner extends EntityAIBase {
        protected final _Base clone;
        private final double speed;
        private final float minDistance;

        public AIFollowSummoner(_Base entity, double speed, float minDistance) {
            this.clone = entity;
            this.speed = speed;
            this.minDistance = minDistance;
        }

        @Override
        public boolean func_75250_a() {
            EntityLivingBase summoner = this.clone.getSummoner();
            return summoner != null && this.clone.func_70068_e(summoner) > (double) (this.minDistance * this.minDistance);
        }

        @Override
        public void func_75246_d() {
            EntityLivingBase summoner = this.clone.getSummoner();
            if (summoner != null) {
                this.clone.func_70661_as().func_75497_a(summoner, this.speed);
            }
        }
    }

    public static class ClientRLM {
        private static final ClientRLM INSTANCE = new ClientRLM();

        public static ClientRLM getInstance() {
            return INSTANCE;
        }

        public class RenderClone<T extends _Base> extends RenderBiped<T> {
            public RenderClone(RenderManager renderManager) {
                super(renderManager, new ModelBiped(), 0.5f);
            }

            @Override
            protected ResourceLocation func_110775_a(T entity) {
                return new ResourceLocation("textures/entity/steve.png");
            }
        }
    }
}
