// Stand-in for NarutoMod's ItemShakuton, written from this project's calls: the release item "shakuton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemShakuton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum ORB = new ItemJutsu.JutsuEnum(0, "orb", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.SHAKUTON, ORB);
            this.setRegistryName("narutomod", "shakuton");
            this.func_77655_b("shakuton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
