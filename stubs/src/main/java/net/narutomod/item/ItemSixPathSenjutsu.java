// Stand-in for NarutoMod's ItemSixPathSenjutsu, written from this project's calls: the release item "sixpathsenjutsu" (no jutsu of its own; the add-on adds them).
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemSixPathSenjutsu {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.OTHER);
            this.setRegistryName("narutomod", "sixpathsenjutsu");
            this.func_77655_b("sixpathsenjutsu");
        }
    }
}
