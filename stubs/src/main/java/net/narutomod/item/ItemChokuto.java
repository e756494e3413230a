// Stand-in for NarutoMod's ItemChokuto, written from this project's calls: the holder of the "narutomod:chokuto" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemChokuto {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
