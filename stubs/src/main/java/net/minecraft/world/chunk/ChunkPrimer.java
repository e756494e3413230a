// Stand-in for Minecraft's ChunkPrimer, written from this project's calls: the block states of one
// chunk being generated (air by default).
package net.minecraft.world.chunk;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

public class ChunkPrimer {
    private final IBlockState[] data = new IBlockState[65536];

    public IBlockState func_177856_a(int x, int y, int z) {
        IBlockState state = this.data[x << 12 | z << 8 | y];
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    public void func_177855_a(int x, int y, int z, IBlockState state) {
        this.data[x << 12 | z << 8 | y] = state;
    }
}
