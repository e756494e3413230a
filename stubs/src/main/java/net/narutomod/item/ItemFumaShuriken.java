// Stand-in for NarutoMod's ItemFumaShuriken, written from this project's calls: the holder of the "narutomod:fumashuriken" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemFumaShuriken {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
