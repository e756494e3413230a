package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillPoints;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillTreeReset;
import com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData;

import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Service class responsible for performing a full taijutsu skill tree reset.
 */
public class TaijutsuResetService {

    /**
     * Result of a full taijutsu reset operation.
     */
    public static class ResetResult {
        public final int nodesCleared;
        public final int pointsRefunded;

        public ResetResult(int nodes, int points) {
            this.nodesCleared = nodes;
            this.pointsRefunded = points;
        }
    }

    /**
     * Performs a full taijutsu skill tree reset for the given player.
     * Refunds all spent skill points, clears unlocked nodes, 
     * resets taijutsu moveset slots to basics, and clears unlocked moves.
     *
     * @param player The player to reset.
     * @return A ResetResult containing details on nodes cleared and points refunded.
     */
    public static ResetResult performFullReset(EntityPlayer player) {
        // When field_72995_K is set, nothing is changed and 0/0 is returned.
        if (player.field_70170_p.field_72995_K) return new ResetResult(0, 0);

        // 1. Calculate total refund
        Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        // The refund must be summed before the nodes are cleared, or there would be nothing left
        // to price.
        int totalRefund = 0;
        for (String nodeId : unlocked) {
            // Base nodes cost 0, so they count as cleared but refund nothing, e.g. foundation,
            // strong_fist, leaf_gale and power_i give 4 nodes and 0+3+2+1 = 6 points.
            totalRefund += getNodeCost(nodeId);
        }
        int nodesCount = unlocked.size();

        // 2. Refund skill points
        if (totalRefund > 0) {
            NinjaStatTracker.addSkillPoints(player, totalRefund);
        }

        // 3. Clear unlocked nodes
        NinjaStatTracker.resetSkillNodes(player);

        // 4. Clear unlocked moves and chosen branch
        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        // These keys sit directly in the PlayerPersisted compound.
        persisted.func_82580_o("taijutsu_unlocked_moves");
        persisted.func_82580_o("taijutsu_chosen_path");

        // 5. Reset combat slots to basic moves
        TaijutsuMovesetData.setSlot1(player, "basic_strike");
        // Slot 3 repeats basic_strike.
        TaijutsuMovesetData.setSlot2(player, "basic_kick");
        TaijutsuMovesetData.setSlot3(player, "basic_strike");

        // 6. Apply bonuses (none of the modifiers contribute now)
        TaijutsuSkillBonuses.applyBonuses(player);

        // 7. Sync to client
        if (player instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP) player;
            // The reset packet goes out before the points packet.
            JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncSkillTreeReset(), mp);
            // Read after the refund, so the client gets the new total.
            int currentPoints = NinjaStatTracker.getSkillPoints(player);
            JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncSkillPoints(currentPoints), mp);
        }

        return new ResetResult(nodesCount, totalRefund);
    }

    /**
     * Checked in this order: free base nodes, mastery 3, moves 2, notables 2, then any other ID
     * costs 1.
     */
    private static int getNodeCost(String nodeId) {
        // Base nodes are free
        if ("taijutsu_foundation".equals(nodeId) || "basic_strike".equals(nodeId) || "basic_kick".equals(nodeId)) {
            return 0;
        }

        switch (nodeId) {
            // Mastery nodes — cost 3
            case "strong_fist":
            case "black_dragon_fist":
            case "drunken_master":
            case "acrobat":
            case "muon_no_ken":
            case "nirvana_strike":
            case "twin_lion_fists":
                return 3;
            default:
                break;
        }

        // Moves — cost 2
        if (isMoveId(nodeId)) {
            return 2;
        }

        // Notable passives — cost 2
        if (isNotableId(nodeId)) {
            return 2;
        }

        // Small stat nodes — cost 1
        return 1;
    }

    private static boolean isMoveId(String id) {
        switch (id) {
            case "leaf_gale":
            case "shadow_leaf":
            case "lion_barrage":
            case "dynamic_entry":
            case "leaf_whirlwind":
            case "front_lotus":
            case "reverse_lotus":
            case "stumbling_entry":
            case "falling_drunkard":
            case "weaving_strike":
            case "bottle_smash":
            case "feint_step":
            case "multi_angle_strike":
            case "seven_swords_dance":
            case "lariat":
            case "owls_feathers":
            case "silent_step":
            case "cloaked_strike":
            case "feather_flurry":
            case "earth_shaking_palm":
            case "iron_body_stance":
            case "bear_hug_crush":
            case "sumo_slam":
            case "palm_bottom":
            case "tenketsu_needle":
            case "gentle_step_waltz":
            case "one_blow_body":
                return true;
            default:
                return false;
        }
    }

    /**
     * The same IDs as the passive cases in TaijutsuSkillBonuses.addBonusFor; adding a notable
     * means updating both.
     */
    private static boolean isNotableId(String id) {
        switch (id) {
            case "warrior_spirit":
            case "combat_instinct":
            case "vital_strike":
            case "peak_conditioning":
            case "iron_will":
            case "centrifugal_power":
            case "impact_mastery":
            case "tipsy_courage":
            case "drunken_reflexes":
            case "liquid_courage":
            case "swift_mind":
            case "blind_spot":
            case "acrobatic_flow":
            case "shadow_presence":
            case "ghost_walk":
            case "shadow_blade":
            case "stone_stance":
            case "mountain_body":
            case "vice_grip":
            case "chakra_sight":
            case "tenketsu_sight":
            case "chakra_disruption":
                return true;
            default:
                return false;
        }
    }
}
