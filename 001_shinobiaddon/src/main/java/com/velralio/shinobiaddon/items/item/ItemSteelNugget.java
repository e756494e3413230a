/*
 * Plain material item with no behaviour of its own, listed in a vanilla creative tab and stacking
 * to 64.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemSteelNugget extends Item {

    public ItemSteelNugget() {
        super();
        this.func_77655_b("steel_nugget");
        this.setRegistryName("shinobiaddon", "steel_nugget");
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
    }

}
