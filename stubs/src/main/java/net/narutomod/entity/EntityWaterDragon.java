// Stand-in for NarutoMod's EntityWaterDragon, written from this project's calls: the dragon projectile
// (EC) and its renderers.
package net.narutomod.entity;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class EntityWaterDragon {

    public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
        public EC(World world) {
            super(world);
            this.setOGSize(1.0f, 1.0f);
        }

        public EC(EntityLivingBase shooter, float power) {
            super(shooter);
            this.setOGSize(1.0f, 1.0f);
            this.setEntityScale(power);
        }

        public EC(EntityLivingBase shooter, double x, double y, double z, float power) {
            this(shooter, power);
            this.func_70107_b(x, y, z);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SUITON;
        }

        @Override
        protected void onImpact(RayTraceResult result) {
            if (!this.field_70170_p.field_72995_K && (result.field_72308_g == null || result.field_72308_g != this.shootingEntity)) {
                if (result.field_72308_g != null) {
                    result.field_72308_g.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 10.0f * this.getEntityScale());
                }
                this.func_70106_y();
            }
        }
    }

    public static class Renderer extends EntityRendererRegister {
        /**
         * The body of register() is empty in this stub, so no renderer is handed to Forge for the
         * dragon, unlike NarutoMod, whose register() passes its renderers to Forge's
         * RenderingRegistry.
         */
        @Override
        public void register() {
        }

        public class RenderDragon extends Render<EC> {
            public RenderDragon(RenderManager renderManager) {
                super(renderManager);
            }

            @Override
            protected ResourceLocation func_110775_a(EC entity) {
                // This stub gives no texture, unlike NarutoMod's dragon renderer, which returns
                // the dragon's texture here.
                return null;
            }
        }

        public class RenderCustom extends RenderDragon {
            public RenderCustom(RenderManager renderManager) {
                super(renderManager);
            }
        }
    }
}
