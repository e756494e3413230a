// Stand-in for NarutoMod's ItemYoton, written from this project's calls: the release item "yoton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemYoton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum SEALINGCHAIN = new ItemJutsu.JutsuEnum(0, "sealingchain", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum SEALING9D = new ItemJutsu.JutsuEnum(1, "sealing9d", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.YOTON, SEALINGCHAIN, SEALING9D);
            this.setRegistryName("narutomod", "yoton");
            this.func_77655_b("yoton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
