/*
 * A plain food item with no effect of its own: 4 food points, a 0.5 saturation modifier and not
 * wolf food.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemFood;

public class ItemCupcake extends ItemFood {
    public ItemCupcake() {
        super(4, 0.5F, false);
        func_77655_b("cupcake");
        setRegistryName("shinobiaddon", "cupcake");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77848_i();
    }
}
