// Stand-in for Minecraft's Chunk, written from this project's calls.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;
    private final byte[] blockBiomeArray = new byte[256];

    /**
     * Primer ignored; Minecraft copies its blocks in.
     */
    public Chunk(World worldIn, ChunkPrimer primer, int x, int z) {
        this.field_76635_g = x;
        this.field_76647_h = z;
    }

    public void func_76603_b() {
    }

    public byte[] func_76605_m() {
        return this.blockBiomeArray;
    }
}
