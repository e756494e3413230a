/*
 * Cookie dough restores 1 food point with a 0.5 saturation modifier. Each time it is eaten, it
 * also gives the eater a short level-one MobEffects.field_76431_k effect.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class ItemCookieDough extends ItemFood {
    public ItemCookieDough() {
        super(1, 0.5F, false);
        func_77655_b("cookie_dough");
        setRegistryName("shinobiaddon", "cookie_dough");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77848_i();
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // 200 ticks is 10 seconds at 20 ticks per second, and amplifier 0 is the first level.
            // The effect is added only inside the field_72995_K guard, so one side applies it.
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 200, 0));
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
