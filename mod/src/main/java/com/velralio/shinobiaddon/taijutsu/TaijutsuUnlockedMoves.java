/*
 * Answers which taijutsu moves a player may use, and keeps a separate list of move ids in the
 * player's persisted data. hasUnlocked and getUnlockedMoves derive their answers from the enable
 * flag, the two basic moves and skill-tree nodes from NinjaStatTracker that match registered
 * moves. unlockMove, lockMove, resetAllMoves and grantStarterMoves edit the stored id list. Those
 * two paths read different sources, so editing the list does not change what the query methods
 * return.
 */
package com.velralio.shinobiaddon.taijutsu;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraftforge.common.util.Constants;

public class TaijutsuUnlockedMoves {

    private static final String UNLOCKED_MOVES_TAG = "taijutsu_unlocked_moves";

    /**
     * With the system disabled every move, even the basics, reports locked. The basics pass next.
     * Any other id depends only on the skill-tree node of the same name.
     */
    public static boolean hasUnlocked(EntityPlayer player, String moveId) {
        if (!TaijutsuConfig.enableTaijutsuSystem)
            return false;
        if ("basic_strike".equals(moveId) || "basic_kick".equals(moveId))
            return true;
        return NinjaStatTracker.isNodeUnlocked(player, moveId);
    }

    public static void unlockMove(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList movesList;

        // Only a string list is read. A list stored with another element type would not be
        // returned as this list.
        if (nbt.func_74764_b(UNLOCKED_MOVES_TAG)) {
            movesList = nbt.func_150295_c(UNLOCKED_MOVES_TAG, Constants.NBT.TAG_STRING);
        } else {
            movesList = new NBTTagList();
        }

        // Returns early on a duplicate, so each id appears at most once and repeated calls write
        // nothing.
        for (int i = 0; i < movesList.func_74745_c(); i++) {
            if (movesList.func_150307_f(i).equals(moveId)) {
                return;
            }
        }

        movesList.func_74742_a(new NBTTagString(moveId));
        // Writing the list back is needed when it was freshly created above, because a new list is
        // not yet in the compound.
        nbt.func_74782_a(UNLOCKED_MOVES_TAG, movesList);
    }

    public static void lockMove(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (!nbt.func_74764_b(UNLOCKED_MOVES_TAG))
            return;

        // Builds a new list without the id. Every matching entry is dropped, and an id that is
        // absent leaves the contents unchanged.
        NBTTagList oldList = nbt.func_150295_c(UNLOCKED_MOVES_TAG, Constants.NBT.TAG_STRING);
        NBTTagList newList = new NBTTagList();

        for (int i = 0; i < oldList.func_74745_c(); i++) {
            String existingMove = oldList.func_150307_f(i);
            if (!existingMove.equals(moveId)) {
                newList.func_74742_a(new NBTTagString(existingMove));
            }
        }

        nbt.func_74782_a(UNLOCKED_MOVES_TAG, newList);
    }

    /**
     * The basics are always included when enabled. A skill node is added only when its id is also
     * a registered move, so non-move nodes are filtered out.
     */
    public static Set<String> getUnlockedMoves(EntityPlayer player) {
        if (!TaijutsuConfig.enableTaijutsuSystem)
            return Collections.emptySet();

        Set<String> unlocked = new HashSet<>();
        unlocked.add("basic_strike");
        unlocked.add("basic_kick");

        Set<String> treeNodes = NinjaStatTracker.getUnlockedSkillNodes(player);
        for (String nodeId : treeNodes) {
            if (TaijutsuMoveRegistry.hasMove(nodeId)) {
                unlocked.add(nodeId);
            }
        }

        return unlocked;
    }

    public static List<TaijutsuMove> getUnlockedMovesList(EntityPlayer player) {
        if (!TaijutsuConfig.enableTaijutsuSystem)
            return Collections.emptyList();

        // The two basics are placed first. The rest follow in HashSet iteration order, which is
        // neither registration order nor stable across changes.
        Set<String> unlockedIds = getUnlockedMoves(player);
        List<TaijutsuMove> moves = new ArrayList<>();

        if (unlockedIds.contains("basic_strike"))
            moves.add(TaijutsuMoveRegistry.getMove("basic_strike"));
        if (unlockedIds.contains("basic_kick"))
            moves.add(TaijutsuMoveRegistry.getMove("basic_kick"));

        for (String moveId : unlockedIds) {
            if (!"basic_strike".equals(moveId) && !"basic_kick".equals(moveId)) {
                // Re-checks the registry so getMove never substitutes basic_strike for an unknown
                // id here.
                if (TaijutsuMoveRegistry.hasMove(moveId)) {
                    moves.add(TaijutsuMoveRegistry.getMove(moveId));
                }
            }
        }

        return moves;
    }

    public static void resetAllMoves(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // Removes the whole stored list in one step; afterwards unlockMove starts a new list.
        nbt.func_82580_o(UNLOCKED_MOVES_TAG);
    }

    /**
     * Adds the two basic ids to the stored list; unlockMove's duplicate check makes repeat calls
     * harmless.
     */
    public static void grantStarterMoves(EntityPlayer player) {
        unlockMove(player, "basic_strike");
        unlockMove(player, "basic_kick");
    }
}
