// Stand-in for NarutoMod's ItemSenbon, written from this project's calls: the holder of the "narutomod:senbon" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemSenbon {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
