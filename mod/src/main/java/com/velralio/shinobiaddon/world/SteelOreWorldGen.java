package com.velralio.shinobiaddon.world;

import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;

import java.util.Random;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraft.world.gen.feature.WorldGenMinable;
import net.minecraftforge.fml.common.IWorldGenerator;

/**
 * Scatters steel ore veins through the stone of every overworld chunk, like vanilla iron but
 * lower and rarer. Registered in CommonProxy.init.
 */
public class SteelOreWorldGen implements IWorldGenerator {

    private static final int VEINS_PER_CHUNK = 6;
    private static final int VEIN_SIZE = 6;
    private static final int MIN_Y = 5;
    private static final int MAX_Y = 40;

    @Override
    public void generate(Random random, int chunkX, int chunkZ, World world,
                         IChunkGenerator chunkGenerator, IChunkProvider chunkProvider) {
        // Overworld only; the ore block exists once the block registry event has run.
        if (world.field_73011_w.getDimension() != 0 || ShinobiAddonBlocks.STEEL_ORE == null) return;

        WorldGenMinable vein = new WorldGenMinable(ShinobiAddonBlocks.STEEL_ORE.func_176223_P(), VEIN_SIZE);
        for (int i = 0; i < VEINS_PER_CHUNK; i++) {
            // The + 8 offset keeps each vein inside the populated area, as vanilla ore does.
            int x = chunkX * 16 + random.nextInt(16) + 8;
            int y = MIN_Y + random.nextInt(MAX_Y - MIN_Y);
            int z = chunkZ * 16 + random.nextInt(16) + 8;
            vein.func_180709_b(world, random, new BlockPos(x, y, z));
        }
    }
}
