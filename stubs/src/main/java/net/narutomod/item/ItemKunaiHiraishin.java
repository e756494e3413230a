// Stand-in for NarutoMod's ItemKunaiHiraishin, written from this project's calls: the holder of the "narutomod:kunaihiraishin" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKunaiHiraishin {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
