// Stand-in for NarutoMod's ItemKunaiExplosive, written from this project's calls: the holder of the "narutomod:kunaiexplosive" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKunaiExplosive {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
