// Stand-in for NarutoMod's ItemRanton, written from this project's calls: the release item "ranton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemRanton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum CLOUD = new ItemJutsu.JutsuEnum(0, "cloud", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum LASERCIRCUS = new ItemJutsu.JutsuEnum(1, "lasercircus", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.RANTON, CLOUD, LASERCIRCUS);
            this.setRegistryName("narutomod", "ranton");
            this.func_77655_b("ranton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
