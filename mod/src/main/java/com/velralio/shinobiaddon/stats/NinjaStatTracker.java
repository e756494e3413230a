/*
 * Keeps each player's progress in five stats (taijutsu, kenjutsu, speed, strength, genjutsu) as XP
 * doubles in the compound returned by ShinobiPersistedData.get. The same compound also holds a
 * shared skill-point counter, unlocked skill-tree nodes with their ranks, unlocked styles,
 * limit-break charges and the list of unsealed stats. XP becomes a level by whole division by that
 * stat's xpPerLevel, and the level becomes a rank index 0 to 6 through
 * NinjaStatConfig.rankLevelThresholds. Each add*Xp method clamps XP to a cap that rises once the
 * stat is unsealed, then compares old and new level and rank to send messages; only taijutsu,
 * kenjutsu and genjutsu pay skill points, and every payout is pushed to the client. applyStats
 * turns current ranks into attribute modifiers under fixed UUIDs, replacing one only when its
 * value or operation changed, then hands off to SkillTreeBonuses.
 */
package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooChakram;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooCrossbow;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooDrill;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooFan;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooGreatSword;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKamas;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKatana;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKrisBlades;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooScythe;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooSpear;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillPoints;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;

/**
 * Core stat tracking for the 5-stat ninja progression system.
 * <p>
 * Stats: Taijutsu, Kenjutsu, Speed, Strength, Genjutsu.
 * Each grows through actions and ranks from E (0) to SS (6).
 * <p>
 * Storage: ShinobiPersistedData.
 */
public class NinjaStatTracker {

    // ─── NBT Keys ─────────────────────────────────────────────────────────────
    public static final String KEY_TAIJUTSU = "stat_taijutsu_xp";
    /**
     * Each stat's XP is a double under its own key. KEY_GENJUTSU is declared further down beside
     * getGenjutsuXp and is used the same way.
     */
    public static final String KEY_KENJUTSU = "stat_kenjutsu_xp";
    public static final String KEY_SPEED = "stat_speed_xp";
    public static final String KEY_STRENGTH = "stat_strength_xp";

    /**
     * One counter serves every stat: taijutsu, kenjutsu and genjutsu rank-ups and milestones all
     * add to it, and the retired-node migration refunds into it.
     */
    public static final String KEY_TAIJUTSU_POINTS = "taijutsu_skill_points";
    /**
     * Holds the level at which the last milestone bonus was paid; a later add must reach a higher
     * level than this before another milestone pays out.
     */
    private static final String KEY_TAIJUTSU_LAST_MILESTONE = "taijutsu_last_milestone";
    private static final String KEY_KENJUTSU_LAST_MILESTONE = "kenjutsu_last_milestone";
    /**
     * NBT list of string node IDs. Ranks live separately under KEY_NODE_RANKS, and getNodeRank
     * reads the two together.
     */
    public static final String KEY_UNLOCKED_NODES = "taijutsu_unlocked_nodes";
    /** NBTTagCompound: nodeId → int rank. */
    public static final String KEY_NODE_RANKS = "taijutsu_node_ranks";
    /** Persisted NBTTagList of style keys the player has unlocked. */
    public static final String KEY_UNLOCKED_STYLES = "taijutsu_unlocked_styles";

    // ─── Damage Modifier UUIDs ────────────────────────────────────────────────
    public static final UUID UUID_TAIJUTSU_DMG = UUID.fromString("a1b2c3d4-0001-0000-0000-000000000001");
    /**
     * These fixed UUIDs let applyAttributeIfChanged and removeModifier find the modifier left by
     * an earlier call and replace it, so repeated applyStats calls never stack a second copy.
     */
    public static final UUID UUID_KENJUTSU_DMG = UUID.fromString("a1b2c3d4-0002-0000-0000-000000000002");
    public static final UUID UUID_SPEED = UUID.fromString("a1b2c3d4-0003-0000-0000-000000000003");
    public static final UUID UUID_STRENGTH_ARMOR = UUID.fromString("a1b2c3d4-0004-0000-0000-000000000004");

    // ─── Rank names (index 0-6) ───────────────────────────────────────────────
    public static final String[] RANK_NAMES = new String[] { "E", "D", "C", "B", "A", "S", "SS" };
    /**
     * RANK_S is the lowest rank index that makes a stat a breakthrough candidate in
     * getBreakthroughCandidates.
     */
    public static final int RANK_S = 5;
    public static final int RANK_SS = 6;

    // ─── SS Rank / Breakthrough ───────────────────────────────────────────────
    public static final String KEY_LIMIT_BREAK_CHARGES = "limit_break_charges";
    /**
     * NBT string list of stat names; the breakthrough helpers look entries up by the lowercase
     * names in STAT_NAMES, so other spellings never match.
     */
    public static final String KEY_SS_UNSEALED = "ss_unsealed_stats";

    // Skill points per rank-up: E→D:2, D→C:3, C→B:4, B→A:5, A→S:6
    private static final int[] POINTS_PER_RANK = { 0, 2, 3, 4, 5, 6, 0 };

    // Max XP per stat
    public static double getMaxTaijutsuXp() {
        // These maxima use maxLevel only and ignore unsealing; the cap the add*Xp methods enforce
        // comes from getXpCap. Example: maxLevel 50 and 100 XP per level give 5000.
        return NinjaStatConfig.maxLevel * NinjaStatConfig.taijutsuXpPerLevel;
    }

    public static double getMaxKenjutsuXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.kenjutsuXpPerLevel;
    }

    public static double getMaxSpeedXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.speedXpPerLevel;
    }

    public static double getMaxStrengthXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.strengthXpPerLevel;
    }

    public static double getMaxGenjutsuXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.genjutsuXpPerLevel;
    }

    // Stat names for breakthrough tracking
    public static final String[] STAT_NAMES = { "taijutsu", "kenjutsu", "speed", "strength", "genjutsu" };

    // ─── SS Rank / Breakthrough API ───────────────────────────────────────────

    public static int getLimitBreakCharges(EntityPlayer player) {
        // Limit-break charges are a plain int in the persisted compound.
        return ShinobiPersistedData.get(player).func_74762_e(KEY_LIMIT_BREAK_CHARGES);
    }

    public static void addLimitBreakCharges(EntityPlayer player, int amount) {
        // A negative amount spends charges, and the result is floored at 0, so taking 5 from 3
        // leaves 0 rather than -2.
        int updated = Math.max(0, getLimitBreakCharges(player) + amount);
        ShinobiPersistedData.get(player).func_74768_a(KEY_LIMIT_BREAK_CHARGES, updated);
    }

    public static Set<String> getUnsealedStats(EntityPlayer player) {
        // A new set is built on every call, so adding to it changes nothing stored; unsealStat is
        // the way to record a name.
        Set<String> stats = new HashSet<>();
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // Without the key the result is an empty set.
        if (nbt.func_74764_b(KEY_SS_UNSEALED)) {
            NBTTagList list = nbt.func_150295_c(KEY_SS_UNSEALED, Constants.NBT.TAG_STRING);
            for (int i = 0; i < list.func_74745_c(); i++) {
                stats.add(list.func_150307_f(i));
            }
        }
        return stats;
    }

    public static boolean isStatUnsealed(EntityPlayer player, String statName) {
        // Every call rebuilds the set from storage, so code that checks several stats pays one
        // full read per check.
        return getUnsealedStats(player).contains(statName);
    }

    public static void unsealStat(EntityPlayer player, String statName) {
        // Names already present are skipped, which keeps the list free of duplicates. Nothing here
        // spends a limit-break charge or checks maxSSRankStats.
        if (isStatUnsealed(player, statName)) return;
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList list = nbt.func_74764_b(KEY_SS_UNSEALED)
            ? nbt.func_150295_c(KEY_SS_UNSEALED, Constants.NBT.TAG_STRING)
            : new NBTTagList();
        list.func_74742_a(new NBTTagString(statName));
        // Writing the list back under the key is what stores it when it was created fresh just
        // above.
        nbt.func_74782_a(KEY_SS_UNSEALED, list);
    }

    /** Removes the stored limit break charges and unsealed stats. */
    public static void clearLimitBreak(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // Afterwards getUnsealedStats is empty, so getXpCap gives every stat the maxLevel cap
        // again and maybeAnnounceLimitStrain sees no charges.
        nbt.func_82580_o(KEY_LIMIT_BREAK_CHARGES);
        nbt.func_82580_o(KEY_SS_UNSEALED);
    }

    /** Returns the 0-6 rank index for a given stat name (taijutsu/kenjutsu/speed/strength/genjutsu). */
    public static int getRankForStatName(EntityPlayer player, String statName) {
        // A null statName throws NullPointerException, as any switch on a null String does. Any
        // other unknown name gives -1, which never reaches RANK_S.
        switch (statName) {
            case "taijutsu":  return getTaijutsuRank(player);
            case "kenjutsu":  return getKenjutsuRank(player);
            case "speed":     return getSpeedRank(player);
            case "strength":  return getStrengthRank(player);
            case "genjutsu":  return getGenjutsuRank(player);
            default: return -1;
        }
    }

    /** Returns stats at S rank or above that are not yet unsealed. */
    public static List<String> getBreakthroughCandidates(EntityPlayer player) {
        // Stats are tested in STAT_NAMES order, so candidates come back in that order. Example:
        // taijutsu at rank 5 still sealed and speed at rank 6 already unsealed give [taijutsu].
        List<String> candidates = new ArrayList<>();
        for (String name : STAT_NAMES) {
            if (getRankForStatName(player, name) >= RANK_S && !isStatUnsealed(player, name)) {
                candidates.add(name);
            }
        }
        return candidates;
    }

    /** Maps a stat NBT key to its lowercase stat name. */
    private static String statNameForKey(String statKey) {
        // Case labels need compile-time constants, which all five KEY_ fields are, including
        // KEY_GENJUTSU declared further down. An unknown key gives null.
        switch (statKey) {
            case KEY_TAIJUTSU: return "taijutsu";
            case KEY_KENJUTSU: return "kenjutsu";
            case KEY_SPEED:    return "speed";
            case KEY_STRENGTH: return "strength";
            case KEY_GENJUTSU: return "genjutsu";
            default: return null;
        }
    }

    /** Returns the effective XP cap for a stat: limitBreakMaxLevel if unsealed, else maxLevel. */
    public static double getXpCap(EntityPlayer player, String statKey, double xpPerLevel) {
        // A key outside the five XP keys maps to null and is treated as sealed, so it always gets
        // the maxLevel cap.
        String statName = statNameForKey(statKey);
        // Example: maxLevel 50, limitBreakMaxLevel 60 and 100 XP per level give a cap of 5000
        // while sealed and 6000 once unsealed.
        int capLevel = (statName != null && isStatUnsealed(player, statName))
            ? NinjaStatConfig.limitBreakMaxLevel
            : NinjaStatConfig.maxLevel;
        return capLevel * xpPerLevel;
    }

    /** Sends a chat hint when a stat first hits the cap and a breakthrough is possible. */
    private static void maybeAnnounceLimitStrain(EntityPlayer player, String statName,
                                                  double oldXp, double newXp, double cap) {
        // Fires only on the add that crosses the cap: old XP below it and new XP at it. Since the
        // add*Xp methods clamp new XP to the cap, newXp < cap means the cap was not reached this
        // time.
        if (oldXp >= cap || newXp < cap) return;
        // The hint is only sent when a breakthrough could go ahead: the stat is still sealed, at
        // least one charge remains, and fewer stats are unsealed than maxSSRankStats.
        if (isStatUnsealed(player, statName)) return;
        if (getLimitBreakCharges(player) <= 0) return;
        if (getUnsealedStats(player).size() >= NinjaStatConfig.maxSSRankStats) return;
        player.func_145747_a(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + capitalizeStat(statName) + " strains against its limit \u2014 use "
            + TextFormatting.BOLD + "/breakthrough " + statName + TextFormatting.RESET
            + TextFormatting.LIGHT_PURPLE + " to transcend it."
        ));
    }

    public static String capitalizeStat(String s) {
        // Null and empty input come back unchanged; otherwise only the first letter changes, so
        // taijutsu becomes Taijutsu.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Returns the set of all skill tree node IDs the player has unlocked (purchased).
     */
    public static Set<String> getUnlockedSkillNodes(EntityPlayer player) {
        // IDs are read into a set, so any duplicate entries in storage collapse to one; a missing
        // key gives an empty set.
        Set<String> nodes = new HashSet<>();
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (nbt.func_74764_b(KEY_UNLOCKED_NODES)) {
            NBTTagList list = nbt.func_150295_c(KEY_UNLOCKED_NODES, Constants.NBT.TAG_STRING);
            for (int i = 0; i < list.func_74745_c(); i++) {
                nodes.add(list.func_150307_f(i));
            }
        }
        return nodes;
    }

    /**
     * Marks a skill tree node as unlocked.
     */
    public static void addUnlockedSkillNode(EntityPlayer player, String nodeId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList list;
        if (nbt.func_74764_b(KEY_UNLOCKED_NODES)) {
            list = nbt.func_150295_c(KEY_UNLOCKED_NODES, Constants.NBT.TAG_STRING);
        } else {
            list = new NBTTagList();
        }
        // Avoid duplicates
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (list.func_150307_f(i).equals(nodeId))
                return;
        }
        list.func_74742_a(new NBTTagString(nodeId));
        // Writing back stores the list when it was newly created above.
        nbt.func_74782_a(KEY_UNLOCKED_NODES, list);
    }

    /**
     * Returns true if the given skill tree node has been unlocked (purchased).
     */
    public static boolean isNodeUnlocked(EntityPlayer player, String nodeId) {
        // The whole list is read on every call.
        return getUnlockedSkillNodes(player).contains(nodeId);
    }

    /**
     * Removes all unlocked skill tree nodes and their ranks.
     */
    public static void resetSkillNodes(EntityPlayer player) {
        // With both keys gone, getNodeRank returns 0 for every node. No skill points are given
        // back here.
        ShinobiPersistedData.get(player).func_82580_o(KEY_UNLOCKED_NODES);
        ShinobiPersistedData.get(player).func_82580_o(KEY_NODE_RANKS);
    }

    /** Removes a single node's unlock flag and rank. */
    public static void removeUnlockedSkillNode(EntityPlayer player, String nodeId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (nbt.func_74764_b(KEY_UNLOCKED_NODES)) {
            NBTTagList oldList = nbt.func_150295_c(KEY_UNLOCKED_NODES, Constants.NBT.TAG_STRING);
            // The list is rebuilt without any entry equal to nodeId, so duplicate copies of it are
            // dropped as well.
            NBTTagList newList = new NBTTagList();
            for (int i = 0; i < oldList.func_74745_c(); i++) {
                String id = oldList.func_150307_f(i);
                if (!id.equals(nodeId)) newList.func_74742_a(new NBTTagString(id));
            }
            nbt.func_74782_a(KEY_UNLOCKED_NODES, newList);
        }
        if (nbt.func_74764_b(KEY_NODE_RANKS)) {
            // The rank entry has to go too: getNodeRank reads a stored rank before it checks the
            // unlock list, so a leftover rank would still be returned.
            NBTTagCompound ranks = nbt.func_74775_l(KEY_NODE_RANKS);
            ranks.func_82580_o(nodeId);
            nbt.func_74782_a(KEY_NODE_RANKS, ranks);
        }
    }

    // ─── Node Rank API ────────────────────────────────────────────────────────

    /**
     * Returns the cumulative rank (0–N) of the given skill tree node for this player.
     * If rank data is missing but the node is unlocked, falls back to rank 1.
     */
    public static int getNodeRank(EntityPlayer player, String nodeId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (nbt.func_74764_b(KEY_NODE_RANKS)) {
            NBTTagCompound ranks = nbt.func_74775_l(KEY_NODE_RANKS);
            // A stored rank wins over the unlock list, so a node set to rank 0 through setNodeRank
            // reads as 0 even if it is still listed as unlocked.
            if (ranks.func_74764_b(nodeId)) return ranks.func_74762_e(nodeId);
        }
        // Fallback for nodes unlocked without a rank entry: unlocked gives 1, otherwise 0.
        return isNodeUnlocked(player, nodeId) ? 1 : 0;
    }

    /**
     * Sets the rank of the given skill tree node and marks it unlocked if the rank is at least 1.
     */
    public static void setNodeRank(EntityPlayer player, String nodeId, int rank) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagCompound ranks = nbt.func_74764_b(KEY_NODE_RANKS)
            ? nbt.func_74775_l(KEY_NODE_RANKS) : new NBTTagCompound();
        // Any int is stored as given; no upper or lower bound is checked here.
        ranks.func_74768_a(nodeId, rank);
        nbt.func_74782_a(KEY_NODE_RANKS, ranks);
        // A rank of 0 or below leaves the unlock list as it is, so lowering a node to 0 does not
        // remove it; removeUnlockedSkillNode does that.
        if (rank >= 1) addUnlockedSkillNode(player, nodeId);
    }

    // ─── Migration: removed skill nodes ───────────────────────────────────────

    /**
     * Strips nodes listed as retired by {@link TaijutsuNodeRegistry} from the
     * player's unlocked list and refunds one skill point per removed node.
     *
     * @return number of skill points refunded (0 when nothing to do)
     */
    public static int migrateRetiredSkillNodes(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // A player with no unlocked-node list has nothing to strip and gets no refund.
        if (!nbt.func_74764_b(KEY_UNLOCKED_NODES)) return 0;
        Set<String> retired = TaijutsuNodeRegistry.getRetiredNodes();
        NBTTagList oldList = nbt.func_150295_c(KEY_UNLOCKED_NODES, Constants.NBT.TAG_STRING);
        NBTTagList newList = new NBTTagList();
        int removed = 0;
        for (int i = 0; i < oldList.func_74745_c(); i++) {
            String id = oldList.func_150307_f(i);
            // Each list entry found in the retired set counts once, so two stored copies of one
            // retired ID would refund two points.
            if (retired.contains(id)) {
                removed++;
            } else {
                newList.func_74742_a(new NBTTagString(id));
            }
        }
        // Returning before the write means players with nothing retired get neither a rewritten
        // list nor a sync packet.
        if (removed == 0) return 0;
        nbt.func_74782_a(KEY_UNLOCKED_NODES, newList);
        // The refund is one point per removed entry whatever rank the node had, and entries under
        // KEY_NODE_RANKS are left in place. Example: unlocked [a, b, c] with b and c retired
        // leaves [a] and adds 2 points, which addSkillPoints also syncs.
        addSkillPoints(player, removed);
        return removed;
    }

    // ─── Style Tree API ──────────────────────────────────────────────────────

    /** True if the player has unlocked the style with this key. */
    public static boolean hasTaijutsuStyle(EntityPlayer player, String styleKey) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // No stored list means no styles are unlocked.
        if (!nbt.func_74764_b(KEY_UNLOCKED_STYLES)) return false;
        NBTTagList list = nbt.func_150295_c(KEY_UNLOCKED_STYLES, Constants.NBT.TAG_STRING);
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (list.func_150307_f(i).equals(styleKey)) return true;
        }
        return false;
    }

    public static void unlockTaijutsuStyle(EntityPlayer player, String styleKey) {
        // Keys already present are skipped, so each style appears once in the list.
        if (hasTaijutsuStyle(player, styleKey)) return;
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList list = nbt.func_74764_b(KEY_UNLOCKED_STYLES)
            ? nbt.func_150295_c(KEY_UNLOCKED_STYLES, Constants.NBT.TAG_STRING) : new NBTTagList();
        list.func_74742_a(new NBTTagString(styleKey));
        // Writing back stores the list when it was created fresh above.
        nbt.func_74782_a(KEY_UNLOCKED_STYLES, list);
    }

    // ─── Level / Rank Calculations ────────────────────────────────────────────

    public static int getLevel(double xp, double xpPerLevel) {
        // Whole division, truncated toward zero: 250 XP at 100 per level is level 2.
        return (int) (xp / xpPerLevel);
    }

    /**
     * Maps a player level to a rank index using configured thresholds:
     * the highest threshold the level reaches.
     */
    public static int getRankFromLevel(int level) {
        // Scanning from the highest threshold down, the first threshold the level reaches gives
        // the rank, and a level below all of them stays at 0. Example: thresholds {0, 5, 15} and
        // level 7 skip index 2, match index 1 and give rank 1.
        int rank = 0;
        for (int i = NinjaStatConfig.rankLevelThresholds.length - 1; i >= 0; i--) {
            if (level >= NinjaStatConfig.rankLevelThresholds[i]) {
                rank = i;
                break;
            }
        }
        return rank;
    }

    public static int getRankIndex(double xp, double xpPerLevel) {
        // Rank depends on the level only, so XP inside a level never moves the rank.
        int level = getLevel(xp, xpPerLevel);
        return getRankFromLevel(level);
    }

    /**
     * The one-argument overloads always divide by taijutsu's XP per level, so for another stat
     * they agree with the two-argument form only when both xpPerLevel values are equal.
     */
    public static int getRankIndex(double xp) {
        return getRankIndex(xp, NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static String getRankName(double xp, double xpPerLevel) {
        // The rank index from getRankFromLevel indexes RANK_NAMES directly.
        return RANK_NAMES[getRankIndex(xp, xpPerLevel)];
    }

    public static String getRankName(double xp) {
        return getRankName(xp, NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static float getLevelProgress(double xp, double xpPerLevel) {
        // Fraction of the current level completed, from 0 up to just below 1: 250 XP at 100 per
        // level gives 0.5.
        return (float) ((xp % xpPerLevel) / xpPerLevel);
    }

    // ─── Getters for each stat ────────────────────────────────────────────────

    public static int getTaijutsuLevel(EntityPlayer player) {
        // The level and rank getters read the stored XP on every call and divide by that stat's
        // own xpPerLevel, so changes to per-level config take effect at once.
        return getLevel(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static int getKenjutsuLevel(EntityPlayer player) {
        return getLevel(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
    }

    public static int getSpeedLevel(EntityPlayer player) {
        return getLevel(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
    }

    public static int getStrengthLevel(EntityPlayer player) {
        return getLevel(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
    }

    public static int getGenjutsuLevel(EntityPlayer player) {
        return getLevel(getGenjutsuXp(player), NinjaStatConfig.genjutsuXpPerLevel);
    }

    public static int getTaijutsuRank(EntityPlayer player) {
        return getRankIndex(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static int getKenjutsuRank(EntityPlayer player) {
        return getRankIndex(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
    }

    public static int getSpeedRank(EntityPlayer player) {
        return getRankIndex(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
    }

    public static int getStrengthRank(EntityPlayer player) {
        return getRankIndex(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
    }

    public static int getGenjutsuRank(EntityPlayer player) {
        return getRankIndex(getGenjutsuXp(player), NinjaStatConfig.genjutsuXpPerLevel);
    }

    public static double getTaijutsuXp(EntityPlayer player) {
        // XP is kept as a double, so fractional gains add up until they complete a level.
        return ShinobiPersistedData.get(player).func_74769_h(KEY_TAIJUTSU);
    }

    public static double getKenjutsuXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_KENJUTSU);
    }

    public static double getSpeedXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_SPEED);
    }

    public static double getStrengthXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_STRENGTH);
    }

    /**
     * Declared here rather than beside the other XP keys; it is still a constant, so
     * statNameForKey can use it as a case label.
     */
    public static final String KEY_GENJUTSU = "stat_genjutsu_xp";
    private static final String KEY_GENJUTSU_LAST_MILESTONE = "genjutsu_last_milestone";

    public static double getGenjutsuXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_GENJUTSU);
    }

    public static int getSkillPoints(EntityPlayer player) {
        // Despite the key's name, every stat that pays skill points adds to this one counter.
        return ShinobiPersistedData.get(player).func_74762_e(KEY_TAIJUTSU_POINTS);
    }

    // ─── Adding XP ────────────────────────────────────────────────────────────

    /**
     * Adds Taijutsu XP. Enforces max level cap.
     * Sends rank-up message and awards skill points on rank-up.
     */
    public static void addTaijutsuXp(EntityPlayer player, double amount) {
        // Old level and rank are taken before the write so the comparisons below can detect
        // level-ups and rank-ups.
        double oldXp = getTaijutsuXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.taijutsuXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);

        double cap = getXpCap(player, KEY_TAIJUTSU, NinjaStatConfig.taijutsuXpPerLevel);
        // Two-step clamp: min caps the sum at the cap, max stops a negative amount or a lower cap
        // from reducing XP. Example: old 950, amount 100, cap 1000 gives 1000; old 1200 with cap
        // 1000 stays at 1200.
        double newXp = Math.max(oldXp, Math.min(oldXp + amount, cap));
        ShinobiPersistedData.get(player).func_74780_a(KEY_TAIJUTSU, newXp);
        // Runs after the write and is given both old and new XP, so it can tell whether this add
        // is the one that crossed the cap.
        maybeAnnounceLimitStrain(player, "taijutsu", oldXp, newXp, cap);

        int newLevel = getLevel(newXp, NinjaStatConfig.taijutsuXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        // Several levels gained at once produce one message showing only the new level.
        if (newLevel > oldLevel) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Taijutsu Level Up! " + TextFormatting.WHITE + "Lv." + newLevel), true);
        }

        if (newRank > oldRank) {
            sendRankUpMessage(player, "Taijutsu", newRank);
            // Only the points for the rank reached are added, even when one add skips past a rank.
            // Math.min keeps the index inside the array, and SS (6) maps to 0, so no bonus line is
            // sent for it. Example: reaching rank 3 (B) adds 4 points.
            int points = POINTS_PER_RANK[Math.min(newRank, POINTS_PER_RANK.length - 1)];
            if (points > 0) {
                addSkillPoints(player, points);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + points + " Taijutsu Skill Point"
                                + (points > 1 ? "s" : "") + " (rank-up bonus)"));
            }
        }

        // Per-milestone bonus (independent of rank-ups).
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        int lastAwarded = nbt.func_74762_e(KEY_TAIJUTSU_LAST_MILESTONE);
        // Levels are clamped at maxLevel first, so levels gained past it after unsealing pay no
        // milestones. Example: levelsPerMilestone 5 and pointsPerMilestone 1 with level 9 going to
        // 11 move from milestone 1 to 2 and pay 1 point.
        int oldMilestone = Math.min(oldLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        int newMilestone = Math.min(newLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        // Both must hold: a milestone boundary was crossed in this add, and the new level is above
        // the level stored at the last payout.
        if (newMilestone > oldMilestone && newLevel > lastAwarded) {
            int milestonesReached = newMilestone - oldMilestone;
            int milestonePoints = milestonesReached * TaijutsuConfig.pointsPerMilestone;
            addSkillPoints(player, milestonePoints);
            // The level itself is stored, not the milestone count, because the next payout
            // compares newLevel against it.
            nbt.func_74768_a(KEY_TAIJUTSU_LAST_MILESTONE, newLevel);
            // If this add also ranked up, the milestone points are still added but only the
            // rank-up bonus line is shown, giving one message for the add.
            if (newRank == oldRank) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + milestonePoints + " Skill Point"
                                + (milestonePoints > 1 ? "s" : "")));
            }
        }
    }

    /**
     * Adds Kenjutsu XP. Enforces max level cap.
     */
    public static void addKenjutsuXp(EntityPlayer player, double amount) {
        // Same steps as addTaijutsuXp, using kenjutsu's XP per level and its own milestone key;
        // milestone size and points still come from TaijutsuConfig, and points go to the shared
        // counter.
        double oldXp = getKenjutsuXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.kenjutsuXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);

        double cap = getXpCap(player, KEY_KENJUTSU, NinjaStatConfig.kenjutsuXpPerLevel);
        double newXp = Math.max(oldXp, Math.min(oldXp + amount, cap));
        ShinobiPersistedData.get(player).func_74780_a(KEY_KENJUTSU, newXp);
        maybeAnnounceLimitStrain(player, "kenjutsu", oldXp, newXp, cap);

        int newLevel = getLevel(newXp, NinjaStatConfig.kenjutsuXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        if (newLevel > oldLevel) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Kenjutsu Level Up! " + TextFormatting.WHITE + "Lv." + newLevel), true);
        }

        if (newRank > oldRank) {
            sendRankUpMessage(player, "Kenjutsu", newRank);
            int points = POINTS_PER_RANK[Math.min(newRank, POINTS_PER_RANK.length - 1)];
            if (points > 0) {
                addSkillPoints(player, points);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + points + " Skill Point" + (points > 1 ? "s" : "") + " (rank-up bonus)"));
            }
        }

        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        int lastAwarded = nbt.func_74762_e(KEY_KENJUTSU_LAST_MILESTONE);
        int oldMilestone = Math.min(oldLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        int newMilestone = Math.min(newLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        if (newMilestone > oldMilestone && newLevel > lastAwarded) {
            int milestonesReached = newMilestone - oldMilestone;
            int milestonePoints = milestonesReached * TaijutsuConfig.pointsPerMilestone;
            addSkillPoints(player, milestonePoints);
            nbt.func_74768_a(KEY_KENJUTSU_LAST_MILESTONE, newLevel);
            if (newRank == oldRank) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + milestonePoints + " Skill Point"
                                + (milestonePoints > 1 ? "s" : "")));
            }
        }
    }

    /**
     * Adds Speed XP. Enforces max level cap.
     */
    public static void addSpeedXp(EntityPlayer player, double amount) {
        double oldXp = getSpeedXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.speedXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);

        double cap = getXpCap(player, KEY_SPEED, NinjaStatConfig.speedXpPerLevel);
        double newXp = Math.max(oldXp, Math.min(oldXp + amount, cap));
        ShinobiPersistedData.get(player).func_74780_a(KEY_SPEED, newXp);
        maybeAnnounceLimitStrain(player, "speed", oldXp, newXp, cap);

        int newLevel = getLevel(newXp, NinjaStatConfig.speedXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        if (newLevel > oldLevel) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Speed Level Up! " + TextFormatting.WHITE + "Lv." + newLevel), true);
        }

        // A speed rank-up only sends the message: speed pays no skill points and has no milestone
        // step.
        if (newRank > oldRank) {
            sendRankUpMessage(player, "Speed", newRank);
        }
    }

    /**
     * Adds Strength XP. Enforces max level cap.
     */
    public static void addStrengthXp(EntityPlayer player, double amount) {
        double oldXp = getStrengthXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.strengthXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);

        double cap = getXpCap(player, KEY_STRENGTH, NinjaStatConfig.strengthXpPerLevel);
        double newXp = Math.max(oldXp, Math.min(oldXp + amount, cap));
        ShinobiPersistedData.get(player).func_74780_a(KEY_STRENGTH, newXp);
        maybeAnnounceLimitStrain(player, "strength", oldXp, newXp, cap);

        int newLevel = getLevel(newXp, NinjaStatConfig.strengthXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        if (newLevel > oldLevel) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Strength Level Up! " + TextFormatting.WHITE + "Lv." + newLevel), true);
        }

        // Strength, like speed, pays no skill points on rank-up and has no milestone step.
        if (newRank > oldRank) {
            sendRankUpMessage(player, "Strength", newRank);
        }
    }

    /**
     * Adds raw Taijutsu skill points and syncs the new total to the client.
     */
    public static void addSkillPoints(EntityPlayer player, int amount) {
        // There is no floor, so a negative amount can take the total below zero. Each change is
        // pushed to the client right away.
        int updated = getSkillPoints(player) + amount;
        ShinobiPersistedData.get(player).func_74768_a(KEY_TAIJUTSU_POINTS, updated);
        syncSkillPointsToClient(player, updated);
    }

    /**
     * Deducts one skill point. Returns true if the player had one.
     */
    public static boolean spendSkillPoint(EntityPlayer player) {
        int current = getSkillPoints(player);
        // A balance of zero or less refuses the spend and leaves both storage and client
        // untouched.
        if (current <= 0)
            return false;
        int updated = current - 1;
        ShinobiPersistedData.get(player).func_74768_a(KEY_TAIJUTSU_POINTS, updated);
        syncSkillPointsToClient(player, updated);
        return true;
    }

    /**
     * Pushes the player's current Taijutsu skill-point count to their client.
     * Server-side only; no-op on the client.
     */
    private static void syncSkillPointsToClient(EntityPlayer player, int newCount) {
        // On the client world the method returns at once; the instanceof test guards the cast to
        // EntityPlayerMP below.
        if (player.field_70170_p.field_72995_K) return;
        if (!(player instanceof EntityPlayerMP)) return;
        JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncSkillPoints(newCount),
                (EntityPlayerMP) player);
    }

    // ─── Rank-up Messaging ────────────────────────────────────────────────────

    private static void sendRankUpMessage(EntityPlayer player, String statName, int newRank) {
        // Only the new rank is named; it comes from getRankFormatted with its own colour.
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "[ "
                        + TextFormatting.BOLD + statName + TextFormatting.RESET
                        + TextFormatting.GOLD + " rank increased to "
                        + TextFormatting.BOLD + getRankFormatted(newRank) + TextFormatting.RESET
                        + TextFormatting.GOLD + " ]"));
    }

    private static String getRankFormatted(int rank) {
        // Rank 0 and any index outside 1 to 6 fall through to the default E-Rank text.
        switch (rank) {
            case 1:
                return TextFormatting.GRAY + "D-Rank";
            case 2:
                return TextFormatting.BLUE + "C-Rank";
            case 3:
                return TextFormatting.GREEN + "B-Rank";
            case 4:
                return TextFormatting.GOLD + "A-Rank";
            case 5:
                return TextFormatting.RED + "" + TextFormatting.BOLD + "S-Rank";
            case 6:
                return TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "SS-Rank";
            default:
                return TextFormatting.DARK_GRAY + "E-Rank";
        }
    }

    /**
     * Same steps as addKenjutsuXp, with genjutsu's XP per level and its own milestone key;
     * genjutsu has no attribute step in applyStats.
     */
    public static void addGenjutsuXp(EntityPlayer player, double amount) {
        double oldXp = getGenjutsuXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.genjutsuXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);

        double cap = getXpCap(player, KEY_GENJUTSU, NinjaStatConfig.genjutsuXpPerLevel);
        double newXp = Math.max(oldXp, Math.min(oldXp + amount, cap));
        ShinobiPersistedData.get(player).func_74780_a(KEY_GENJUTSU, newXp);
        maybeAnnounceLimitStrain(player, "genjutsu", oldXp, newXp, cap);

        int newLevel = getLevel(newXp, NinjaStatConfig.genjutsuXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        if (newLevel > oldLevel) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Genjutsu Level Up! " + TextFormatting.WHITE + "Lv." + newLevel), true);
        }

        if (newRank > oldRank) {
            sendRankUpMessage(player, "Genjutsu", newRank);
            int points = POINTS_PER_RANK[Math.min(newRank, POINTS_PER_RANK.length - 1)];
            if (points > 0) {
                addSkillPoints(player, points);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + points + " Skill Point" + (points > 1 ? "s" : "") + " (rank-up bonus)"));
            }
        }

        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        int lastAwarded = nbt.func_74762_e(KEY_GENJUTSU_LAST_MILESTONE);
        int oldMilestone = Math.min(oldLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        int newMilestone = Math.min(newLevel, NinjaStatConfig.maxLevel) / TaijutsuConfig.levelsPerMilestone;
        if (newMilestone > oldMilestone && newLevel > lastAwarded) {
            int milestonesReached = newMilestone - oldMilestone;
            int milestonePoints = milestonesReached * TaijutsuConfig.pointsPerMilestone;
            addSkillPoints(player, milestonePoints);
            nbt.func_74768_a(KEY_GENJUTSU_LAST_MILESTONE, newLevel);
            if (newRank == oldRank) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + milestonePoints + " Skill Point"
                                + (milestonePoints > 1 ? "s" : "")));
            }
        }
    }

    // ─── Attribute Application ────────────────────────────────────────────────

    /**
     * Applies all stat-derived attribute modifiers (damage, speed, armor) to the player.
     * Also applies all skill-tree node bonuses via {@link SkillTreeBonuses}.
     * Modifiers are only replaced when their value or operation changed.
     */
    public static void applyStats(EntityPlayer player) {
        // Each apply step is independent, and SkillTreeBonuses runs last, after the rank-based
        // modifiers are in place. Genjutsu XP has no modifier here.
        applyTaijutsuStat(player);
        applyKenjutsuStat(player);
        applySpeedStat(player);
        applyStrengthStat(player);
        SkillTreeBonuses.applyBonuses(player);
    }

    private static void applyTaijutsuStat(EntityPlayer player) {
        // Starting at 0 means a disabled stat sheet leads applyAttributeIfChanged to remove any
        // modifier left from before.
        double value = 0.0;
        // Stat-sheet scaling: purely rank-based.
        if (NinjaStatConfig.enableStatSheet) {
            int r = getRankIndex(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
            // Rank 0 gives no bonus; ranks 1 to 6 read taijutsuDamagePerRank at the rank index, so
            // the array needs an entry for every rank that can be reached.
            value = r > 0 ? NinjaStatConfig.taijutsuDamagePerRank[r] : 0.0;
        }
        // Taijutsu and kenjutsu both modify field_111264_e but under different UUIDs, so the two
        // bonuses stack rather than replacing each other.
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111264_e,
                UUID_TAIJUTSU_DMG, "ninja.taijutsu", value, Constants.AttributeModifierOperation.ADD);
    }

    private static void applyKenjutsuStat(EntityPlayer player) {
        double value = 0.0;
        if (NinjaStatConfig.enableStatSheet) {
            int r = getRankIndex(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
            // Same rank lookup as taijutsu, read from kenjutsuDamagePerRank.
            value = r > 0 ? NinjaStatConfig.kenjutsuDamagePerRank[r] : 0.0;
        }
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111264_e,
                UUID_KENJUTSU_DMG, "ninja.kenjutsu", value, Constants.AttributeModifierOperation.ADD);
    }

    private static void applySpeedStat(EntityPlayer player) {
        double value = 0.0;
        if (NinjaStatConfig.enableStatSheet) {
            int r = getRankIndex(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
            // Example: a speedBonusPerRank entry of 0.1 at the current rank becomes a 0.1 modifier
            // with operation ADD_MULTIPLE.
            value = r > 0 ? NinjaStatConfig.speedBonusPerRank[r] : 0.0;
        }
        // Operation 1: scales the base movement speed.
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111263_d,
                UUID_SPEED, "ninja.speed", value, Constants.AttributeModifierOperation.ADD_MULTIPLE);
    }

    /**
     * Strength adds a rank-based armor modifier. The same modifier UUID is
     * first removed from field_189429_h so it only lives on field_188791_g.
     */
    private static void applyStrengthStat(EntityPlayer player) {
        double armor = 0.0;
        if (NinjaStatConfig.enableStatSheet) {
            int r = getRankIndex(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
            armor = r > 0 ? NinjaStatConfig.strengthArmorPerRank[r] : 0.0;
        }
        // Clearing this UUID from field_189429_h first ensures that attribute carries no strength
        // modifier, whatever an earlier call left there.
        removeModifier(player, SharedMonsterAttributes.field_189429_h, UUID_STRENGTH_ARMOR);
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_188791_g,
                UUID_STRENGTH_ARMOR, "ninja.strength", armor, Constants.AttributeModifierOperation.ADD);
    }

    private static void removeModifier(EntityPlayer player,
            IAttribute attribute, UUID uuid) {
        // An attribute the player does not have returns null and is skipped.
        IAttributeInstance inst = player.func_110148_a(attribute);
        if (inst == null) return;
        AttributeModifier existing = inst.func_111127_a(uuid);
        if (existing != null) {
            // Removal goes through the modifier object that was looked up by UUID.
            inst.func_111124_b(existing);
        }
    }

    private static void applyAttributeIfChanged(EntityPlayer player,
            IAttribute attribute,
            UUID uuid, String name, double value, int operation) {
        IAttributeInstance inst = player.func_110148_a(attribute);
        if (inst == null) return;
        // Lookup by UUID finds the modifier placed by an earlier call, whatever its name.
        AttributeModifier existing = inst.func_111127_a(uuid);
        if (existing != null) {
            // Exact double comparison: when value and operation are unchanged this is a no-op, so
            // applyStats can run often without removing and re-adding modifiers.
            if (existing.func_111164_d() == value && existing.func_111169_c() == operation) return;
            inst.func_111124_b(existing);
        }
        // Zero or negative values leave no modifier at all, which is how rank 0 or a disabled stat
        // sheet clears a bonus. Example: an existing 2.0 ADD with a new 3.0 ADD is replaced by
        // 3.0; a new 0.0 only removes it.
        if (value > 0) {
            inst.func_111121_a(new AttributeModifier(uuid, name, value, operation));
        }
    }

    // ─── Weapon detection helpers ─────────────────────────────────────────────

    /** Returns true if the item stack is a sword that is not a Susanoo weapon (counts as Kenjutsu XP weapon). */
    public static boolean isKenjutsuWeapon(ItemStack stack) {
        // The empty check runs first, and Susanoo items are rejected before the ItemSword test, so
        // they never count here even if one is a sword.
        if (stack.func_190926_b()) return false;
        if (isSusanooWeapon(stack)) return false;
        return stack.func_77973_b() instanceof ItemSword;
    }

    /** Returns true if the held stack is empty. */
    public static boolean isUnarmed(ItemStack stack) {
        return stack.func_190926_b();
    }

    private static boolean isSusanooWeapon(ItemStack stack) {
        // Ten instanceof tests, so subclasses of these item classes count too. No empty check is
        // made here; isKenjutsuWeapon performs one before calling.
        return stack.func_77973_b() instanceof ItemSusanooChakram
            || stack.func_77973_b() instanceof ItemSusanooDrill
            || stack.func_77973_b() instanceof ItemSusanooCrossbow
            || stack.func_77973_b() instanceof ItemSusanooKatana
            || stack.func_77973_b() instanceof ItemSusanooGreatSword
            || stack.func_77973_b() instanceof ItemSusanooFan
            || stack.func_77973_b() instanceof ItemSusanooKamas
            || stack.func_77973_b() instanceof ItemSusanooScythe
            || stack.func_77973_b() instanceof ItemSusanooKrisBlades
            || stack.func_77973_b() instanceof ItemSusanooSpear;
    }
}
