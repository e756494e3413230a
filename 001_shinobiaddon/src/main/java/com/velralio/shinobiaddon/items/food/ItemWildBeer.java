/*
 * A stronger drinkable food item with 2 food points and a 0.1 saturation modifier. When it is
 * finished, it adds 35 to the drunk level through DrunkenStateHandler, and then the usual food
 * handling runs.
 */
package com.velralio.shinobiaddon.items.food;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemWildBeer extends ItemFood {
    public ItemWildBeer() {
        super(2, 0.1F, false);
        func_77655_b("wild_beer");
        setRegistryName("shinobiaddon", "wild_beer");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77625_d(16);
        func_77848_i();
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.DRINK;
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        if (!worldIn.field_72995_K) {
            // Adds 35 points against the beer's 20, so one wild beer counts for nearly two beers.
            // That holds whether DrunkenStateHandler adds the amounts linearly or caps them.
            DrunkenStateHandler.addDrunkLevel(player, 35);
        }
        // Super stays outside the guard so that the inherited handling runs on both sides.
        super.func_77849_c(stack, worldIn, player);
    }
}
