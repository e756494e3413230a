package com.velralio.shinobiaddon.moveset;

import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraftforge.common.util.Constants;

/**
 * Tracks which moves every player has unlocked.
 * Every basic move for each school is granted by default.
 * Tree-unlocked moves come from the player's unlocked skill nodes.
 * NBT key: taijutsu_unlocked_moves (List of StringTag)
 */
public class UnlockedSkillMoves {
    /**
     * This one list holds direct unlocks for every school, whatever the key's prefix.
     */
    private static final String UNLOCKED_MOVES_TAG = "taijutsu_unlocked_moves";

    /**
     * Returns true if {@code player} may use {@code moveId} under {@code school}.
     * Basic moves for the school are always unlocked; all others must be in the tree.
     */
    public static boolean hasUnlocked(EntityPlayer player, MoveSchool school, String moveId) {
        // A disabled school denies every move, including its own basics.
        if (!school.isEnabled()) return false;
        // Basics for this school are always free.
        for (String basic : school.basicMoveIds()) {
            if (basic.equals(moveId)) return true;
        }
        // Non-basic moves are decided by the tree node with the same ID. The list kept by
        // unlockMove is not consulted here, and the node's rank stat must match the school.
        return NinjaStatTracker.isNodeUnlocked(player, moveId)
                && school.key.equals(TaijutsuNodeRegistry.getRankStat(moveId));
    }

    /**
     * Directly unlocks a specific move by ID.
     */
    public static void unlockMove(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList movesList;
        if (nbt.func_74764_b(UNLOCKED_MOVES_TAG)) {
            // Only string entries are read from this list.
            movesList = nbt.func_150295_c(UNLOCKED_MOVES_TAG, Constants.NBT.TAG_STRING);
        } else {
            movesList = new NBTTagList();
        }

        for (int i = 0; i < movesList.func_74745_c(); i++) {
            // This linear scan keeps each ID in the list at most once.
            if (movesList.func_150307_f(i).equals(moveId)) return; // Already unlocked
        }

        movesList.func_74742_a(new NBTTagString(moveId));
        // The list is always set back, because a newly created list is not attached until this
        // call.
        nbt.func_74782_a(UNLOCKED_MOVES_TAG, movesList);
    }

    /**
     * Directly removes a specific move by ID.
     */
    public static void lockMove(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (!nbt.func_74764_b(UNLOCKED_MOVES_TAG)) return;

        NBTTagList oldList = nbt.func_150295_c(UNLOCKED_MOVES_TAG, Constants.NBT.TAG_STRING);
        // The list is rebuilt rather than edited in place. Every copy of moveId is dropped, and
        // the tag stays even when the list ends up empty.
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
     * Returns the set of all IDs currently unlocked for {@code school}:
     * basic moves merged with any tree-unlocked move IDs that match the school.
     */
    public static Set<String> getUnlockedMoves(EntityPlayer player, MoveSchool school) {
        if (!school.isEnabled()) return Collections.emptySet();
        // Basics are added without a registry check, unlike tree moves.
        Set<String> unlocked = new HashSet<>(Arrays.asList(school.basicMoveIds()));

        // Merge tree nodes that map to this school.
        Set<String> treeNodes = NinjaStatTracker.getUnlockedSkillNodes(player);
        // A node counts only if it is equippable, its rank stat equals this school's key and the
        // registry knows it.
        for (String nodeId : treeNodes) {
            // Only count equippable moves
            if (!TaijutsuNodeRegistry.isEquippableMove(nodeId)) continue;
            // Only count moves that belong to this school
            if (!school.key.equals(TaijutsuNodeRegistry.getRankStat(nodeId))) continue;
            // Only count moves that actually exist in the registry
            if (SkillMoveRegistry.hasMove(nodeId)) {
                unlocked.add(nodeId);
            }
        }
        return unlocked;
    }

    /**
     * Returns the SkillMove objects for all unlocked moves in {@code school},
     * basic moves first, then tree-unlocked ones.
     */
    public static List<SkillMove> getUnlockedMovesList(EntityPlayer player, MoveSchool school) {
        if (!school.isEnabled()) return Collections.emptyList();
        // The set has no order, so only the basics get a fixed position. Tree moves follow in hash
        // order.
        Set<String> unlockedIds = getUnlockedMoves(player, school);
        List<SkillMove> moves = new ArrayList<>();

        // Add basics first for consistent ordering
        for (String basic : school.basicMoveIds()) {
            if (unlockedIds.contains(basic)) {
                // A basic that is not registered is added as EMPTY.
                moves.add(SkillMoveRegistry.getMove(basic));
            }
        }
        // Add tree-unlocked ones
        for (String moveId : unlockedIds) {
            boolean isBasic = false;
            for (String b : school.basicMoveIds()) { if (b.equals(moveId)) { isBasic = true; break; } }
            if (!isBasic && SkillMoveRegistry.hasMove(moveId)) {
                moves.add(SkillMoveRegistry.getMove(moveId));
            }
        }
        return moves;
    }

    /** Wipes all directly unlocked moves for the player. */
    public static void resetAllMoves(EntityPlayer player) {
        // This affects only the direct list. Tree nodes and school basics, which hasUnlocked
        // relies on, are unchanged.
        ShinobiPersistedData.get(player).func_82580_o(UNLOCKED_MOVES_TAG);
    }

    /** Grants the two taijutsu basics. */
    public static void grantStarterMoves(EntityPlayer player) {
        // These are written to the direct list. hasUnlocked already treats them as unlocked, since
        // they are TAIJUTSU's basics.
        unlockMove(player, "basic_strike");
        unlockMove(player, "basic_kick");
    }
}
