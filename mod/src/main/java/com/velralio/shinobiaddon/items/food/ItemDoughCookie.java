/*
 * Defines a food item with 3 hunger and an unusually high 4.0 saturation whose func_77849_c
 * override adds the MobEffects.field_76444_x effect before deferring to ItemFood.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

/**
 * Dough Cookie that applies a 100-tick potion effect when eaten.
 */
public class ItemDoughCookie extends ItemFood {

    public ItemDoughCookie() {
        super(3, 4.0F, false);  // Hunger: 3 (Cookie-like), Saturation: 4.0
        this.func_77655_b("dough_cookie");
        this.setRegistryName("dynamicdojutsu", "dough_cookie");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77848_i();
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // 100 ticks is 5 seconds at 20 ticks per second, half the duration the other effect
            // foods here use; amplifier 0 is the first level, applied only when field_72995_K is
            // false.
            player.func_70690_d(new PotionEffect(MobEffects.field_76444_x, 100, 0));
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
