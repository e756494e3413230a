// Stand-in for NarutoMod's ItemKunaiBlade, written from this project's calls: the holder of the "narutomod:kunaiblade" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKunaiBlade {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
