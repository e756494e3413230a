/*
 * Defines the stronger counterpart of ItemBeer: it also reports EnumAction.DRINK, but it gives
 * less saturation and raises the drunk level by more through DrunkenStateHandler.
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
 * Wild Beer that adds 35 drunkenness.
 */
public class ItemWildBeer extends ItemFood {

    public ItemWildBeer() {
        super(2, 0.1F, false);  // Hunger: 2 (1 shank), Saturation: 0.1
        this.func_77655_b("wild_beer");
        this.setRegistryName("dynamicdojutsu", "wild_beer");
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
        if (!worldIn.field_72995_K) {
            // 35 here against ItemBeer's 20, paired with saturation 0.1 instead of 0.2; like
            // there, the handler is only called when field_72995_K is false.
            DrunkenStateHandler.addDrunkLevel(player, 35);
        }
        super.func_77849_c(stack, worldIn, player);
    }
}
