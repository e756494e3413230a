// Stand-in for Minecraft's WorldGenMinable, written from this project's calls: an ore vein that
// turns stone into the given block state along a short random line from the start position.
package net.minecraft.world.gen.feature;

import java.util.Random;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class WorldGenMinable {
    private final IBlockState oreBlock;
    private final int numberOfBlocks;

    public WorldGenMinable(IBlockState state, int blockCount) {
        this.oreBlock = state;
        this.numberOfBlocks = blockCount;
    }

    public boolean func_180709_b(World worldIn, Random rand, BlockPos position) {
        BlockPos pos = position;
        for (int i = 0; i < this.numberOfBlocks; ++i) {
            if (worldIn.func_180495_p(pos).func_177230_c() == Blocks.field_150348_b) {
                worldIn.func_180501_a(pos, this.oreBlock, 2);
            }
            pos = pos.func_177982_a(rand.nextInt(3) - 1, rand.nextInt(3) - 1, rand.nextInt(3) - 1);
        }
        return true;
    }
}
