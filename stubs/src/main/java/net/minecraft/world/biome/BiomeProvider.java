// Stand-in for Minecraft's BiomeProvider, written from this project's calls: plains everywhere.
package net.minecraft.world.biome;

import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;

public class BiomeProvider {
    protected BiomeProvider() {
    }

    public Biome func_180631_a(BlockPos pos) {
        // Always plains here; Minecraft's depends on the world's generated biome layers.
        return Biomes.field_76772_c;
    }

    public Biome[] func_76933_b(Biome[] listToReuse, int x, int z, int width, int length) {
        Biome[] biomes = listToReuse == null || listToReuse.length < width * length ? new Biome[width * length] : listToReuse;
        for (int i = 0; i < width * length; ++i) {
            biomes[i] = this.func_180631_a(new BlockPos(x + i % width, 64, z + i / width));
        }
        return biomes;
    }
}
