/*
 * Plain material item with no behaviour of its own, listed in a vanilla creative tab and stacking
 * to 64.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemSteelIngot extends Item {

    public ItemSteelIngot() {
        super();
        this.func_77655_b("steel_ingot");
        this.setRegistryName("shinobiaddon", "steel_ingot");
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
    }

}
