// Stand-in for NarutoMod's ItemFuton, written from this project's calls: the release item "futon" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemFuton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum BIGBLOW = new ItemJutsu.JutsuEnum(0, "bigblow", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum WINDBLADE = new ItemJutsu.JutsuEnum(1, "windblade", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum VACWAVE = new ItemJutsu.JutsuEnum(2, "vacwave", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum VACUUMS = new ItemJutsu.JutsuEnum(3, "vacuums", 'S', 200.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.FUTON, BIGBLOW, WINDBLADE, VACWAVE, VACUUMS);
            this.setRegistryName("narutomod", "futon");
            this.func_77655_b("futon");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
