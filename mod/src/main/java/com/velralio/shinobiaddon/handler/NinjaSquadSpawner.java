/*
 * Spawns ninja NPCs near players in dimension 0 at the end of each world tick, through four
 * independent schedulers (genin squads and battles, chunin squads and battles, lone chunin, lone
 * jonin). Each scheduler checks a config switch, a tick-count interval, an entity cap and a
 * cooldown, then walks the players in shuffled order and rolls a rarity chance for each. A passing
 * roll asks trySpawnBattle, trySpawnSquad or trySpawnSolo to find ground through findValidCenter,
 * scatter members around it, give them a random village outfit and add them to the world.
 * Cooldowns live in static fields that every call shares, and they are stamped only after a
 * success. Each scheduler stops after its first success in a check.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;
import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase.NinjaOutfit;
import com.velralio.shinobiaddon.entity.npc.EntityChunin;
import com.velralio.shinobiaddon.entity.npc.EntityGeninNinja;
import com.velralio.shinobiaddon.entity.npc.EntityJonin;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Spawns groups of ninja around players in the overworld.
 * <p>
 * <b>Genin runs</b> (every {@link BossSpawnConfig#geninSquadCheckInterval} ticks):
 * <ul>
 *   <li><b>Squad</b>: 3 genin in a cluster, optional jonin leader.</li>
 *   <li><b>Rival battle</b>: two genin squads from different villages facing off,
 *       maybe with jonin leaders (configurable).</li>
 * </ul>
 * <p>
 * <b>Chunin runs</b> (every {@link BossSpawnConfig#chuninSquadCheckInterval} ticks):
 * <ul>
 *   <li><b>Squad</b>: 3 chunin in a cluster.</li>
 *   <li><b>Rival battle</b>: two chunin squads facing off.</li>
 * </ul>
 * <p>
 * <b>Chunin solo</b> (every {@link BossSpawnConfig#chuninSoloCheckInterval} ticks):
 * <ul>
 *   <li><b>Solo</b>: one chunin roaming alone.</li>
 * </ul>
 * <p>
 * <b>Jonin solo</b> (every {@link BossSpawnConfig#joninSoloCheckInterval} ticks):
 * <ul>
 *   <li><b>Solo</b>: one jonin roaming alone.</li>
 * </ul>
 */
@Mod.EventBusSubscriber
public class NinjaSquadSpawner {

    /**
     * Members per squad and per battle side; scatter can fail for single members, so fewer may
     * appear.
     */
    private static final int SQUAD_SIZE = 3;
    /**
     * Radius in blocks for chat notices; notifyNearbyPlayers compares it squared, so 64 becomes
     * 4096.
     */
    private static final double NOTIFY_RADIUS = 64.0;

    // ---- per-run cooldown timers ----
    private static long lastGeninSquadSpawnTick = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE in these timers means "never spawned"; every cooldown test treats it as ready
     * first, which also keeps now minus last from overflowing. They are plain statics, so they
     * start over whenever the class loads.
     */
    private static long lastGeninBattleSpawnTick = Long.MIN_VALUE;
    private static long lastChuninSquadSpawnTick = Long.MIN_VALUE;
    private static long lastChuninBattleSpawnTick = Long.MIN_VALUE;
    private static long lastChuninSoloSpawnTick = Long.MIN_VALUE;
    private static long lastJoninSoloSpawnTick = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        // The event fires for both phases; keeping only END makes the schedulers run once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        World world = event.world;
        // Worlds with field_72995_K set are skipped, and the next line keeps only dimension 0.
        if (world.field_72995_K) return;
        if (world.field_73011_w.getDimension() != 0) return;

        List<EntityPlayer> players = world.field_73010_i;
        if (players.isEmpty()) return;

        // Each scheduler has its own interval and cooldown, so several kinds can spawn in the same
        // tick; all of them draw from the world's shared Random.
        tickGeninSpawns(world, players);
        tickChuninSpawns(world, players);
        tickChuninSoloSpawns(world, players);
        tickJoninSoloSpawns(world, players);
    }

    /** Genin squads and battles — runs on its own check interval. */
    private static void tickGeninSpawns(World world, List<EntityPlayer> players) {
        // Gates run in order: switch, interval, then cap. The tick count must be an exact
        // multiple, so interval 600 fires at 0, 600, 1200; a zero interval would throw
        // ArithmeticException from %. The cap counts every genin in the world, not just those from
        // this spawner.
        if (!BossSpawnConfig.enableGeninSquadSpawning) return;
        if (world.func_82737_E() % BossSpawnConfig.geninSquadCheckInterval != 0) return;
        if (countOf(world, EntityGeninNinja.class) >= BossSpawnConfig.maxGeninFromSquadSpawner) return;

        Random rand = world.field_73012_v;
        long now = world.func_82737_E();
        // The copy is shuffled so the world's player list keeps its order and no player is always
        // tried first.
        List<EntityPlayer> shuffled = new java.util.ArrayList<>(players);
        Collections.shuffle(shuffled, rand);

        // Each player gets a battle roll, then a squad roll. A run is ready when never used, when
        // now is below the stored tick, or when at least the cooldown has passed. nextInt(rarity)
        // == 0 passes with chance 1/rarity, so rarity 4 gives 25%; rarity must be at least 1.
        // Returning on the first success allows at most one genin event per check.
        for (EntityPlayer player : shuffled) {
            // Try rival battle first (bigger event).
            if ((lastGeninBattleSpawnTick == Long.MIN_VALUE || now < lastGeninBattleSpawnTick || now - lastGeninBattleSpawnTick >= BossSpawnConfig.geninBattleCooldownTicks)
                    && rand.nextInt(BossSpawnConfig.geninBattleRarity) == 0) {
                if (trySpawnBattle(world, player.func_180425_c(), rand,
                        EntityGeninNinja::new, "Genin",
                        BossSpawnConfig.geninSquadMinDist, BossSpawnConfig.geninSquadMaxDist, true)) {
                    // Stamped only on success, so a failed placement leaves the run free to try
                    // again at the next check.
                    lastGeninBattleSpawnTick = now;
                    return;
                }
            }

            // Then try plain squad.
            if ((lastGeninSquadSpawnTick == Long.MIN_VALUE || now < lastGeninSquadSpawnTick || now - lastGeninSquadSpawnTick >= BossSpawnConfig.geninSquadCooldownTicks)
                    && rand.nextInt(BossSpawnConfig.geninSquadRarity) == 0) {
                if (trySpawnSquad(world, player.func_180425_c(), rand,
                        EntityGeninNinja::new, "Genin",
                        BossSpawnConfig.geninSquadMinDist, BossSpawnConfig.geninSquadMaxDist, true)) {
                    lastGeninSquadSpawnTick = now;
                    return;
                }
            }
        }
    }

    /** Chunin squads and battles — runs on its own check interval. */
    private static void tickChuninSpawns(World world, List<EntityPlayer> players) {
        // Same flow as the genin run with chunin settings; the false argument means no jonin
        // leaders for chunin squads or battles.
        if (!BossSpawnConfig.enableChuninSquadSpawning) return;
        if (world.func_82737_E() % BossSpawnConfig.chuninSquadCheckInterval != 0) return;
        if (countOf(world, EntityChunin.class) >= BossSpawnConfig.maxChuninFromSquadSpawner) return;

        Random rand = world.field_73012_v;
        long now = world.func_82737_E();
        List<EntityPlayer> shuffled = new java.util.ArrayList<>(players);
        Collections.shuffle(shuffled, rand);

        for (EntityPlayer player : shuffled) {
            // Try rival battle first.
            if ((lastChuninBattleSpawnTick == Long.MIN_VALUE || now < lastChuninBattleSpawnTick || now - lastChuninBattleSpawnTick >= BossSpawnConfig.chuninBattleCooldownTicks)
                    && rand.nextInt(BossSpawnConfig.chuninBattleRarity) == 0) {
                if (trySpawnBattle(world, player.func_180425_c(), rand,
                        EntityChunin::new, "Chunin",
                        BossSpawnConfig.chuninSquadMinDist, BossSpawnConfig.chuninSquadMaxDist, false)) {
                    lastChuninBattleSpawnTick = now;
                    return;
                }
            }

            // Then try plain squad.
            if ((lastChuninSquadSpawnTick == Long.MIN_VALUE || now < lastChuninSquadSpawnTick || now - lastChuninSquadSpawnTick >= BossSpawnConfig.chuninSquadCooldownTicks)
                    && rand.nextInt(BossSpawnConfig.chuninSquadRarity) == 0) {
                if (trySpawnSquad(world, player.func_180425_c(), rand,
                        EntityChunin::new, "Chunin",
                        BossSpawnConfig.chuninSquadMinDist, BossSpawnConfig.chuninSquadMaxDist, false)) {
                    lastChuninSquadSpawnTick = now;
                    return;
                }
            }
        }
    }

    /** Chunin solo spawn — independent interval counter. */
    private static void tickChuninSoloSpawns(World world, List<EntityPlayer> players) {
        if (!BossSpawnConfig.enableChuninSoloSpawning) return;
        if (world.func_82737_E() % BossSpawnConfig.chuninSoloCheckInterval != 0) return;
        // Uses the same chunin cap as the squad run, so squad and lone chunin together stay under
        // maxChuninFromSquadSpawner.
        if (countOf(world, EntityChunin.class) >= BossSpawnConfig.maxChuninFromSquadSpawner) return;

        Random rand = world.field_73012_v;
        long now = world.func_82737_E();
        // The cooldown is checked once before the loop, as the inverse of the squad test: return
        // only if a spawn was recorded, the clock has not gone back, and fewer than
        // chuninSoloCooldownTicks have passed.
        if (lastChuninSoloSpawnTick != Long.MIN_VALUE && now >= lastChuninSoloSpawnTick && now - lastChuninSoloSpawnTick < BossSpawnConfig.chuninSoloCooldownTicks) return;

        List<EntityPlayer> shuffled = new java.util.ArrayList<>(players);
        Collections.shuffle(shuffled, rand);

        for (EntityPlayer player : shuffled) {
            // Each player gets an independent 1-in-rarity roll; players who fail it are skipped.
            if (rand.nextInt(BossSpawnConfig.chuninSoloRarity) != 0) continue;
            if (trySpawnSolo(world, player.func_180425_c(), rand,
                    EntityChunin::new, "Chunin",
                    BossSpawnConfig.chuninSquadMinDist, BossSpawnConfig.chuninSquadMaxDist)) {
                lastChuninSoloSpawnTick = now;
                return;
            }
        }
    }

    /** Jonin solo spawn — independent interval counter. */
    private static void tickJoninSoloSpawns(World world, List<EntityPlayer> players) {
        if (!BossSpawnConfig.enableJoninSoloSpawning) return;
        if (world.func_82737_E() % BossSpawnConfig.joninSoloCheckInterval != 0) return;
        // This jonin cap is also enforced by trySpawnLeader, so lone jonin and squad leaders share
        // it.
        if (countOf(world, EntityJonin.class) >= BossSpawnConfig.maxJoninFromSpawners) return;

        Random rand = world.field_73012_v;
        long now = world.func_82737_E();
        if (lastJoninSoloSpawnTick != Long.MIN_VALUE && now >= lastJoninSoloSpawnTick && now - lastJoninSoloSpawnTick < BossSpawnConfig.joninSoloCooldownTicks) return;

        List<EntityPlayer> shuffled = new java.util.ArrayList<>(players);
        Collections.shuffle(shuffled, rand);

        for (EntityPlayer player : shuffled) {
            if (rand.nextInt(BossSpawnConfig.joninSoloRarity) != 0) continue;
            // Lone jonin use the genin distance range.
            if (trySpawnSolo(world, player.func_180425_c(), rand,
                    EntityJonin::new, "Jonin",
                    BossSpawnConfig.geninSquadMinDist, BossSpawnConfig.geninSquadMaxDist)) {
                lastJoninSoloSpawnTick = now;
                return;
            }
        }
    }

    /**
     * Places one member of any rank at a findValidCenter spot with a random yaw in 0 to 360; the
     * result is false only when no spot is found.
     */
    private static <T extends EntityNinjaNPCBase> boolean trySpawnSolo(
            World world, BlockPos playerPos, Random rand,
            Function<World, T> factory, String rankLabel,
            int minDist, int maxDist) {
        BlockPos pos = findValidCenter(world, playerPos, rand, minDist, maxDist);
        if (pos == null) return false;

        NinjaOutfit outfit = randomOutfit(rand);
        T member = factory.apply(world);
        member.applyOutfit(outfit);
        // Adding 0.5 centres the entity on the block in x and z.
        member.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                rand.nextFloat() * 360f, 0f);
        world.func_72838_d(member);

        System.out.println("[ShinobiAddon] Lone " + rankLabel + " (" + outfit.villageName
                + ") spawned near " + pos);
        return true;
    }

    /**
     * Builds a squad of up to SQUAD_SIZE around one center, may add a jonin leader, and reports
     * success when at least one member was added.
     */
    private static <T extends EntityNinjaNPCBase> boolean trySpawnSquad(
            World world, BlockPos playerPos, Random rand,
            Function<World, T> factory, String rankLabel,
            int minDist, int maxDist, boolean allowJoninLeader) {
        BlockPos center = findValidCenter(world, playerPos, rand, minDist, maxDist);
        if (center == null) return false;

        // A single outfit for the whole squad, so every member shares one village.
        NinjaOutfit outfit = randomOutfit(rand);
        int spawned = 0;
        for (int i = 0; i < SQUAD_SIZE; i++) {
            // Each member gets its own scatter; a null skips only that member, so a squad can end
            // with 0 to 3.
            BlockPos pos = scatter(world, center, rand);
            if (pos == null) continue;
            T member = factory.apply(world);
            member.applyOutfit(outfit);
            member.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                    rand.nextFloat() * 360f, 0f);
            world.func_72838_d(member);
            spawned++;
        }
        // The && chain stops before trySpawnLeader when leaders are not allowed or nobody spawned,
        // so its random rolls are not used then.
        boolean gotLeader = allowJoninLeader && spawned > 0 && trySpawnLeader(world, center, rand, outfit, null);
        if (spawned > 0) {
            notifyNearbyPlayers(world, center,
                    "You hear muffled voices and footsteps nearby... a group of ninja must be close.");
            // With two members and a leader the log reads "Genin squad (village, 2 + jonin leader)
            // spawned near ...".
            System.out.println("[ShinobiAddon] " + rankLabel + " squad (" + outfit.villageName
                    + ", " + spawned + (gotLeader ? " + jonin leader" : "") + ") spawned near " + center);
        }
        return spawned > 0;
    }

    private static <T extends EntityNinjaNPCBase> boolean trySpawnBattle(
            World world, BlockPos playerPos, Random rand,
            Function<World, T> factory, String rankLabel,
            int minDist, int maxDist, boolean allowJoninLeader) {
        BlockPos centerA = findValidCenter(world, playerPos, rand, minDist, maxDist);
        if (centerA == null) return false;

        NinjaOutfit outfitA = randomOutfit(rand);
        NinjaOutfit outfitB = randomOutfit(rand);
        // The loop ends only when a different village is drawn, so GREAT_VILLAGE_OUTFITS must hold
        // at least two village names.
        while (outfitB.villageName.equals(outfitA.villageName)) {
            outfitB = randomOutfit(rand);
        }

        EnumFacing facing = EnumFacing.Plane.HORIZONTAL.func_179518_a(rand);
        // The second camp is derived from centerA, one random horizontal facing and a distance of
        // 8. Only the func_175667_e test is applied to centerB itself; scatter checks each
        // member's spot.
        BlockPos centerB = centerA.func_177967_a(facing, 8);
        if (!world.func_175667_e(centerB)) return false;

        // spawnTrio builds the members without adding them. Side A takes its yaw from the facing's
        // func_185119_l and side B from its func_176734_d, so both yaws are tied to the shared
        // facing.
        List<T> squadA = spawnTrio(world, centerA, rand, outfitA, facing.func_185119_l(), factory);
        List<T> squadB = spawnTrio(world, centerB, rand, outfitB, facing.func_176734_d().func_185119_l(), factory);

        // Neither trio has gone through func_72838_d yet. If either side is empty, both lists get
        // func_70106_y and nothing enters the world, so a battle spawns both sides or neither.
        if (squadA.isEmpty() || squadB.isEmpty()) {
            squadA.forEach(Entity::func_70106_y);
            squadB.forEach(Entity::func_70106_y);
            return false;
        }

        // Rivals are set before adding; each side names the other's village.
        for (T m : squadA) { m.setRivalVillage(outfitB.villageName); world.func_72838_d(m); }
        for (T m : squadB) { m.setRivalVillage(outfitA.villageName); world.func_72838_d(m); }

        // Each side rolls for its own leader. The second call counts jonin again, so a leader
        // added by the first call counts toward the cap.
        boolean gotLeaderA = allowJoninLeader && trySpawnLeader(world, centerA, rand, outfitA, outfitB.villageName);
        boolean gotLeaderB = allowJoninLeader && trySpawnLeader(world, centerB, rand, outfitB, outfitA.villageName);

        // Only players near side A's center get the notice.
        notifyNearbyPlayers(world, centerA,
                "You hear the clash of steel and jutsu echoing nearby \u2014 a fight has broken out!");
        System.out.println("[ShinobiAddon] Rival " + rankLabel.toLowerCase() + " battle: " + outfitA.villageName
                + " vs " + outfitB.villageName + " near " + centerA
                + ((gotLeaderA || gotLeaderB) ? " (with jonin leader(s))" : ""));
        return true;
    }

    /**
     * Returns the members it built, up to SQUAD_SIZE, all facing facingAngle; the caller must add
     * them to the world or discard them.
     */
    private static <T extends EntityNinjaNPCBase> List<T> spawnTrio(
            World world, BlockPos center, Random rand, NinjaOutfit outfit, float facingAngle,
            Function<World, T> factory) {
        List<T> trio = new java.util.ArrayList<>();
        for (int i = 0; i < SQUAD_SIZE; i++) {
            BlockPos pos = scatter(world, center, rand);
            if (pos == null) continue;
            T member = factory.apply(world);
            member.applyOutfit(outfit);
            member.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                    facingAngle, 0f);
            trio.add(member);
        }
        return trio;
    }

    private static boolean trySpawnLeader(World world, BlockPos center, Random rand,
                                           NinjaOutfit outfit, String rivalVillage) {
        // Gates are switch, jonin cap, then chance. nextDouble is in [0, 1), so a chance of 0.25
        // passes 25% of the time and 1.0 always passes. rivalVillage is null for plain squads,
        // which leaves the leader's rival unset.
        if (!BossSpawnConfig.enableJoninSquadLeaders) return false;
        // Check jonin cap: count all EntityJonin in world
        if (countOf(world, EntityJonin.class) >= BossSpawnConfig.maxJoninFromSpawners) return false;
        if (rand.nextDouble() >= BossSpawnConfig.joninSquadLeaderChance) return false;

        BlockPos pos = scatter(world, center, rand);
        if (pos == null) return false;

        EntityJonin leader = new EntityJonin(world);
        leader.applyOutfit(outfit);
        if (rivalVillage != null) leader.setRivalVillage(rivalVillage);
        leader.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                rand.nextFloat() * 360f, 0f);
        world.func_72838_d(leader);
        return true;
    }

    /**
     * Uniform pick; the outfit table must not be empty.
     */
    private static NinjaOutfit randomOutfit(Random rand) {
        return EntityNinjaNPCBase.GREAT_VILLAGE_OUTFITS[
                rand.nextInt(EntityNinjaNPCBase.GREAT_VILLAGE_OUTFITS.length)];
    }

    private static BlockPos scatter(World world, BlockPos center, Random rand) {
        // Up to six tries in the 7x7 area around center; dx and dz each range from -3 to 3.
        for (int attempt = 0; attempt < 6; attempt++) {
            int dx = rand.nextInt(7) - 3;
            int dz = rand.nextInt(7) - 3;
            // y is 0 because the world picks the height from the column in func_175672_r.
            BlockPos column = new BlockPos(center.func_177958_n() + dx, 0, center.func_177952_p() + dz);
            if (!world.func_175667_e(column)) continue;
            BlockPos pos = world.func_175672_r(column);
            if (isValidSpawnPos(world, pos)) return pos;
        }
        return null;
    }

    private static BlockPos findValidCenter(World world, BlockPos playerPos, Random rand,
                                             int minDist, int maxDist) {
        // Up to twelve tries at a random angle and a whole-number distance before giving up with
        // null.
        for (int attempt = 0; attempt < 12; attempt++) {
            // The range is inclusive and needs maxDist >= minDist; when they are equal the bound
            // is 1 and dist is always minDist.
            int dist = minDist + rand.nextInt(maxDist - minDist + 1);
            double angle = rand.nextDouble() * Math.PI * 2.0;
            // The int casts truncate toward zero: dist 20 at 45 degrees gives dx = dz = 14, which
            // is about 19.8 blocks, so real distances can fall slightly under minDist.
            int dx = (int) (Math.cos(angle) * dist);
            int dz = (int) (Math.sin(angle) * dist);
            BlockPos column = new BlockPos(playerPos.func_177958_n() + dx, 0, playerPos.func_177952_p() + dz);
            if (!world.func_175667_e(column)) continue;
            BlockPos pos = world.func_175672_r(column);
            if (isValidSpawnPos(world, pos)) return pos;
        }
        return null;
    }

    private static boolean isValidSpawnPos(World world, BlockPos pos) {
        if (!world.func_175667_e(pos)) return false;
        // Heights 0 and above 250 are rejected.
        if (pos.func_177956_o() < 1 || pos.func_177956_o() > 250) return false;
        // The state at func_177977_b of pos must report a solid UP side.
        if (!world.func_180495_p(pos.func_177977_b()).isSideSolid(world, pos.func_177977_b(), EnumFacing.UP)) return false;
        // pos and func_177984_a of pos must both pass func_175623_d, giving two blocks of room.
        if (!world.func_175623_d(pos) || !world.func_175623_d(pos.func_177984_a())) return false;
        // A spot whose material reports func_76224_d is rejected.
        if (world.func_180495_p(pos).func_185904_a().func_76224_d()) return false;
        return true;
    }

    private static void notifyNearbyPlayers(World world, BlockPos center, String message) {
        // Comparing squared distances avoids a square root for each player.
        double radiusSq = NOTIFY_RADIUS * NOTIFY_RADIUS;
        for (EntityPlayer player : world.field_73010_i) {
            if (player.func_174818_b(center) <= radiusSq) {
                player.func_145747_a(
                        new net.minecraft.util.text.TextComponentString(
                                net.minecraft.util.text.TextFormatting.GRAY + ""
                                        + net.minecraft.util.text.TextFormatting.ITALIC + message));
            }
        }
    }

    /**
     * A linear scan of field_72996_f on each gated check; isInstance also counts subclasses of
     * type.
     */
    private static int countOf(World world, Class<? extends EntityNinjaNPCBase> type) {
        int count = 0;
        for (int i = 0; i < world.field_72996_f.size(); i++) {
            if (type.isInstance(world.field_72996_f.get(i))) count++;
        }
        return count;
    }
}
