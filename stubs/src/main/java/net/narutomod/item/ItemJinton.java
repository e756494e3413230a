// Stand-in for NarutoMod's ItemJinton, written from this project's calls: the release item "jinton" (no jutsu of its own; the add-on adds them).
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemJinton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.JINTON);
            this.setRegistryName("narutomod", "jinton");
            this.func_77655_b("jinton");
        }
    }
}
