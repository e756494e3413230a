// Stand-in for NarutoMod's ItemScytheMadara, written from this project's calls: the holder of the "narutomod:scythemadara" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemScytheMadara {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
