// Stand-in for NarutoMod's ItemRyo1M, written from this project's calls: the holder of the "narutomod:ryo1m" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemRyo1M {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
