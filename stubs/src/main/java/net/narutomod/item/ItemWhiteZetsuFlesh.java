// Stand-in for NarutoMod's ItemWhiteZetsuFlesh, written from this project's calls: the holder of the "narutomod:whitezetsuflesh" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemWhiteZetsuFlesh {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
