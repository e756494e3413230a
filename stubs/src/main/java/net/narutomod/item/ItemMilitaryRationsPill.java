// Stand-in for NarutoMod's ItemMilitaryRationsPill, written from this project's calls: the holder of the "narutomod:militaryrationspill" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemMilitaryRationsPill {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
