/*
 * A baked cookie restoring 3 food points with a high 4.0 saturation modifier. Each time it is
 * eaten, it also gives a short level-one MobEffects.field_76444_x effect.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ItemDoughCookie extends ItemFood {
    public ItemDoughCookie() {
        // Saturation gained is food times modifier times 2, so 3 × 4.0 × 2 = 24. Vanilla caps
        // saturation at the eater's current food level.
        super(3, 4.0F, false);
        func_77655_b("dough_cookie");
        setRegistryName("shinobiaddon", "dough_cookie");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77848_i();
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // 100 ticks is 5 seconds, at amplifier 0. The effect is added on one side only, then
            // super runs on both.
            player.func_70690_d(new PotionEffect(MobEffects.field_76444_x, 100, 0));
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
