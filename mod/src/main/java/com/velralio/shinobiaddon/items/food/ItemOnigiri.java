/*
 * Defines a plain food item with 5 hunger and 0.6 saturation and no extra effect; everything past
 * its constructor values comes from ItemFood.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemFood;

/**
 * Onigiri (rice ball) - restores 5 hunger points.
 */
public class ItemOnigiri extends ItemFood {

    public ItemOnigiri() {
        super(5, 0.6F, false);  // Hunger: 5 (2.5 shanks), Saturation: 0.6
        this.func_77655_b("onigiri");
        this.setRegistryName("dynamicdojutsu", "onigiri");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77848_i();
    }
}
