// Stand-in for NarutoMod's ItemShuriken, written from this project's calls: the holder of the "narutomod:shuriken" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemShuriken {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
