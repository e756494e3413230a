// Stand-in for Minecraft's BiomeColorHelper, written from this project's calls: the default water
// colour (biomes carry no colours in the host).
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BiomeColorHelper {
    public static int func_180288_c(IBlockAccess blockAccess, BlockPos pos) {
        return 16777215;
    }
}
