// Stand-in for NarutoMod's ItemNinjaArmorIwa, written from this project's calls: the holders of the "narutomod:ninjaarmoriwa" armour pieces.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemNinjaArmorIwa {

    // Set when NarutomodMod registers the items.
    public static Item helmet;
    public static Item body;
    public static Item legs;
}
