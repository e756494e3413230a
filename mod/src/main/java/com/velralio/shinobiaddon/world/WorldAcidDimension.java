/*
 * Defines a flat lake dimension and registers it: preInit calls register(), which registers a
 * DimensionType built on ProviderAcid and then hands it to DimensionManager under DIMID.
 * ProviderAcid installs a single-biome source, fixes sky colours, light table, spawn point and a
 * time-independent celestial value, turns weather and sleeping off, and creates a
 * ChunkProviderAcid for its world. The generator writes every column of every chunk the same way:
 * stone at the bottom, water above it, and a band of the addon's acid block on top. The static
 * dtype is shared by both classes and is set only by a successful register().
 */
package com.velralio.shinobiaddon.world;

import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;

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
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * WorldAcidDimension — Dimension ID 54
 *
 * A toxic acid lake dimension.
 * Sky: 0.45 / 0.58 / 0.05
 *
 * Structure:
 *   - Stone layer Y=0-4
 *   - Water filling from Y=5 to Y=59
 *   - Acid block fills Y=60-62 (surface layer)
 *   - No surface terrain — pure flat acid lake
 *
 * Spawn: [0, 70, 0] above the acid surface.
 * No mobs spawn. No weather. No day/night cycle.
 */
public class WorldAcidDimension {

    /**
     * Serves as the registered dimension id and also as the offset subtracted when seeding the
     * generator; it is not final, so changing it after register() alters seeding but not the id
     * already registered.
     */
    public static int DIMID = 54;
    public static DimensionType dtype;

    /**
     * The fill loop stops at this Y, but the acid band starts at the literal 60 in the generator,
     * so raising this value thickens the band instead of moving it: at 62 the band is Y=60..62,
     * three blocks.
     */
    public static final int ACID_SURFACE = 62;   // top of acid lake
    public static final int SPAWN_Y      = 70;    // spawn safely above acid
    public static final int BASE_TOP     = 4;     // stone layer top

    public static void preInit(FMLPreInitializationEvent event){
        register();
    }

    public static void init(FMLInitializationEvent event){
    }

    /**
     * An exception from either step is caught and only printed, so after a failure dtype may still
     * be null and the dimension is never added to DimensionManager; nothing is rethrown to the
     * caller.
     */
    public static void register(){
        try{
            dtype = DimensionType.register(
                "amenominaka_acid",
                "_amenominaka_acid",
                DIMID,
                ProviderAcid.class,
                false
            );
            DimensionManager.registerDimension(DIMID, dtype);
            System.out.println("[Amenominaka] Registered Acid Dimension with ID: " + DIMID);
        }
        catch(Exception e){
            System.err.println("[Amenominaka] Failed to register Acid Dimension: " + e.getMessage());
        }
    }

    // ── WorldProvider ──────────────────────────────────────
    public static class ProviderAcid extends WorldProvider {

        /**
         * Swaps the biome source for a BiomeProviderSingle, so every position reports the same
         * vanilla biome, and sets two provider flags to false.
         */
        @Override public void func_76572_b(){
            // Use vanilla water biome
            this.field_76578_c       = new BiomeProviderSingle(Biomes.field_76771_b);
            this.field_76575_d       = false;
            this.field_191067_f      = false;
        }

        @Override public void calculateInitialWeather(){}
        @Override public void updateWeather(){}
        @Override public boolean canDoLightning(Chunk chunk){ return false; }
        @Override public boolean canDoRainSnowIce(Chunk chunk){ return false; }
        @Override public DimensionType func_186058_p(){ return dtype; }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d func_76562_b(float celestialAngle, float partialTicks){
            // Constant colour: celestialAngle and partialTicks are ignored, so it never changes
            // with time.
            return new Vec3d(0.55, 0.65, 0.10);
        }

        @SideOnly(Side.CLIENT)
        @Override
        public Vec3d getSkyColor(Entity cameraEntity, float partialTicks){
            return new Vec3d(0.45, 0.58, 0.05);
        }

        /**
         * Fills the 16 entries of field_76573_f as (1-f1)/(1.5*f1+1)*0.8+0.2 with f1=1-i/15: i=0
         * gives 0.2, i=5 gives about 0.333, i=15 gives 1.0, so no entry drops below 0.2.
         */
        @Override
        protected void func_76556_a(){
            for(int i = 0; i <= 15; ++i){
                float f1 = 1.0F - (float) i / 15.0F;
                this.field_76573_f[i] = (1.0F - f1) / (f1 * 1.5F + 1.0F) * 0.8F + 0.2F;
            }
        }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76568_b(int x, int z){ return false; }

        @SideOnly(Side.CLIENT)
        @Override
        public boolean func_76561_g(){ return true; }

        @Override public float getSunBrightness(float par1){ return 0.0F; }
        @Override public float getStarBrightness(float par1){ return 0.0F; }

        @Override
        public float func_76563_a(long worldTime, float partialTick){
            // Fixed celestial angle
            return 0.25F;
        }

        @Override public boolean func_76569_d(){ return false; }
        @Override public boolean func_191066_m(){ return false; }
        @Override public boolean func_177495_o(){ return false; }
        @Override public boolean func_76566_a(int x, int z){ return true; }
        @Override public boolean func_76567_e(){ return false; }

        @Override
        public IChunkGenerator func_186060_c(){
            // The generator seed is the world's func_72905_C() value minus DIMID, so a value of
            // 1000 gives 946; a new generator object is built on every call.
            return new ChunkProviderAcid(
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
            // A new WorldBorder is created per call, so changes made to a returned border are not
            // kept by this provider.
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
    public static class ChunkProviderAcid implements IChunkGenerator {

        private static final IBlockState STONE   = Blocks.field_150348_b.func_176223_P();
        private static final IBlockState WATER   = Blocks.field_150355_j.func_176223_P();

        private final World world;
        private final Random rand;
        private final IBlockState acidBlock;

        public ChunkProviderAcid(World world, long seed){
            this.world = world;
            this.rand  = new Random(seed);
            // Chosen once per generator instance: if ACID_BLOCK is still null when this generator
            // is constructed, every chunk it produces gets water in the acid band, even after the
            // block exists.
            this.acidBlock = ShinobiAddonBlocks.ACID_BLOCK != null
                ? ShinobiAddonBlocks.ACID_BLOCK.func_176223_P()
                : WATER; // fallback until registered
        }

        @Override
        public Chunk func_185932_a(int chunkX, int chunkZ){
            // No noise, seed or coordinate is consulted, so every chunk comes out identical
            // whatever chunkX and chunkZ are; positions above ACID_SURFACE are never written.
            ChunkPrimer primer = new ChunkPrimer();

            for(int x = 0; x < 16; x++){
                for(int z = 0; z < 16; z++){

                    // Stone layer Y=0 to Y=4
                    for(int y = 0; y <= BASE_TOP; y++)
                        primer.func_177855_a(x, y, z, STONE);

                    // Water Y=5 to Y=59, acid lake Y=60 to Y=62
                    for(int y = BASE_TOP + 1; y <= ACID_SURFACE; y++)
                        primer.func_177855_a(x, y, z, y >= 60 ? acidBlock : WATER);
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
