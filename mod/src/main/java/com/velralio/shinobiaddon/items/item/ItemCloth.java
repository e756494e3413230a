/*
 * Defines a plain material item registered as cloth under dynamicdojutsu, with no behaviour of its
 * own.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemCloth extends Item {

    public ItemCloth() {
        this.func_77655_b("cloth");
        this.setRegistryName("dynamicdojutsu", "cloth");
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
    }
}
