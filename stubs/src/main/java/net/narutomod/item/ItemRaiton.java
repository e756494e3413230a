// Stand-in for NarutoMod's ItemRaiton, written from this project's calls: the release item "raiton" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemRaiton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum CHAKRAMODE = new ItemJutsu.JutsuEnum(0, "chakramode", 'C', 50.0,
            new ItemJutsu.PlainJutsu(true));
    public static final ItemJutsu.JutsuEnum CHASINGDOG = new ItemJutsu.JutsuEnum(1, "chasingdog", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum GIAN = new ItemJutsu.JutsuEnum(2, "gian", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum KIRIN = new ItemJutsu.JutsuEnum(3, "kirin", 'S', 200.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.RAITON, CHAKRAMODE, CHASINGDOG, GIAN, KIRIN);
            this.setRegistryName("narutomod", "raiton");
            this.func_77655_b("raiton");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
