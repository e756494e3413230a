// Stand-in for NarutoMod's ItemKamuiShuriken, written from this project's calls: the holder of the
// "narutomod:kamuishuriken" item and its thrown shuriken.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.item.Item;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.narutomod.entity.EntityScalableProjectile;

/**
 * On the server the shuriken deals ninjutsu damage of 20 times its scale to any entity hit, and it
 * dies on impact or after 100 ticks.
 */
public class ItemKamuiShuriken {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class EntityKamuiShuriken extends EntityScalableProjectile.Base implements IProjectile {
        public EntityKamuiShuriken(World world) {
            super(world);
            this.setOGSize(0.5f, 0.1f);
        }

        public EntityKamuiShuriken(World world, EntityLivingBase shooter) {
            super(shooter);
            this.setOGSize(0.5f, 0.1f);
        }

        public void setScale(float scale) {
            this.setEntityScale(scale);
        }

        @Override
        public void func_70186_c(double x, double y, double z, float speed, float inaccuracy) {
            this.shoot(x, y, z, speed, inaccuracy, true);
        }

        @Override
        protected void onImpact(RayTraceResult result) {
            if (!this.field_70170_p.field_72995_K) {
                if (result.field_72308_g != null) {
                    result.field_72308_g.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 20.0f * this.getEntityScale());
                }
                this.func_70106_y();
            }
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            if (!this.field_70170_p.field_72995_K && this.ticksAlive > 100) {
                this.func_70106_y();
            }
        }
    }
}
