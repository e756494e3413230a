/*
 * Defines a food item with 4 hunger and a high 5.0 saturation whose func_77849_c override adds the
 * MobEffects.field_76443_y effect before deferring to ItemFood.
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
 * Sugar Cookies that apply a 200-tick potion effect when eaten.
 */
public class ItemSugarCookies extends ItemFood {

    public ItemSugarCookies() {
        super(4, 5.0F, false);  // Hunger: 4 (2 shanks), Saturation: 5.0
        this.func_77655_b("sugar_cookies");
        this.setRegistryName("dynamicdojutsu", "sugar_cookies");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77848_i();
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // 200 ticks is 10 seconds at 20 ticks per second, and amplifier 0 is the first level;
            // the effect is only added when field_72995_K is false.
            player.func_70690_d(new PotionEffect(MobEffects.field_76443_y, 200, 0));
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
