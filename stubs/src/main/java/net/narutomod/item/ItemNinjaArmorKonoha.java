// Stand-in for NarutoMod's ItemNinjaArmorKonoha, written from this project's calls: the holders of the "narutomod:ninjaarmorkonoha" armour pieces.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemNinjaArmorKonoha {

    // Set when NarutomodMod registers the items.
    public static Item helmet;
    public static Item body;
    public static Item legs;
}
