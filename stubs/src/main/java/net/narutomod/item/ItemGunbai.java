// Stand-in for NarutoMod's ItemGunbai, written from this project's calls: the holder of the "narutomod:gunbai" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemGunbai {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
