// Stand-in for NarutoMod's ItemChakraFruit, written from this project's calls: the holder of the "narutomod:chakrafruit" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemChakraFruit {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
