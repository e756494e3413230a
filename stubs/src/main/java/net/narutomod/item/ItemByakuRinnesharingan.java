// Stand-in for NarutoMod's ItemByakuRinnesharingan, written from this project's calls: the holder of the "narutomod:byakurinnesharingan" dojutsu helmet.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemByakuRinnesharingan {

    // Set when NarutomodMod registers the item.
    public static Item helmet;
}
