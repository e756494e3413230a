/*
 * A plain food item with no extra effect: 5 food points, a 0.6 saturation modifier and not wolf
 * food.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemFood;

public class ItemOnigiri extends ItemFood {
    public ItemOnigiri() {
        super(5, 0.6F, false);
        func_77655_b("onigiri");
        setRegistryName("shinobiaddon", "onigiri");
        func_77637_a(CreativeTabs.field_78039_h);
        func_77848_i();
    }
}
