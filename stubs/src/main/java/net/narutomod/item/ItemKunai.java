// Stand-in for NarutoMod's ItemKunai, written from this project's calls: the holder of the "narutomod:kunai" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKunai {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
