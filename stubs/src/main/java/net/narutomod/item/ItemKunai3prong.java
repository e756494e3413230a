// Stand-in for NarutoMod's ItemKunai3prong, written from this project's calls: the holder of the "narutomod:kunai3prong" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKunai3prong {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
