/*
 * Supplies item tint colours for spawn eggs: layer 0 gets the egg item's primary colour, and every
 * other layer its secondary. Stacks of any other item get white, which leaves the texture
 * untinted.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.items.item.ItemCustomSpawnEgg;

import net.minecraft.client.renderer.color.IItemColor;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class CustomSpawnEggColorHandler implements IItemColor {
    @Override
    public int func_186726_a(ItemStack stack, int tintIndex) {
        // The stack's item is checked for type before the cast, so the handler can be used for any
        // item without failing.
        if (stack.func_77973_b() instanceof ItemCustomSpawnEgg) {
            ItemCustomSpawnEgg spawnEgg = (ItemCustomSpawnEgg) stack.func_77973_b();

            // tintIndex 0 = primary color, any other layer = secondary color
            return tintIndex == 0 ? spawnEgg.getPrimaryColor() : spawnEgg.getSecondaryColor();
        }

        // White (no tint)
        return 0xFFFFFF;
    }
}
