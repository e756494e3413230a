// Stand-in for NarutoMod's ItemDoton, written from this project's calls: the release item "doton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemDoton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum SPEARS = new ItemJutsu.JutsuEnum(0, "spears", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum EARTHWALL = new ItemJutsu.JutsuEnum(1, "earthwall", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum SANDWICH = new ItemJutsu.JutsuEnum(2, "sandwich", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum GOLEM = new ItemJutsu.JutsuEnum(3, "golem", 'S', 200.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.DOTON, SPEARS, EARTHWALL, SANDWICH, GOLEM);
            this.setRegistryName("narutomod", "doton");
            this.func_77655_b("doton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
