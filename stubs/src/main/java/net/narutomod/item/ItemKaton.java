// Stand-in for NarutoMod's ItemKaton, written from this project's calls: the release item "katon" with its jutsu.
package net.narutomod.item;

import net.minecraft.item.Item;

public class ItemKaton {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum GREATFIREBALL = new ItemJutsu.JutsuEnum(0, "greatfireball", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum GFANNIHILATION = new ItemJutsu.JutsuEnum(1, "gfannihilation", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum GREATFLAME = new ItemJutsu.JutsuEnum(2, "greatflame", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum HIDINGINASH = new ItemJutsu.JutsuEnum(3, "hidinginash", 'S', 200.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum BARRIER = new ItemJutsu.JutsuEnum(4, "barrier", 'C', 250.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.KATON, GREATFIREBALL, GFANNIHILATION, GREATFLAME, HIDINGINASH, BARRIER);
            this.setRegistryName("narutomod", "katon");
            this.func_77655_b("katon");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }
}
