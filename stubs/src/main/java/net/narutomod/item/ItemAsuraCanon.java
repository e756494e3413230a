// Stand-in for NarutoMod's ItemAsuraCanon, written from this project's calls: the holder of the "narutomod:asuracanon" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemAsuraCanon {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
