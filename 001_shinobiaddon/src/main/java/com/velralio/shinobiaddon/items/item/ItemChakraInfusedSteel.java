/*
 * A crafting material item that overrides no behavior. It only sets its keys, registry name
 * shinobiaddon:chakra_infused_steel, tab and func_77625_d value of 64.
 */
package com.velralio.shinobiaddon.items.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemChakraInfusedSteel extends Item {
    public ItemChakraInfusedSteel() {
        super();
        func_77655_b("chakra_infused_steel");
        setRegistryName("shinobiaddon", "chakra_infused_steel");
        func_77637_a(CreativeTabs.field_78026_f);
        func_77625_d(64);
    }
}
