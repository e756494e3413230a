// Stand-in for Minecraft's TileEntityChest, written from this project's calls: the loot table it
// is to be filled from (the host generates no loot).
package net.minecraft.tileentity;

import net.minecraft.util.ResourceLocation;

public class TileEntityChest extends TileEntity {
    protected ResourceLocation field_184284_m;
    protected long field_184285_n;

    public void func_189404_a(ResourceLocation lootTable, long seed) {
        this.field_184284_m = lootTable;
        this.field_184285_n = seed;
    }
}
