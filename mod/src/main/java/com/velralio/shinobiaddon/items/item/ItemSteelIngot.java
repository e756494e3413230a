/*
 * A plain steel ingot item under the dynamicdojutsu domain, shown in a vanilla creative tab and
 * stacking to 64.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemSteelIngot extends Item {

    public ItemSteelIngot() {
        func_77655_b("steel_ingot");
        setRegistryName("dynamicdojutsu", "steel_ingot");
        func_77637_a(CreativeTabs.field_78026_f);
        func_77625_d(64);
    }
}
