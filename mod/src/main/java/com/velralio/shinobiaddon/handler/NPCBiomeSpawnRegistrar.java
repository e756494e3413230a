/*
 * Adds the configured NPC classes to biome creature spawn lists, then checks each natural spawn
 * attempt of those classes. register() fills a pending list from the config weights. The first
 * matching WorldEvent.Load drains that list: it test-builds each class and adds a weighted
 * SpawnListEntry to every biome that passes the dictionary and name filter. Later, onCheckSpawn
 * looks up the spawning class in VANILLA_CAPS and denies the attempt outside dimension 0, at or
 * above the cap, or too close to another of its kind or to a player; otherwise it sets ALLOW.
 * Entity counts are cached per class for up to 200 ticks of world time.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike;
import com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntitySpawnPlacementRegistry;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Adds the NPCs to natural overworld spawning.
 *
 * <ul>
 *   <li><b>Per-biome registration</b> via {@link Biome.SpawnListEntry} in the
 *       {@code CREATURE} spawn list of each suitable biome.</li>
 *   <li><b>Ground placement</b> via {@link EntitySpawnPlacementRegistry}.</li>
 *   <li>A {@link LivingSpawnEvent.CheckSpawn} guard enforces a world cap, a min separation and a
 *       min distance from players.</li>
 * </ul>
 *
 * End/Nether biomes are excluded.
 */
@Mod.EventBusSubscriber
public class NPCBiomeSpawnRegistrar {

    /** Per-class spawn caps (from {@code BossSpawnConfig}). */
    private static final Map<Class<? extends EntityLiving>, IntSupplier> VANILLA_CAPS =
            new LinkedHashMap<>();

    static {
        // onCheckSpawn looks up getClass() directly, so keys must be the exact runtime classes; a
        // subclass of one of these finds no entry and its spawns are left alone. Each supplier
        // reads its config field at every check, so a changed cap applies without registering
        // again.
        VANILLA_CAPS.put(com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha.class, () -> com.velralio.shinobiaddon.config.BossSpawnConfig.maxDefaultUchiha);
        VANILLA_CAPS.put(com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga.class, () -> com.velralio.shinobiaddon.config.BossSpawnConfig.maxNeji);
        VANILLA_CAPS.put(com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike.class, () -> com.velralio.shinobiaddon.config.BossSpawnConfig.maxChino);
        VANILLA_CAPS.put(com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha.class, () -> com.velralio.shinobiaddon.config.BossSpawnConfig.maxNanashi);
        VANILLA_CAPS.put(com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha.class, () -> com.velralio.shinobiaddon.config.BossSpawnConfig.maxNaori);
    }

    /**
     * One queued class and its biome weight, kept between register() and the world load that
     * applies it.
     */
    private static final class Pending {
        final Class<? extends EntityLiving> cls; final int weight;
        Pending(Class<? extends EntityLiving> cls, int weight) { this.cls = cls; this.weight = weight; }
    }

    /**
     * PENDING and biomesRegistered link register() to onWorldLoad; the flag limits the biome pass
     * to once per register() call.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    private static boolean biomesRegistered = false;

    /**
     * Entries are applied only if this runs before the first matching world load. State is reset
     * first, so with spawning disabled the queue stays empty and that load adds nothing.
     */
    public static void register() {
        PENDING.clear();
        biomesRegistered = false;
        if (!BossSpawnConfig.enableBossSpawning) return;

        queue(EntityDefaultUchiha.class, BossSpawnConfig.defaultUchihaSpawnWeight);
        queue(EntityNejiHyuga.class, BossSpawnConfig.nejiSpawnWeight);
        queue(EntityChinoChinoike.class, BossSpawnConfig.chinoSpawnWeight);
        queue(EntityNanashiUchiha.class, BossSpawnConfig.nanashiSpawnWeight);
        queue(EntityNaoriUchiha.class, BossSpawnConfig.naoriSpawnWeight);
    }

    private static void queue(Class<? extends EntityLiving> cls, int weight) {
        // A weight of zero or below leaves the class out of biome spawning entirely.
        if (weight > 0) PENDING.add(new Pending(cls, weight));
    }

    // ── Registration trigger ─────────────────────────────────────────────

    @SubscribeEvent
    public static void onWorldLoad(WorldEvent.Load event) {
        // Returns when biomes are already done, when field_72995_K is set, or when the provider's
        // dimension is not 0, so only the first matching load does the work.
        if (biomesRegistered || event.getWorld().field_72995_K
                || event.getWorld().field_73011_w.getDimension() != 0) return;
        // The flag is set before the loop, so an exception partway through is not retried on a
        // later load.
        biomesRegistered = true;
        net.minecraft.world.World world = event.getWorld();
        for (Pending p : PENDING) {
            // A class whose constructor fails is kept out of every biome list, so natural spawning
            // never tries to build it.
            if (!canConstruct(p.cls, world)) {
                System.err.println("[ShinobiAddon] SKIPPING biome spawns for " + p.cls.getName()
                        + " — it failed to construct (see the exception above). "
                        + "This usually means a stale build; rebuild the mod.");
                continue;
            }
            addToBiomes(p.cls, p.weight);
        }
    }

    /** Builds one entity to prove its constructor works server-side; never let it propagate. */
    private static boolean canConstruct(Class<? extends EntityLiving> cls, net.minecraft.world.World world) {
        EntityLiving test = null;
        try {
            // Needs a public constructor taking a single World; a missing one lands in the catch
            // like any exception the constructor throws.
            test = cls.getConstructor(net.minecraft.world.World.class).newInstance(world);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            // The test entity is never added to the world, and func_70106_y is called on it
            // whenever construction succeeded.
            if (test != null) test.func_70106_y();
        }
    }

    /** Register ground placement, then add a spawn entry to every suitable biome. */
    private static void addToBiomes(Class<? extends EntityLiving> cls, int weight) {
        try {
            // Any failure here is swallowed, so the biome entries below are still added.
            EntitySpawnPlacementRegistry.setPlacementType(cls, EntityLiving.SpawnPlacementType.ON_GROUND);
        } catch (Throwable ignored) {
        }
        int count = 0;
        for (Biome biome : ForgeRegistries.BIOMES) {
            if (!isOverworldSuitable(biome)) continue;
            // Group size 1 to 1 gives one NPC per successful pick; the weight competes with the
            // other CREATURE entries of the same biome.
            biome.func_76747_a(EnumCreatureType.CREATURE)
                    .add(new Biome.SpawnListEntry(cls, weight, 1, 1));
            count++;
        }
        System.out.println("[ShinobiAddon]  " + cls.getSimpleName()
                + " (weight " + weight + ") → " + count + " biomes");
    }

    /**
     * Rejects END and NETHER dictionary types, then any registry name containing "end", "hell" or
     * "nether" anywhere, namespace included. For example, "mod:legendary_forest" contains "end"
     * and is excluded. A biome with no registry name yields an empty string and passes the name
     * checks.
     */
    private static boolean isOverworldSuitable(Biome biome) {
        if (BiomeDictionary.hasType(biome, BiomeDictionary.Type.END)) return false;
        if (BiomeDictionary.hasType(biome, BiomeDictionary.Type.NETHER)) return false;
        net.minecraft.util.ResourceLocation key = biome.getRegistryName();
        String name = (key != null ? key.toString() : "").toLowerCase();
        return !name.contains("end") && !name.contains("hell") && !name.contains("nether");
    }

    // ── Spawn guard (cap + separation) ───────────────────────────────────

    @SubscribeEvent
    public static void onCheckSpawn(LivingSpawnEvent.CheckSpawn event) {
        // Spawns of non-EntityLiving entities, and of classes with no cap entry, leave the event's
        // result untouched.
        if (!(event.getEntity() instanceof EntityLiving)) return;
        Class<? extends EntityLiving> cls = ((EntityLiving) event.getEntity()).getClass();
        IntSupplier capSupplier = VANILLA_CAPS.get(cls);
        if (capSupplier == null) return;

        // A capped NPC is always denied outside dimension 0, even if some biome there lists it.
        if (event.getWorld().field_73011_w.getDimension() != 0) {
            event.setResult(Event.Result.DENY);
            return;
        }

        // The count may be up to 200 ticks old and does not grow with spawns allowed in that
        // window. With a cap of 3 and a cached count of 2, every attempt in the window passes this
        // check.
        if (countEntities(event.getWorld(), cls) >= capSupplier.getAsInt()) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // Compares the spawn coordinates against all loaded entities that are instances of the
        // class, subclasses included.
        if (isNearExistingOfType(event.getWorld(), cls, event.getX(), event.getY(), event.getZ(),
                BossSpawnConfig.commonNpcMinSeparation)) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // Squared distances avoid a square root; a setting of 24 compares against 576. Only
        // players in the event's own world are checked.
        double minDistSq = BossSpawnConfig.minVanillaSpawnDistFromPlayer
                * BossSpawnConfig.minVanillaSpawnDistFromPlayer;
        for (net.minecraft.entity.player.EntityPlayer player : event.getWorld().field_73010_i) {
            if (player.func_70092_e(event.getX(), event.getY(), event.getZ()) < minDistSq) {
                event.setResult(Event.Result.DENY);
                return;
            }
        }
        // ALLOW is forced only after every check above has passed.
        event.setResult(Event.Result.ALLOW);
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    /** Name-based check for open, settled biome types; currently not called. */
    private static boolean isTraderFriendlyBiome(Biome biome) {
        net.minecraft.util.ResourceLocation key = biome.getRegistryName();
        String name = (key != null ? key.toString() : "").toLowerCase();
        return name.contains("plain") || name.contains("desert") || name.contains("savanna")
                || name.contains("taiga") || name.contains("forest")
                || name.contains("village") || name.contains("meadow");
    }

    private static boolean isNearExistingOfType(net.minecraft.world.World world, Class<?> cls,
                                                double x, double y, double z, double minDist) {
        double minDistSq = minDist * minDist;
        // Indexed linear scan of field_72996_f that returns on the first match inside the radius.
        for (int i = 0; i < world.field_72996_f.size(); i++) {
            Entity e = world.field_72996_f.get(i);
            if (cls.isInstance(e) && e.func_70092_e(x, y, z) < minDistSq) return true;
        }
        return false;
    }

    // ── Cached entity count ──────────────────────────────────────────────
    private static final Map<Class<?>, Integer> COUNT_CACHE = new HashMap<>();
    /**
     * -1 forces a refresh on the first call.
     */
    private static long countCacheTime = -1;
    private static final long COUNT_CACHE_TTL = 200L;

    /**
     * The whole cache is cleared when more than COUNT_CACHE_TTL ticks have passed or time has gone
     * backwards. A cache stamped at 1000 is reused at 1200 and recounted at 1201. isInstance makes
     * subclasses count toward their parent's cap. This cache is separate from the one in
     * NPCSpawnHandler.
     */
    private static int countEntities(net.minecraft.world.World world, Class<?> cls) {
        long now = world.func_82737_E();
        if (now - countCacheTime > COUNT_CACHE_TTL || now < countCacheTime) {
            COUNT_CACHE.clear();
            countCacheTime = now;
        }
        Integer cached = COUNT_CACHE.get(cls);
        if (cached != null) return cached;
        int count = 0;
        for (int i = 0; i < world.field_72996_f.size(); i++) {
            if (cls.isInstance(world.field_72996_f.get(i))) count++;
        }
        COUNT_CACHE.put(cls, count);
        return count;
    }
}
