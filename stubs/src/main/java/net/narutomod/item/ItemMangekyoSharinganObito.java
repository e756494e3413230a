// Stand-in for NarutoMod's ItemMangekyoSharinganObito, written from this project's calls: the holder of the "narutomod:mangekyosharinganobito" dojutsu helmet.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemMangekyoSharinganObito {

    // Set when NarutomodMod registers the item.
    public static Item helmet;
}
