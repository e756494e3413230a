/*
 * A basic material item with no overridden behavior, registered as shinobiaddon:cloth with a
 * func_77625_d value of 64.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemCloth extends Item {
    public ItemCloth() {
        super();
        func_77655_b("cloth");
        setRegistryName("shinobiaddon", "cloth");
        func_77637_a(CreativeTabs.field_78026_f);
        func_77625_d(64);
    }
}
