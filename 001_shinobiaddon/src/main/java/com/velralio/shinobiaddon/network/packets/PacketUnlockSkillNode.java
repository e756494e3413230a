/*
 * Server-side handling of a client request to unlock one taijutsu skill-tree node. The handler
 * moves the work to the server thread, where processUnlock runs a fixed chain of gates: known id,
 * style scroll, minimum rank, already owned, prerequisites, then points. Only after all of them
 * pass does it spend points and record the node. getRequiredStyle maps node ids to style keys for
 * the scroll gate, and arePrerequisitesMet checks the parent list from TaijutsuNodeRegistry. Every
 * rejection except the already-owned case pushes the current point total back through
 * PacketSyncSkillPoints, and a success also sends PacketConfirmNodeUnlock.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.TaijutsuSkillBonuses;
import com.velralio.shinobiaddon.taijutsu.TaijutsuUnlockedMoves;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketUnlockSkillNode implements IMessage {

    private String nodeId;
    /**
     * This is the cost as sent by the client. processUnlock never reads it and charges the
     * registry cost instead.
     */
    private int cost;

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
            // The netty thread only reads the sender. All checks and writes run later, as a task
            // scheduled on the player's server world.
            player.func_71121_q().func_152344_a(() -> processUnlock(player, message));
            return null;
        }

        private void processUnlock(EntityPlayerMP player, PacketUnlockSkillNode message) {
            String nodeId = message.nodeId;

            // Unknown ids stop here, before any other registry lookup, and only a point re-sync is
            // sent with no message to the player.
            if (!TaijutsuNodeRegistry.exists(nodeId)) {
                rejectSilently(player, "Unknown node ID: " + nodeId);
                return;
            }

            // STYLE GATE: player must own the style's scroll before any node
            // in that style can be unlocked. See getRequiredStyle below for
            // the per-node mapping. Nodes not listed there pass through
            // freely.
            String requiredStyle = PacketUnlockSkillNode.getRequiredStyle(nodeId);
            // A failed gate shows a red status message and re-sends the point total, so the
            // client's count matches the server's again.
            if (requiredStyle != null && !NinjaStatTracker.hasTaijutsuStyle(player, requiredStyle)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must learn this style with a scroll before unlocking nodes in it."), true);
                pushPointSync(player);
                return;
            }

            // TAIJUTSU RANK GATE: server-side enforcement of minTaijutsuRank
            // so a crafted packet can't bypass the rank requirement.
            int requiredRank = TaijutsuNodeRegistry.getMinTaijutsuRank(nodeId);
            // A registry rank of 0 or below means no rank requirement. Otherwise the rank also
            // indexes RANK_NAMES for the message: with required rank 2 and player rank 1, the text
            // names RANK_NAMES[2].
            if (requiredRank > 0) {
                int playerRank = NinjaStatTracker.getTaijutsuRank(player);
                if (playerRank < requiredRank) {
                    String needed = NinjaStatTracker.RANK_NAMES[requiredRank];
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Requires " + needed + "-Rank Taijutsu to unlock."), true);
                    pushPointSync(player);
                    return;
                }
            }

            // This path sends neither a point sync nor a confirm packet.
            if (NinjaStatTracker.isNodeUnlocked(player, nodeId)) {
                // Already unlocked: silently skip, no points are spent.
                return;
            }

            if (!arePrerequisitesMet(player, nodeId)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Unlock prerequisites first."), true);
                pushPointSync(player);
                return;
            }

            // Worked case: with a registry cost of 3 and 5 points the check passes, and the loop
            // below calls spendSkillPoint three times, leaving 2. With 2 points the request is
            // refused and nothing is spent. A cost of 0 skips the loop and the node unlocks for
            // free.
            int actualCost = TaijutsuNodeRegistry.getCost(nodeId);
            int currentPoints = NinjaStatTracker.getSkillPoints(player);
            if (currentPoints < actualCost) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough skill points to unlock that node."), true);
                pushPointSync(player);
                return;
            }

            // spendSkillPoint is called once per point. The balance check above ensures the
            // balance covers every iteration.
            for (int i = 0; i < actualCost; i++) {
                NinjaStatTracker.spendSkillPoint(player);
            }

            // The node is recorded only after payment, so a refusal at any gate never leaves the
            // node owned.
            NinjaStatTracker.addUnlockedSkillNode(player, nodeId);

            // Unlocking the foundation also records basic_strike and basic_kick as owned nodes.
            // Where the registry marks them equippable, they are also added as usable moves.
            if ("taijutsu_foundation".equals(nodeId)) {
                NinjaStatTracker.addUnlockedSkillNode(player, "basic_strike");
                NinjaStatTracker.addUnlockedSkillNode(player, "basic_kick");
                // Add foundation moves to the unlocked moves set.
                if (TaijutsuNodeRegistry.isEquippableMove("basic_strike")) {
                    TaijutsuUnlockedMoves.unlockMove(player, "basic_strike");
                }
                if (TaijutsuNodeRegistry.isEquippableMove("basic_kick")) {
                    TaijutsuUnlockedMoves.unlockMove(player, "basic_kick");
                }
            }

            // If this node corresponds to an equippable move, register it
            // in the unlocked moves as well.
            if (TaijutsuNodeRegistry.isEquippableMove(nodeId)) {
                TaijutsuUnlockedMoves.unlockMove(player, nodeId);
            }

            // apply any new stat bonuses immediately so the effects show up
            // without requiring a relog.
            try {
                // Any exception or error from applying bonuses is swallowed, so the point sync and
                // confirm packet below still go out.
                TaijutsuSkillBonuses.applyBonuses(player);
            } catch (Throwable ignored) {}

            // The sync comes after spending, so the client receives the reduced total. The confirm
            // packet is sent after it.
            pushPointSync(player);

            // Send a confirm packet back to the originating player.
            JutsuPacketHandler.INSTANCE.sendTo(
                new PacketConfirmNodeUnlock(nodeId), player);
        }

        /**
         * Reads the server's current total and sends it to this player alone.
         */
        private void pushPointSync(EntityPlayerMP player) {
            int newPoints = NinjaStatTracker.getSkillPoints(player);
            JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncSkillPoints(newPoints), player);
        }

        /**
         * Refuses without any message to the player and only re-syncs points.
         */
        private void rejectSilently(EntityPlayerMP player, String reason) {
            pushPointSync(player);
        }

        /**
         * Check whether a prereq gate on a node is satisfied. Any one
         * unlocked parent is enough. Empty list = no gate.
         *
         * If the player has already unlocked {@code taijutsu_foundation},
         * the {@code basic_strike} and {@code basic_kick} ids satisfy any
         * parent gate.
         */
        private boolean arePrerequisitesMet(EntityPlayerMP player, String nodeId) {
            // Worked case: parents {basic_kick, sf_x} with unlocked {taijutsu_foundation} returns
            // true at the first parent through the foundation shortcut. With nothing unlocked,
            // both parents are checked and the result is false.
            String[] parents = TaijutsuNodeRegistry.getParents(nodeId);
            if (parents.length == 0) return true;
            Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
            boolean foundationUnlocked = unlocked.contains("taijutsu_foundation");
            for (String parent : parents) {
                if (unlocked.contains(parent)) return true;
                // foundation covers the basic ids
                if (foundationUnlocked
                        && ("basic_strike".equals(parent)
                            || "basic_kick".equals(parent))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * the required style needed to unlock a given taijutsu skill node,
     * or {@code null} if no gate applies.
     */
    private static String getRequiredStyle(String nodeId) {
        // Checks run in a fixed order, each style's prefix first and then its named ids, and the
        // first match wins. For example, sf_combo gives strong_fist, gf_combo gives gentle_fist,
        // and taijutsu_foundation falls through to null.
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
        }
        // The df_ check above does not catch ids starting with dist_, so those reach this check
        // and map to disturbance.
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
        }
        // A null result tells processUnlock to skip the scroll gate.
        return null;
    }
}
