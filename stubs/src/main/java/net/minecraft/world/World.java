// Stand-in for Minecraft's World, written from this project's calls: entity list and lookups (by
// id, UUID, box and predicate), a sparse block map (air by default), tile entities, remote flag,
// random, time, weather, game rules, saved data, scoreboard, explosions that hurt entities, and the
// tick that updates entities and removes dead ones, over a flat stone ground. Sounds and particles
// do nothing.
package net.minecraft.world;

import com.google.common.base.Predicate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World implements IBlockAccess {
    public final boolean field_72995_K;
    public final List<Entity> field_72996_f = new ArrayList<>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();
    public final List<Entity> field_73007_j = new ArrayList<>();
    public Random field_73012_v = new Random();
    public final WorldProvider field_73011_w;
    protected WorldInfo field_72986_A;
    protected MapStorage field_72988_C;
    protected Scoreboard field_96442_D = new Scoreboard();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final Map<Long, IBlockState> blocks = new HashMap<>();
    private final GameRules gameRules;

    // host: vanilla also takes a save handler and a profiler, which the stand-in has not
    protected World(WorldInfo info, WorldProvider provider, boolean client) {
        this(info, provider, client, new GameRules());
    }

    // host: a world reading the game rules given (a server dimension reads the overworld's)
    protected World(WorldInfo info, WorldProvider provider, boolean client, GameRules gameRules) {
        this.field_72986_A = info;
        this.gameRules = gameRules;
        this.field_73011_w = provider;
        this.field_72995_K = client;
        this.field_72988_C = new MapStorage();
        provider.func_76558_a(this);
    }

    // entities
    public boolean func_72838_d(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) {
            return false;
        }
        if (entity instanceof EntityPlayer && !this.field_73010_i.contains(entity)) {
            this.field_73010_i.add((EntityPlayer) entity);
        }
        if (!this.field_72996_f.contains(entity)) {
            this.field_72996_f.add(entity);
        }
        this.entitiesById.put(entity.func_145782_y(), entity);
        return true;
    }

    public void func_72900_e(Entity entity) {
        entity.func_184226_ay();
        entity.func_184210_p();
        entity.func_70106_y();
        if (entity instanceof EntityPlayer) {
            this.field_73010_i.remove(entity);
        }
    }

    // host: takes an entity out of this world's lists at once (dimension change, client mirror)
    public void removeEntityNow(Entity entity) {
        this.field_72996_f.remove(entity);
        this.field_73010_i.remove(entity);
        this.field_73007_j.remove(entity);
        if (this.entitiesById.get(entity.func_145782_y()) == entity) {
            this.entitiesById.remove(entity.func_145782_y());
        }
    }

    public boolean func_72942_c(Entity entity) {
        this.field_73007_j.add(entity);
        return true;
    }

    @Nullable
    public Entity func_73045_a(int id) {
        return this.entitiesById.get(id);
    }

    public void func_72960_a(Entity entity, byte state) {
        entity.func_70103_a(state);
    }

    // host: one pass of entity updates (vanilla's updateEntities), then dead entities are removed
    public void tickEntities() {
        for (Entity e : new ArrayList<>(this.field_73007_j)) {
            e.field_70173_aa++;
            e.func_70071_h_();
            if (e.field_70128_L) {
                this.field_73007_j.remove(e);
            }
        }
        List<Entity> snapshot = new ArrayList<>(this.field_72996_f);
        for (int i = 0; i < snapshot.size(); ++i) {
            Entity e = snapshot.get(i);
            if (e.field_70128_L || e.field_70170_p != this) {
                continue;
            }
            this.func_72870_g(e);
        }
        for (Entity e : new ArrayList<>(this.field_72996_f)) {
            if (e.field_70128_L) {
                e.func_184226_ay();
                e.func_184210_p();
                this.removeEntityNow(e);
            }
        }
    }

    public void func_72870_g(Entity e) {
        e.field_70142_S = e.field_70165_t;
        e.field_70137_T = e.field_70163_u;
        e.field_70136_U = e.field_70161_v;
        e.field_70126_B = e.field_70177_z;
        e.field_70127_C = e.field_70125_A;
        e.field_70173_aa++;
        // Riders tick here on their own, in list order, whereas Minecraft skips riders in its main
        // pass and updates them from their mount's update, after the mount moves.
        Entity riding = e.func_184187_bx();
        if (riding != null && (riding.field_70128_L || riding.field_70170_p != this)) {
            e.func_184210_p();
            riding = null;
        }
        if (riding != null) {
            e.func_70098_U();
        } else {
            e.func_70071_h_();
        }
    }

    public <T extends Entity> List<T> func_72872_a(Class<? extends T> classEntity, AxisAlignedBB bb) {
        // No filter is passed, so spectators are included; Minecraft's version leaves out players
        // in spectator mode.
        return this.func_175647_a(classEntity, bb, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> func_175647_a(Class<? extends T> clazz, AxisAlignedBB aabb, @Nullable Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(this.field_72996_f)) {
            if (clazz.isInstance(e) && e.func_174813_aQ().func_72326_a(aabb) && (filter == null || filter.apply((T) e))) {
                list.add((T) e);
            }
        }
        return list;
    }

    public List<Entity> func_72839_b(@Nullable Entity entity, AxisAlignedBB bb) {
        // Spectators are found here too, while Minecraft's version skips them.
        return this.func_175674_a(entity, bb, null);
    }

    public List<Entity> func_175674_a(@Nullable Entity entity, AxisAlignedBB bb, @Nullable Predicate<? super Entity> predicate) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(this.field_72996_f)) {
            if (e != entity && e.func_174813_aQ().func_72326_a(bb) && (predicate == null || predicate.apply(e))) {
                list.add(e);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> func_175644_a(Class<? extends T> entityType, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(this.field_72996_f)) {
            if (entityType.isInstance(e) && filter.apply((T) e)) {
                list.add((T) e);
            }
        }
        return list;
    }

    @Nullable
    public <T extends Entity> T func_72857_a(Class<? extends T> entityType, AxisAlignedBB aabb, T closestTo) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T e : this.func_72872_a(entityType, aabb)) {
            if (e != closestTo) {
                double d = closestTo.func_70068_e(e);
                if (d <= best) {
                    nearest = e;
                    best = d;
                }
            }
        }
        return nearest;
    }

    @Nullable
    public EntityPlayer func_152378_a(UUID uuid) {
        for (EntityPlayer p : this.field_73010_i) {
            if (uuid.equals(p.func_110124_au())) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public EntityPlayer func_72890_a(Entity entity, double distance) {
        return this.func_184137_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, distance, false);
    }

    @Nullable
    public EntityPlayer func_184137_a(double x, double y, double z, double distance, boolean spectator) {
        EntityPlayer nearest = null;
        double best = -1.0D;
        for (EntityPlayer p : this.field_73010_i) {
            // With spectator true, every player counts; Minecraft then uses its AI-target filter,
            // which also leaves out creative and spectator players.
            if (!spectator && p.func_175149_v()) {
                continue;
            }
            double d = p.func_70092_e(x, y, z);
            if ((distance < 0.0D || d < distance * distance) && (best == -1.0D || d < best)) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    // blocks: a flat ground of stone, its top at y 63, within GROUND_RADIUS blocks of the origin in every
    // dimension, like a flat world (the host does not generate terrain); a block set there replaces it
    private static final int GROUND_TOP = 63;
    private static final int GROUND_RADIUS = 1024;

    private static IBlockState ground(BlockPos pos) {
        return pos.func_177956_o() >= 0 && pos.func_177956_o() <= GROUND_TOP && Math.abs(pos.func_177958_n()) <= GROUND_RADIUS
                && Math.abs(pos.func_177952_p()) <= GROUND_RADIUS ? Blocks.field_150348_b.func_176223_P() : Blocks.field_150350_a.func_176223_P();
    }

    private static long key(BlockPos pos) {
        return ((long) pos.func_177958_n() & 0x3FFFFFFL) << 38 | ((long) pos.func_177956_o() & 0xFFFL) << 26 | (long) pos.func_177952_p() & 0x3FFFFFFL;
    }

    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = this.blocks.get(key(pos));
        return state == null ? ground(pos) : state;
    }

    /**
     * Always returns true and ignores the flags: no neighbour updates or block callbacks run, and
     * any y is stored; Minecraft returns false outside heights 0 to 255 or when the state is
     * unchanged.
     */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        if (state.func_177230_c() == ground(pos).func_177230_c()) {
            this.blocks.remove(key(pos));
        } else {
            this.blocks.put(key(pos), state);
        }
        return true;
    }

    public boolean func_175656_a(BlockPos pos, IBlockState state) {
        return this.func_180501_a(pos, state, 3);
    }

    public boolean func_175698_g(BlockPos pos) {
        return this.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
    }

    @Override
    public boolean func_175623_d(BlockPos pos) {
        return this.func_180495_p(pos).func_177230_c() == Blocks.field_150350_a;
    }

    /**
     * dropBlock is ignored and no break effect plays; Minecraft drops the block's items when asked
     * and shows the break particles and sound.
     */
    public boolean func_175655_b(BlockPos pos, boolean dropBlock) {
        if (this.func_175623_d(pos)) {
            return false;
        }
        return this.func_175698_g(pos);
    }

    public void func_184138_a(BlockPos pos, IBlockState oldState, IBlockState newState, int flags) {
    }

    /**
     * Every position counts as loaded, whereas Minecraft answers from its loaded chunks.
     */
    public boolean func_175667_e(BlockPos pos) {
        return true;
    }

    public BlockPos func_175672_r(BlockPos pos) {
        for (int y = 255; y >= 0; --y) {
            IBlockState state = this.func_180495_p(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()));
            if (state.func_185904_a().func_76230_c() || state.func_185904_a().func_76224_d()) {
                return new BlockPos(pos.func_177958_n(), y + 1, pos.func_177952_p());
            }
        }
        return new BlockPos(pos.func_177958_n(), 0, pos.func_177952_p());
    }

    // The host places no tile entities.
    @Override
    @Nullable
    public TileEntity func_175625_s(BlockPos pos) {
        return null;
    }

    public List<AxisAlignedBB> func_184144_a(@Nullable Entity entity, AxisAlignedBB aabb) {
        // Every block whose material blocks movement counts as a full cube; Minecraft adds each
        // block's own shape, such as a slab's half, plus the world border and other entities'
        // boxes.
        List<AxisAlignedBB> list = new ArrayList<>();
        for (int x = MathHelper.func_76128_c(aabb.field_72340_a); x < MathHelper.func_76143_f(aabb.field_72336_d); ++x) {
            for (int y = MathHelper.func_76128_c(aabb.field_72338_b); y < MathHelper.func_76143_f(aabb.field_72337_e); ++y) {
                for (int z = MathHelper.func_76128_c(aabb.field_72339_c); z < MathHelper.func_76143_f(aabb.field_72334_f); ++z) {
                    if (this.func_180495_p(new BlockPos(x, y, z)).func_185904_a().func_76230_c()) {
                        list.add(new AxisAlignedBB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return list;
    }

    // Walks the blocks the segment passes through; the first solid one (or liquid, if asked) is hit.
    @Nullable
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox,
            boolean returnLastUncollidableBlock) {
        // Blocks count as full cubes and the last two flags are ignored; Minecraft traces each
        // block's own shape, can skip blocks without a collision box and can return the last block
        // passed.
        double dx = end.field_72450_a - start.field_72450_a;
        double dy = end.field_72448_b - start.field_72448_b;
        double dz = end.field_72449_c - start.field_72449_c;
        int x = MathHelper.func_76128_c(start.field_72450_a);
        int y = MathHelper.func_76128_c(start.field_72448_b);
        int z = MathHelper.func_76128_c(start.field_72449_c);
        int stepX = dx > 0 ? 1 : -1;
        int stepY = dy > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx);
        double tDeltaY = dy == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy);
        double tDeltaZ = dz == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - start.field_72450_a : start.field_72450_a - x) * tDeltaX;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - start.field_72448_b : start.field_72448_b - y) * tDeltaY;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - start.field_72449_c : start.field_72449_c - z) * tDeltaZ;
        double t = 0.0D;
        EnumFacing face = EnumFacing.UP;
        for (int steps = 0; steps < 1024 && t <= 1.0D; ++steps) {
            BlockPos pos = new BlockPos(x, y, z);
            IBlockState state = this.func_180495_p(pos);
            if (state.func_185904_a().func_76230_c() || stopOnLiquid && state.func_185904_a().func_76224_d()) {
                Vec3d hit = new Vec3d(start.field_72450_a + dx * t, start.field_72448_b + dy * t, start.field_72449_c + dz * t);
                return new RayTraceResult(hit, face, pos);
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? EnumFacing.WEST : EnumFacing.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? EnumFacing.DOWN : EnumFacing.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? EnumFacing.NORTH : EnumFacing.SOUTH;
            }
        }
        return null;
    }

    // explosions: entities in range are hurt and pushed; blocks are left as they are
    public Explosion func_72876_a(@Nullable Entity entity, double x, double y, double z, float strength, boolean damagesTerrain) {
        return this.func_72885_a(entity, x, y, z, strength, false, damagesTerrain);
    }

    public Explosion func_72885_a(@Nullable Entity entity, double x, double y, double z, float strength, boolean isFlaming, boolean isSmoking) {
        // No Forge ExplosionEvent.Start is posted, so listeners cannot cancel the blast, which
        // Forge's World allows before it runs.
        Explosion explosion = new Explosion(this, entity, x, y, z, strength, isFlaming, isSmoking);
        if (!this.field_72995_K) {
            explosion.func_77278_a();
            explosion.func_77279_a(true);
        }
        return explosion;
    }

    // sounds, particles and events: nothing to show
    public void func_184148_a(@Nullable EntityPlayer player, double x, double y, double z, SoundEvent sound, SoundCategory category, float volume, float pitch) {
    }

    public void func_184133_a(@Nullable EntityPlayer player, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {
    }

    public void func_184134_a(double x, double y, double z, SoundEvent sound, SoundCategory category, float volume, float pitch, boolean distanceDelay) {
    }

    public void func_175688_a(EnumParticleTypes particleType, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int... parameters) {
    }

    public void func_175718_b(int type, BlockPos pos, int data) {
    }

    // time, weather, info
    public long func_82737_E() {
        return this.field_72986_A.func_82573_f();
    }

    public long func_72820_D() {
        return this.field_72986_A.func_76073_f();
    }

    public void func_72877_b(long time) {
        this.field_72986_A.func_76068_b(time);
    }

    public float func_72826_c(float partialTicks) {
        return this.field_73011_w.func_76563_a(this.func_72820_D(), partialTicks);
    }

    public boolean func_72935_r() {
        // Day means a time below 12300 or above 23850 in the 24000-tick cycle, so 13000 is night;
        // Minecraft decides from the sky-light level, which rain and thunder also lower.
        long t = this.func_72820_D() % 24000L;
        return t < 12300L || t > 23850L;
    }

    public boolean func_72896_J() {
        // Reads the saved rain flag, so rain begins and ends at once; Minecraft needs its fading
        // rain strength above 0.2, and thunder strength above 0.9 for thunder.
        return this.field_72986_A.func_76059_o();
    }

    public boolean func_72911_I() {
        return this.field_72986_A.func_76061_m();
    }

    public WorldInfo func_72912_H() {
        return this.field_72986_A;
    }

    public long func_72905_C() {
        return this.field_72986_A.func_76063_b();
    }

    public BlockPos func_175694_M() {
        BlockPos spawn = new BlockPos(this.field_72986_A.func_76079_c(), this.field_72986_A.func_76075_d(), this.field_72986_A.func_76074_e());
        return spawn;
    }

    public GameRules func_82736_K() {
        return this.gameRules;
    }

    public MapStorage func_175693_T() {
        return this.field_72988_C;
    }

    public Scoreboard func_96441_U() {
        return this.field_96442_D;
    }

    @Nullable
    public MinecraftServer func_73046_m() {
        return null;
    }

    public BiomeProvider func_72959_q() {
        return this.field_73011_w.func_177499_m();
    }

    @Override
    public Biome func_180494_b(BlockPos pos) {
        return this.func_72959_q().func_180631_a(pos);
    }
}
