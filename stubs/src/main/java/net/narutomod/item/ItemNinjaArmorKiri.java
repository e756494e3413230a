// Stand-in for NarutoMod's ItemNinjaArmorKiri, written from this project's calls: the holders of the "narutomod:ninjaarmorkiri" armour pieces.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemNinjaArmorKiri {

    // Set when NarutomodMod registers the items.
    public static Item helmet;
    public static Item body;
    public static Item legs;
}
