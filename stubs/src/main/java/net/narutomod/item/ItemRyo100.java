// Stand-in for NarutoMod's ItemRyo100, written from this project's calls: the holder of the "narutomod:ryo100" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemRyo100 {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
