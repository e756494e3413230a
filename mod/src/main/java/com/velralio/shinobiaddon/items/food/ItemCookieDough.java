/*
 * Defines a small food item (1 hunger, 0.5 saturation) whose func_77849_c override gives the eater
 * the MobEffects.field_76431_k effect, then defers to ItemFood.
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
 * Cookie Dough that applies a 200-tick potion effect when eaten.
 */
public class ItemCookieDough extends ItemFood {

    public ItemCookieDough() {
        super(1, 0.5F, false);  // Hunger: 1 (half shank), Saturation: 0.5
        this.func_77655_b("cookie_dough");
        this.setRegistryName("dynamicdojutsu", "cookie_dough");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77848_i();
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // 200 ticks is 10 seconds at the game's 20 ticks per second, and amplifier 0 is the
            // effect's first level; it is added only when field_72995_K is false.
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 200, 0));
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
