// Stand-in for NarutoMod's ItemSageStaff, written from this project's calls: the holder of the "narutomod:sagestaff" item.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemSageStaff {

    // Set when NarutomodMod registers the item.
    public static Item block;
}
