/*
 * A drinkable food item worth 2 food points and a 0.2 saturation modifier. When it is finished, it
 * raises the eater's drunk level by 20 through DrunkenStateHandler, and then the usual food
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

public class ItemBeer extends ItemFood {
    public ItemBeer() {
        super(2, 0.2F, false);
        func_77655_b("beer");
        setRegistryName("shinobiaddon", "beer");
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
            // Adds 20 points, which is the milder of the two beers here. Wild beer adds 35.
            DrunkenStateHandler.addDrunkLevel(player, 20);
        }
        // The super call sits outside the field_72995_K guard, so the inherited eaten-food
        // handling runs on both sides, while the drunk level is only added on one.
        super.func_77849_c(stack, worldIn, player);
    }
}
