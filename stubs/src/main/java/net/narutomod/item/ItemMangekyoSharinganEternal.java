// Stand-in for NarutoMod's ItemMangekyoSharinganEternal, written from this project's calls: the holder of the "narutomod:mangekyosharinganeternal" dojutsu helmet.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemMangekyoSharinganEternal {

    // Set when NarutomodMod registers the item.
    public static Item helmet;
}
