/*
 * Defines a plain food item with 4 hunger and 0.5 saturation and no extra effect; all further
 * behaviour is inherited from ItemFood.
 */
package com.velralio.shinobiaddon.items.food;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemFood;

/**
 * Cupcake that restores 4 hunger points.
 */
public class ItemCupcake extends ItemFood {

    public ItemCupcake() {
        super(4, 0.5F, false);  // Hunger: 4 (2 shanks), Saturation: 0.5
        this.func_77655_b("cupcake");
        this.setRegistryName("dynamicdojutsu", "cupcake");
        this.func_77637_a(CreativeTabs.field_78039_h);
        this.func_77848_i();
    }
}
