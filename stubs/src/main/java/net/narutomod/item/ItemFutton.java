// Stand-in for NarutoMod's ItemFutton, written from this project's calls: the release item "futton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemFutton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum MIST = new ItemJutsu.JutsuEnum(0, "mist", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.FUTTON, MIST);
            this.setRegistryName("narutomod", "futton");
            this.func_77655_b("futton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
