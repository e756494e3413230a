// Stand-in for NarutoMod's ItemShoton, written from this project's calls: the release item "shoton" (no jutsu of its own; the add-on adds them).
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemShoton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.SHOTON);
            this.setRegistryName("narutomod", "shoton");
            this.func_77655_b("shoton");
        }
    }
}
