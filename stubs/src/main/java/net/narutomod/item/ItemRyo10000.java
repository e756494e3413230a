// Stand-in for NarutoMod's ItemRyo10000, written from this project's calls: the holder of the "narutomod:ryo10000" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemRyo10000 {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
