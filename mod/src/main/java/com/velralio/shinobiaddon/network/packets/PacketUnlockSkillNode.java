/*
 * Checks on the server a client's request to raise one skill-tree node by one rank, then spends
 * points, stores the new rank and tells the client. processUnlock runs in a task queued through
 * player.func_71121_q(). It checks in a fixed order: the node exists, its school is enabled, its
 * style is learned, the rank gate, the max rank, the prerequisites and the points. Every rejection
 * except the max-rank one re-sends the current point count through pushPointSync, and most also
 * show a red message. The static helpers at the bottom map node id prefixes and names to a school
 * switch and a required style.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.moveset.UnlockedSkillMoves;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.SkillTreeBonuses;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Node-unlock request from the client. The server re-validates every precondition
 * and takes the cost from the registry before granting a rank.
 */
public class PacketUnlockSkillNode implements IMessage {

    private String nodeId;
    private int cost; // client-supplied; the server uses the registry cost instead

    public PacketUnlockSkillNode() {}

    public PacketUnlockSkillNode(String nodeId, int cost) {
        this.nodeId = nodeId;
        this.cost = cost;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.nodeId = ByteBufUtils.readUTF8String(buf);
        this.cost = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.nodeId);
        buf.writeInt(this.cost);
    }

    public static class Handler implements IMessageHandler<PacketUnlockSkillNode, IMessage> {
        @Override
        public IMessage onMessage(PacketUnlockSkillNode message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The network thread only reads the player here; all checks and state changes happen
            // inside the queued task.
            player.func_71121_q().func_152344_a(() -> processUnlock(player, message));
            return null;
        }

        private void processUnlock(EntityPlayerMP player, PacketUnlockSkillNode message) {
            String nodeId = message.nodeId;

            // An unknown id is rejected first, so every later registry lookup gets only ids for
            // which exists returned true.
            if (!TaijutsuNodeRegistry.exists(nodeId)) {
                rejectSilently(player, "Unknown node ID: " + nodeId);
                return;
            }

            // Disabled school check
            if (!isSchoolEnabled(nodeId)) {
                rejectSilently(player, "School disabled for node: " + nodeId);
                return;
            }

            // Style-locked nodes need their style learned first.
            String requiredStyle = getRequiredStyle(nodeId);
            // A null required style means the node is not style-locked, and this check is skipped.
            if (requiredStyle != null && !NinjaStatTracker.hasTaijutsuStyle(player, requiredStyle)) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "You must learn this style with a scroll before unlocking nodes in it."),
                        true);
                pushPointSync(player);
                return;
            }

            // Rank gate — blocks unlock if player is below the required rank
            int requiredRank = TaijutsuNodeRegistry.getMinTaijutsuRank(nodeId);
            // A required rank of zero or less skips the gate. Otherwise requiredRank also serves
            // as the index into RANK_NAMES for the message.
            if (requiredRank > 0) {
                String rankStat = TaijutsuNodeRegistry.getRankStat(nodeId);
                int playerRank;
                String label;
                // Only "genjutsu" and "kenjutsu" use their own rank; every other rank stat is
                // compared against the taijutsu rank. Example: rank stat "kenjutsu", required rank
                // 2 and a player kenjutsu rank of 1 is refused with RANK_NAMES[2] in the text.
                switch (rankStat) {
                    case "genjutsu":
                        playerRank = NinjaStatTracker.getGenjutsuRank(player);
                        label = "Genjutsu";
                        break;
                    case "kenjutsu":
                        playerRank = NinjaStatTracker.getKenjutsuRank(player);
                        label = "Kenjutsu";
                        break;
                    default:
                        playerRank = NinjaStatTracker.getTaijutsuRank(player);
                        label = "Taijutsu";
                        break;
                }
                if (playerRank < requiredRank) {
                    String needed = NinjaStatTracker.RANK_NAMES[requiredRank];
                    player.func_146105_b(
                            new TextComponentString(TextFormatting.RED + "Requires " + needed + "-Rank " + label + " to unlock."),
                            true);
                    pushPointSync(player);
                    return;
                }
            }

            int currentRank = NinjaStatTracker.getNodeRank(player, nodeId);
            int maxRanks = TaijutsuNodeRegistry.getMaxRanks(nodeId);

            // This is the only rejection that sends nothing back, not even a point sync.
            if (currentRank >= maxRanks) return; // Already maxed, no-op

            // Prerequisites are only checked for the first rank
            if (currentRank == 0
                    && !arePrerequisitesMet(player, nodeId)) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Unlock prerequisites first."),
                        true);
                pushPointSync(player);
                return;
            }

            // Cost comes from the registry; one point is spent per cost unit.
            int actualCost = TaijutsuNodeRegistry.getCost(nodeId);
            // Points are compared with the registry cost, never message.cost. Example: a cost of 3
            // with 2 points is refused; with 5 points the loop below spends 3 and leaves 2.
            int currentPoints = NinjaStatTracker.getSkillPoints(player);
            if (currentPoints < actualCost) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Not enough skill points to unlock that node."),
                        true);
                pushPointSync(player);
                return;
            }

            // spendSkillPoint is called once per cost unit, so a cost of zero spends nothing.
            for (int i = 0; i < actualCost; i++) {
                NinjaStatTracker.spendSkillPoint(player);
            }

            // Grant the rank increase
            int newRank = currentRank + 1;
            // The rank rises by exactly one per accepted packet, and getCost does not depend on
            // the rank. Reaching max rank N from zero therefore takes N requests, each paying the
            // full cost.
            NinjaStatTracker.setNodeRank(player, nodeId, newRank);

            // Special case for Foundation: it also unlocks the base fists
            if ("taijutsu_foundation".equals(nodeId)) {
                // This block runs on every rank increase of taijutsu_foundation, not only the
                // first. Both ids are always added as unlocked nodes, but each becomes an unlocked
                // move only if the registry marks it equippable.
                NinjaStatTracker.addUnlockedSkillNode(player, "basic_strike");
                NinjaStatTracker.addUnlockedSkillNode(player, "basic_kick");
                if (TaijutsuNodeRegistry.isEquippableMove("basic_strike")) UnlockedSkillMoves.unlockMove(player, "basic_strike");
                if (TaijutsuNodeRegistry.isEquippableMove("basic_kick")) UnlockedSkillMoves.unlockMove(player, "basic_kick");
            }

            // If the node itself is an equippable move, also add it to the unlocked moves set
            if (TaijutsuNodeRegistry.isEquippableMove(nodeId)) {
                UnlockedSkillMoves.unlockMove(player, nodeId);
            }

            // Re-apply bonuses
            try { SkillTreeBonuses.applyBonuses(player); } catch (Throwable ignored) {}

            // applyBonuses above swallows any Throwable, so the rank and point changes stay and
            // both syncs still go out. The point sync goes first and reads the count after
            // spending.
            pushPointSync(player);
            // Tell the client the node's new rank.
            JutsuPacketHandler.INSTANCE.sendTo(
                    new PacketConfirmNodeUnlock(nodeId, newRank), player);
        }

        /**
         * Reads the count at call time. On a rejection it reports the unchanged total; after an
         * unlock it reports the reduced one.
         */
        private void pushPointSync(EntityPlayerMP player) {
            int newPoints = NinjaStatTracker.getSkillPoints(player);
            JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncSkillPoints(newPoints), player);
        }

        // Rejects without a chat message; only the point count is re-synced.
        private void rejectSilently(EntityPlayerMP player, String reason) {
            pushPointSync(player);
        }

        /**
         * One unlocked parent is enough, and a node with no parents always passes. When
         * taijutsu_foundation is in the unlocked set, a parent named basic_strike or basic_kick
         * counts as met even if it is absent. Example: parents [basic_kick, x] with foundation
         * unlocked returns true at the first parent.
         */
        private boolean arePrerequisitesMet(EntityPlayerMP player, String nodeId) {
            String[] parents = TaijutsuNodeRegistry.getParents(nodeId);
            if (parents.length == 0) return true;
            Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
            boolean foundationUnlocked = unlocked.contains("taijutsu_foundation");
            for (String parentId : parents) {
                if (unlocked.contains(parentId)) return true;
                if (foundationUnlocked && ("basic_strike".equals(parentId) || "basic_kick".equals(parentId))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the id prefix decides: "gj_" follows the genjutsu flag, "kj_" the kenjutsu flag, and
     * any other id follows the taijutsu flag.
     */
    private static boolean isSchoolEnabled(String nodeId) {
        if (nodeId.startsWith("gj_")) return TaijutsuConfig.enableGenjutsuSystem;
        if (nodeId.startsWith("kj_")) return TaijutsuConfig.enableKenjutsuSystem;
        return TaijutsuConfig.enableTaijutsuSystem;
    }

    /**
     * Returns the taijutsu style a node requires, or null for nodes that aren't style-locked.
     */
    private static String getRequiredStyle(String nodeId) {
        // Each style is tested as a prefix and then as a fixed list of unprefixed ids, in this
        // order: strong_fist, drunken_fist, disturbance, silent_fist, arhat_fist, gentle_fist. The
        // first match wins, so "df_x" returns "drunken_fist", "lariat" returns "disturbance", and
        // "basic_strike" falls through to null.
        if (nodeId.startsWith("sf_")) return "strong_fist";
        switch (nodeId) {
            case "dynamic_entry":
            case "leaf_whirlwind":
            case "front_lotus":
            case "reverse_lotus":
            case "black_dragon_fist":
            case "iron_will":
            case "centrifugal_power":
            case "impact_mastery":
                return "strong_fist";
            default: break;
        }
        if (nodeId.startsWith("df_")) return "drunken_fist";
        switch (nodeId) {
            case "stumbling_entry":
            case "falling_drunkard":
            case "weaving_strike":
            case "bottle_smash":
            case "drunken_master":
            case "tipsy_courage":
            case "drunken_reflexes":
            case "liquid_courage":
                return "drunken_fist";
            default: break;
        }
        if (nodeId.startsWith("dist_")) return "disturbance";
        switch (nodeId) {
            case "feint_step":
            case "multi_angle_strike":
            case "seven_swords_dance":
            case "lariat":
            case "acrobat":
            case "swift_mind":
            case "blind_spot":
            case "acrobatic_flow":
                return "disturbance";
            default: break;
        }
        if (nodeId.startsWith("sil_")) return "silent_fist";
        switch (nodeId) {
            case "owls_feathers":
            case "silent_step":
            case "cloaked_strike":
            case "feather_flurry":
            case "muon_no_ken":
            case "shadow_presence":
            case "ghost_walk":
            case "shadow_blade":
                return "silent_fist";
            default: break;
        }
        if (nodeId.startsWith("ar_")) return "arhat_fist";
        switch (nodeId) {
            case "earth_shaking_palm":
            case "iron_body_stance":
            case "bear_hug_crush":
            case "sumo_slam":
            case "nirvana_strike":
            case "stone_stance":
            case "mountain_body":
            case "vice_grip":
                return "arhat_fist";
            default: break;
        }
        if (nodeId.startsWith("gf_")) return "gentle_fist";
        switch (nodeId) {
            case "palm_bottom":
            case "tenketsu_needle":
            case "gentle_step_waltz":
            case "one_blow_body":
            case "twin_lion_fists":
            case "chakra_sight":
            case "tenketsu_sight":
            case "chakra_disruption":
                return "gentle_fist";
            // This is reached only after all six prefixes and all six name lists have missed.
            default: return null;
        }
    }
}
