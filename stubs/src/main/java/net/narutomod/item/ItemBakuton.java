// Stand-in for NarutoMod's ItemBakuton, written from this project's calls: the release item "bakuton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemBakuton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum CLAY = new ItemJutsu.JutsuEnum(0, "clay", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum CLONE = new ItemJutsu.JutsuEnum(1, "clone", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.BAKUTON, CLAY, CLONE);
            this.setRegistryName("narutomod", "bakuton");
            this.func_77655_b("bakuton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
