// Stand-in for NarutoMod's ItemSuiton, written from this project's calls: the release item "suiton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemSuiton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum WATERBULLET = new ItemJutsu.JutsuEnum(0, "waterbullet", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum WATERDRAGON = new ItemJutsu.JutsuEnum(1, "waterdragon", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum WATERSHARK = new ItemJutsu.JutsuEnum(2, "watershark", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum WATERBOMB = new ItemJutsu.JutsuEnum(3, "waterbomb", 'S', 200.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum WATERSHOCK = new ItemJutsu.JutsuEnum(4, "watershock", 'C', 250.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.SUITON, WATERBULLET, WATERDRAGON, WATERSHARK, WATERBOMB, WATERSHOCK);
            this.setRegistryName("narutomod", "suiton");
            this.func_77655_b("suiton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
