// Stand-in for NarutoMod's ItemMangekyoSharingan, written from this project's calls: the holder of the "narutomod:mangekyosharingan" dojutsu helmet.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemMangekyoSharingan {

    // Set when NarutomodMod registers the item.
    public static Item helmet;
}
