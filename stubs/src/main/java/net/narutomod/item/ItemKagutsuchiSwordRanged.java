// Stand-in for NarutoMod's ItemKagutsuchiSwordRanged, written from this project's calls: the holder of the
// "narutomod:kagutsuchiswordranged" item and its black-flame fireballs (Amaterasu on hit).
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.narutomod.entity.EntityScalableProjectile;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * On the server the fireballs deal ninjutsu damage to the entity hit and give living ones the
 * Amaterasu effect if that potion is set. They die on impact or past 100 ticks; the big one has
 * scale 3 and deals 30 damage, not 10.
 */
public class ItemKagutsuchiSwordRanged {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class EntityBlackFireball extends EntityScalableProjectile.Base {
        public EntityBlackFireball(World world) {
            super(world);
            this.setOGSize(0.5f, 0.5f);
        }

        public EntityBlackFireball(World world, EntityLivingBase shooter, double x, double y, double z) {
            super(shooter);
            this.setOGSize(0.5f, 0.5f);
            this.shoot(x, y, z, 1.2f, 0.0f, false);
        }

        protected float damage() {
            return 10.0f;
        }

        @Override
        protected void onImpact(RayTraceResult result) {
            if (!this.field_70170_p.field_72995_K) {
                if (result.field_72308_g != null) {
                    result.field_72308_g.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage());
                    if (result.field_72308_g instanceof EntityLivingBase && PotionAmaterasuFlame.potion != null) {
                        ((EntityLivingBase) result.field_72308_g).func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, 200, 1));
                    }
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

    public static class EntityBigBlackFireball extends EntityBlackFireball {
        public EntityBigBlackFireball(World world) {
            super(world);
            this.setEntityScale(3.0f);
        }

        public EntityBigBlackFireball(World world, EntityLivingBase shooter, double x, double y, double z) {
            super(world, shooter, x, y, z);
            this.setEntityScale(3.0f);
        }

        @Override
        protected float damage() {
            return 30.0f;
        }
    }
}
