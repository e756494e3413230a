/*
 * Defines a plain material item registered as chakra_infused_iron under dynamicdojutsu, with no
 * behaviour beyond the base Item class.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemChakraInfusedIron extends Item {

    public ItemChakraInfusedIron() {
        this.func_77655_b("chakra_infused_iron");
		this.setRegistryName("dynamicdojutsu", "chakra_infused_iron");
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
    }
}
