/*
 * Runs a periodic spawner that places configured NPCs near players in dimension 0. Each check
 * interval, at the end phase and only when field_72995_K is unset, onWorldTick shuffles a copy of
 * the player list and gives each player whatever remains of the per-cycle spawn budget.
 * trySpawnForPlayer walks the SpawnEntry table in order and filters each entry by cooldown,
 * population cap and a 1-in-rarity roll. It then looks for a ground position and builds the entity
 * by reflection. lastSpawnTick and the count cache are static, so a cooldown started near one
 * player blocks that entry for every player and world.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.entity.npc.EntityBaruUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityFugakuUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIndraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIzunaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNakaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityRaiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntitySasukeUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityShisuiUchiha;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber
public class NPCSpawnHandler {

    /**
     * Each row holds the class, config suppliers read at each use, per-axis offset bounds around
     * the player, and an optional sound key that spawnEntity matches against "wither" and
     * "enderman".
     */
    private enum SpawnEntry {
        FUGAKU  (EntityFugakuUchiha.class,  () -> BossSpawnConfig.fugakuSpawnRarity,  () -> BossSpawnConfig.maxFugaku,  40, 70, null),
        SASUKE  (EntitySasukeUchiha.class,  () -> BossSpawnConfig.sasukeSpawnRarity,  () -> BossSpawnConfig.maxSasuke,  40, 70, null),
        SHISUI  (EntityShisuiUchiha.class,  () -> BossSpawnConfig.shisuiSpawnRarity,  () -> BossSpawnConfig.maxShisui,  40, 70, "enderman"),
        RAI     (EntityRaiUchiha.class,     () -> BossSpawnConfig.raiSpawnRarity,     () -> BossSpawnConfig.maxRai,      40, 70, null),
        NAKA    (EntityNakaUchiha.class,    () -> BossSpawnConfig.nakaSpawnRarity,    () -> BossSpawnConfig.maxNaka,     40, 70, null),
        BARU    (EntityBaruUchiha.class,    () -> BossSpawnConfig.baruSpawnRarity,    () -> BossSpawnConfig.maxBaru,     40, 70, null),
        IZUNA   (EntityIzunaUchiha.class,   () -> BossSpawnConfig.izunaSpawnRarity,   () -> BossSpawnConfig.maxIzuna,    48, 80, "enderman"),
        MADARA  (EntityMadaraUchiha.class,  () -> BossSpawnConfig.madaraSpawnRarity,  () -> BossSpawnConfig.maxMadara,   48, 80, "wither"),
        INDRA   (EntityIndraUchiha.class,   () -> BossSpawnConfig.indraSpawnRarity,   () -> BossSpawnConfig.maxIndra,    48, 80, "wither");

        final Class<? extends EntityLiving> entityClass;
        final IntSupplier rarityGetter, maxGetter;
        /**
         * The bounds apply to each axis separately, so horizontal distance can reach about 1.41
         * times maxDist; 70 on both axes gives about 99 blocks.
         */
        final int minDist, maxDist;
        final String spawnSound;

        SpawnEntry(Class<? extends EntityLiving> cls, IntSupplier rarity, IntSupplier max,
                   int minDist, int maxDist, String spawnSound) {
            this.entityClass = cls;
            this.rarityGetter = rarity;
            this.maxGetter = max;
            this.minDist = minDist;
            this.maxDist = maxDist;
            this.spawnSound = spawnSound;
        }
    }

    /**
     * Keyed by entry only, not by player or world, and never cleared in this class.
     */
    private static final Map<SpawnEntry, Long> lastSpawnTick = new HashMap<>();

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        // Filtering to one phase makes the check run once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        net.minecraft.world.World world = event.world;
        if (world.field_72995_K || world.field_73011_w.getDimension() != 0) return;
        if (!BossSpawnConfig.enableBossSpawning) return;

        // Checks run only when world time is a multiple of the interval; an interval of 0 makes
        // this modulo throw ArithmeticException.
        if (world.func_82737_E() % BossSpawnConfig.bossSpawnCheckInterval != 0) return;

        List<net.minecraft.entity.player.EntityPlayer> players = world.field_73010_i;
        if (players.isEmpty()) return;

        Random rand = world.field_73012_v;
        long now = world.func_82737_E();

        int totalSpawned = 0;
        int maxPerCycle = BossSpawnConfig.maxSpawnsPerCycle;

        // Shuffle a copy so distribution is fair across multiplayer without mutating the
        // world's live player list.
        List<net.minecraft.entity.player.EntityPlayer> shuffled = new ArrayList<>(players);
        Collections.shuffle(shuffled, rand);

        for (net.minecraft.entity.player.EntityPlayer player : shuffled) {
            // Players get the leftover budget in shuffled order. With maxPerCycle 2, if the first
            // player gets 2 spawns, the rest are skipped.
            if (totalSpawned >= maxPerCycle) break;
            int remaining = maxPerCycle - totalSpawned;
            totalSpawned += trySpawnForPlayer(world, player.func_180425_c(), rand, now, remaining);
        }
    }

    private static int trySpawnForPlayer(net.minecraft.world.World world, BlockPos playerPos,
                                          Random rand, long now, int maxSpawns) {
        int spawned = 0;
        // Entries are tried in declaration order, so with a small budget the earlier rows,
        // starting with FUGAKU, get the first chance.
        for (SpawnEntry entry : SpawnEntry.values()) {
            if (spawned >= maxSpawns) break;

            // No cooldown applies before an entry's first spawn
            Long last = lastSpawnTick.get(entry);
            // With a cooldown of 6000 and a last spawn at 10000, tick 15999 skips and tick 16000
            // is eligible. If world time drops below the stored tick, the now >= last test treats
            // the cooldown as over.
            if (last != null && now >= last && now - last < BossSpawnConfig.spawnCooldownTicks) continue;
            if (countEntities(world, entry.entityClass) >= entry.maxGetter.getAsInt()) continue;
            // A rarity of 1 always passes and n gives a 1-in-n chance; nextInt throws
            // IllegalArgumentException for 0 or a negative value.
            if (rand.nextInt(entry.rarityGetter.getAsInt()) != 0) continue;

            BlockPos pos = findValidSpawnPos(world, playerPos, entry.minDist, entry.maxDist, rand);
            if (pos == null) continue;

            // Separation is measured from the chosen block's center, not from the player.
            if (isNearExistingOfType(world, entry.entityClass, pos, BossSpawnConfig.bossMinSeparation)) continue;

            spawnEntity(world, entry, pos);
            // The cooldown is stamped and the spawn counted even when spawnEntity caught an
            // exception and nothing appeared.
            lastSpawnTick.put(entry, now);
            spawned++;
        }
        return spawned;
    }

    private static void spawnEntity(net.minecraft.world.World world, SpawnEntry entry, BlockPos pos) {
        try {
            EntityLiving entity = entry.entityClass
                    .getConstructor(net.minecraft.world.World.class)
                    .newInstance(world);
            // Centers the entity on the block in x and z, at the block's own y.
            entity.func_70107_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);
            world.func_72838_d(entity);

            // A null key plays nothing, and an unrecognised key falls through to default silently.
            if (entry.spawnSound != null) {
                switch (entry.spawnSound) {
                    case "wither":
                        world.func_184133_a(null, pos, SoundEvents.field_187855_gD,
                                SoundCategory.HOSTILE, 1.5f, 0.6f);
                        break;
                    case "enderman":
                        world.func_184133_a(null, pos, SoundEvents.field_187534_aX,
                                SoundCategory.HOSTILE, 1.0f, 0.8f);
                        break;
                    default:
                        break;
                }
            }

            System.out.println("[ShinobiAddon] " + entry.name() + " spawned at " + pos);
        } catch (Exception e) {
            // Reflection or spawn failures are only logged; nothing is retried.
            System.err.println("[ShinobiAddon] Failed to spawn " + entry.name() + ": " + e.getMessage());
        }
    }

    private static BlockPos findValidSpawnPos(net.minecraft.world.World world, BlockPos center,
                                               int minDist, int maxDist, Random rand) {
        // Tries up to 12 random columns and returns null if none passes.
        for (int attempt = 0; attempt < 12; attempt++) {
            // The magnitude lies in [minDist, maxDist] with a random sign; with 40 and 70 each
            // axis offset is ±40 to ±70, never closer than 40 on that axis.
            int dx = minDist + rand.nextInt(maxDist - minDist + 1); if (rand.nextBoolean()) dx = -dx;
            int dz = minDist + rand.nextInt(maxDist - minDist + 1); if (rand.nextBoolean()) dz = -dz;

            BlockPos column = new BlockPos(center.func_177958_n() + dx, 0, center.func_177952_p() + dz);
            // Columns that fail func_175667_e are skipped before func_175672_r is queried for
            // them.
            if (!world.func_175667_e(column)) continue;
            BlockPos pos = world.func_175672_r(column);

            if (isValidSpawnPos(world, pos)) return pos;
        }
        return null;
    }

    private static boolean isValidSpawnPos(net.minecraft.world.World world, BlockPos pos) {
        if (!world.func_175667_e(pos)) return false;
        // Only y from 1 to 250 is accepted.
        if (pos.func_177956_o() < 1 || pos.func_177956_o() > 250) return false;
        // The block below must expose a solid top face, both pos and the block above must pass
        // func_175623_d, and the material at pos must not be liquid.
        if (!world.func_180495_p(pos.func_177977_b()).isSideSolid(world, pos.func_177977_b(), EnumFacing.UP)) return false;
        if (!world.func_175623_d(pos) || !world.func_175623_d(pos.func_177984_a())) return false;
        if (world.func_180495_p(pos).func_185904_a().func_76224_d()) return false;
        return true;
    }

    private static boolean isNearExistingOfType(net.minecraft.world.World world, Class<?> cls,
                                                  BlockPos pos, double minDist) {
        double minDistSq = minDist * minDist;
        // Uses the block center in x and z and the block's floor y, matching where spawnEntity
        // places the entity.
        double x = pos.func_177958_n() + 0.5, y = pos.func_177956_o(), z = pos.func_177952_p() + 0.5;
        for (int i = 0; i < world.field_72996_f.size(); i++) {
            Entity e = world.field_72996_f.get(i);
            if (cls.isInstance(e) && e.func_70092_e(x, y, z) < minDistSq) return true;
        }
        return false;
    }

    /**
     * Separate from NPCBiomeSpawnRegistrar's cache, but refreshed by the same 200-tick rule.
     */
    private static final Map<Class<?>, Integer> COUNT_CACHE = new HashMap<>();
    private static long countCacheTime = -1;
    private static final long COUNT_CACHE_TTL = 200L;

    /**
     * The cache is cleared after more than 200 ticks or when time goes backwards, then counts are
     * made lazily per class with isInstance, so subclasses count as well.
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
