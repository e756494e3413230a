/*
 * Defines a dune dimension of coloured clay and registers it: preInit calls register(), which
 * registers a DimensionType on ProviderCore and passes it to DimensionManager under DIMID.
 * ProviderCore fixes biome, sky colours, light table and spawn, disables weather and sleeping, and
 * builds a ChunkProviderCore seeded from the world. For each column the generator blends three
 * simplex fields into a top height between Y=60 and Y=95, and two stretched fields into a streak
 * value that picks the top and body block states. Heights depend only on the seed and world X and
 * Z, so adjacent chunks sample one continuous field.
 */
package com.velralio.shinobiaddon.world;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Biomes;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProviderSingle;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraft.world.gen.NoiseGeneratorSimplex;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * WorldCoreDimension — Dimension ID 53
 *
 * The Core of Amenominaka.
 * Terrain is large purple dunes with magenta and pink clay streaks,
 * reaching up to Y=95. Fog: 0.78 / 0.88 / 0.20.
 */
public class WorldCoreDimension {

    public static int DIMID = 53;
    public static DimensionType dtype;

    /**
     * Five blocks above the highest possible dune top (60 + 35 = 95), so the fixed spawn at x=0,
     * z=0 lies above all generated blocks.
     */
    public static final int SPAWN_Y = 100;

    public static void preInit(FMLPreInitializationEvent event){
        register();
    }

    public static void init(FMLInitializationEvent event){
    }

    /**
     * A failure in either step is only printed to stderr; dtype may then stay null, and
     * func_186058_p returns whatever it holds.
     */
    public static void register(){
        try{
            dtype = DimensionType.register(
                "amenominaka_core",
                "_amenominaka_core",
                DIMID,
                ProviderCore.class,
                false
            );
            DimensionManager.registerDimension(DIMID, dtype);
            System.out.println("[Amenominaka] Registered Core Dimension with ID: " + DIMID);
        }
        catch(Exception e){
            System.err.println("[Amenominaka] Failed to register Core Dimension: " + e.getMessage());
        }
    }

    // ── WorldProvider ──────────────────────────────────────
    public static class ProviderCore extends WorldProvider {

        /**
         * Every position reports one vanilla biome, regardless of the clay the generator places;
         * two provider flags are set to true.
         */
        @Override public void func_76572_b(){
            // Single vanilla mesa biome as base
            this.field_76578_c       = new BiomeProviderSingle(Biomes.field_150589_Z);
            this.field_76575_d       = true;
            this.field_191067_f      = true;
        }

        // No rain, no lightning
        @Override public void calculateInitialWeather(){}
        @Override public void updateWeather(){}
        @Override public boolean canDoLightning(Chunk chunk){ return false; }
        @Override public boolean canDoRainSnowIce(Chunk chunk){ return false; }
        @Override public DimensionType func_186058_p(){ return dtype; }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d func_76562_b(float celestialAngle, float partialTicks){
            return new Vec3d(0.78, 0.88, 0.20);
        }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d getSkyColor(Entity cameraEntity, float partialTicks){
            return new Vec3d(0.70, 0.85, 0.10);
        }

        /**
         * Same curve as the lake dimension but rescaled to 0.1..1.0: i=0 gives 0.1, i=5 gives
         * (1/3)/2*0.9+0.1 = 0.25, i=15 gives 1.0.
         */
        @Override
        protected void func_76556_a(){
            for(int i = 0; i <= 15; ++i){
                float f1 = 1.0F - (float) i / 15.0F;
                this.field_76573_f[i] = (1.0F - f1) / (f1 * 1.5F + 1.0F) * 0.9F + 0.1F;
            }
        }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76568_b(int x, int z){ return false; }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76561_g(){ return true; }

        @Override public float getSunBrightness(float par1){ return 1.0F; }
        @Override public float getStarBrightness(float par1){ return 0.0F; }
        @Override public float func_76563_a(long worldTime, float partialTick){ return 0.0F; }

        @Override public boolean func_76569_d(){ return true; }

        @Override public boolean func_191066_m(){ return true; }
        @Override public boolean func_177495_o(){ return false; }

        @Override public boolean func_76566_a(int x, int z){ return true; }
        @Override public boolean func_76567_e(){ return false; }

        @Override
        public IChunkGenerator func_186060_c(){
            // Generator seed is the world's func_72905_C() value minus DIMID, so a value of 1000
            // gives 947.
            return new ChunkProviderCore(
                this.field_76579_a,
                this.field_76579_a.func_72905_C() - DIMID
            );
        }

        @Override
        public WorldProvider.WorldSleepResult canSleepAt(EntityPlayer player, BlockPos pos){
            return WorldProvider.WorldSleepResult.DENY;
        }

        @Override
        public WorldBorder func_177501_r(){
            return new WorldBorder();
        }

        @Override
        public BlockPos getSpawnPoint(){
            return new BlockPos(0, SPAWN_Y, 0);
        }

        @Override
        public BlockPos getRandomizedSpawnPoint(){
            return new BlockPos(0, SPAWN_Y, 0);
        }

        @Override
        public float[] func_76560_a(float celestialAngle, float partialTicks){
            return null;
        }
    }

    // ── ChunkProvider ──────────────────────────────────────
    /**
     * Core terrain: large rolling purple dunes with magenta and pink clay streaks.
     * Base layer below Y=60 is purple clay.
     * Dune tops rise from Y=60 up to Y=95.
     */
    public static class ChunkProviderCore implements IChunkGenerator {

        private static final IBlockState PURPLE_CLAY  = Blocks.field_150406_ce.func_176203_a(10); // purple clay
        private static final IBlockState MAGENTA_CLAY = Blocks.field_150406_ce.func_176203_a(2);  // magenta clay
        private static final IBlockState PINK_CLAY    = Blocks.field_150406_ce.func_176203_a(6);  // pink clay

        /**
         * A column's top is 60 + (int)(norm*35) for norm in [0,1], so tops span Y=60..95; the cast
         * truncates, so 95 is reached only when norm is exactly 1.
         */
        private static final int DUNE_BASE  = 60;  // canyon floor
        private static final int DUNE_RANGE = 35;  // dunes rise high — up to Y=95

        private final World world;
        private final Random rand;
        private final NoiseGeneratorSimplex duneNoise;
        private final NoiseGeneratorSimplex duneNoise2;
        private final NoiseGeneratorSimplex rippleNoise;
        private final NoiseGeneratorSimplex streakNoise;
        private final NoiseGeneratorSimplex streakNoise2;

        public ChunkProviderCore(World world, long seed){
            this.world        = world;
            this.rand         = new Random(seed);
            // Each noise field gets its own XOR-altered copy of the seed, so the five fields
            // differ from one another but repeat exactly for the same seed.
            this.duneNoise    = new NoiseGeneratorSimplex(new Random(seed ^ 0xABCD9876L));
            this.duneNoise2   = new NoiseGeneratorSimplex(new Random(seed ^ 0xFEDC5432L));
            this.rippleNoise  = new NoiseGeneratorSimplex(new Random(seed ^ 0x13579BDFL));
            this.streakNoise  = new NoiseGeneratorSimplex(new Random(seed ^ 0xC0FFEE11L));
            this.streakNoise2 = new NoiseGeneratorSimplex(new Random(seed ^ 0xAABBCC22L));
        }

        @Override
        public Chunk func_185932_a(int chunkX, int chunkZ){
            // Reseeding from chunk coordinates makes rand's sequence the same each time a given
            // chunk is generated; the products are computed in long because the constants are long
            // literals.
            rand.setSeed(chunkX * 341873128712L + chunkZ * 132897987541L);
            ChunkPrimer primer = new ChunkPrimer();

            for(int lx = 0; lx < 16; lx++){
                for(int lz = 0; lz < 16; lz++){

                    // chunkX=-1 with lx=0 gives worldX=-16, so negative chunks map to negative
                    // world positions and the noise stays continuous across chunk borders.
                    int worldX = chunkX * 16 + lx;
                    int worldZ = chunkZ * 16 + lz;

                    // Blended dune noise — macro shape + surface detail
                    double d1 = duneNoise.func_151605_a(worldX * 0.002, worldZ * 0.002);
                    double d2 = duneNoise2.func_151605_a(worldX * 0.007, worldZ * 0.007);
                    double d3 = rippleNoise.func_151605_a(worldX * 0.035, worldZ * 0.035);
                    // Weights sum to 1.0, so samples within [-1,1] keep the blend within [-1,1];
                    // the 0.002 field sets the broad shape and the 0.035 field adds small ripples.
                    double combined = d1 * 0.6 + d2 * 0.3 + d3 * 0.1;

                    // Normalize [-1..1] → [0..1], apply smoothstep + power for round peaks
                    double norm = (combined + 1.0) * 0.5;
                    // Clamping keeps norm in [0,1] even if a sample strays past ±1; the smoothstep
                    // and pow steps below rely on that range.
                    norm = Math.max(0, Math.min(1, norm));
                    // Smoothstep flattens the ends: norm 0.2 becomes 0.04*2.6 = 0.104, and 0.5
                    // stays 0.5.
                    norm = norm * norm * (3.0 - 2.0 * norm);
                    // An exponent below 1 lifts middle values: 0.5 becomes about 0.616 and 0.104
                    // about 0.205.
                    norm = Math.pow(norm, 0.7);

                    // Example: combined 0 gives norm 0.616, 0.616*35 = 21.5, truncated to 21, so
                    // duneTop is 81; combined -0.6 gives 0.2, then 0.205, then 7.2, a top at 67.
                    int duneTop = DUNE_BASE + (int)(norm * DUNE_RANGE);

                    // Clay streaks — primary (stretched along X) and secondary (stretched along Z)
                    // Two independent streak sets create the crosshatch banding look
                    double s1 = streakNoise.func_151605_a(worldX * 0.003, worldZ * 0.025);
                    // Adding 500 to both coordinates samples another region of the field; s1 uses
                    // 0.003 along X and 0.025 along Z, so its bands are long in X, while s2 swaps
                    // the scales so its bands run along Z.
                    double s2 = streakNoise2.func_151605_a(worldX * 0.025 + 500, worldZ * 0.003 + 500);
                    double streakVal = s1 * 0.65 + s2 * 0.35;

                    // Streak value picks the surface color and the dune body color beneath it
                    IBlockState surfaceBlock;
                    IBlockState bodyBlock;  // what strata below the surface shows through
                    // Three ranges: below -0.25 the column is all PURPLE_CLAY; from -0.25 up to
                    // 0.25 MAGENTA_CLAY tops PURPLE_CLAY; at 0.25 and above PINK_CLAY tops
                    // MAGENTA_CLAY. For example, 0.3 gives a pink top over a magenta body.
                    if(streakVal < -0.25){
                        surfaceBlock = PURPLE_CLAY;
                        bodyBlock    = PURPLE_CLAY;
                    }
                    else if(streakVal < 0.25){
                        surfaceBlock = MAGENTA_CLAY;
                        bodyBlock    = PURPLE_CLAY;
                    }
                    else{
                        surfaceBlock = PINK_CLAY;
                        bodyBlock    = MAGENTA_CLAY;
                    }

                    // Solid base layer Y=0-59 — pure purple clay
                    for(int y = 0; y < DUNE_BASE; y++)
                        primer.func_177855_a(lx, y, lz, PURPLE_CLAY);

                    // Terrain from Y=60 to duneTop
                    // Top two blocks = surface variant, below = body color
                    for(int y = DUNE_BASE; y <= duneTop; y++){
                        // The surface is duneTop-1 and duneTop; when duneTop is 60 this loop
                        // writes only Y=60, since Y=59 belongs to the purple base, so that column
                        // shows a single surface block.
                        boolean isSurface = (y >= duneTop - 1);
                        primer.func_177855_a(lx, y, lz, isSurface ? surfaceBlock : bodyBlock);
                    }
                }
            }

            Chunk chunk = new Chunk(world, primer, chunkX, chunkZ);
            chunk.func_76603_b();
            return chunk;
        }

        /**
         * The remaining generator hooks add nothing: no population or structure work, and an empty
         * spawn list for every creature type and position.
         */
        @Override public void func_185931_b(int chunkX, int chunkZ){}
        @Override public boolean func_185933_a(Chunk chunkIn, int x, int z){ return false; }
        @Override public List<Biome.SpawnListEntry> func_177458_a(EnumCreatureType creatureType, BlockPos pos){
            return Collections.emptyList();
        }
        @Override public BlockPos func_180513_a(World w, String s, BlockPos p, boolean f){ return null; }
        @Override public boolean func_193414_a(World w, String s, BlockPos p){ return false; }
        @Override public void func_180514_a(Chunk chunkIn, int x, int z){}
    }
}
