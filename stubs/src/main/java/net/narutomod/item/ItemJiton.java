// Stand-in for NarutoMod's ItemJiton, written from this project's calls: the release item "jiton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemJiton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum SANDBULLET = new ItemJutsu.JutsuEnum(0, "sandbullet", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.JITON, SANDBULLET);
            this.setRegistryName("narutomod", "jiton");
            this.func_77655_b("jiton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
