// Stand-in for NarutoMod's ItemKekkeiMora, written from this project's calls: the release item "kekkei_mora" (no jutsu of its own; the add-on adds them).
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKekkeiMora {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.OTHER);
            this.setRegistryName("narutomod", "kekkei_mora");
            this.func_77655_b("kekkei_mora");
        }
    }
}
