/*
 * Coordinates a four-member crimson barrier on the server. createJutsu tries, in order: cycling
 * the open gate when the caster leads an active barrier and is sneaking, refusing a caster already
 * waiting, joining a nearby pending formation, raising at once from shadow-clone members, or
 * starting a new pending formation. Pending formations are
 * FourVioletFlamesFormationJutsu.PendingFormation objects held in PENDING_RED. Once one has four
 * members, raiseBarrier spawns a post per member and stores their entity IDs in
 * ACTIVE_RED_BARRIERS and the gate state in OPEN_GATE, both keyed by leader UUID.
 * tickPendingFormations must be run regularly to expire stalled formations.
 */
package com.velralio.shinobiaddon.jutsu.barrier;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.barrier.EntityRedYangPost;
import com.velralio.shinobiaddon.util.BarrierFormationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Four Red Yang Formation.
 *
 * Four shinobi activate within range of each other (or the caster forms it
 * solo with shadow clones) and a crimson barrier is raised from a post at
 * each member's position.
 *
 * The leader can sneak + activate to cycle which wall segment is open.
 */
public class FourRedYangFormationJutsu implements ShinobiJutsuCallback {

    public static final int    BARRIER_DURATION    = 1200;   // 60s
    public static final float  WALL_KNOCKBACK      = 2.5f;
    public static final double CHAKRA_DRAIN_PER_TICK = 8.0;
    public static final double JOIN_RANGE          = 48.0;
    /**
     * Pending formations older than this many ticks are cancelled by tickPendingFormations; at
     * Minecraft's 20 ticks per second, 400 ticks is the 20 seconds quoted to the caster.
     */
    public static final int    FORMATION_TIMEOUT_TICKS = 400;

    /**
     * Keyed by member UUID rather than by formation: every joined member maps to the same
     * PendingFormation object, which is why the loops over it dedupe with an identity set.
     */
    public static final Map<UUID, FourVioletFlamesFormationJutsu.PendingFormation> PENDING_RED = new ConcurrentHashMap<>();

    /** leaderUUID → list of EntityRedYangPost entity IDs. */
    public static final Map<UUID, List<Integer>> ACTIVE_RED_BARRIERS = new ConcurrentHashMap<>();
    /** leaderUUID → which wall segment is currently open (-1 = none). */
    public static final Map<UUID, Integer> OPEN_GATE = new ConcurrentHashMap<>();

    // ── Pending formation tick ──────────────────────────────────────────────
    public static void tickPendingFormations(World world) {
        if (world.field_72995_K) return;
        long now = world.func_82737_E();
        // The identity set handles each shared formation once, even though it sits under several
        // keys, without depending on PendingFormation's equals.
        Set<FourVioletFlamesFormationJutsu.PendingFormation> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Iterator<Map.Entry<UUID, FourVioletFlamesFormationJutsu.PendingFormation>> it = PENDING_RED.entrySet().iterator();
        while (it.hasNext()) {
            FourVioletFlamesFormationJutsu.PendingFormation pf = it.next().getValue();
            if (!seen.add(pf)) continue;
            // Expiry is strict: a formation created at tick 1000 survives through tick 1400 and is
            // cancelled on the first call at 1401 or later. Each member is told, and every member
            // key is removed, which drops the object from the map; removing during iteration is
            // allowed because PENDING_RED is a ConcurrentHashMap.
            if (now - pf.createdTick > FORMATION_TIMEOUT_TICKS) {
                for (UUID uuid : pf.readyPlayers) {
                    EntityPlayer p = world.func_152378_a(uuid);
                    if (p != null) p.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "Red Yang formation cancelled — not enough shinobi responded."));
                }
                for (UUID uuid : pf.readyPlayers) PENDING_RED.remove(uuid);
            }
        }
    }

    // ── ShinobiJutsuCallback ────────────────────────────────────────────────

    public float getBasePower()    { return 0.5f; }
    @Override public float getPowerupDelay() { return 20f;  }
    @Override public float getMaxPower()     { return 1f;   }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;
        if (!(entity instanceof EntityPlayer)) return false;

        EntityPlayer player = (EntityPlayer) entity;
        UUID uuid = player.func_110124_au();
        World world = player.field_70170_p;

        // ── Cycle the gate if already barrier leader and sneaking ──
        if (ACTIVE_RED_BARRIERS.containsKey(uuid) && player.func_70093_af()) {
            toggleGate(world, uuid);
            return true;
        }

        // ── Already prepared from a previous activation ───────────────
        if (PENDING_RED.containsKey(uuid)) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.YELLOW + "Already prepared. Waiting for "
                    + (4 - PENDING_RED.get(uuid).size()) + " more shinobi."));
            return false;
        }

        FourVioletFlamesFormationJutsu.PendingFormation formationToJoin = findNearbyFormation(player);
        if (formationToJoin != null) {
            // A join stores the same formation object under the new member's key; when its size
            // reaches exactly 4, the barrier is raised within this same call.
            formationToJoin.readyPlayers.add(uuid);
            PENDING_RED.put(uuid, formationToJoin);
            int remaining = 4 - formationToJoin.size();
            broadcastToFormation(world, formationToJoin,
                    TextFormatting.RED + player.func_70005_c_() + " is ready! "
                    + (remaining > 0 ? TextFormatting.GRAY + "(" + remaining + " more needed)" : ""));
            if (formationToJoin.size() == 4) raiseBarrier(world, formationToJoin);
            return true;
        }

        // The clone path never enters PENDING_RED: a PendingFormation led by the caster is built
        // here only to carry the leader UUID into raiseBarrierWithMembers.
        List<EntityLivingBase> cloneMembers = BarrierFormationUtils.tryFormWithClones(player, 4, 1500.0);
        if (cloneMembers != null) {
            FourVioletFlamesFormationJutsu.PendingFormation soloFormation =
                    new FourVioletFlamesFormationJutsu.PendingFormation(player);
            raiseBarrierWithMembers(world, soloFormation, cloneMembers);
            return true;
        }

        // Nothing matched, so the caster leads a new formation, which others join through
        // findNearbyFormation until it fills or times out.
        FourVioletFlamesFormationJutsu.PendingFormation newFormation =
                new FourVioletFlamesFormationJutsu.PendingFormation(player);
        PENDING_RED.put(uuid, newFormation);

        player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "" + TextFormatting.BOLD + "Four Red Yang Formation"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Formation initiated. 3 more Kage-calibre shinobi must "
                + "activate within range (" + (int) JOIN_RANGE + " blocks) within 20 seconds."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY + "Tip: Once active, sneak + activate to open/close a gate."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY + "Alternatively, deploy 3 Shadow Clones nearby to form solo."));
        return true;
    }

    /** Clone-path barrier raise. */
    private void raiseBarrierWithMembers(World world,
                                         FourVioletFlamesFormationJutsu.PendingFormation formation,
                                         List<EntityLivingBase> members) {
        List<Integer> postIds = new ArrayList<>();
        for (EntityLivingBase member : members) {
            // Each post gets the member as a player when it is one, else null, plus the member's
            // UUID and, for a shadow clone according to BarrierFormationUtils.isShadowClone, its
            // entity ID (−1 otherwise).
            EntityRedYangPost post = new EntityRedYangPost(world,
                    member instanceof EntityPlayer ? (EntityPlayer) member : null,
                    formation.leaderUUID,
                    BARRIER_DURATION,
                    member.func_110124_au(),
                    BarrierFormationUtils.isShadowClone(member) ? member.func_145782_y() : -1);
            post.func_70107_b(member.field_70165_t, member.field_70163_u, member.field_70161_v);
            world.func_72838_d(post);
            postIds.add(post.func_145782_y());
        }
        // Any earlier barrier of the same leader is dismissed before the new IDs are stored, so
        // one leader never has two post lists and the old posts do not linger.
        dismissBarrier(world, formation.leaderUUID);
        ACTIVE_RED_BARRIERS.put(formation.leaderUUID, postIds);
        OPEN_GATE.put(formation.leaderUUID, -1);
        EntityPlayer leader = world.func_152378_a(formation.leaderUUID);
        if (leader != null) {
            leader.func_145747_a(new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD
                    + "四紅陽陣 — Four Red Yang Formation! (Clone Formation)"));
            leader.func_145747_a(new TextComponentString(TextFormatting.GOLD
                    + "A crimson barrier rises — held by your shadow clones."));
            leader.func_145747_a(new TextComponentString(TextFormatting.DARK_GRAY
                    + "Warning: Destroying a clone collapses the barrier."));
        }
    }

    // ── Internal helpers ────────────────────────────────────────────────────

    private void raiseBarrier(World world, FourVioletFlamesFormationJutsu.PendingFormation formation) {
        List<Integer> postIds = new ArrayList<>();

        for (UUID memberUUID : formation.readyPlayers) {
            EntityPlayer member = world.func_152378_a(memberUUID);
            // One offline member aborts the whole raise. Each post already spawned in this loop is
            // looked up by ID and given func_70106_y, and cancelFormation tells the others and
            // clears every member key.
            if (member == null) {
                for (int id : postIds) {
                    Entity e = world.func_73045_a(id);
                    if (e != null) e.func_70106_y();
                }
                cancelFormation(world, formation, TextFormatting.RED
                        + "A shinobi disconnected before the barrier could form.");
                return;
            }
            EntityRedYangPost post = new EntityRedYangPost(
                    world, member, formation.leaderUUID, BARRIER_DURATION);
            post.func_70107_b(member.field_70165_t, member.field_70163_u, member.field_70161_v);
            world.func_72838_d(post);
            postIds.add(post.func_145782_y());
        }

        dismissBarrier(world, formation.leaderUUID);
        ACTIVE_RED_BARRIERS.put(formation.leaderUUID, postIds);
        OPEN_GATE.put(formation.leaderUUID, -1);   // all walls closed by default

        // Member keys are cleared only after the posts exist, which leaves the members free to
        // start or join another formation while this barrier stands.
        for (UUID uuid : formation.readyPlayers) PENDING_RED.remove(uuid);

        broadcastToFormation(world, formation,
                TextFormatting.RED + "" + TextFormatting.BOLD + "四紅陽陣 — Four Red Yang Formation!");
        broadcastToFormation(world, formation,
                TextFormatting.GOLD + "An impenetrable crimson barrier rises.");
        broadcastToFormation(world, formation,
                TextFormatting.DARK_GRAY + "Warning: Maintaining this barrier drains your chakra.");
    }

    /**
     * Rotate which wall segment is open:
     * 0→1→2→3→none(-1)→0 …
     */
    private static void toggleGate(World world, UUID leaderUUID) {
        // Gates cycle −1 → 0 → 1 → 2 → 3 → −1. A leader with no entry starts at −1, so the first
        // toggle opens segment 0, which is shown to the player as segment 1.
        int current = OPEN_GATE.getOrDefault(leaderUUID, -1);
        int next = (current + 1) % 5 - 1;
        if (current == 3) next = -1; else next = current + 1;
        OPEN_GATE.put(leaderUUID, next);

        EntityPlayer leader = world.func_152378_a(leaderUUID);
        if (leader != null) {
            String gateMsg = next == -1
                    ? TextFormatting.GRAY + "All barrier walls closed."
                    : TextFormatting.GREEN + "Gate opened in wall segment " + (next + 1) + ".";
            leader.func_146105_b(new TextComponentString(gateMsg), true);
        }
    }

    /**
     * Removes the barrier posts of the given leader's formation.
     */
    public static void dismissBarrier(World world, UUID leaderUUID) {
        // Both map entries are removed before the posts, so a call for a leader with no barrier
        // just clears OPEN_GATE and returns; IDs that no longer resolve to an entity are skipped.
        List<Integer> ids = ACTIVE_RED_BARRIERS.remove(leaderUUID);
        OPEN_GATE.remove(leaderUUID);
        if (ids == null) return;
        for (int id : ids) {
            Entity e = world.func_73045_a(id);
            if (e != null) e.func_70106_y();
        }
    }

    /**
     * Returns the first formation, in map order, that is in the caster's dimension, has fewer than
     * 4 members, and whose leader is loaded and in range. Range is checked against the leader
     * only, comparing func_70068_e with 48 × 48 = 2304.
     */
    private FourVioletFlamesFormationJutsu.PendingFormation findNearbyFormation(EntityPlayer player) {
        Set<FourVioletFlamesFormationJutsu.PendingFormation> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (FourVioletFlamesFormationJutsu.PendingFormation pf : PENDING_RED.values()) {
            if (!seen.add(pf)) continue;
            if (pf.dimensionId != player.field_71093_bK) continue;
            if (pf.size() >= 4) continue;
            EntityPlayer leader = player.field_70170_p.func_152378_a(pf.leaderUUID);
            if (leader == null) continue;
            if (player.func_70068_e(leader) <= JOIN_RANGE * JOIN_RANGE) return pf;
        }
        return null;
    }

    /**
     * Members not found in this world are skipped without a message.
     */
    private void broadcastToFormation(World world, FourVioletFlamesFormationJutsu.PendingFormation formation,
                                      String message) {
        for (UUID uuid : formation.readyPlayers) {
            EntityPlayer p = world.func_152378_a(uuid);
            if (p != null) p.func_145747_a(new TextComponentString(message));
        }
    }

    /**
     * Only PENDING_RED keys are removed here and no posts are touched, which is why raiseBarrier
     * removes its partial posts itself before calling this.
     */
    private void cancelFormation(World world, FourVioletFlamesFormationJutsu.PendingFormation formation,
                                  String reason) {
        for (UUID uuid : formation.readyPlayers) {
            EntityPlayer p = world.func_152378_a(uuid);
            if (p != null) p.func_145747_a(new TextComponentString(reason));
            PENDING_RED.remove(uuid);
        }
    }
}
