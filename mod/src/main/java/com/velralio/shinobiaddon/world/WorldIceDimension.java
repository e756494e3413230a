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
 * WorldIceDimension — Dimension ID 51
 *
 * The frozen sea of Amenominaka.
 * Fog: 0.80 / 0.90 / 1.00
 *
 * Features:
 *   - A sheet of ice over a dark sea, dusted with snow
 *   - Packed ice spires rising out of the sheet where the noise peaks
 *   - Spawn: [0, 100, 0] — above the highest spire
 *   - Fixed sun angle — no day/night cycle
 *   - No rain, no lightning, no weather
 */
public class WorldIceDimension {

    /**
     * DIMID is read by register() and also used as the seed offset, so it must be changed before
     * preInit runs. 51 sits between the Lava (50) and Desert (52) IDs.
     */
    public static int DIMID = 51;
    public static DimensionType dtype;

    // Spawn above the tallest spire (ICE_SURFACE + 1 + SPIRE_RANGE = 93)
    public static final int SPAWN_Y = 100;

    public static void preInit(FMLPreInitializationEvent event){
        register();
    }

    public static void init(FMLInitializationEvent event){
        // No special world gen registration needed — ChunkProviderIce handles all terrain
    }

    public static void register(){
        try{
            dtype = DimensionType.register(
                "amenominaka_ice",
                "_amenominaka_ice",
                DIMID,
                ProviderIce.class,
                false   // keepLoaded — false, dimension should unload when empty
            );
            DimensionManager.registerDimension(DIMID, dtype);
            System.out.println("[Amenominaka] Registered Ice Dimension with ID: " + DIMID);
        }
        catch(Exception e){
            System.err.println("[Amenominaka] Failed to register Ice Dimension: " + e.getMessage());
        }
    }

    // ── WorldProvider ──────────────────────────────────────
    public static class ProviderIce extends WorldProvider {

        @Override public void func_76572_b(){
            // Use the vanilla ice plains biome
            this.field_76578_c       = new BiomeProviderSingle(Biomes.field_76774_n);
            // Water stays water here: it is the sea under the ice.
            this.field_76575_d       = false;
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
            // Pale blue fog
            return new Vec3d(0.80, 0.90, 1.00);
        }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d getSkyColor(Entity cameraEntity, float partialTicks){
            return new Vec3d(0.62, 0.78, 0.95);
        }

        @Override
        protected void func_76556_a(){
            for(int i = 0; i <= 15; ++i){
                float f1 = 1.0F - (float) i / 15.0F;
                // Cold and bright: entry 0 gets 0.15, entry 15 gets 1.0.
                this.field_76573_f[i] = (1.0F - f1) / (f1 * 1.5F + 1.0F) * 0.85F + 0.15F;
            }
        }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76568_b(int x, int z){ return false; }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76561_g(){ return true; }

        @Override public float getSunBrightness(float par1){ return 0.8F; }
        @Override public float getStarBrightness(float par1){ return 0.0F; }

        @Override
        public float func_76563_a(long worldTime, float partialTick){
            // Fixed celestial angle, a low winter sun
            return 0.15F;
        }

        @Override public boolean func_76569_d(){ return true; }

        @Override public boolean func_191066_m(){ return true; }
        @Override public boolean func_177495_o(){ return false; }

        @Override
        public boolean func_76566_a(int x, int z){ return true; }

        @Override public boolean func_76567_e(){ return false; }

        @Override
        public IChunkGenerator func_186060_c(){
            // Subtracting DIMID gives this dimension its own terrain from the world seed.
            return new ChunkProviderIce(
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
            // No sunset/sunrise gradient
            return null;
        }
    }

    // ── ChunkProvider ──────────────────────────────────────
    /**
     * Frozen sea terrain, bottom to top:
     *   stone floor (0..SEA_FLOOR), water (SEA_FLOOR+1..ICE_SURFACE-3),
     *   an ice sheet three blocks thick (ICE_SURFACE-2..ICE_SURFACE),
     *   then either a snow layer or a packed ice spire.
     *
     * Two-scale noise picks the spire columns; a spire's height grows with how far the noise
     * passes the threshold, up to SPIRE_RANGE blocks.
     */
    public static class ChunkProviderIce implements IChunkGenerator {

        private static final int SEA_FLOOR   = 40;
        private static final int ICE_SURFACE = 62;
        private static final int SPIRE_RANGE = 30;
        /**
         * Combined noise above this makes a spire column, so only the noise peaks carry spires.
         */
        private static final double SPIRE_THRESHOLD = 0.55;

        private final World world;
        private final NoiseGeneratorSimplex spireNoise;
        private final NoiseGeneratorSimplex detailNoise;

        public ChunkProviderIce(World world, long seed){
            this.world       = world;
            this.spireNoise  = new NoiseGeneratorSimplex(new Random(seed ^ 0x1CE5EA5L));
            this.detailNoise = new NoiseGeneratorSimplex(new Random(seed ^ 0xF205E7L));
        }

        @Override
        public Chunk func_185932_a(int chunkX, int chunkZ){
            IBlockState STONE      = Blocks.field_150348_b.func_176223_P();
            IBlockState WATER      = Blocks.field_150355_j.func_176223_P();
            IBlockState ICE        = Blocks.field_150432_aD.func_176223_P();
            IBlockState PACKED_ICE = Blocks.field_150403_cj.func_176223_P();
            IBlockState SNOW_LAYER = Blocks.field_150431_aC.func_176223_P();

            ChunkPrimer primer = new ChunkPrimer();

            for(int lx = 0; lx < 16; lx++){
                for(int lz = 0; lz < 16; lz++){
                    // World coordinates keep spires continuous across chunk borders.
                    int worldX = chunkX * 16 + lx;
                    int worldZ = chunkZ * 16 + lz;

                    for(int y = 0; y <= SEA_FLOOR; y++)
                        primer.func_177855_a(lx, y, lz, STONE);
                    for(int y = SEA_FLOOR + 1; y <= ICE_SURFACE - 3; y++)
                        primer.func_177855_a(lx, y, lz, WATER);
                    for(int y = ICE_SURFACE - 2; y <= ICE_SURFACE; y++)
                        primer.func_177855_a(lx, y, lz, ICE);

                    double n = spireNoise.func_151605_a(worldX * 0.02, worldZ * 0.02) * 0.8
                             + detailNoise.func_151605_a(worldX * 0.1, worldZ * 0.1) * 0.2;

                    if(n > SPIRE_THRESHOLD){
                        // A column at the threshold is 1 block tall; at noise 1.0 it is 30.
                        double t = (n - SPIRE_THRESHOLD) / (1.0 - SPIRE_THRESHOLD);
                        int top = ICE_SURFACE + 1 + (int)(Math.min(1.0, t) * (SPIRE_RANGE - 1));
                        for(int y = ICE_SURFACE + 1; y <= top; y++)
                            primer.func_177855_a(lx, y, lz, PACKED_ICE);
                    }
                    else{
                        primer.func_177855_a(lx, ICE_SURFACE + 1, lz, SNOW_LAYER);
                    }
                }
            }

            Chunk chunk = new Chunk(world, primer, chunkX, chunkZ);
            chunk.func_76603_b();
            return chunk;
        }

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
