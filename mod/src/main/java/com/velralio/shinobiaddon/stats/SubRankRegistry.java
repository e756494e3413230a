/*
 * Keeps an insertion-ordered table of sub-rank definitions, built once in the static block, and
 * stores which of them each player holds as a list of ID strings in the compound from
 * ShinobiPersistedData.get. Every read decodes that list into a fresh HashSet, and add and remove
 * edit that copy and then write the whole list back, so nothing changes on the player until
 * writeSubRanks runs. Granting checks a definition's prerequisite against the main rank from
 * NinjaRankTracker, while removal does not. The display helpers join held IDs back to their
 * definitions and order them by priority.
 */
package com.velralio.shinobiaddon.stats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;

/**
 * Sub-rank system — extra titles, affiliations, and designations a player can hold
 * independently of their main ninja rank.
 *
 * Stored as an NBTTagList under "PlayerPersisted" → "ninja_subranks".
 */
public class SubRankRegistry {

    /**
     * clearSubRanks deletes this key, and getHeldSubRanks treats its absence as holding nothing.
     */
    public static final String KEY_SUBRANKS = "ninja_subranks";

    // ── Sub-rank IDs ─────────────────────────────────────────────────────────────

    public static final String ANBU               = "anbu";
    /**
     * These two are tied to ANBU: addSubRank puts ANBU into the set alongside either, and removing
     * ANBU takes both with it.
     */
    public static final String ANBU_LEADER        = "anbu_leader";
    public static final String ANBU_COMMANDER     = "anbu_commander";

    public static final String ADVISOR            = "advisor";

    public static final String SHADOW_KAGE        = "shadow_kage";

    public static final String SANNIN             = "sannin";

    public static final String SENSEI             = "sensei";

    // ── Enums ─────────────────────────────────────────────────────────────────────

    public enum Visibility {
        /**
         * getHighestPublicSubRank considers only PUBLIC entries, while getHeldSubRanksSorted still
         * returns SECRET ones.
         */
        PUBLIC,
        SECRET
    }

    public enum DisplayMode {
        REPLACE,
        SUFFIX,
        HIDDEN
    }

    // ── SubRankDef ────────────────────────────────────────────────────────────────

    public static class SubRankDef {
        /**
         * Used both as the REGISTRY key and as the string saved in player NBT, so a renamed ID
         * still comes back from getHeldSubRanks but is skipped by the display helpers because
         * REGISTRY.get returns null for it.
         */
        public final String                              id;
        public final String                              displayName;
        public final TextFormatting                      color;
        public final Visibility                          visibility;
        public final DisplayMode                         displayMode;
        /**
         * Higher wins: getHighestPublicSubRank keeps the largest and getHeldSubRanksSorted puts it
         * first.
         */
        public final int                                 priority;
        /** BiFunction(player, mainRankId) → whether this sub-rank can be held */
        public final BiFunction<EntityPlayer, String, Boolean> prerequisite;

        SubRankDef(String id, String displayName, TextFormatting color,
                   Visibility visibility, DisplayMode displayMode, int priority,
                   BiFunction<EntityPlayer, String, Boolean> prerequisite) {
            this.id           = id;
            this.displayName  = displayName;
            this.color        = color;
            this.visibility   = visibility;
            this.displayMode  = displayMode;
            this.priority     = priority;
            this.prerequisite = prerequisite;
        }
    }

    // ── Registry ──────────────────────────────────────────────────────────────────

    private static final LinkedHashMap<String, SubRankDef> REGISTRY = new LinkedHashMap<>();

    static {
        BiFunction<EntityPlayer, String, Boolean> alwaysAllow = (p, rank) -> true;

        // Prerequisites run at each canHold call, so this reads the player's current NBT at that
        // moment.
        BiFunction<EntityPlayer, String, Boolean> hasAnbu = (p, rank) ->
            hasSubRank(p, ANBU);

        // True only for these six main-rank IDs, compared case-sensitively; a player with any
        // other main rank can hold none of the four public sub-ranks.
        BiFunction<EntityPlayer, String, Boolean> isJoninTier = (p, rank) ->
            rank.equals("jonin") || rank.equals("jonin_commander") ||
            rank.equals("advisor") || rank.equals("kage") ||
            rank.equals("tokubetsu_jonin") || rank.equals("medical_jonin");

        register(new SubRankDef(ANBU,           "ANBU",           TextFormatting.DARK_PURPLE, Visibility.SECRET, DisplayMode.HIDDEN,  30, alwaysAllow));
        // Leader and commander need ANBU already held, so a player holding nothing who asks for
        // ANBU_LEADER fails at canHold and must be given ANBU first.
        register(new SubRankDef(ANBU_LEADER,    "ANBU Leader",    TextFormatting.DARK_PURPLE, Visibility.SECRET, DisplayMode.HIDDEN,  31, hasAnbu));
        register(new SubRankDef(ANBU_COMMANDER, "ANBU Commander", TextFormatting.DARK_PURPLE, Visibility.SECRET, DisplayMode.HIDDEN,  32, hasAnbu));

        // Priorities 90, 60, 50 and 40 rank Shadow Kage above the suffix titles, and all public
        // entries above the ANBU entries at 30 to 32.
        register(new SubRankDef(SHADOW_KAGE, "Shadow Kage", TextFormatting.DARK_RED,   Visibility.PUBLIC, DisplayMode.REPLACE, 90, isJoninTier));
        register(new SubRankDef(SANNIN,      "Sannin",      TextFormatting.LIGHT_PURPLE, Visibility.PUBLIC, DisplayMode.SUFFIX,  60, isJoninTier));
        register(new SubRankDef(ADVISOR,     "Advisor",     TextFormatting.GOLD,         Visibility.PUBLIC, DisplayMode.SUFFIX,  50, isJoninTier));
        register(new SubRankDef(SENSEI,      "Sensei",      TextFormatting.AQUA,         Visibility.PUBLIC, DisplayMode.SUFFIX,  40, isJoninTier));
    }

    private static void register(SubRankDef def) {
        // A repeated ID replaces the earlier definition, but LinkedHashMap keeps its first
        // insertion position, so the order seen by getAll and getAllIds does not change.
        REGISTRY.put(def.id, def);
    }

    // ── Lookup ────────────────────────────────────────────────────────────────────

    public static SubRankDef get(String id) {
        return REGISTRY.get(id);
    }

    public static Collection<SubRankDef> getAll() {
        // A live view of the registry values in registration order, not a copy.
        return REGISTRY.values();
    }

    public static List<String> getAllIds() {
        // A fresh list, so callers can modify it without touching the registry.
        return new ArrayList<>(REGISTRY.keySet());
    }

    // ── Core CRUD ─────────────────────────────────────────────────────────────────

    /** Returns true if the player meets the prerequisite to hold this sub-rank. */
    public static boolean canHold(EntityPlayer player, String subRankId) {
        SubRankDef def = REGISTRY.get(subRankId);
        if (def == null) return false;
        String mainRank = NinjaRankTracker.getRank(player);
        return def.prerequisite.apply(player, mainRank);
    }

    /** Returns the set of sub-rank IDs the player currently holds. */
    public static Set<String> getHeldSubRanks(EntityPlayer player) {
        // A new set on each call, so callers may change it freely without affecting stored data.
        Set<String> held = new HashSet<>();
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (nbt.func_74764_b(KEY_SUBRANKS)) {
            // Reading with the string type means a list saved under this key with another element
            // type comes back empty; duplicate stored IDs collapse into one set entry.
            NBTTagList list = nbt.func_150295_c(KEY_SUBRANKS, Constants.NBT.TAG_STRING);
            for (int i = 0; i < list.func_74745_c(); i++) {
                held.add(list.func_150307_f(i));
            }
        }
        return held;
    }

    /** Returns true if the player holds the given sub-rank. */
    public static boolean hasSubRank(EntityPlayer player, String subRankId) {
        return getHeldSubRanks(player).contains(subRankId);
    }

    /**
     * Grants a sub-rank to the player.
     * Requires meeting prerequisites. Returns false if unknown, already held or prereq not met.
     */
    public static boolean addSubRank(EntityPlayer player, String subRankId) {
        // Checks run in the order unknown ID, prerequisite, already held, and any failure returns
        // false without writing; a jonin who already holds Sensei passes the first two and stops
        // at the third.
        if (!REGISTRY.containsKey(subRankId)) return false;
        if (!canHold(player, subRankId)) return false;
        Set<String> held = getHeldSubRanks(player);
        if (held.contains(subRankId)) return false;
        held.add(subRankId);
        // ANBU sub-of-sub implicitly includes ANBU
        if (subRankId.equals(ANBU_LEADER) || subRankId.equals(ANBU_COMMANDER)) {
            held.add(ANBU);
        }
        // Rewrites the entire list in HashSet iteration order, so the stored order carries no
        // meaning.
        writeSubRanks(player, held);
        return true;
    }

    /**
     * Revokes a sub-rank from the player.
     * Always allowed (no prerequisite check on removal).
     * Removing ANBU also removes ANBU_LEADER and ANBU_COMMANDER.
     */
    public static boolean removeSubRank(EntityPlayer player, String subRankId) {
        Set<String> held = getHeldSubRanks(player);
        // Unknown and unheld IDs both return false without writing.
        if (!held.contains(subRankId)) return false;
        held.remove(subRankId);
        // removing ANBU also strips leader/commander designations
        if (subRankId.equals(ANBU)) {
            // Example: removing anbu from {anbu, anbu_leader} leaves an empty set, while removing
            // only anbu_leader leaves {anbu}.
            held.remove(ANBU_LEADER);
            held.remove(ANBU_COMMANDER);
        }
        writeSubRanks(player, held);
        return true;
    }

    /** Removes all sub-ranks from the player. */
    public static void clearSubRanks(EntityPlayer player) {
        // Deletes the key instead of writing an empty list; either way a later read returns an
        // empty set.
        ShinobiPersistedData.get(player).func_82580_o(KEY_SUBRANKS);
    }

    private static void writeSubRanks(EntityPlayer player, Set<String> held) {
        NBTTagList list = new NBTTagList();
        for (String id : held) {
            list.func_74742_a(new NBTTagString(id));
        }
        ShinobiPersistedData.get(player).func_74782_a(KEY_SUBRANKS, list);
    }

    // ── Display helpers ────────────────────────────────────────────────────────────

    /**
     * Returns the highest-priority public sub-rank the player holds, or null.
     * SECRET sub-ranks (ANBU) are excluded.
     */
    public static SubRankDef getHighestPublicSubRank(EntityPlayer player) {
        // Because the iteration is over a HashSet, strict greater-than keeps whichever tie it
        // meets first; the registered priorities are all different, so the order does not matter.
        // Holding sannin, sensei and anbu returns Sannin.
        Set<String> held = getHeldSubRanks(player);
        SubRankDef highest = null;
        for (String id : held) {
            SubRankDef def = REGISTRY.get(id);
            if (def == null || def.visibility != Visibility.PUBLIC) continue;
            if (highest == null || def.priority > highest.priority) {
                highest = def;
            }
        }
        return highest;
    }

    /**
     * Returns all held sub-ranks (PUBLIC and SECRET) sorted by descending priority.
     * Callers should check each entry's visibility before showing it to others.
     */
    public static List<SubRankDef> getHeldSubRanksSorted(EntityPlayer player) {
        Set<String> held = getHeldSubRanks(player);
        List<SubRankDef> result = new ArrayList<>();
        for (String id : held) {
            SubRankDef def = REGISTRY.get(id);
            if (def != null) result.add(def);
        }
        // b is compared before a, so the order is descending: {sensei, anbu_commander,
        // shadow_kage} sorts to Shadow Kage 90, Sensei 40, ANBU Commander 32.
        result.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return result;
    }
}
