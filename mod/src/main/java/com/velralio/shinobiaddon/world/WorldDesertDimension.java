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
 * WorldDesertDimension — Dimension ID 52
 *
 * The Desert of Amenominaka — a vast sandy dimension.
 * Fog: 0.92 / 0.88 / 0.72
 *
 * Features:
 *   - Large flowing sandstone/sand dunes noise terrain
 *   - No ores, no structures, no caves
 *   - Spawn: [0, 90, 0] — above the dune field at origin
 *   - Fixed sun angle — no day/night cycle
 *   - No rain, no lightning, no weather
 *
 * Terrain: NoiseGeneratorSimplex drives Y level of surface blocks.
 * Dune amplitude: up to 28 blocks above the floor.
 * Floor: Y=60. Dune crests: up to Y=88.
 */
public class WorldDesertDimension {

    /**
     * DIMID is read by register() and also used as the seed offset, so it must be changed before
     * preInit runs. 52 must stay distinct from the Core (53) and Acid (54) IDs.
     */
    public static int DIMID = 52;
    public static DimensionType dtype;

    // Spawn above the dunes at origin
    public static final int SPAWN_Y = 90;

    public static void preInit(FMLPreInitializationEvent event){
        register();
    }

    public static void init(FMLInitializationEvent event){
        // No special world gen registration needed — ChunkProviderDesert handles all terrain
    }

    public static void register(){
        try{
            dtype = DimensionType.register(
                "amenominaka_desert",
                "_amenominaka_desert",
                DIMID,
                ProviderDesert.class,
                false   // keepLoaded — false, dimension should unload when empty
            );
            DimensionManager.registerDimension(DIMID, dtype);
            System.out.println("[Amenominaka] Registered Desert Dimension with ID: " + DIMID);
        }
        catch(Exception e){
            // A failure is only printed and loading continues. If DimensionType.register threw,
            // dtype stays null.
            System.err.println("[Amenominaka] Failed to register Desert Dimension: " + e.getMessage());
        }
    }

    // ── WorldProvider ──────────────────────────────────────
    public static class ProviderDesert extends WorldProvider {

        @Override public void func_76572_b(){
            // Use the vanilla desert biome
            this.field_76578_c       = new BiomeProviderSingle(Biomes.field_76769_d);
            this.field_76575_d       = true;
            this.field_191067_f      = true;
        }

        // Fixed sun angle — no weather
        @Override public void calculateInitialWeather(){}
        @Override public void updateWeather(){}
        @Override public boolean canDoLightning(Chunk chunk){ return false; }
        @Override public boolean canDoRainSnowIce(Chunk chunk){ return false; }
        @Override public DimensionType func_186058_p(){ return dtype; }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d func_76562_b(float celestialAngle, float partialTicks){
            // Warm tan fog
            return new Vec3d(0.92, 0.88, 0.72);
        }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d getSkyColor(Entity cameraEntity, float partialTicks){
            return new Vec3d(0.78, 0.70, 0.44);
        }

        @Override
        protected void func_76556_a(){
            // Entry 0 gets 0.1, entry 7 about 0.33, and entry 15 gets 1.0.
            for(int i = 0; i <= 15; ++i){
                float f1 = 1.0F - (float) i / 15.0F;
                // Bright but warm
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

        /**
         * Both arguments are ignored, so the same value is returned on every tick.
         */
        @Override
        public float func_76563_a(long worldTime, float partialTick){
            // Fixed celestial angle
            return 0.05F;
        }

        @Override public boolean func_76569_d(){ return true; }

        @Override public boolean func_191066_m(){ return true; }
        @Override public boolean func_177495_o(){ return false; }

        @Override
        public boolean func_76566_a(int x, int z){ return true; }

        @Override public boolean func_76567_e(){ return false; }

        @Override
        public IChunkGenerator func_186060_c(){
            // Subtracting DIMID makes this seed differ from the ones the Core and Acid dimensions
            // derive from the same func_72905_C() value.
            return new ChunkProviderDesert(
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
            // Default world border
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
            // No sunset/sunrise gradient — single color
            return null;
        }
    }

    // ── ChunkProvider ──────────────────────────────────────
    /**
     * Sand and sandstone dune terrain.
     * No vegetation is placed.
     *
     * Surface block = sand (top four blocks), sandstone below.
     * Three-scale noise + smoothstep for smooth rolling peaks.
     * Dune range is 28 blocks above the floor at Y=60.
     */
    public static class ChunkProviderDesert implements IChunkGenerator {

        /**
         * Columns are solid sandstone below this height regardless of noise.
         */
        private static final int DUNE_BASE  = 60;
        /**
         * The highest reachable top is 60 + 28 = 88, two blocks under SPAWN_Y at 90.
         */
        private static final int DUNE_RANGE = 28;

        private final World world;
        private final Random rand;
        private final NoiseGeneratorSimplex duneNoise;
        private final NoiseGeneratorSimplex duneNoise2;
        private final NoiseGeneratorSimplex rippleNoise;

        public ChunkProviderDesert(World world, long seed){
            this.world      = world;
            this.rand       = new Random(seed);
            // Each layer XORs the seed with its own constant, so the three generators do not
            // repeat one pattern.
            this.duneNoise  = new NoiseGeneratorSimplex(new Random(seed ^ 0xDEAD1234L));
            this.duneNoise2 = new NoiseGeneratorSimplex(new Random(seed ^ 0xBEEF5678L));
            this.rippleNoise= new NoiseGeneratorSimplex(new Random(seed ^ 0xCAFEABCDL));
        }

        @Override
        public Chunk func_185932_a(int chunkX, int chunkZ){
            IBlockState SAND      = Blocks.field_150354_m.func_176223_P(); // sand (surface)
            IBlockState SANDSTONE = Blocks.field_150322_A.func_176223_P();  // sandstone (body)

            rand.setSeed(chunkX * 341873128712L + chunkZ * 132897987541L);
            ChunkPrimer primer = new ChunkPrimer();

            for(int lx = 0; lx < 16; lx++){
                for(int lz = 0; lz < 16; lz++){

                    // World coordinates keep dunes continuous across chunk borders instead of
                    // restarting the noise in every chunk.
                    int worldX = chunkX * 16 + lx;
                    int worldZ = chunkZ * 16 + lz;

                    // Three-scale simplex — large dunes, medium undulation and small ripples.
                    double d1 = duneNoise.func_151605_a(worldX * 0.002, worldZ * 0.002);
                    double d2 = duneNoise2.func_151605_a(worldX * 0.007, worldZ * 0.007);
                    double d3 = rippleNoise.func_151605_a(worldX * 0.035, worldZ * 0.035);
                    // These are the same frequencies and weights as the Core dimension. Unlike
                    // Core, no power step follows the smoothstep here.
                    double combined = d1 * 0.6 + d2 * 0.3 + d3 * 0.1;

                    // Normalize to [0,1], clamp, then apply smoothstep (3t^2 - 2t^3).
                    double norm = (combined + 1.0) * 0.5;
                    norm = Math.max(0, Math.min(1, norm));
                    norm = norm * norm * (3.0 - 2.0 * norm);

                    // Example: combined = 0 gives norm 0.5 and smoothstep 0.5, so duneTop = 60 +
                    // 14 = 74. combined = 0.5 gives norm 0.75 and smoothstep 0.84375, so duneTop =
                    // 60 + 23 = 83. Truncation means 88 needs norm exactly 1.
                    int duneTop = DUNE_BASE + (int)(norm * DUNE_RANGE);

                    // Sandstone base below Y=60.
                    // Dune body is sandstone, the top four blocks are sand.
                    for(int y = 0; y < DUNE_BASE; y++)
                        primer.func_177855_a(lx, y, lz, SANDSTONE);

                    // Sand covers duneTop - 3 to duneTop, which is four blocks only when duneTop
                    // is 63 or more. With duneTop = 61, only Y=60 and Y=61 are sand.
                    for(int y = DUNE_BASE; y <= duneTop; y++){
                        boolean isSurface = (y >= duneTop - 3);
                        primer.func_177855_a(lx, y, lz, isSurface ? SAND : SANDSTONE);
                    }
                }
            }

            Chunk chunk = new Chunk(world, primer, chunkX, chunkZ);
            chunk.func_76603_b();
            return chunk;
        }

        @Override public void func_185931_b(int chunkX, int chunkZ){}
        @Override public boolean func_185933_a(Chunk chunkIn, int x, int z){ return false; }
        /**
         * An empty list means no creature type gets spawn entries in this dimension. The returned
         * list cannot be added to.
         */
        @Override public List<Biome.SpawnListEntry> func_177458_a(EnumCreatureType creatureType, BlockPos pos){
            return Collections.emptyList();
        }
        @Override public BlockPos func_180513_a(World w, String s, BlockPos p, boolean f){ return null; }
        @Override public boolean func_193414_a(World w, String s, BlockPos p){ return false; }
        @Override public void func_180514_a(Chunk chunkIn, int x, int z){}
    }
}
