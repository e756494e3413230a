// Stand-in for NarutoMod's ItemBlackReceiver, written from this project's calls: the holder of the
// "narutomod:blackreceiver" item, its arrow, and what a hit does (the target is held in place).
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.init.MobEffects;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ItemBlackReceiver {

    // Set when NarutomodMod registers the item.
    public static Item block;

    private static void onHitEntity(EntityLivingBase entity) {
        entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 4, false, false));
    }

    public static class EntityArrowCustom extends EntityArrow {
        public EntityArrowCustom(World world) {
            super(world);
        }

        public EntityArrowCustom(World world, EntityLivingBase shooter) {
            super(world, shooter);
        }

        @Override
        protected void func_184548_a(EntityLivingBase entity) {
            super.func_184548_a(entity);
            onHitEntity(entity);
        }

        @Override
        protected ItemStack func_184550_j() {
            return new ItemStack(block);
        }
    }
}
