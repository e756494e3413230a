// Stand-in for NarutoMod's ItemMokuton, written from this project's calls: the release item "mokuton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemMokuton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum ARMATTACK = new ItemJutsu.JutsuEnum(0, "armattack", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.MOKUTON, ARMATTACK);
            this.setRegistryName("narutomod", "mokuton");
            this.func_77655_b("mokuton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
