/*
 * Defines a food item worth 2 hunger and 0.2 saturation that reports EnumAction.DRINK from
 * func_77661_b. Its func_77849_c override adds 20 to the eater's drunk level through
 * DrunkenStateHandler, then hands off to ItemFood.
 */
package com.velralio.shinobiaddon.items.food;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Beer that adds 20 drunkenness.
 */
public class ItemBeer extends ItemFood {

    public ItemBeer() {
        super(2, 0.2F, false);  // Hunger: 2 (1 shank), Saturation: 0.2
        this.func_77655_b("beer");
        this.setRegistryName("dynamicdojutsu", "beer");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77625_d(16);
        this.func_77848_i();
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.DRINK;
    }

    @Override
    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
        // The drunk level rises only when field_72995_K is false; with the flag true, only the
        // inherited step at the end runs.
        if (!worldIn.field_72995_K) {
            DrunkenStateHandler.addDrunkLevel(player, 20);
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
