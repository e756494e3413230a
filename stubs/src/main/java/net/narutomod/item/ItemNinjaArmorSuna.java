// Stand-in for NarutoMod's ItemNinjaArmorSuna, written from this project's calls: the holders of the "narutomod:ninjaarmorsuna" armour pieces.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemNinjaArmorSuna {

    // Set when NarutomodMod registers the items.
    public static Item helmet;
    public static Item body;
    public static Item legs;
}
