/*
 * Builds a temporary hemispherical shell of STEEL_SHIELD_BLOCK around the block where its user
 * stood, optionally with a floor fill down to the terrain, and removes it when it ends. The
 * constructor records the center and, when terrain adaptation is on, a ground height for each
 * column; ensurePositions turns these into cached shell and fill lists on first use. The server
 * tick counts ticks, places missing blocks again at tick 1 and every REPAIR_INTERVAL ticks, and
 * applies night vision to a user inside the radius. Center, radius, duration, tick count and
 * ground levels are saved, but the user is not.
 */
package com.velralio.shinobiaddon.entity.steel;

import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EntitySteelShieldDome extends Entity {

    private static final int REPAIR_INTERVAL = 20; // Repair every second

    private EntityLivingBase user;
    /**
     * Stays 0 for an instance built with the world-only constructor unless loaded from saved data,
     * and func_70106_y then skips block removal.
     */
    private int radius;
    /**
     * Starts from the config value and is overwritten on load.
     */
    private int duration;
    private int tickCount = 0;
    private int centerX, centerY, centerZ;
    /**
     * Flattened (2r+1) x (2r+1) grid indexed as (dx + r) * (2r + 1) + (dz + r); null when terrain
     * adaptation was off at construction.
     */
    private int[] groundLevels; // Terrain adaptation: ground level for each x,z column
    // Cache of block positions so we don't recompute spheres every tick
    private List<BlockPos> shellPositions;
    private List<BlockPos> baseFillPositions;

    public EntitySteelShieldDome(World world) {
        super(world);
        this.func_70105_a(0.0F, 0.0F);
        // Use configuration value for duration
        this.duration = SteelReleaseConfig.steelShieldDuration;
    }

    public EntitySteelShieldDome(World world, EntityLivingBase user, int radius) {
        this(world);
        this.user = user;
        this.radius = radius;
        // The center is fixed at the user's block position when the dome is cast and does not
        // follow the user.
        BlockPos userPos = user.func_180425_c();
        this.centerX = userPos.func_177958_n();
        this.centerY = userPos.func_177956_o();
        this.centerZ = userPos.func_177952_p();
        this.func_70107_b(userPos.func_177958_n(), userPos.func_177956_o(), userPos.func_177952_p());

        // Terrain adaptation: find ground level for each x,z column (if enabled)
        if (SteelReleaseConfig.steelShieldTerrainAdaptation) {
            calculateGroundLevels();
        }
    }

    /**
     * Calculate ground level for each x,z column for terrain adaptation.
     */
    private void calculateGroundLevels() {
        int size = 2 * radius + 1;
        this.groundLevels = new int[size * size];
        
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // For radius 3 the grid is 7 x 7: dx = -3, dz = -3 maps to 0, and dx = 3, dz = 3
                // maps to 6 * 7 + 6 = 48, the last of 49 entries.
                int index = ((dx + radius) * (2 * radius + 1)) + (dz + radius);
                // Only this position's x and z are used; both searches start from centerY.
                BlockPos startPos = new BlockPos(centerX + dx, centerY, centerZ + dz);
                int groundY = findGroundLevel(startPos);
                this.groundLevels[index] = groundY;
            }
        }
    }

    /**
     * Find the ground level for a column starting from centerY.
     * Searches downward then upward using configured limits.
     */
    private int findGroundLevel(BlockPos startPos) {
        World world = this.field_70170_p;
        final int MAX_SEARCH_DOWN = SteelReleaseConfig.steelShieldMaxTerrainSearchDown;
        final int MAX_SEARCH_UP = SteelReleaseConfig.steelShieldMaxTerrainSearchUp;

        // Search downward from centerY to find solid ground
        for (int y = centerY; y >= centerY - MAX_SEARCH_DOWN; y--) {
            // Finds the first block down to MAX_SEARCH_DOWN below centerY that is neither air nor
            // func_176200_f and has air or a replaceable block above it.
            BlockPos checkPos = new BlockPos(startPos.func_177958_n(), y, startPos.func_177952_p());
            IBlockState state = world.func_180495_p(checkPos);
            IBlockState aboveState = world.func_180495_p(checkPos.func_177984_a());

            // Ground is solid and above is air or replaceable
            if (!state.func_177230_c().isAir(state, world, checkPos) &&
                !state.func_177230_c().func_176200_f(world, checkPos) &&
                (aboveState.func_177230_c().isAir(aboveState, world, checkPos.func_177984_a()) ||
                 isReplaceable(world, checkPos.func_177984_a()))) {
                // Ground found at centerY - 2 yields centerY - 1, the open cell above it.
                return y + 1; // Return the level where we can place blocks
            }
        }

        // If no ground found by searching down, search upward a limited distance.
        for (int y = centerY + 1; y <= centerY + MAX_SEARCH_UP; y++) {
            // Tests the block at y - 1 so that, as in the downward pass, the returned value is the
            // cell just above the ground block.
            BlockPos checkPos = new BlockPos(startPos.func_177958_n(), y - 1, startPos.func_177952_p());
            IBlockState state = world.func_180495_p(checkPos);
            IBlockState aboveState = world.func_180495_p(checkPos.func_177984_a());

            if (!state.func_177230_c().isAir(state, world, checkPos) &&
                !state.func_177230_c().func_176200_f(world, checkPos) &&
                (aboveState.func_177230_c().isAir(aboveState, world, checkPos.func_177984_a()) ||
                 isReplaceable(world, checkPos.func_177984_a()))) {
                return y;
            }
        }

        // If nothing found, just return centerY
        return centerY;
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public void func_70071_h_() {
        // ONLY RUN SERVER-SIDE LOGIC
        if (this.field_70170_p.field_72995_K) {
            return;
        }

        // Check duration and user validity
        if (this.user == null || !this.user.func_70089_S() || ++tickCount > this.duration) {
            // tickCount advances only when the user exists and passes func_70089_S; with duration
            // 200 the dome lasts through tickCount 200 and ends at 201. A reloaded dome has no
            // user, so it ends on its first server tick.
            this.func_70106_y();
            return;
        }

        // Place/repair dome blocks every second (every 20 ticks)
        if (tickCount == 1 || tickCount % REPAIR_INTERVAL == 0) {
            // Placement fills only replaceable cells, so each pass restores blocks broken since
            // the last one.
            placeDomeBlocks();
        }

        // Apply night vision effect if enabled
        if (SteelReleaseConfig.steelShieldNightVision && tickCount % 20 == 1) { // Check every second
            // Distance is taken from the user's position to the middle of the center block and
            // compared with the shell radius.
            double dx = this.user.field_70165_t - (centerX + 0.5);
            double dy = this.user.field_70163_u - (centerY + 0.5);
            double dz = this.user.field_70161_v - (centerZ + 0.5);
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance <= radius) {
                // Force-apply night vision at config duration and amplifier.
                int nightVisionDuration = Math.max(SteelReleaseConfig.steelShieldNightVisionDuration, 40); // Minimum 2 seconds
                // The minimum of 40 ticks outlasts the 20-tick gap between checks (ticks 1, 21,
                // 41, ...), so the effect keeps going while the user stays inside.
                this.user.func_70690_d(new PotionEffect(MobEffects.field_76439_r, nightVisionDuration, SteelReleaseConfig.steelShieldNightVisionAmplifier, false, false));
            }
        }
    }

    /** Pre-compute sphere block positions once so we can reuse them for place / remove. */
    private void ensurePositions() {
        // The lists are built once from the radius, center, groundLevels and config values in
        // force at the first call, so later config changes leave an existing dome's layout as it
        // is.
        if (this.shellPositions != null) return;
        this.shellPositions = new ArrayList<>();
        this.baseFillPositions = new ArrayList<>();
        final int SHELL_THICKNESS = SteelReleaseConfig.steelShieldShellThickness;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = 0; dy <= radius; dy++) { // Only upper hemisphere
                for (int dz = -radius; dz <= radius; dz++) {
                    double distFromCenter = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Keeps cells whose distance lies within SHELL_THICKNESS of the radius; with
                    // radius 5 and thickness 1, (3, 0, 4) at distance 5 is kept and (2, 0, 2) at
                    // about 2.83 is not.
                    if (distFromCenter <= radius && distFromCenter >= radius - SHELL_THICKNESS) {
                        this.shellPositions.add(new BlockPos(centerX + dx, centerY + dy, centerZ + dz));
                    }
                    // Terrain-adaptive floor - only if enabled and within spherical bounds
                    if (SteelReleaseConfig.steelShieldTerrainAdaptation && dy == 0 && distFromCenter <= radius) {
                        // Only the dy == 0 layer adds floor columns, so each column is added at
                        // most once, using the same index as calculateGroundLevels.
                        int index = ((dx + radius) * (2 * radius + 1)) + (dz + radius);
                        if (this.groundLevels != null && index >= 0 && index < this.groundLevels.length) {
                            int groundY = this.groundLevels[index];
                            if (groundY < centerY) {
                                // Fills from groundY up to the block below centerY, so groundY =
                                // centerY - 3 adds three blocks; a column whose ground is at or
                                // above centerY gets none.
                                for (int fillY = groundY; fillY < centerY; fillY++) {
                                    this.baseFillPositions.add(new BlockPos(centerX + dx, fillY, centerZ + dz));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void placeDomeBlocks() {
        ensurePositions();
        IBlockState shieldState = ShinobiAddonBlocks.STEEL_SHIELD_BLOCK.func_176223_P();
        for (BlockPos p : shellPositions) {
            // Occupied cells are left as they are, so the shell keeps gaps where solid blocks
            // already stood.
            if (isReplaceable(this.field_70170_p, p)) {
                this.field_70170_p.func_175656_a(p, shieldState);
            }
        }
        for (BlockPos p : baseFillPositions) {
            if (isReplaceable(this.field_70170_p, p)) {
                this.field_70170_p.func_175656_a(p, shieldState);
            }
        }
    }

    private boolean isReplaceable(World world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        // A cell counts as replaceable if it is air, one of four listed block constants, or a
        // block whose func_176200_f returns true.
        return world.func_175623_d(pos) ||
               block == Blocks.field_150329_H ||
               block == Blocks.field_150328_O ||
               block == Blocks.field_150327_N ||
               block == Blocks.field_150398_cm ||
               state.func_177230_c().func_176200_f(world, pos);
    }

    @Override
    public void func_70106_y() {
        // Remove all dome blocks when ending (server-side only)
        if (!this.field_70170_p.field_72995_K && radius > 0) {
            // Rebuilds the lists from the saved fields when no cache exists, which is how a dome
            // loaded from saved data finds its blocks.
            ensurePositions();
            for (BlockPos p : shellPositions) {
                // Clears only cells that still hold the shield block, so blocks later put into
                // gaps are kept.
                if (field_70170_p.func_180495_p(p).func_177230_c() == ShinobiAddonBlocks.STEEL_SHIELD_BLOCK) {
                    field_70170_p.func_175698_g(p);
                }
            }
            for (BlockPos p : baseFillPositions) {
                if (field_70170_p.func_180495_p(p).func_177230_c() == ShinobiAddonBlocks.STEEL_SHIELD_BLOCK) {
                    field_70170_p.func_175698_g(p);
                }
            }
        }
        super.func_70106_y();
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.tickCount = compound.func_74762_e("tickCount");
        this.radius = compound.func_74762_e("radius");
        this.duration = compound.func_74762_e("duration");
        this.centerX = compound.func_74762_e("centerX");
        this.centerY = compound.func_74762_e("centerY");
        this.centerZ = compound.func_74762_e("centerZ");
        // Load cached ground levels if present
        if (compound.func_74764_b("groundLevels")) {
            int[] levels = compound.func_74759_k("groundLevels");
            // An empty array leaves groundLevels unchanged.
            if (levels.length > 0) {
                this.groundLevels = levels; // Replace any locally computed data
            }
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("tickCount", this.tickCount);
        compound.func_74768_a("radius", this.radius);
        compound.func_74768_a("duration", this.duration);
        compound.func_74768_a("centerX", this.centerX);
        compound.func_74768_a("centerY", this.centerY);
        compound.func_74768_a("centerZ", this.centerZ);
        // Persist ground levels so the dome layout can be rebuilt
        if (this.groundLevels != null) {
            // Without this array, a reloaded dome would rebuild no floor fill and so could not
            // remove it.
            compound.func_74783_a("groundLevels", this.groundLevels);
        }
    }
}
