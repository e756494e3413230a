/*
 * A plain food item with no extra effect. It restores 5 food points with a 0.6 saturation
 * modifier, matching the onigiri.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemFood;

public class ItemSprinkledCupcake extends ItemFood {
    public ItemSprinkledCupcake() {
        super(5, 0.6F, false);
        func_77655_b("sprinkled_cupcake");
        setRegistryName("shinobiaddon", "sprinkled_cupcake");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77848_i();
    }
}
