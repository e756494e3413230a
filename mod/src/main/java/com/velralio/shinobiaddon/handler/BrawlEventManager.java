/*
 * Runs a recurring fight event in dimension 0. On each END world tick it either maintains the
 * active events or, when none is active, occasionally rolls to spawn a new one near a random
 * player. trySpawn picks a center, creates four elite Uchiha and a configurable number of jonin,
 * passes each a shared event id through enableBrawlMode, and records their entity ids in a
 * BrawlEvent held in the static ACTIVE map. tickEvent prunes, retargets, narrates and ends events.
 * rediscover and onEntityJoin rebuild ACTIVE from the persisted id after loading, and the death
 * and hurt handlers add narration and the jonin dodge.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;
import com.velralio.shinobiaddon.entity.npc.EntityBaruUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityJonin;
import com.velralio.shinobiaddon.entity.npc.EntityNakaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityRaiUchiha;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Overworld brawl event: four elite Uchiha and a group of Sharingan-wearing jonin
 * are spawned near a player and fight each other.
 *
 * Participants are tagged with an event id in their entity NBT, kept targeting the
 * nearest other participant, narrated on death, and despawned when no player has
 * been near for too long.
 */
@Mod.EventBusSubscriber
public final class BrawlEventManager {

    /**
     * NBT key whose long value groups fighters into one event. Every lookup here reads a value of
     * 0 as "not a participant", and generated ids are never 0.
     */
    private static final String TAG = "BrawlEventId";

    /**
     * Spawn centers are sampled at a uniformly random distance in [60, 110) from the chosen
     * player; see findValidCenter.
     */
    private static final double SPAWN_MIN_DIST = 60.0;
    private static final double SPAWN_MAX_DIST = 110.0;
    /**
     * Squared and compared against each player's squared distance to the event center. Any player
     * inside this radius resets the no-player timer.
     */
    private static final double PLAYER_PRESENCE_RADIUS = 120.0;

    /**
     * tickEvent only does work on ticks where now is a multiple of this. On other ticks it keeps
     * the event unchanged.
     */
    private static final int PRUNE_INTERVAL = 10;
    /**
     * Minimum gap in ticks between two periodic distant-ambience announcements for one event.
     */
    private static final int DISTANT_AMBIENCE_INTERVAL = 500;

    /** Chance that a brawling jonin cancels an incoming hit and hops aside. */
    private static final float JONIN_DODGE_CHANCE = 0.15f;

    private BrawlEventManager() {}

    /**
     * In-memory record of one brawl, keyed by id in ACTIVE. participants holds entity ids, not
     * references, so members are re-resolved through the world on each prune. center is the mean
     * member position and is updated by tickEvent.
     */
    private static final class BrawlEvent {
        final long id;
        Vec3d center;
        final Set<Integer> participants = new HashSet<>();
        /**
         * Both timestamps start at the creation tick. A fresh event therefore gets the full
         * no-player timeout, and its first periodic ambience comes DISTANT_AMBIENCE_INTERVAL ticks
         * later.
         */
        long lastPlayerSeenTick;
        long lastDistantAmbienceTick;

        BrawlEvent(long id, Vec3d center, long now) {
            this.id = id;
            this.center = center;
            this.lastPlayerSeenTick = now;
            this.lastDistantAmbienceTick = now;
        }
    }

    /**
     * Single source for all randomness here: spawn rolls, positions, ids, narration picks and
     * dodges.
     */
    private static final Random RAND = new Random();
    /**
     * Active events by id. onWorldTick treats a non-empty map as "an event is running" and then
     * spawns nothing, and spawnBrawl refuses too. New events are therefore only started when none
     * is active, though rediscover can load several.
     */
    private static final Map<Long, BrawlEvent> ACTIVE = new HashMap<>();
    /**
     * Long.MIN_VALUE means no event has spawned yet. It is reset on overworld unload.
     */
    private static long lastEventSpawnTick = Long.MIN_VALUE;
    /**
     * False until the first overworld END tick after startup or unload. onEntityJoin ignores joins
     * until then, because rediscover will collect those entities.
     */
    private static boolean rediscovered = false;
    /**
     * Raised only while placeAndEnrol adds its own entity, so onEntityJoin skips it. placeAndEnrol
     * records the entity directly into an event that is not yet in ACTIVE.
     */
    private static boolean spawning = false;

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        World world = event.world;
        if (world.field_72995_K || world.field_73011_w.getDimension() != 0) return;

        // The rebuild runs once, before any spawn logic, so tagged entities that loaded with the
        // world are grouped first.
        if (!rediscovered) { rediscover(world); rediscovered = true; }

        long now = world.func_82737_E();

        // While any event is active, ticks only maintain events. A false result from tickEvent
        // drops that event through the iterator, which avoids modifying the map during the loop.
        if (!ACTIVE.isEmpty()) {
            Iterator<BrawlEvent> it = ACTIVE.values().iterator();
            while (it.hasNext()) {
                BrawlEvent ev = it.next();
                if (!tickEvent(world, ev, now)) it.remove();
            }
            return;
        }

        if (!BossSpawnConfig.enableBrawlEvent) return;
        // Spawn checks run only on ticks divisible by the configured interval.
        if (now % BossSpawnConfig.brawlEventCheckInterval != 0) return;
        // No event spawned yet means no cooldown applies (the subtraction would overflow).
        if (lastEventSpawnTick != Long.MIN_VALUE
                && now - lastEventSpawnTick < BossSpawnConfig.brawlEventCooldownTicks) return;

        // Copied before shuffling so the world's own player list keeps its order.
        List<EntityPlayer> players = new ArrayList<>(world.field_73010_i);
        if (players.isEmpty()) return;
        Collections.shuffle(players, RAND);

        // Each remaining player gets an independent 1-in-brawlEventRarity roll. For example,
        // rarity 20 with 3 players gives 1 - (19/20)^3, about 14% per check, that some roll hits.
        // The first hit that also finds a valid center spawns the event and stops the loop.
        for (EntityPlayer p : players) {
            if (p.func_175149_v()) continue;
            if (RAND.nextInt(BossSpawnConfig.brawlEventRarity) != 0) continue;
            if (trySpawn(world, p.func_180425_c())) return;
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(WorldEvent.Unload event) {
        // Resets all static state so the next load rebuilds from entity tags instead of keeping
        // stale entity ids.
        if (!event.getWorld().field_72995_K && event.getWorld().field_73011_w.getDimension() == 0) {
            ACTIVE.clear();
            rediscovered = false;
            lastEventSpawnTick = Long.MIN_VALUE;
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinWorldEvent event) {
        World world = event.getWorld();
        Entity e = event.getEntity();
        // Before the first tick, rediscover() collects everything already loaded. Tagged fighters
        // loaded later (chunk loads) are regrouped here.
        if (!rediscovered || spawning || world.field_72995_K || world.field_73011_w.getDimension() != 0) return;
        if (!(e instanceof EntityLivingBase)) return;
        long id = e.getEntityData().func_74763_f(TAG);
        // An id of 0 means the entity is not a fighter.
        if (id == 0L) return;
        // A fighter whose event is unknown starts a new event centered on itself, with a fresh
        // timeout. Later members with the same id join that record. reEnableBrawl runs only when
        // the entity id is newly added, so a repeated join does not reapply brawl mode.
        BrawlEvent ev = ACTIVE.computeIfAbsent(id, k -> new BrawlEvent(k,
                new Vec3d(e.field_70165_t, e.field_70163_u, e.field_70161_v), world.func_82737_E()));
        if (ev.participants.add(e.func_145782_y())) reEnableBrawl((EntityLivingBase) e, id);
    }

    /**
     * Rebuilds ACTIVE from scratch. It scans loaded entities for a nonzero event id, groups them
     * by id, centers each event on the mean member position (members at x=0 and x=10 give x=5),
     * and puts every member back into brawl mode.
     */
    private static void rediscover(World world) {
        ACTIVE.clear();
        Map<Long, List<EntityLivingBase>> groups = new HashMap<>();
        for (Entity e : world.field_72996_f) {
            if (!(e instanceof EntityLivingBase)) continue;
            long id = e.getEntityData().func_74763_f(TAG);
            if (id == 0L) continue;
            groups.computeIfAbsent(id, k -> new ArrayList<>()).add((EntityLivingBase) e);
        }
        long now = world.func_82737_E();
        for (Map.Entry<Long, List<EntityLivingBase>> entry : groups.entrySet()) {
            List<EntityLivingBase> members = entry.getValue();
            double x = 0, y = 0, z = 0;
            for (EntityLivingBase m : members) { x += m.field_70165_t; y += m.field_70163_u; z += m.field_70161_v; }
            // n is at least 1, because a group only exists after its first member was added.
            int n = members.size();
            BrawlEvent ev = new BrawlEvent(entry.getKey(), new Vec3d(x / n, y / n, z / n), now);
            for (EntityLivingBase m : members) {
                ev.participants.add(m.func_145782_y());
                reEnableBrawl(m, entry.getKey());
            }
            ACTIVE.put(entry.getKey(), ev);
        }
    }

    private static boolean tickEvent(World world, BrawlEvent ev, long now) {
        if (now % PRUNE_INTERVAL != 0) return true;

        // While the fight's area is unloaded its fighters cannot be resolved. Keep the event until
        // the no-player timeout; reloaded fighters rejoin it through onEntityJoin.
        if (!world.func_175667_e(new BlockPos(ev.center))) {
            // Uses <= so an unloaded event survives exactly brawlDespawnIfNoPlayerTicks ticks,
            // matching the > test further down.
            return now - ev.lastPlayerSeenTick <= BossSpawnConfig.brawlDespawnIfNoPlayerTicks;
        }

        List<EntityLivingBase> alive = new ArrayList<>();
        // Drops ids whose entity is missing, not living, or dead, and collects the rest. A dropped
        // id returns only if onEntityJoin re-adds it.
        ev.participants.removeIf(id -> {
            Entity e = world.func_73045_a(id);
            if (!(e instanceof EntityLivingBase) || e.field_70128_L || !e.func_70089_S()) return true;
            alive.add((EntityLivingBase) e);
            return false;
        });

        // The center follows the survivors. With none left, the last center is kept for the
        // closing announcement.
        if (!alive.isEmpty()) {
            double x = 0, y = 0, z = 0;
            for (EntityLivingBase e : alive) { x += e.field_70165_t; y += e.field_70163_u; z += e.field_70161_v; }
            ev.center = new Vec3d(x / alive.size(), y / alive.size(), z / alive.size());
        }

        // One or zero survivors ends the event. A lone survivor is announced and left in the
        // world.
        if (alive.size() <= 1) {
            if (alive.size() == 1) {
                BrawlBroadcast.announceLocal(world, ev.center,
                        TextFormatting.GRAY + "" + TextFormatting.ITALIC
                                + "The fighting dies down. Only " + nameOf(alive.get(0)) + " is left standing.");
            } else {
                BrawlBroadcast.announceLocal(world, ev.center,
                        TextFormatting.GRAY + "" + TextFormatting.ITALIC
                                + "Silence falls over the clearing. They killed each other.");
            }
            return false;
        }

        // Keep everyone chasing the nearest other living participant so
        // fights are continuous.
        for (EntityLivingBase e : alive) {
            // Only creatures are given a target here. Other living participants still count as
            // targets for the rest.
            if (!(e instanceof EntityCreature)) continue;
            EntityCreature c = (EntityCreature) e;
            EntityLivingBase t = c.func_70638_az();
            // Retarget when there is no target, when the target is dead, or when it is outside
            // this event, such as a player. A valid in-event target is kept even if another
            // fighter is nearer.
            if (t == null || !t.func_70089_S() || !ev.participants.contains(t.func_145782_y())) {
                EntityLivingBase pick = nearestOther(c, alive);
                if (pick != null) c.func_70624_b(pick);
            }
        }

        boolean playerNear = false;
        // Squared distances avoid a square root: a radius of 120 becomes 14400.
        double r2 = PLAYER_PRESENCE_RADIUS * PLAYER_PRESENCE_RADIUS;
        for (EntityPlayer p : world.field_73010_i) {
            if (p.func_70092_e(ev.center.field_72450_a, ev.center.field_72448_b, ev.center.field_72449_c) <= r2) { playerNear = true; break; }
        }
        if (playerNear) {
            ev.lastPlayerSeenTick = now;
        } else if (now - ev.lastPlayerSeenTick > BossSpawnConfig.brawlDespawnIfNoPlayerTicks) {
            for (EntityLivingBase e : alive) e.func_70106_y();
            return false;
        }

        // Because this code only runs on prune ticks, ambience fires on the first prune at least
        // 500 ticks after the previous one.
        if (now - ev.lastDistantAmbienceTick >= DISTANT_AMBIENCE_INTERVAL) {
            ev.lastDistantAmbienceTick = now;
            BrawlBroadcast.announceDistant(world, ev.center, RAND);
        }
        return true;
    }

    /**
     * Linear scan for the pool member closest to self by squared distance. Ties keep the first one
     * found, and a pool holding only self gives null.
     */
    private static EntityLivingBase nearestOther(EntityLivingBase self, List<EntityLivingBase> pool) {
        EntityLivingBase best = null; double bestD = Double.MAX_VALUE;
        for (EntityLivingBase e : pool) {
            if (e == self) continue;
            double d = self.func_70068_e(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /**
     * Spawns a full Uchiha + jonin brawl near the given player without rolling
     * for rarity or the cooldown. Returns true if the event was created.
     */
    public static boolean spawnBrawl(EntityPlayer initiator) {
        // Skips the rarity and cooldown rolls but refuses while any event is active. A success
        // still sets lastEventSpawnTick inside trySpawn.
        if (initiator == null || initiator.field_70170_p.field_72995_K) return false;
        if (!ACTIVE.isEmpty()) return false;
        return trySpawn(initiator.field_70170_p, initiator.func_180425_c());
    }

    private static boolean trySpawn(World world, BlockPos playerPos) {
        BlockPos center = findValidCenter(world, playerPos);
        // If no attempt finds a valid center, nothing is spawned and no cooldown starts.
        if (center == null) return false;

        // World tick shifted left plus a small random component so ids from the same tick differ.
        long eventId = (world.func_82737_E() << 10) | ((long) (1 + RAND.nextInt(1023)));
        // The low 10 bits always fall in 1..1023, so the id is never 0. For example, tick 5 with a
        // roll of 6 gives (5 << 10) | 7 = 5127.
        Vec3d centerVec = new Vec3d(center.func_177958_n() + 0.5, center.func_177956_o(), center.func_177952_p() + 0.5);
        BrawlEvent ev = new BrawlEvent(eventId, centerVec, world.func_82737_E());

        // Spawn the four elite Uchiha.
        List<Function<World, ? extends EntityLiving>> uchiha
                = new ArrayList<>();
        uchiha.add(EntityRaiUchiha::new);
        uchiha.add(EntityNakaUchiha::new);
        uchiha.add(EntityBaruUchiha::new);
        uchiha.add(EntityNaoriUchiha::new);
        // Each factory builds a fresh entity for this world. placeAndEnrol discards it if no spot
        // is found, so fewer than four Uchiha may appear.
        for (Function<World, ? extends EntityLiving> factory : uchiha) {
            EntityLiving e = factory.apply(world);
            placeAndEnrol(world, e, center, eventId, ev);
        }

        // At least one jonin spawns even if the config value is zero or negative.
        int joninCount = Math.max(1, BossSpawnConfig.brawlJoninCount);
        for (int i = 0; i < joninCount; i++) {
            EntityJonin j = new EntityJonin(world);
            j.applyOutfit(EntityNinjaNPCBase.GREAT_VILLAGE_OUTFITS[
                    RAND.nextInt(EntityNinjaNPCBase.GREAT_VILLAGE_OUTFITS.length)]);
            equipSharingan(j);
            // Near-permanent effect at amplifier 0, with both boolean flags false.
            j.func_70690_d(new PotionEffect(
                    MobEffects.field_76424_c, Integer.MAX_VALUE, 0, false, false));
            placeAndEnrol(world, j, center, eventId, ev);
        }

        // If every placement failed, the empty event is discarded and no cooldown starts.
        if (ev.participants.isEmpty()) return false;

        // Stored only after all placements. This is why the spawning flag must keep onEntityJoin
        // from creating a second record with the same id.
        ACTIVE.put(eventId, ev);
        lastEventSpawnTick = world.func_82737_E();

        BrawlBroadcast.announceLocal(world, centerVec,
                TextFormatting.GOLD + "" + TextFormatting.BOLD
                        + "A storm of Sharingan \u2014 you've walked into a battle between Uchiha and the jonin hunting them.");
        BrawlBroadcast.announceDistant(world, centerVec, RAND);
        // One console line per spawned event with its id, position and fighter count.
        System.out.println("[ShinobiAddon] Uchiha brawl event " + eventId + " spawned at " + center
                + " (" + ev.participants.size() + " fighters)");
        return true;
    }

    /**
     * Scatters the entity near the center and applies brawl mode with the event id before adding
     * it to the world. It then adds the entity with the spawning flag raised and records its
     * entity id. If no spot is found, the entity is marked dead and never added.
     */
    private static void placeAndEnrol(World world, EntityLiving e, BlockPos center,
                                      long eventId, BrawlEvent ev) {
        BlockPos pos = scatter(world, center);
        if (pos == null) { e.func_70106_y(); return; }
        e.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                RAND.nextFloat() * 360f, 0f);
        // Entities of neither type are added without brawl mode.
        if (e instanceof EntityEliteNinjaNPCBase) ((EntityEliteNinjaNPCBase) e).enableBrawlMode(eventId);
        else if (e instanceof EntityNinjaNPCBase) ((EntityNinjaNPCBase) e).enableBrawlMode(eventId);
        spawning = true;
        // finally lowers the flag even if adding throws, so later joins are not ignored.
        try { world.func_72838_d(e); } finally { spawning = false; }
        // Recorded whatever the add returned. If no living entity holds this id, the next prune
        // drops it.
        ev.participants.add(e.func_145782_y());
    }

    /**
     * Needed after a world reload: the BrawlEventId NBT tag survives, but the
     * in-memory AI state doesn't. Put the bodies back into brawl mode.
     */
    private static void reEnableBrawl(EntityLivingBase e, long eventId) {
        // Same type dispatch as placeAndEnrol. Tagged living entities of other types are left
        // unchanged.
        if (e instanceof EntityEliteNinjaNPCBase) ((EntityEliteNinjaNPCBase) e).enableBrawlMode(eventId);
        else if (e instanceof EntityNinjaNPCBase) ((EntityNinjaNPCBase) e).enableBrawlMode(eventId);
    }

    /**
     * Equip a three-tomoe dynamic Sharingan in the head slot of the jonin.
     */
    private static void equipSharingan(EntityJonin jonin) {
        // Any exception while building or equipping the eye is swallowed, and the jonin goes on
        // without it.
        try {
            ItemStack helm = new ItemStack(ItemDynamicSharingan.helmet, 1);
            ItemDynamicSharingan.initializeSharingan(helm);
            ItemDynamicSharingan.setTomoeLevel(helm, 3);
            ItemDynamicSharingan.setSharinganForm(helm, ItemDynamicSharingan.FORM_BASE_SHARINGAN);
            jonin.func_184201_a(EntityEquipmentSlot.HEAD, helm);
            // The eye is never dropped on death.
            jonin.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);
        } catch (Exception ignored) {
            // If the dynamic Sharingan item isn't available, skip — the jonin
            // still fight with the baseline NPC kit.
        }
    }

    // ── Kill events ────────────────────────────────────────────────────────────

    /**
     * Narrates the death of a brawl participant:
     * 1) Killed by another participant: killer taunt, optionally a reply from a witness.
     * 2) Killed by a player: outsider line; another participant may take notice.
     * 3) Died under an Izanami caster: loop-closing line.
     * 4) Anything else: plain death line.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Deaths already canceled by an earlier handler are not narrated.
        if (event.isCanceled()) return;
        EntityLivingBase victim = event.getEntityLiving();
        if (victim.field_70170_p.field_72995_K) return;
        long id = victim.getEntityData().func_74763_f(TAG);
        if (id == 0L) return;

        // Without a live record (event ended or not yet rebuilt), narration centers on the victim
        // and no witness can be chosen.
        BrawlEvent ev = ACTIVE.get(id);
        Vec3d center = (ev != null) ? ev.center
                : new Vec3d(victim.field_70165_t, victim.field_70163_u, victim.field_70161_v);
        World world = victim.field_70170_p;

        Entity killer = (event.getSource() != null) ? event.getSource().func_76346_g() : null;
        // A killer counts as a fellow fighter only if its event id matches the victim's.
        // Self-kills fall through to the later branches.
        boolean killerIsParticipant = killer instanceof EntityLivingBase
                && killer.getEntityData().func_74763_f(TAG) == id
                && killer != victim;

        String vName = nameOf(victim);
        if (killerIsParticipant) {
            String kName = nameOf(killer);
            String taunt;
            // killerIsUchiha only tests for the elite base type, so any elite killer gets the
            // first set of lines.
            if (killerIsUchiha(killer)) {
                // Uchiha narrating their own kill.
                taunt = pick(new String[]{
                        kName + ": \"One less. " + vName + ", you should have stayed out of my way.\"",
                        kName + ": \"" + vName + " falls. Who's next?\"",
                        kName + ": \"Reality decided. " + vName + " loses.\""
                });
            } else {
                // Jonin narrating their kill.
                taunt = pick(new String[]{
                        kName + ": \"That's how you put down an Uchiha. " + vName + " is finished.\"",
                        kName + ": \"" + vName + "! Down! Regroup!\"",
                        kName + ": \"We take them one at a time. " + vName + " first.\""
                });
            }
            BrawlBroadcast.announceLocal(world, center, TextFormatting.RED + taunt);

            // Maybe one of the other participants comments.
            EntityLivingBase witness = randomOtherParticipant(world, ev, victim, killer);
            // A reply is printed whenever any qualifying witness exists; there is no separate
            // chance roll.
            if (witness != null) {
                String wName = nameOf(witness);
                String reply = pick(new String[]{
                        wName + ": \"" + kName + "... you're mine now.\"",
                        wName + ": \"He drops " + vName + " and thinks it's over. It isn't.\"",
                        wName + ": \"Don't let " + kName + " set the pace!\""
                });
                BrawlBroadcast.announceLocal(world, center, TextFormatting.GOLD + reply);
            }
        } else if (killer instanceof EntityPlayer) {
            BrawlBroadcast.announceLocal(world, center,
                    TextFormatting.GRAY + "" + TextFormatting.ITALIC
                            + vName + " falls to an outsider's blade.");
            EntityLivingBase witness = randomOtherParticipant(world, ev, victim, killer);
            if (witness != null) {
                BrawlBroadcast.announceLocal(world, center,
                        TextFormatting.GOLD + nameOf(witness) + ": \"...That one. Watch that one.\"");
            }
        } else if (!IzanamiGenjutsuHandler.getIzanamiCasterUUID(victim).isEmpty()) {
            BrawlBroadcast.announceLocal(world, center,
                    TextFormatting.DARK_PURPLE + "" + TextFormatting.ITALIC
                            + "The loop closes. " + vName + " never knew he'd already lost.");
        } else {
            BrawlBroadcast.announceLocal(world, center,
                    TextFormatting.GRAY + "" + TextFormatting.ITALIC + vName + " falls.");
        }

        // Removal keeps later witness picks off the victim. The next prune would drop the id
        // anyway.
        if (ev != null) ev.participants.remove(victim.func_145782_y());
    }

    /**
     * Jonin dodge mechanic. A brawling jonin sometimes cancels a non-absolute
     * hit entirely and hops aside in a random direction.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EntityLivingBase e = event.getEntityLiving();
        if (e.field_70170_p.field_72995_K) return;
        if (!(e instanceof EntityJonin)) return;
        if (e.getEntityData().func_74763_f(TAG) == 0L) return;
        // Hits that this source check flags always land, so the dodge never cancels them.
        if (event.getSource().func_76357_e()) return;

        // 15% per qualifying hit; across 20 hits, about 3 are dodged on average.
        if (RAND.nextFloat() < JONIN_DODGE_CHANCE) {
            event.setCanceled(true);
            // Tiny hop-stumble effect so the dodge reads as deliberate.
            double ang = RAND.nextDouble() * Math.PI * 2;
            // Adds a horizontal push of length 0.55 in a random direction. Because cos and sin
            // stay on the unit circle, the push has the same strength at every angle.
            e.field_70159_w += Math.cos(ang) * 0.55;
            e.field_70179_y += Math.sin(ang) * 0.55;
            e.field_70133_I = true;
            // Quiet, high-pitched sound at the jonin's position to mark the dodge.
            e.field_70170_p.func_184148_a(null, e.field_70165_t, e.field_70163_u, e.field_70161_v,
                    SoundEvents.field_187534_aX,
                    SoundCategory.HOSTILE, 0.35f, 1.6f);
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private static boolean killerIsUchiha(Entity killer) {
        return killer instanceof EntityEliteNinjaNPCBase;
    }

    private static String nameOf(Entity e) {
        // A null entity gives "someone", so narration never prints a missing name.
        return e == null ? "someone" : e.func_70005_c_();
    }

    private static String pick(String[] options) {
        // Uniform choice; the array must be non-empty.
        return options[RAND.nextInt(options.length)];
    }

    /**
     * Resolves each recorded id through the world and picks uniformly among living entities other
     * than the two excluded. Returns null when ev is null or when none qualify.
     */
    private static EntityLivingBase randomOtherParticipant(World world, BrawlEvent ev,
                                                           EntityLivingBase exclude1, Entity exclude2) {
        if (ev == null) return null;
        List<EntityLivingBase> pool = new ArrayList<>();
        for (int pid : ev.participants) {
            Entity e = world.func_73045_a(pid);
            if (e instanceof EntityLivingBase && e.func_70089_S() && e != exclude1 && e != exclude2) {
                pool.add((EntityLivingBase) e);
            }
        }
        if (pool.isEmpty()) return null;
        return pool.get(RAND.nextInt(pool.size()));
    }

    private static BlockPos findValidCenter(World world, BlockPos playerPos) {
        // Up to 14 random points on a ring around the player; a roll of 0.5 gives distance 60 +
        // 0.5 × 50 = 85. Each column must pass the load check, and the top position found must
        // pass isValidSpawnPos.
        for (int i = 0; i < 14; i++) {
            double dist = SPAWN_MIN_DIST + RAND.nextDouble() * (SPAWN_MAX_DIST - SPAWN_MIN_DIST);
            double ang = RAND.nextDouble() * Math.PI * 2;
            // The (int) cast truncates toward zero, which pulls the offset slightly toward the
            // player.
            int x = playerPos.func_177958_n() + (int) (Math.cos(ang) * dist);
            int z = playerPos.func_177952_p() + (int) (Math.sin(ang) * dist);
            BlockPos column = new BlockPos(x, 0, z);
            if (!world.func_175667_e(column)) continue;
            BlockPos top = world.func_175672_r(column);
            if (isValidSpawnPos(world, top)) return top;
        }
        return null;
    }

    private static BlockPos scatter(World world, BlockPos center) {
        // Up to 8 tries at offsets of -10..10 on both axes, a 21 by 21 area around the center.
        // Returns null when every try fails, and placeAndEnrol then discards the entity.
        for (int i = 0; i < 8; i++) {
            int dx = RAND.nextInt(21) - 10;
            int dz = RAND.nextInt(21) - 10;
            BlockPos column = new BlockPos(center.func_177958_n() + dx, 0, center.func_177952_p() + dz);
            if (!world.func_175667_e(column)) continue;
            BlockPos top = world.func_175672_r(column);
            if (isValidSpawnPos(world, top)) return top;
        }
        return null;
    }

    /**
     * A spot qualifies only if it passes the load check and has y in 1..250. The position one
     * below must also be solid on its UP side, the spot and the position above must pass the same
     * world check, and the spot's material must pass the final test.
     */
    private static boolean isValidSpawnPos(World world, BlockPos pos) {
        if (!world.func_175667_e(pos)) return false;
        if (pos.func_177956_o() < 1 || pos.func_177956_o() > 250) return false;
        if (!world.func_180495_p(pos.func_177977_b()).isSideSolid(world, pos.func_177977_b(), EnumFacing.UP)) return false;
        if (!world.func_175623_d(pos) || !world.func_175623_d(pos.func_177984_a())) return false;
        return !world.func_180495_p(pos).func_185904_a().func_76224_d();
    }
}
