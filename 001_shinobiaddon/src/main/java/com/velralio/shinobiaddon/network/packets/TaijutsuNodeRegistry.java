/*
 * Holds the Taijutsu skill tree as a static table keyed by node id. Each node has a NodeType and
 * the ids of its prerequisite nodes; the type sets its point cost and whether it can fill a move
 * slot. A separate map gives some nodes a minimum rank. The static initializer fills both maps
 * once, through add and rank, when the class loads, and every public method only reads them.
 * Unregistered ids get fallback answers instead of exceptions: false from exists and
 * isEquippableMove, Integer.MAX_VALUE cost, empty parents, null type and rank 0.
 */
package com.velralio.shinobiaddon.network.packets;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for all Taijutsu tree nodes.
 * Encodes parent-child edges (prerequisites), costs and rank requirements.
 */
public final class TaijutsuNodeRegistry {

    /**
     * All members are static, so the private constructor only prevents instances.
     */
    private TaijutsuNodeRegistry() {}

    /**
     * The type picks the cost in getCost and, for MOVE and KEYSTONE only, makes isEquippableMove
     * true; the costs in the comments below match that switch, but three root nodes named in
     * getCost cost 0 whatever their type.
     */
    public enum NodeType {
        FREE,       // costs 0
        SMALL,      // costs 1
        STAT,       // costs 2
        MOVE,       // costs 2 — equippable combat move
        KEYSTONE    // costs 3 — equippable
    }

    /**
     * One registered node; parents is the varargs array handed to add, so a node added with no
     * parents, such as taijutsu_foundation, holds a zero-length array, never null.
     */
    private static class NodeInfo {
        final NodeType    type;
        /**
         * Parent ids are stored as given; add never checks that they name registered nodes, so a
         * misspelt parent is kept as a string that no lookup finds.
         */
        final String[]    parents;

        NodeInfo(NodeType type, String... parents) {
            this.type    = type;
            this.parents = parents;
        }
    }

    /**
     * Maps each id to its node; written only by add, which only the static initializer calls, so
     * after class loading the map no longer changes.
     */
    private static final Map<String, NodeInfo> NODES = new HashMap<>();
    /**
     * Kept apart from NODES and filled by rank; its keys are not checked against NODES, and an id
     * absent here reads as rank 0.
     */
    private static final Map<String, Integer>  RANK_REQUIREMENTS = new HashMap<>();

    /**
     * Map.put replaces, so registering the same id twice keeps only the later type and parents.
     */
    private static void add(String id, NodeType type, String... parents) {
        NODES.put(id, new NodeInfo(type, parents));
    }
    /**
     * Same replace-on-put rule: a second rank call for an id overwrites the first.
     */
    private static void rank(String id, int minRank) {
        RANK_REQUIREMENTS.put(id, minRank);
    }

    // =========================================================================
    // REGISTRY
    // =========================================================================

    static {
        // ── FOUNDATION ──────────────────────────────────────────────────────────
        add("taijutsu_foundation", NodeType.KEYSTONE);
        // taijutsu_foundation is the only node without parents, and every branch entry points at
        // it; it and these two moves are the three ids that getCost forces to 0.
        add("basic_strike",        NodeType.MOVE,    "taijutsu_foundation");
        add("basic_kick",          NodeType.MOVE,    "taijutsu_foundation");
        // From here the tree repeats a join pattern: two nodes hang from the same parent and the
        // next node lists both, as speed_i lists basic_strike and basic_kick, and power_i and
        // defense_i both feed warrior_spirit.
        add("speed_i",             NodeType.SMALL,   "basic_strike", "basic_kick");
        add("power_i",             NodeType.SMALL,   "speed_i");
        add("defense_i",           NodeType.SMALL,   "speed_i");
        add("warrior_spirit",      NodeType.STAT,    "power_i", "defense_i");
        add("sweep_i",             NodeType.SMALL,   "warrior_spirit");
        add("footwork_i",          NodeType.SMALL,   "warrior_spirit");
        add("leaf_gale",           NodeType.MOVE,    "sweep_i", "footwork_i");

        add("power_ii",            NodeType.SMALL,   "leaf_gale");
        add("defense_ii",          NodeType.SMALL,   "leaf_gale");
        add("combat_instinct",     NodeType.STAT,    "power_ii", "defense_ii");
        add("flash_i",             NodeType.SMALL,   "combat_instinct");
        add("vanish_i",            NodeType.SMALL,   "combat_instinct");
        add("shadow_leaf",         NodeType.MOVE,    "flash_i", "vanish_i");

        // Past shadow_leaf the chain stops forking and runs single-file: vital_strike, combo_i,
        // lion_barrage, peak_conditioning, then strong_fist.
        add("vital_strike",        NodeType.STAT,    "shadow_leaf");
        add("combo_i",             NodeType.SMALL,   "vital_strike");
        add("lion_barrage",        NodeType.MOVE,    "combo_i");

        add("peak_conditioning",   NodeType.STAT,    "lion_barrage");
        // Taking every foundation node costs 0 for the root and both basic moves, then 9 up to
        // leaf_gale, 8 up to shadow_leaf, 5 up to lion_barrage and 5 for peak_conditioning plus
        // strong_fist, 27 points in all.
        add("strong_fist",         NodeType.KEYSTONE,"peak_conditioning");

        // ── STRONG FIST BRANCH ──────────────────────────────────────────────────
        add("sf_entry",            NodeType.SMALL,   "taijutsu_foundation");
        // Each of the six branches has this shape: an entry SMALL off the root, then twice two
        // SMALL into a STAT and two SMALL into a MOVE, then two SMALL into a STAT, and single-file
        // MOVE, SMALL, MOVE and a closing KEYSTONE. Worked for Strong Fist: 9 points through
        // dynamic_entry, 8 through leaf_whirlwind, 9 through reverse_lotus and 3 for
        // black_dragon_fist, 29 in total; the other five branches repeat the same types, so they
        // cost the same.
        add("sf_power_i",          NodeType.SMALL,   "sf_entry");
        add("sf_speed_i",          NodeType.SMALL,   "sf_entry");
        add("iron_will",           NodeType.STAT,    "sf_power_i", "sf_speed_i");
        add("sf_strike_i",         NodeType.SMALL,   "iron_will");
        add("sf_flow_i",           NodeType.SMALL,   "iron_will");
        add("dynamic_entry",       NodeType.MOVE,    "sf_strike_i", "sf_flow_i");

        add("sf_force_i",          NodeType.SMALL,   "dynamic_entry");
        add("sf_agility_i",        NodeType.SMALL,   "dynamic_entry");
        add("centrifugal_power",   NodeType.STAT,    "sf_force_i", "sf_agility_i");
        add("sf_drive_i",          NodeType.SMALL,   "centrifugal_power");
        add("sf_will_i",           NodeType.SMALL,   "centrifugal_power");
        add("leaf_whirlwind",      NodeType.MOVE,    "sf_drive_i", "sf_will_i");

        add("sf_power_ii",         NodeType.SMALL,   "leaf_whirlwind");
        add("sf_speed_ii",         NodeType.SMALL,   "leaf_whirlwind");
        add("impact_mastery",      NodeType.STAT,    "sf_power_ii", "sf_speed_ii");
        add("front_lotus",         NodeType.MOVE,    "impact_mastery");
        add("sf_mastery_i",        NodeType.SMALL,   "front_lotus");
        add("reverse_lotus",       NodeType.MOVE,    "sf_mastery_i");

        // The branch ends on a KEYSTONE, so its last node is the most expensive at 3 points and,
        // like the MOVEs, equippable.
        add("black_dragon_fist",   NodeType.KEYSTONE,"reverse_lotus");

        // ── DRUNKEN FIST BRANCH ─────────────────────────────────────────────────
        add("df_entry",            NodeType.SMALL,   "taijutsu_foundation");
        // Like the other branch entries, df_entry hangs directly off the root rather than off
        // strong_fist, and no branch lists a node of another branch as a parent.
        add("df_power_i",          NodeType.SMALL,   "df_entry");
        add("df_speed_i",          NodeType.SMALL,   "df_entry");
        add("tipsy_courage",       NodeType.STAT,    "df_power_i", "df_speed_i");
        add("df_strike_i",         NodeType.SMALL,   "tipsy_courage");
        add("df_flow_i",           NodeType.SMALL,   "tipsy_courage");
        add("stumbling_entry",     NodeType.MOVE,    "df_strike_i", "df_flow_i");

        add("df_force_i",          NodeType.SMALL,   "stumbling_entry");
        add("df_agility_i",        NodeType.SMALL,   "stumbling_entry");
        add("drunken_reflexes",    NodeType.STAT,    "df_force_i", "df_agility_i");
        add("df_drive_i",          NodeType.SMALL,   "drunken_reflexes");
        add("df_will_i",           NodeType.SMALL,   "drunken_reflexes");
        add("falling_drunkard",    NodeType.MOVE,    "df_drive_i", "df_will_i");

        add("df_power_ii",         NodeType.SMALL,   "falling_drunkard");
        add("df_speed_ii",         NodeType.SMALL,   "falling_drunkard");
        add("liquid_courage",      NodeType.STAT,    "df_power_ii", "df_speed_ii");
        add("weaving_strike",      NodeType.MOVE,    "liquid_courage");
        add("df_mastery_i",        NodeType.SMALL,   "weaving_strike");
        add("bottle_smash",        NodeType.MOVE,    "df_mastery_i");

        add("drunken_master",      NodeType.KEYSTONE,"bottle_smash");

        // ── DISTORTION FOOTWORK BRANCH ──────────────────────────────────────────
        add("dist_entry",          NodeType.SMALL,   "taijutsu_foundation");
        add("dist_power_i",        NodeType.SMALL,   "dist_entry");
        add("dist_speed_i",        NodeType.SMALL,   "dist_entry");
        add("swift_mind",          NodeType.STAT,    "dist_power_i", "dist_speed_i");
        add("dist_strike_i",       NodeType.SMALL,   "swift_mind");
        add("dist_flow_i",         NodeType.SMALL,   "swift_mind");
        add("feint_step",          NodeType.MOVE,    "dist_strike_i", "dist_flow_i");

        add("dist_force_i",        NodeType.SMALL,   "feint_step");
        add("dist_agility_i",      NodeType.SMALL,   "feint_step");
        add("blind_spot",          NodeType.STAT,    "dist_force_i", "dist_agility_i");
        add("dist_drive_i",        NodeType.SMALL,   "blind_spot");
        add("dist_will_i",         NodeType.SMALL,   "blind_spot");
        add("multi_angle_strike",  NodeType.MOVE,    "dist_drive_i", "dist_will_i");

        add("dist_power_ii",       NodeType.SMALL,   "multi_angle_strike");
        add("dist_speed_ii",       NodeType.SMALL,   "multi_angle_strike");
        add("acrobatic_flow",      NodeType.STAT,    "dist_power_ii", "dist_speed_ii");
        add("seven_swords_dance",  NodeType.MOVE,    "acrobatic_flow");
        add("dist_mastery_i",      NodeType.SMALL,   "seven_swords_dance");
        add("lariat",              NodeType.MOVE,    "dist_mastery_i");

        add("acrobat",             NodeType.KEYSTONE,"lariat");

        // ── SILENT BRANCH ───────────────────────────────────────────────────────
        add("sil_entry",           NodeType.SMALL,   "taijutsu_foundation");
        add("sil_power_i",         NodeType.SMALL,   "sil_entry");
        add("sil_speed_i",         NodeType.SMALL,   "sil_entry");
        add("shadow_presence",     NodeType.STAT,    "sil_power_i", "sil_speed_i");
        add("sil_strike_i",        NodeType.SMALL,   "shadow_presence");
        add("sil_flow_i",          NodeType.SMALL,   "shadow_presence");
        add("owls_feathers",       NodeType.MOVE,    "sil_strike_i", "sil_flow_i");

        add("sil_force_i",         NodeType.SMALL,   "owls_feathers");
        add("sil_agility_i",       NodeType.SMALL,   "owls_feathers");
        add("ghost_walk",          NodeType.STAT,    "sil_force_i", "sil_agility_i");
        add("sil_drive_i",         NodeType.SMALL,   "ghost_walk");
        add("sil_will_i",          NodeType.SMALL,   "ghost_walk");
        add("silent_step",         NodeType.MOVE,    "sil_drive_i", "sil_will_i");

        add("sil_power_ii",        NodeType.SMALL,   "silent_step");
        add("sil_speed_ii",        NodeType.SMALL,   "silent_step");
        add("shadow_blade",        NodeType.STAT,    "sil_power_ii", "sil_speed_ii");
        add("cloaked_strike",      NodeType.MOVE,    "shadow_blade");
        add("sil_mastery_i",       NodeType.SMALL,   "cloaked_strike");
        add("feather_flurry",      NodeType.MOVE,    "sil_mastery_i");

        add("muon_no_ken",         NodeType.KEYSTONE,"feather_flurry");

        // ── ANCHOR BRANCH ───────────────────────────────────────────────────────
        add("ar_entry",            NodeType.SMALL,   "taijutsu_foundation");
        add("ar_power_i",          NodeType.SMALL,   "ar_entry");
        add("ar_speed_i",          NodeType.SMALL,   "ar_entry");
        add("stone_stance",        NodeType.STAT,    "ar_power_i", "ar_speed_i");
        add("ar_strike_i",         NodeType.SMALL,   "stone_stance");
        add("ar_flow_i",           NodeType.SMALL,   "stone_stance");
        add("earth_shaking_palm",  NodeType.MOVE,    "ar_strike_i", "ar_flow_i");

        add("ar_force_i",          NodeType.SMALL,   "earth_shaking_palm");
        add("ar_agility_i",        NodeType.SMALL,   "earth_shaking_palm");
        add("mountain_body",       NodeType.STAT,    "ar_force_i", "ar_agility_i");
        add("ar_drive_i",          NodeType.SMALL,   "mountain_body");
        add("ar_will_i",           NodeType.SMALL,   "mountain_body");
        add("iron_body_stance",    NodeType.MOVE,    "ar_drive_i", "ar_will_i");

        add("ar_power_ii",         NodeType.SMALL,   "iron_body_stance");
        add("ar_speed_ii",         NodeType.SMALL,   "iron_body_stance");
        add("vice_grip",           NodeType.STAT,    "ar_power_ii", "ar_speed_ii");
        add("bear_hug_crush",      NodeType.MOVE,    "vice_grip");
        add("ar_mastery_i",        NodeType.SMALL,   "bear_hug_crush");
        add("sumo_slam",           NodeType.MOVE,    "ar_mastery_i");

        add("nirvana_strike",      NodeType.KEYSTONE,"sumo_slam");

        // ── GENTLE FIST BRANCH ──────────────────────────────────────────────────
        add("gf_entry",            NodeType.SMALL,   "taijutsu_foundation");
        add("gf_power_i",          NodeType.SMALL,   "gf_entry");
        add("gf_speed_i",          NodeType.SMALL,   "gf_entry");
        add("chakra_sight",        NodeType.STAT,    "gf_power_i", "gf_speed_i");
        add("gf_strike_i",         NodeType.SMALL,   "chakra_sight");
        add("gf_flow_i",           NodeType.SMALL,   "chakra_sight");
        add("palm_bottom",         NodeType.MOVE,    "gf_strike_i", "gf_flow_i");

        add("gf_force_i",          NodeType.SMALL,   "palm_bottom");
        add("gf_agility_i",        NodeType.SMALL,   "palm_bottom");
        add("tenketsu_sight",      NodeType.STAT,    "gf_force_i", "gf_agility_i");
        add("gf_drive_i",          NodeType.SMALL,   "tenketsu_sight");
        add("gf_will_i",           NodeType.SMALL,   "tenketsu_sight");
        add("tenketsu_needle",     NodeType.MOVE,    "gf_drive_i", "gf_will_i");

        add("gf_power_ii",         NodeType.SMALL,   "tenketsu_needle");
        add("gf_speed_ii",         NodeType.SMALL,   "tenketsu_needle");
        add("chakra_disruption",   NodeType.STAT,    "gf_power_ii", "gf_speed_ii");
        add("gentle_step_waltz",   NodeType.MOVE,    "chakra_disruption");
        add("gf_mastery_i",        NodeType.SMALL,   "gentle_step_waltz");
        add("one_blow_body",       NodeType.MOVE,    "gf_mastery_i");

        add("twin_lion_fists",    NodeType.KEYSTONE,"one_blow_body");

        // ── RANK REQUIREMENTS ────────────────────────────────────────────────────
        // Nodes not listed here have no rank requirement (rank 0).
        // Rank 1: leaf_gale and the first move of each branch.
        rank("leaf_gale",              1);   // #3 foundation move
        // A rank here is independent of the node's parents in NODES: dynamic_entry has two parent
        // ids and rank 1, and this class never combines the two conditions; getMinTaijutsuRank
        // reports the rank alone.
        rank("dynamic_entry",          1);   // #1 — first move of each branch
        rank("stumbling_entry",        1);
        rank("feint_step",             1);
        rank("owls_feathers",          1);
        rank("earth_shaking_palm",     1);
        rank("palm_bottom",            1);
        // Rank 2: all mid-tier moves across the full tree
        rank("shadow_leaf",            2);
        rank("lion_barrage",           2);
        rank("strong_fist",            2);   // keystone of Foundation
        rank("leaf_whirlwind",         2);   // #2 of Strong Fist
        rank("front_lotus",            2);   // #3 of Strong Fist
        rank("falling_drunkard",       2);   // #2 of Drunken Fist
        rank("weaving_strike",         2);   // #3 of Drunken Fist
        rank("multi_angle_strike",     2);   // #2 of Distortion Footwork
        rank("seven_swords_dance",     2);   // #3 of Distortion Footwork
        rank("silent_step",            2);   // #2 of Silent
        rank("cloaked_strike",         2);   // #3 of Silent
        rank("iron_body_stance",       2);   // #2 of Anchor
        rank("bear_hug_crush",         2);   // #3 of Anchor
        rank("tenketsu_needle",        2);   // #2 of Gentle Fist
        rank("gentle_step_waltz",      2);   // #3 of Gentle Fist
        // Rank 3: branch keystones + final moves of the six branches
        rank("reverse_lotus",          3);   // #4 of Strong Fist
        rank("black_dragon_fist",      3);   // keystone
        rank("bottle_smash",           3);   // #4 of Drunken Fist
        rank("drunken_master",         3);   // keystone
        rank("lariat",                 3);   // #4 of Distortion Footwork
        rank("acrobat",                3);   // keystone
        rank("feather_flurry",         3);   // #4 of Silent
        rank("muon_no_ken",            3);   // keystone
        rank("sumo_slam",              3);   // #4 of Anchor
        rank("nirvana_strike",         3);   // keystone
        rank("one_blow_body",          3);   // #4 of Gentle Fist
        rank("twin_lion_fists",        3);   // keystone
    }

    // =========================================================================
    // PUBLIC API
    // =========================================================================

    /** Returns the minimum taijutsu rank required to unlock this node (0 = no requirement). */
    public static int getMinTaijutsuRank(String nodeId) {
        // A listed id returns its rank, anything else 0, including ids that are not nodes at all;
        // leaf_gale gives 1, speed_i 0 and an unknown id 0, so only exists tells the last two
        // apart.
        return RANK_REQUIREMENTS.getOrDefault(nodeId, 0);
    }

    /**
     * True only for ids registered by add; an id known only to RANK_REQUIREMENTS does not count.
     */
    public static boolean exists(String nodeId) {
        return NODES.containsKey(nodeId);
    }

    public static int getCost(String nodeId) {
        NodeInfo info = NODES.get(nodeId);
        // An unknown id costs Integer.MAX_VALUE, which only an int already at its maximum can
        // match, rather than 0, which would make it free.
        if (info == null) return Integer.MAX_VALUE;
        // The id check runs before the switch because these three would otherwise be priced by
        // type: taijutsu_foundation is a KEYSTONE and would cost 3, and basic_strike and
        // basic_kick are MOVEs and would cost 2.
        if ("taijutsu_foundation".equals(nodeId) || "basic_strike".equals(nodeId) || "basic_kick".equals(nodeId)) return 0;
        // Worked: strong_fist is a KEYSTONE and costs 3, warrior_spirit is a STAT and costs 2,
        // speed_i is a SMALL and costs 1.
        switch (info.type) {
            case KEYSTONE: return 3;
            case STAT:     return 2;
            case MOVE:     return 2;
            case SMALL:    return 1;
            case FREE:     return 0;
            // No NodeType reaches this branch, but javac still needs a final return after a switch
            // over an enum, and this one reuses the unknown-node value.
            default:       return Integer.MAX_VALUE;
        }
    }

    public static String[] getParents(String nodeId) {
        NodeInfo info = NODES.get(nodeId);
        // Unknown ids get a new empty array, never null, so callers can loop without a check; a
        // known node returns the array stored in NODES itself, which callers should not write
        // into, since that would change the registry.
        return info == null ? new String[0] : info.parents;
    }

    public static NodeType getType(String nodeId) {
        NodeInfo info = NODES.get(nodeId);
        // null marks an unknown id; comparing it with ==, as isEquippableMove does, gives false
        // rather than an exception.
        return info == null ? null : info.type;
    }

    /** Returns true if this node can fill a combat equipped-move slot. */
    public static boolean isEquippableMove(String nodeId) {
        NodeType t = getType(nodeId);
        // An unknown id has a null type and fails both comparisons, so it is never equippable;
        // strong_fist (KEYSTONE) and leaf_gale (MOVE) return true, warrior_spirit (STAT) returns
        // false.
        return t == NodeType.MOVE || t == NodeType.KEYSTONE;
    }
}
