package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillPoints;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillTreeReset;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * SkillTreeResetService — performs skill tree resets server-side.
 *
 * Two modes:
 *   performReset(player, school)      — resets only the nodes belonging to one school.
 *   performFullReset(player)          — resets ALL nodes, abilities, and refunds everything.
 *
 * Both modes:
 *   1. Refund the points spent on removed nodes back to the player's balance.
 *   2. Equip the school's baseline abilities back to their slots.
 *   3. Recalculate skill tree attribute bonuses.
 *   4. Sync the new state to the client.
 */
public class SkillTreeResetService {

    // ── Result ────────────────────────────────────────────────────────────────

    /** Result carrying info about what was refunded. */
    public static class ResetResult {
        /**
         * Both counts are 0 when the reset did not run or found nothing to clear.
         */
        public final int nodesCleared;
        public final int pointsRefunded;

        public ResetResult(int nodesCleared, int pointsRefunded) {
            this.nodesCleared    = nodesCleared;
            this.pointsRefunded  = pointsRefunded;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Partial reset (one school)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Resets only the nodes belonging to {@code school}.
     */
    public static ResetResult performReset(EntityPlayer player, MoveSchool school) {
        // Only the server side resets; elsewhere nothing changes and an empty result is returned.
        if (player.field_70170_p.field_72995_K) return new ResetResult(0, 0);

        Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        int totalRefund = 0;
        int nodesCount  = 0;

        for (String nodeId : unlocked) {
            // A node belongs to this school if its rankStat maps to this school's key
            if (!school.key.equals(TaijutsuNodeRegistry.getRankStat(nodeId))) continue;
            // Refund is cost times rank; a node not in the registry counts as cost 1. A cost-2
            // node at rank 3 refunds 6 points. Cost and rank are read before the node is removed.
            int cost = TaijutsuNodeRegistry.exists(nodeId) ? TaijutsuNodeRegistry.getCost(nodeId) : 1;
            int rank = Math.max(1, NinjaStatTracker.getNodeRank(player, nodeId));
            totalRefund += cost * rank;
            nodesCount++;
            NinjaStatTracker.removeUnlockedSkillNode(player, nodeId);
        }

        // No points call is made when nothing was spent.
        if (totalRefund > 0) {
            NinjaStatTracker.addSkillPoints(player, totalRefund);
        }

        // Wipe this school's equipped slots back to defaults
        resetEquippedSlots(player, school);

        // Bonuses are recomputed after nodes are removed so their modifiers drop. The sync comes
        // last so the client gets the refunded balance.
        SkillTreeBonuses.applyBonuses(player);
        syncToClient(player, school.key);

        return new ResetResult(nodesCount, totalRefund);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Full reset (all nodes, all schools)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Resets the ENTIRE skill tree: all nodes, all chosen paths, and unlocked moves.
     * All spent skill points are refunded.
     */
    public static ResetResult performFullReset(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return new ResetResult(0, 0);

        Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        int totalRefund = 0;
        for (String nodeId : unlocked) {
            int cost = TaijutsuNodeRegistry.exists(nodeId) ? TaijutsuNodeRegistry.getCost(nodeId) : 1;
            int rank = Math.max(1, NinjaStatTracker.getNodeRank(player, nodeId));
            totalRefund += cost * rank;
        }
        // The count is taken before the nodes are cleared below, and covers nodes of every school.
        int nodesCount = unlocked.size();

        if (totalRefund > 0) {
            NinjaStatTracker.addSkillPoints(player, totalRefund);
        }

        // Clear all unlocked nodes
        NinjaStatTracker.resetSkillNodes(player);

        // Clear unlocked moves and chosen path from ShinobiPersistedData
        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        persisted.func_82580_o("taijutsu_unlocked_moves");
        persisted.func_82580_o("taijutsu_chosen_path");

        // Wipe all equipped slots for all schools
        for (MoveSchool school : MoveSchool.values()) {
            resetEquippedSlots(player, school);
        }

        SkillTreeBonuses.applyBonuses(player);
        // A full reset sends an empty school key instead of a single school.
        syncToClient(player, "");

        return new ResetResult(nodesCount, totalRefund);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static void resetEquippedSlots(EntityPlayer player, MoveSchool school) {
        // Slots 1 to 3 inclusive each get the school's default move.
        for (int slot = 1; slot <= 3; slot++) {
            MovesetData.setSlot(player, school, slot, school.defaultMoveId(slot));
        }
    }

    private static void syncToClient(EntityPlayer player, String schoolKey) {
        // Players that are not network players get no packets, but their server state is still
        // reset.
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;

        // Notify client to wipe its local state
        JutsuPacketHandler.INSTANCE.sendTo(
            new PacketSyncSkillTreeReset(schoolKey), mp);

        // Send the current balance so the client's skill point counter updates
        int currentPoints = NinjaStatTracker.getSkillPoints(player);
        // The balance is sent after the reset notice, so it reflects the refund.
        JutsuPacketHandler.INSTANCE.sendTo(
            new PacketSyncSkillPoints(currentPoints), mp);
    }
}
