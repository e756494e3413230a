// Stand-in for NarutoMod's ItemHyoton, written from this project's calls: the release item "hyoton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemHyoton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum ICESPEARS = new ItemJutsu.JutsuEnum(0, "icespears", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.HYOTON, ICESPEARS);
            this.setRegistryName("narutomod", "hyoton");
            this.func_77655_b("hyoton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
