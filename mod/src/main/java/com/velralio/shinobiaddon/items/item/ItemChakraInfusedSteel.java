/*
 * Defines a plain material item registered as chakra_infused_steel under dynamicdojutsu, with no
 * behaviour beyond the base Item class.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemChakraInfusedSteel extends Item {

    public ItemChakraInfusedSteel() {
        this.func_77655_b("chakra_infused_steel");
		this.setRegistryName("dynamicdojutsu", "chakra_infused_steel");
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
    }
}
