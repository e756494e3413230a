package com.velralio.shinobiaddon.jutsu.barrier;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.barrier.EntityBarrierPost;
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
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * 四紫炎陣 — Four Violet Flames Formation Jutsu
 *
 * OVERVIEW:
 * Four shinobi raise a barrier by planting EntityBarrierPost entities at
 * each member's position.
 *
 * FORMATION RULES:
 *  1. The formation requires exactly 4 member points.
 *  2. The first player to activate the jutsu becomes the FORMATION LEADER
 *     and immediately enters a "pending" state.
 *  3. Within JOIN_RANGE blocks of the leader, any other player can join by
 *     using the same jutsu.
 *  4. Once 4 shinobi are registered, posts are spawned at all 4 points
 *     and last BARRIER_DURATION ticks.
 *  5. If fewer than 4 respond within FORMATION_TIMEOUT_TICKS, the formation fizzles.
 *
 * CLONE SHORTCUT:
 * If the activating player has enough shadow clones nearby, they can skip the
 * 4-player requirement — the clones serve as the other corners and the
 * barrier instantly rises.
 */
public class FourVioletFlamesFormationJutsu implements ShinobiJutsuCallback {

    // ── Tunable constants ────────────────────────────────────────────────────
    /** How many ticks the barrier lasts once raised (600 = 30 seconds). */
    public static final int BARRIER_DURATION = 600;

    /** How much damage the walls deal to intruders. */
    public static final float WALL_DAMAGE_PER_TICK = 2.0F;

    /** Max range (blocks) within which a second player can join the formation. */
    public static final double JOIN_RANGE = 48.0;

    /** Ticks after initiation before the pending formation expires (400 = 20 s). */
    public static final int FORMATION_TIMEOUT_TICKS = 400;

    // ── State ────────────────────────────────────────────────────────────────

    /** Active barriers keyed by the leader's UUID. Value = list of post entity IDs. */
    public static final Map<UUID, List<Integer>> ACTIVE_BARRIERS = new ConcurrentHashMap<>();

    // ── Formation tracking ───────────────────────────────────────────────────

    public static class PendingFormation {
        /** The player who started the formation (leader). */
        public final UUID leaderUUID;
        /** UUIDs of players who have joined so far (leader counts as first). */
        public final List<UUID> readyPlayers = new ArrayList<>();
        /** Dimension ID in which the formation is being established. */
        public final int dimensionId;
        /** World tick when the formation was created (for timeout). */
        public long createdTick;

        /**
         * The leader is always the first entry of readyPlayers, so a new formation starts at size
         * 1 and needs three joiners. createdTick comes from the leader's world, read with the same
         * call tickPendingFormations uses for "now".
         */
        public PendingFormation(EntityPlayer leader) {
            this.leaderUUID  = leader.func_110124_au();
            this.dimensionId = leader.field_71093_bK;
            this.createdTick = leader.field_70170_p.func_82737_E();
            readyPlayers.add(leader.func_110124_au());
        }

        /**
         * Counts the leader, so this is 4 exactly when the formation is complete.
         */
        public int size() { return readyPlayers.size(); }
    }

    /** Players currently waiting for a formation to lock. Keyed by any participant UUID. */
    public static final Map<UUID, PendingFormation> PENDING_FORMATIONS = new ConcurrentHashMap<>();

    // ── Tick handler ─────────────────────────────────────────────────────────
    // Prunes stale formation requests that timed out.

    public static void tickPendingFormations(World world) {
        // Nothing is pruned when field_72995_K is set, which matches createJutsu refusing to act
        // in that case.
        if (world.field_72995_K) return;
        long now = world.func_82737_E();
        // Every member's UUID maps to the same PendingFormation, so one object shows up under
        // several keys. The identity set handles each formation once, so members get one
        // cancellation message rather than one per key.
        Set<PendingFormation> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Iterator<Map.Entry<UUID, PendingFormation>> it = PENDING_FORMATIONS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, PendingFormation> e = it.next();
            PendingFormation pf = e.getValue();
            if (!seen.add(pf)) continue;   // already processed this object
            // The comparison is strict. A formation created at tick 1000 still stands at tick 1400
            // and is pruned from tick 1401 on.
            if (now - pf.createdTick > FORMATION_TIMEOUT_TICKS) {
                for (UUID uuid : pf.readyPlayers) {
                    EntityPlayer p = world.func_152378_a(uuid);
                    if (p != null) {
                        p.func_145747_a(new TextComponentString(TextFormatting.RED +
                                "Formation cancelled — not enough shinobi responded."));
                    }
                }
                // Remove ALL keys that mapped to this timed-out formation
                for (UUID uuid : pf.readyPlayers) {
                    // ConcurrentHashMap allows removal during iteration. The weakly consistent
                    // iterator may still hand back a removed entry, and the seen set skips it.
                    PENDING_FORMATIONS.remove(uuid);
                }
            }
        }
    }

    // ── Jutsu interface ──────────────────────────────────────────────────────

    public float getBasePower() { return 0.5F; }

    @Override
    public float getPowerupDelay() { return 20.0F; }

    @Override
    public float getMaxPower() { return 1.0F; }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Only players can start or join a formation. Any other living entity is refused.
        if (entity.field_70170_p.field_72995_K) return false;
        if (!(entity instanceof EntityPlayer)) return false;

        EntityPlayer player = (EntityPlayer) entity;
        UUID uuid = player.func_110124_au();
        World world = player.field_70170_p;

        // ── Already waiting for a formation? Let them know. ──────────────────
        if (PENDING_FORMATIONS.containsKey(uuid)) {
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW +
                    "You are already prepared for the formation. Waiting for " +
                    (4 - PENDING_FORMATIONS.get(uuid).size()) + " more shinobi."));
            return false;
        }

        // ── Look for an existing nearby pending formation to join ────────────
        PendingFormation formationToJoin = findNearbyFormation(player);
        if (formationToJoin != null) {
            // Join the existing formation
            formationToJoin.readyPlayers.add(uuid);
            // The joiner is keyed to the shared object. Any cleanup must remove every member's
            // key, not only the leader's.
            PENDING_FORMATIONS.put(uuid, formationToJoin);

            // With the leader plus this joiner, size is 2 and remaining is 2. At 0 the "(n more
            // needed)" suffix is dropped.
            int remaining = 4 - formationToJoin.size();
            broadcastToFormation(world, formationToJoin, TextFormatting.LIGHT_PURPLE +
                    player.func_70005_c_() + " is ready! " +
                    (remaining > 0 ? TextFormatting.GRAY + "(" + remaining + " more needed)" : ""));

            // The barrier rises on the call that brings size to exactly 4. findNearbyFormation
            // skips formations of 4 or more, so joining cannot push past 4.
            if (formationToJoin.size() == 4) {
                raiseBarrier(world, formationToJoin);
            }
            return true;
        }

        // ── Check for nearby shadow clones (solo formation shortcut) ─────────
        List<EntityLivingBase> cloneMembers = BarrierFormationUtils.tryFormWithClones(
                player, 4, 1200.0);
        // A non-null list is used directly as the member set. No pending entry is ever created for
        // it.
        if (cloneMembers != null) {
            // Raise barrier immediately using the returned members
            PendingFormation soloFormation = new PendingFormation(player);
            raiseBarrierWithMembers(world, soloFormation, cloneMembers);
            return true;
        }

        // ── Start a new pending formation ────────────────────────────────────
        PendingFormation newFormation = new PendingFormation(player);
        // Only the leader is keyed until others join.
        PENDING_FORMATIONS.put(uuid, newFormation);

        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "Four Violet Flames Formation"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY +
                "Formation initiated. 3 more shinobi must activate within range (" +
                (int) JOIN_RANGE + " blocks) within 20 seconds."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_GRAY +
                "Alternatively, deploy 3 Shadow Clones nearby to form solo."));

        return true;
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    /**
     * If shadow clones were used, raise the barrier with the provided members list.
     */
    private void raiseBarrierWithMembers(World world, PendingFormation formation,
                                         List<EntityLivingBase> members) {
        List<Integer> postIds = new ArrayList<>();

        // One post is spawned per list entry, whatever the list length. Player members are passed
        // as owner and others as null. Shadow clones also pass their own entity id, everyone else
        // -1.
        for (EntityLivingBase member : members) {
            EntityBarrierPost post = new EntityBarrierPost(world,
                    member instanceof EntityPlayer ? (EntityPlayer) member : null,
                    formation.leaderUUID,
                    BARRIER_DURATION,
                    member.func_110124_au(),
                    BarrierFormationUtils.isShadowClone(member) ? member.func_145782_y() : -1);
            // The post goes at the member's exact position, not centred on a block as in
            // raiseBarrier.
            post.func_70107_b(member.field_70165_t, member.field_70163_u, member.field_70161_v);
            world.func_72838_d(post);
            postIds.add(post.func_145782_y());
        }

        dismissBarrier(world, formation.leaderUUID);
        ACTIVE_BARRIERS.put(formation.leaderUUID, postIds);

        // Notify the leader
        EntityPlayer leader = world.func_152378_a(formation.leaderUUID);
        if (leader != null) {
            leader.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                    "四紫炎陣 — Four Violet Flames Formation! (Clone Formation)"));
            leader.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                    "The violet flames rise."));
        }
    }

    /** Called once 4 shinobi have joined the formation. */
    private void raiseBarrier(World world, PendingFormation formation) {
        // Spawn one post at each member's current position
        List<Integer> postIds = new ArrayList<>();

        // Posts are spawned in join order. A member who cannot be found in this world cancels the
        // formation and clears every member key.
        for (UUID memberUUID : formation.readyPlayers) {
            EntityPlayer member = world.func_152378_a(memberUUID);
            if (member == null) {
                // Someone disconnected between ready and raise — cancel
                for (int id : postIds) {
                    Entity spawned = world.func_73045_a(id);
                    if (spawned != null) spawned.func_70106_y();
                }
                cancelFormation(world, formation, TextFormatting.RED +
                        "A shinobi left before the barrier could be formed.");
                return;
            }

            BlockPos spawnPos = member.func_180425_c();
            EntityBarrierPost post = new EntityBarrierPost(world,
                    member,
                    formation.leaderUUID,
                    BARRIER_DURATION);
            // The post is centred on the member's block with Y kept at block level. Standing at
            // (10.3, 64.0, -5.7) gives block (10, 64, -6) and a post at (10.5, 64, -5.5).
            post.func_70107_b(
                    spawnPos.func_177958_n() + 0.5,
                    spawnPos.func_177956_o(),
                    spawnPos.func_177952_p() + 0.5);
            world.func_72838_d(post);
            postIds.add(post.func_145782_y());
        }

        dismissBarrier(world, formation.leaderUUID);
        ACTIVE_BARRIERS.put(formation.leaderUUID, postIds);

        // Clean up all pending entries for this formation
        for (UUID uuid : formation.readyPlayers) {
            PENDING_FORMATIONS.remove(uuid);
        }

        broadcastToFormation(world, formation, TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "四紫炎陣 — Four Violet Flames Formation!");
        broadcastToFormation(world, formation, TextFormatting.LIGHT_PURPLE +
                "The violet flames rise. None shall pass.");
    }

    /** Find an existing pending formation within JOIN_RANGE that a player can join. */
    private PendingFormation findNearbyFormation(EntityPlayer player) {
        // The same identity dedupe applies here. The first formation in map order that passes the
        // checks is returned, not the nearest one.
        Set<PendingFormation> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (PendingFormation pf : PENDING_FORMATIONS.values()) {
            if (!seen.add(pf)) continue;
            if (pf.dimensionId != player.field_71093_bK) continue;
            if (pf.size() >= 4) continue;  // already full
            // Check range from leader
            EntityPlayer leader = player.field_70170_p.func_152378_a(pf.leaderUUID);
            // A formation whose leader is not in this player's world is skipped but left in the
            // map.
            if (leader == null) continue;
            // The distance is compared against JOIN_RANGE squared, 48 × 48 = 2304.
            if (player.func_70068_e(leader) > JOIN_RANGE * JOIN_RANGE) continue;
            return pf;
        }
        return null;
    }

    private void broadcastToFormation(World world, PendingFormation formation, String message) {
        for (UUID uuid : formation.readyPlayers) {
            EntityPlayer p = world.func_152378_a(uuid);
            if (p != null) {
                p.func_145747_a(new TextComponentString(message));
            }
        }
    }

    /**
     * Messages each member and drops their key in the same pass.
     */
    private void cancelFormation(World world, PendingFormation formation, String reason) {
        for (UUID uuid : formation.readyPlayers) {
            EntityPlayer p = world.func_152378_a(uuid);
            if (p != null) {
                p.func_145747_a(new TextComponentString(reason));
            }
            PENDING_FORMATIONS.remove(uuid);
        }
    }

    // ── Public helpers ───────────────────────────────────────────────────────

    /** Remove the active barrier for a given leader. */
    public static void dismissBarrier(World world, UUID formationLeaderUUID) {
        // Removing first makes a repeated call for the same leader a no-op. Ids with no entity in
        // this world are skipped.
        List<Integer> ids = ACTIVE_BARRIERS.remove(formationLeaderUUID);
        if (ids == null) return;
        for (int id : ids) {
            Entity e = world.func_73045_a(id);
            if (e != null) e.func_70106_y();
        }
    }
}
