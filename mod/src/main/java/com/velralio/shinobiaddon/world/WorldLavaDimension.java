/*
 * Registers and builds a dimension with a netherrack floor under a lava sea, noise-placed
 * netherrack pillars and shorter buttresses rising through it, and a netherrack ceiling slab with
 * stalactites hanging from it. preInit must run first. It picks a free id if the default is taken
 * and registers the DimensionType that the provider later returns. The provider builds a chunk
 * generator seeded from the world seed minus the id. The generator derives four noise fields and
 * per-column randoms from that seed, so the same seed and id always give the same terrain. A Forge
 * event handler denies mob griefing for entities in worlds using this provider.
 */
package com.velralio.shinobiaddon.world;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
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
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Lava dimension: a lava sea over a netherrack floor, netherrack pillars and
 * buttresses, a solid netherrack ceiling and stalactites hanging from it.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class WorldLavaDimension {

    /**
     * Mutable because preInit replaces it with the next free id when this one is already
     * registered; both registration and the generator seed read the current value.
     */
    public static int DIMID = 50;
    /**
     * Null until preInit runs; the provider's identity method returns it.
     */
    public static DimensionType dtype;

    // Terrain geometry

    // Lava surface: covers [20..LAVA_SURFACE] everywhere
    public static final int LAVA_SURFACE = 34;

    //  Rock base: [0..BASE_TOP] of rock at ground
    public static final int BASE_TOP = 19;

    // Solid ceiling
    public static final int CEILING_Y = 190;

    // Spawn height
    public static final int SPAWN_Y = 110;

    // Formation noise above FORMATION_SOLID gives a full pillar, between the two
    // thresholds a buttress of scaled height
    public static final double FORMATION_SOLID = 0.25;  // full pillar threshold
    /**
     * Example with shapeMod 0: formation noise 0.3 gives a full pillar, 0.2 gives a buttress, and
     * 0.1 leaves plain lava sea.
     */
    public static final double FORMATION_BUTTRESS = 0.15;  // raised buttress threshold

    /**
     * Checks the id before registering, so the type registration and the dimension registration
     * both use the same id, which was free at check time.
     */
    public static void preInit(FMLPreInitializationEvent event) {
        if (DimensionManager.isDimensionRegistered(DIMID)) {
            DIMID = DimensionManager.getNextFreeDimId();
        }
        dtype = DimensionType.register(
                "amenominaka_lava", "_amenominaka_lava",
                DIMID, WorldProviderLava.class, false);
        DimensionManager.registerDimension(DIMID, dtype);
    }

    public static void init(FMLInitializationEvent event) {
    }

    // No mob griefing in the lava dimension. Game rules are shared by every dimension of the save,
    // so it is denied per entity here rather than by changing the rule.
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        // The check goes through the entity's world to its provider, so it covers any world whose
        // provider is this class or a subclass; entities elsewhere keep the default result.
        if (entity != null && entity.field_70170_p.field_73011_w instanceof WorldProviderLava) {
            event.setResult(Event.Result.DENY);
        }
    }

    public static class WorldProviderLava extends WorldProvider {
        /**
         * Sets one fixed biome for every position and two provider flags to true, then writes
         * false into the world info, which the inline note calls disabling rain.
         */
        public void func_76572_b() {
            // Single nether biome, no variation
            field_76578_c = new BiomeProviderSingle(Biomes.field_76778_j);

            field_76575_d = true;
            field_76576_e = true;

            // Skipped when the world or its info is null, so the world info is left unchanged in
            // that case.
            if (this.field_76579_a != null && this.field_76579_a.func_72912_H() != null) {
                this.field_76579_a.func_72912_H().func_76084_b(false);   // no rain
            }
        }

        // Weather is no-op (like Nether)
        public void calculateInitialWeather() {
        }

        public void updateWeather() {
        }

        /**
         * Lightning and rain/snow/ice are refused for every chunk, matching the empty weather
         * methods above.
         */
        public boolean canDoLightning(Chunk chunk) {
            return false;
        }

        public boolean canDoRainSnowIce(Chunk chunk) {
            return false;
        }

        // Identity
        public DimensionType func_186058_p() {
            return dtype;
        }

        @SideOnly(Side.CLIENT)
        public Vec3d func_76562_b(float celestialAngle, float partialTicks) {
            // Returns the same vector (0.45, 0.08, 0.01) for every angle and tick, so this colour
            // never changes over time.
            return new Vec3d(0.45D, 0.08D, 0.01D);
        }

        // Sky / Visuals
        // No sky, no day/night
        public float getSunBrightness(float par1) {
            return 0.0F;
        }

        public float getStarBrightness(float par1) {
            return 0.0F;
        }

        /**
         * Returns a constant 0.5 whatever the world time, so this value never advances.
         */
        public float func_76563_a(long worldTime, float pt) {
            return 0.5F;
        }

        public boolean func_76566_a(int x, int z) {
            return false;
        }

        /**
         * Fills all 16 entries with a curve rising from 0.1 at index 0 to 1.05 at index 15; the
         * +0.1 keeps index 0 above zero. Example: index 8 gives f1 ≈ 0.467, then (0.533 / 1.7) ×
         * 0.95 + 0.1 ≈ 0.40.
         */
        protected void func_76556_a() {
            for (int i = 0; i <= 15; ++i) {
                float f1 = 1.0F - (float) i / 15.0F;
                this.field_76573_f[i] = (1.0F - f1) / (f1 * 1.5F + 1.0F) * 0.95F + 0.1F;
            }
        }

        @SideOnly(Side.CLIENT)
        public boolean func_76568_b(int x, int z) {
            return false;
        }

        @SideOnly(Side.CLIENT)
        public boolean func_76561_g() {
            return false;
        }

        public boolean func_76567_e() {
            return false;
        }

        // Flags
        public boolean func_191066_m() {
            return false;
        }

        @Override
        public boolean func_76569_d() {
            return false;
        }

        public boolean func_177495_o() {
            return true;
        }

        // Chunk Generator
        public IChunkGenerator func_186060_c() {
            // A new generator is built on each call, seeded with the world seed minus DIMID, so
            // terrain repeats for a given seed and id and changes if preInit picked a different
            // id.
            return new ChunkProviderLava(field_76579_a, field_76579_a.func_72905_C() - DIMID);
        }

        // Sleep — stop them right here
        public WorldSleepResult canSleepAt(EntityPlayer player, BlockPos pos) {
            // Every sleep attempt is refused, whatever the player or position.
            return WorldSleepResult.DENY;
        }

        // Default world border
        public WorldBorder func_177501_r() {
            return new WorldBorder();
        }


        // Spawn
        public BlockPos getSpawnPoint() {
            net.minecraft.world.storage.WorldInfo info = field_76579_a.func_72912_H();
            // Without world info the spawn falls back to x=0, z=0. Either way the height is fixed
            // at SPAWN_Y (110), between the lava surface (34) and the ceiling (190), regardless of
            // the blocks there.
            if (info == null) return new BlockPos(0, SPAWN_Y, 0);
            return new BlockPos(info.func_76079_c(), SPAWN_Y, info.func_76074_e());
        }

        /**
         * Scans down from CEILING_Y-2 (188) to LAVA_SURFACE+1 (35) and takes the first y where the
         * block and the one above pass func_175623_d and the block below is solid, so the highest
         * such spot wins. If none is found, y stays at CEILING_Y+16 (206), on top of the 16-block
         * ceiling slab. Example: in a plain lava column nothing above y=34 is solid except a
         * stalactite, which runs unbroken up from its tip and gives no spot with two free blocks
         * above it, so the player lands at 206.
         */
        public void func_186061_a(net.minecraft.entity.player.EntityPlayerMP player) {
            // Move the arriving player to the highest standable spot in the column, else onto the ceiling
            BlockPos column = new BlockPos(player);
            int y = CEILING_Y + 16;
            for (int sy = CEILING_Y - 2; sy > LAVA_SURFACE; sy--) {
                BlockPos p = new BlockPos(column.func_177958_n(), sy, column.func_177952_p());
                if (field_76579_a.func_175623_d(p) && field_76579_a.func_175623_d(p.func_177984_a())
                        && field_76579_a.func_180495_p(p.func_177977_b()).func_185904_a().func_76220_a()) {
                    y = sy;
                    break;
                }
            }
            // Keeps the player's x and z and changes only the height.
            player.func_70634_a(player.field_70165_t, y, player.field_70161_v);
        }
    }

    /**
     * Fills each chunk one column at a time in a fixed order: floor, lava, pillar or buttress,
     * ceiling, springs, then stalactites. Later steps overwrite or test blocks set by earlier
     * ones, so reordering them changes the terrain. Its other generator methods do nothing or
     * return empty results.
     */
    public static class ChunkProviderLava implements IChunkGenerator {

        /**
         * Block states are looked up once and shared by every generator instance.
         */
        private static final IBlockState NETHERRACK = Blocks.field_150424_aL.func_176223_P();
        private static final IBlockState LAVA       = Blocks.field_150353_l.func_176223_P();
        private static final IBlockState MAGMA      = Blocks.field_189877_df.func_176223_P();

        private final net.minecraft.world.World world;
        private final long seed;
        private final java.util.Random random;
        private final NoiseGeneratorSimplex formationNoise;
        private final NoiseGeneratorSimplex shapeNoise;
        private final NoiseGeneratorSimplex stalNoise;
        private final NoiseGeneratorSimplex stalNoise2;

        public ChunkProviderLava(net.minecraft.world.World world, long seed) {
            this.world          = world;
            this.seed           = seed;
            this.random         = new java.util.Random(seed);
            // Different seed for each noise source
            this.formationNoise = new NoiseGeneratorSimplex(new java.util.Random(seed ^ 0xABCDEF00L));
            this.shapeNoise     = new NoiseGeneratorSimplex(new java.util.Random(seed ^ 0x55AA55AAL));
            this.stalNoise      = new NoiseGeneratorSimplex(new java.util.Random(seed ^ 0xDEADBEEFL));
            this.stalNoise2     = new NoiseGeneratorSimplex(new java.util.Random(seed ^ 0xCAFEBABEL));
        }

        @Override
        public Chunk func_185932_a(int chunkX, int chunkZ) {
            ChunkPrimer primer = new ChunkPrimer();

            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    // Noise and per-column seeds use world coordinates rather than chunk-local
                    // ones, so features continue across chunk borders.
                    int worldX = chunkX * 16 + lx;
                    int worldZ = chunkZ * 16 + lz;

                    // Solid ground (y = 0..BASE_TOP) 
                    for (int y = 0; y <= BASE_TOP; y++) {
                        primer.func_177855_a(lx, y, lz, NETHERRACK);
                    }

                    // Lava surface layer (y = BASE_TOP+1..LAVA_SURFACE) 
                    for (int y = BASE_TOP + 1; y <= LAVA_SURFACE; y++) {
                        primer.func_177855_a(lx, y, lz, LAVA);
                    }

                    // Formation noise: pillar aesthetic values
                    double fVal = formationNoise.func_151605_a(worldX * 0.003, worldZ * 0.003);
                    // Formation noise is sampled at 0.003 per block, so pillar regions are wide.
                    // shapeMod uses a finer scale (0.025) and is multiplied by 0.03, shifting both
                    // thresholds by the same small amount.
                    double shapeMod = shapeNoise.func_151605_a(worldX * 0.025, worldZ * 0.025) * 0.03;
                    // shapeNoise shifts the thresholds
                    double effSolid     = FORMATION_SOLID     + shapeMod;
                    double effButtress  = FORMATION_BUTTRESS  + shapeMod;

                    // Pillar netherrack overwrites the lava placed above, from BASE_TOP+1 to
                    // CEILING_Y-1, so it meets the ceiling slab with no gap.
                    if (fVal > effSolid) {
                        // ── Full solid pillar — rock filled BOTTOM-UP through the lava ──
                        // Starts at BASE_TOP+1, goes to CEILING_Y — connects to ceiling
                        for (int y = BASE_TOP + 1; y < CEILING_Y; y++) {
                            primer.func_177855_a(lx, y, lz, NETHERRACK);
                        }

                    } else if (fVal > effButtress) {
                        // ── Buttress column — height proportional to fVal between thresholds ──
                        double bf = (fVal - effButtress) / (effSolid - effButtress);
                        // 25% to 90% of the way up
                        double heightPct = 0.25 + bf * 0.65;
                        // 156 is the span from LAVA_SURFACE to CEILING_Y (190 − 34). Example: fVal
                        // halfway between the thresholds gives bf 0.5 and heightPct 0.575; 156 ×
                        // 0.575 = 89.7 truncates to 89, so the top is 123 with magma at 124. bf 0
                        // gives a top of 73, and bf near 1 gives 174.
                        int buttressTop = LAVA_SURFACE + (int)(156.0 * heightPct);
                        buttressTop = Math.min(buttressTop, CEILING_Y - 3);
                        for (int y = BASE_TOP + 1; y <= buttressTop; y++) {
                            primer.func_177855_a(lx, y, lz, NETHERRACK);
                        }
                        if (buttressTop < CEILING_Y - 3) {
                            primer.func_177855_a(lx, buttressTop + 1, lz, MAGMA);
                        }
                    }
                    // else: pure lava, no rock above

                    // Ceiling (y = CEILING_Y .. CEILING_Y+15)
                    for (int y = CEILING_Y; y < CEILING_Y + 16; y++) {
                        // The bound keeps writes within the chunk's 0..255 height; with CEILING_Y
                        // 190 the slab ends at 205, so all 16 layers are placed.
                        if (y < 256) primer.func_177855_a(lx, y, lz, NETHERRACK);
                    }

                    // Lava springs: 1 in 8 rock columns, at y 35..85
                    if (fVal > effButtress) {
                        // Mixes world x and z with the generator seed, so a column always gets the
                        // same spring decision. By Java precedence the XOR applies to the whole
                        // sum, not only to seed.
                        long springSeed = (long) worldX * 5839483L + (long) worldZ * 8349823L
                                + seed ^ 0xCAFE1234L;
                        java.util.Random sr = new java.util.Random(springSeed);
                        if (sr.nextInt(8) == 0) {
                            // nextInt(51) gives 0..50, so springY is 35..85. The block is replaced
                            // only if it is still netherrack, so above a short buttress (top 73) a
                            // draw of 74..85 hits magma or an empty block and no spring appears.
                            int springY = LAVA_SURFACE + 1 + sr.nextInt(51);
                            if (primer.func_177856_a(lx, springY, lz).func_177230_c() == Blocks.field_150424_aL) {
                                primer.func_177855_a(lx, springY, lz, LAVA);
                            }
                        }
                    }

                    // Stalactites: hang DOWN from CEILING_Y
                    // Length is noise-varied; only column where noise is strong gets a stal.
                    // The stalactite is a solid column from CEILING_Y-1 downward
                    // with a randomly cut-off tip.

                    double sx = worldX * 0.06;
                    double sz = worldZ * 0.06;
                    double sv1 = stalNoise.func_151605_a(sx, sz);
                    // The finer noise, at 1.8 times the frequency, is weighted 0.4, and the sum is
                    // divided by 1.4, the total of the two weights.
                    double sv2 = stalNoise2.func_151605_a(sx * 1.8, sz * 1.8) * 0.4;
                    // Only place stalactite where combined noise exceeds threshold
                    double stalVal = (sv1 + sv2) / 1.4;
                    // Example: stalVal 0.3 gives stalFactor 0.5, length 15 + 22 = 37 and minStalY
                    // 153. stalVal just above -0.4 gives the minimum length of 15.
                    if (stalVal > -0.4) {
                        double stalFactor = (stalVal + 0.4) / 1.4;
                        int stalLength = 15 + (int)(stalFactor * 45);
                        int minStalY = Math.max(CEILING_Y - stalLength, 90);

                        // Per-column random for jagged tip
                        java.util.Random stalRand = new java.util.Random(
                                (long) worldX * 5839483L + (long) worldZ * 8349823L + seed ^ 0xF00DL);
                        // The first 60% of the length is always placed; past that, the chance
                        // falls linearly to zero, and the first failed draw ends the stalactite,
                        // so the tip stays one contiguous run. Example: length 37 always fills
                        // dist 1..22 (y 189..168), while dist 30 has a chance of 1 − 7.8/14.8 ≈
                        // 0.47.
                        for (int y = CEILING_Y - 1; y >= minStalY; y--) {
                            int dist = CEILING_Y - y;
                            // Taper: last 40% of length has probability of stopping each block
                            double taperChance = dist < stalLength * 0.6 ? 1.0
                                    : 1.0 - (dist - stalLength * 0.6) / (stalLength * 0.4);
                            if (stalRand.nextDouble() < taperChance) {
                                // Only positions still holding field_150350_a are replaced, so
                                // pillar netherrack or a buttress's magma cap is never
                                // overwritten.
                                if (primer.func_177856_a(lx, y, lz).func_177230_c() == Blocks.field_150350_a) {
                                    primer.func_177855_a(lx, y, lz, NETHERRACK);
                                }
                            } else break;
                        }
                    }
                }
            }

            Chunk chunk = new Chunk(world, primer, chunkX, chunkZ);
            // The loop walks the chunk's biome array and reads the biome at the same index,
            // storing each biome's id as a byte; it relies on the returned array having at least
            // that many entries.
            Biome[] biomes = world.func_72959_q().func_76933_b(null, chunkX * 16, chunkZ * 16, 16, 16);
            byte[] biomeArray = chunk.func_76605_m();
            for (int i = 0; i < biomeArray.length; ++i) {
                biomeArray[i] = (byte) Biome.func_185362_a(biomes[i]);
            }
            chunk.func_76603_b();
            return chunk;
        }

        /**
         * Left empty, so this generator adds nothing at this stage.
         */
        @Override
        public void func_185931_b(int x, int z) {
        }

        @Override
        public boolean func_185933_a(Chunk c, int x, int z) {
            return false;
        }

        /**
         * Returns no creature spawn entries for any type or position.
         */
        @Override
        public List<Biome.SpawnListEntry> func_177458_a(EnumCreatureType t, BlockPos p) {
            return Collections.emptyList();
        }

        /**
         * Returns null for every name and position.
         */
        @Override
        public BlockPos func_180513_a(World w, String s, BlockPos p, boolean f) {
            return null;
        }

        @Override
        public boolean func_193414_a(World w, String s, BlockPos p) {
            return false;
        }

        @Override
        public void func_180514_a(Chunk c, int x, int z) {
        }
    }
}
