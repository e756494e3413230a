// Stand-in for NarutoMod's ItemYooton, written from this project's calls: the release item "yooton" (no jutsu of its own; the add-on adds them).
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemYooton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.YOOTON);
            this.setRegistryName("narutomod", "yooton");
            this.func_77655_b("yooton");
        }
    }
}
