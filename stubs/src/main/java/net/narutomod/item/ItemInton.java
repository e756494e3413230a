// Stand-in for NarutoMod's ItemInton, written from this project's calls: the release item "inton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemInton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum GENJUTSU = new ItemJutsu.JutsuEnum(0, "genjutsu", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.INTON, GENJUTSU);
            this.setRegistryName("narutomod", "inton");
            this.func_77655_b("inton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
