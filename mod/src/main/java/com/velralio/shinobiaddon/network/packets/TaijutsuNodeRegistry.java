/*
 * Builds, once at class load, a fixed table of skill-tree nodes keyed by string id, each with a
 * type, maximum ranks, SP cost and parent ids. It also builds a table of minimum stat ranks and a
 * set of retired ids. The static block fills NODES and RANK_REQUIREMENTS through the private
 * helpers add, ranked, gate, style and rank, and add takes its cost from costFor. The public
 * getters only read these tables and return fixed defaults for unknown ids instead of failing.
 * Three trees share the tables (taijutsu, genjutsu and kenjutsu), and getRankStat tells them apart
 * by id prefix.
 */
package com.velralio.shinobiaddon.network.packets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Single source of truth for all Taijutsu constraint nodes, SP cost and
 * unlock rules.
 */
public final class TaijutsuNodeRegistry {

    /**
     * Only static members exist; the private constructor stops instances.
     */
    private TaijutsuNodeRegistry() {
    }

    // Costs default from the node's structural role; the opener nodes (taijutsu_foundation,
    // basic_strike, basic_kick, kj_foundation, gj_foundation) are always 0.
    // ---- Node types ----
    public static enum NodeType {
        /**
         * GATE and RANKED costs are set directly by gate() and ranked(); costFor is only used for
         * types passed to add().
         */
        FREE, SMALL, STAT, MOVE, KEYSTONE, RANKED, GATE
    }

    // ---- Registry ----
    private static class NodeInfo {
        /**
         * All fields are set once in the static block. maxRanks is 1 for every node except those
         * made by ranked().
         */
        final NodeType type;
        final int maxRanks;
        final int cost;
        /**
         * An empty array marks a root such as the three foundations. Several ids mean several
         * parents; warrior_spirit, for example, has three.
         */
        final String[] parents;
        NodeInfo(NodeType t, int maxRanks, int cost, String... parents) {
            this.type = t; this.maxRanks = maxRanks; this.cost = cost; this.parents = parents;
        }
    }

    /**
     * Keyed by node id. Because put replaces, registering an id twice keeps only the last
     * NodeInfo.
     */
    private static final Map<String, NodeInfo> NODES = new HashMap<>();
    /**
     * Holds entries only for ids passed to gate() or rank(); getMinTaijutsuRank reads a missing id
     * as 0.
     */
    private static final Map<String, Integer> RANK_REQUIREMENTS = new HashMap<>();
    private static final Set<String> RETIRED = new HashSet<String>();

    static {
        // ================= Shared opener (all 6 styles branch FROM here) =================
        add("taijutsu_foundation", NodeType.KEYSTONE);
        add("basic_strike", NodeType.MOVE, "taijutsu_foundation");
        add("basic_kick", NodeType.MOVE, "taijutsu_foundation");
        // gen_conditioning allows 4 ranks and the next two allow 2; each ranked node stores a cost
        // of 1 regardless of its maximum.
        ranked("gen_conditioning", 4, "taijutsu_foundation");
        ranked("gen_footwork", 2, "taijutsu_foundation");
        ranked("gen_resilience", 2, "taijutsu_foundation");
        // warrior_spirit lists all three ranked opener nodes as parents and heads the linear
        // foundation path below.
        add("warrior_spirit", NodeType.STAT, "gen_conditioning", "gen_footwork", "gen_resilience");

        // ========= Foundation Path (linear bridge to the Strong Fist keystone) =========
        add("leaf_gale", NodeType.MOVE, "warrior_spirit");
        add("combat_instinct", NodeType.STAT, "leaf_gale");
        add("shadow_leaf", NodeType.MOVE, "combat_instinct");
        add("vital_strike", NodeType.STAT, "shadow_leaf");
        add("lion_barrage", NodeType.MOVE, "vital_strike");
        add("peak_conditioning", NodeType.STAT, "lion_barrage");
        // Ends the seven-node chain; as a KEYSTONE it costs 3 SP, and rank() below gives it a
        // floor of 2.
        add("strong_fist", NodeType.KEYSTONE, "peak_conditioning");

        // ================= Style branches (each grows FROM taijutsu_foundation) =================
        // Cost ladder: Entry=1, Movesets=2, Keystone=3 (base)
        // Foundation stats: 3 points each ("body", "motion")
        style("sf", "iron_will", "centrifugal_power", "impact_mastery", "dynamic_entry", "leaf_whirlwind", "front_lotus", "reverse_lotus", "black_dragon_fist");
        // For example, style("df", ...) yields df_entry (1 SP), then df_body and df_motion (3
        // ranks each), then tipsy_courage, stumbling_entry (with df_spirit off it),
        // drunken_reflexes, falling_drunkard, liquid_courage, weaving_strike, bottle_smash and
        // drunken_master. Its non-ranked nodes total 1 + 3×2 + 4×2 + 3 = 18 SP.
        style("df", "tipsy_courage", "drunken_reflexes", "liquid_courage", "stumbling_entry", "falling_drunkard", "weaving_strike", "bottle_smash", "drunken_master");
        style("dist", "swift_mind", "blind_spot", "acrobatic_flow", "feint_step", "multi_angle_strike", "seven_swords_dance", "lariat", "acrobat");
        style("sil", "shadow_presence", "ghost_walk", "shadow_blade", "owls_feathers", "silent_step", "cloaked_strike", "feather_flurry", "muon_no_ken");
        style("ar", "stone_stance", "mountain_body", "vice_grip", "earth_shaking_palm", "iron_body_stance", "bear_hug_crush", "sumo_slam", "nirvana_strike");
        style("gf", "chakra_sight", "tenketsu_sight", "chakra_disruption", "palm_bottom", "tenketsu_needle", "gentle_step_waltz", "one_blow_body", "twin_lion_fists");

        // ================= Inner Gates: gated chain off the shared foundation, costs rising to 15 SP =========
        gate("gate_1", 3, 3, "taijutsu_foundation");
        // Arguments are cost, then minimum rank. The eight inner gates cost 3, 4, 5, 6, 8, 10, 12
        // and 15 SP (63 in all), with floors rising from 3 to 6.
        gate("gate_2", 4, 3, "gate_1");
        gate("gate_3", 5, 3, "gate_2");
        gate("gate_4", 6, 4, "gate_3");
        gate("gate_5", 8, 4, "gate_4");
        gate("gate_6", 10, 5, "gate_5");
        gate("gate_7", 12, 5, "gate_6");
        gate("gate_8", 15, 6, "gate_7");
        // ================= Heavenly Gates: gated tail off the shared foundation =================
        // cheaper than Inner Gates.
        gate("heaven_1", 2, 3, "taijutsu_foundation");
        // The seven heaven gates cost 2, 3, 4, 5, 6, 8 and 10 SP (38 in all). Each heaven_n has
        // the same floor as gate_n and costs 1 or 2 SP less.
        gate("heaven_2", 3, 3, "heaven_1");
        gate("heaven_3", 4, 3, "heaven_2");
        gate("heaven_4", 5, 4, "heaven_3");
        gate("heaven_5", 6, 4, "heaven_4");
        gate("heaven_6", 8, 5, "heaven_5");
        gate("heaven_7", 10, 5, "heaven_6");

        // ================= Genjutsu constraint tree (own foundation) =================
        add("gj_foundation", NodeType.KEYSTONE);
        // gj_resonance below has two parents, joining the focus and awareness branches.
        ranked("gj_focus", 3, "gj_foundation");
        ranked("gj_awareness", 3, "gj_foundation");
        add("gj_iron_mind", NodeType.STAT, "gj_focus");
        add("gj_composure", NodeType.STAT, "gj_awareness");
        ranked("gj_resonance", 2, "gj_iron_mind", "gj_composure");
        add("gj_anchor", NodeType.STAT, "gj_resonance");
        add("gj_master", NodeType.KEYSTONE, "gj_anchor");
        // These floors are checked against the genjutsu stat because the ids start with gj_.
        // rank() only writes RANK_REQUIREMENTS, so it can run after the nodes are added.
        rank("gj_iron_mind", 1);
        rank("gj_composure", 1);
        rank("gj_resonance", 2);
        rank("gj_anchor", 3);
        rank("gj_master", 4);

        // ================= Kenjutsu constraint tree (own foundation) =================
        add("kj_foundation", NodeType.KEYSTONE);
        // Mirrors the genjutsu tree node for node under the kj_ prefix, with the same maximum
        // ranks and the same floors of 1, 1, 2, 3 and 4.
        ranked("kj_grip", 3, "kj_foundation");
        ranked("kj_footwork", 3, "kj_foundation");
        add("kj_precision", NodeType.STAT, "kj_grip");
        add("kj_balance", NodeType.STAT, "kj_footwork");
        ranked("kj_discipline", 2, "kj_precision", "kj_balance");
        add("kj_zanshin", NodeType.STAT, "kj_discipline");
        add("kj_master", NodeType.KEYSTONE, "kj_zanshin");
        rank("kj_precision", 1);
        rank("kj_balance", 1);
        rank("kj_discipline", 2);
        rank("kj_zanshin", 3);
        rank("kj_master", 4);

        // ---- Rank 1 moves ----
        rank("leaf_gale", 1); // FOUNDATION PATH
        // Each style's first move needs rank 1. Ids absent from RANK_REQUIREMENTS, such as every
        // style's stat nodes, default to 0.
        rank("dynamic_entry", 1); // SF
        rank("stumbling_entry", 1); // DF
        rank("feint_step", 1); // DIST
        rank("owls_feathers", 1); // SIL
        rank("earth_shaking_palm", 1); // AR
        rank("palm_bottom", 1); // GF

        // ---- Rank 2 moves ----
        rank("shadow_leaf", 2);
        rank("lion_barrage", 2);      // FOUNDATION PATH
        rank("strong_fist", 2);       // FOUNDATION PATH
        rank("leaf_whirlwind", 2); // SF
        rank("front_lotus", 2);            // SF
        rank("falling_drunkard", 2);           // DF
        rank("weaving_strike", 2);             // DF
        rank("multi_angle_strike", 2);  // DIST
        rank("seven_swords_dance", 2);    // DIST
        rank("silent_step", 2);      // SIL
        rank("cloaked_strike", 2);            // SIL
        rank("iron_body_stance", 2);           // AR
        rank("bear_hug_crush", 2);          // AR
        rank("tenketsu_needle", 2);       // GF
        rank("gentle_step_waltz", 2);     // GF

        // ---- Rank 3 moves ----
        rank("reverse_lotus", 3);  // SF
        // In every style the fourth move and the keystone sit at rank 3, the second and third
        // moves at rank 2, and the first move at rank 1.
        rank("black_dragon_fist", 3);            // SF
        rank("bottle_smash", 3);   // DF
        rank("drunken_master", 3);          // df
        rank("lariat", 3);       // dist
        rank("acrobat", 3);             // dist
        rank("feather_flurry", 3);    // sil
        rank("muon_no_ken", 3);          // sil
        rank("sumo_slam", 3);         // ar
        rank("nirvana_strike", 3);        // ar
        rank("one_blow_body", 3);     // gf
        rank("twin_lion_fists", 3);       // gf

        // ==========================================================================
        // LEGACY NODES — RETIRED from the live tree.
        // ==========================================================================
        RETIRED.addAll(java.util.Arrays.asList(
                "speed_i", "power_i", "defense_i", "sweep_i",
                "footwork_i", "power_ii", "defense_ii", "flash_i",
                "vanish_i", "combo_i"
        ));
        // per-style legacy ids across all 6 styles
        for (String p : new String[]{"sf", "df", "dist", "sil", "ar", "gf"}) {
            // Ten unprefixed ids plus eleven ids for each of six prefixes give 76 retired ids.
            // None of them is registered in NODES, so exists() returns false for each.
            RETIRED.addAll(java.util.Arrays.asList(
                    p + "_power_i", p + "_speed_i", p + "_strike_i", p + "_flow_i",
                    p + "_force_i", p + "_agility_i", p + "_drive_i", p + "_will_i",
                    p + "_power_ii", p + "_speed_ii", p + "_mastery_i"));
        }
    }

    /**
     * p becomes the prefix of four generated ids (p_entry, p_body, p_motion, p_spirit); the other
     * eight arguments are used as given, so two styles passing the same id would overwrite each
     * other in NODES.
     */
    private static void style(String p, String t1, String t2, String t3, String m1, String m2, String m3, String m4, String keystone) {
        add(p + "_entry", NodeType.SMALL, "taijutsu_foundation");
        ranked(p + "_body", 3, p + "_entry");      // Foundation stat 1
        ranked(p + "_motion", 3, p + "_entry");    // Foundation stat 2

        // STAT 1: (cost 2) + MOVE (cost 2)
        add(t1, NodeType.STAT, p + "_body", p + "_motion");
        add(m1, NodeType.MOVE, t1);
        ranked(p + "_spirit", 2, m1);     // ranked node off the first move

        // STAT 2: (cost 2) + MOVE (cost 2)
        add(t2, NodeType.STAT, m1);
        add(m2, NodeType.MOVE, t2);

        // STAT 3: (cost 2) + 2 MOVEs (cost 2, cost 2)
        add(t3, NodeType.STAT, m2);
        add(m3, NodeType.MOVE, t3);
        add(m4, NodeType.MOVE, m3);
        add(keystone, NodeType.KEYSTONE, m4);
    }

    /**
     * Every node made here is single-rank and takes its cost from costFor.
     */
    private static void add(String id, NodeType t, String... parents) {
        NODES.put(id, new NodeInfo(t, 1, costFor(id, t), parents));
    }

    /**
     * Ranked nodes bypass costFor; they get type RANKED and a stored cost of 1, whatever max is.
     */
    private static void ranked(String id, int max, String... parents) {
        NODES.put(id, new NodeInfo(NodeType.RANKED, max, 1, parents));
    }

    /**
     * Registers the node and its rank floor together. The GATE type never reaches costFor, so the
     * explicit cost is the only one it has.
     */
    private static void gate(String id, int cost, int minRank, String... parents) {
        NODES.put(id, new NodeInfo(NodeType.GATE, 1, cost, parents));
        RANK_REQUIREMENTS.put(id, minRank);
    }

    /**
     * Only records a floor. It does not check that id is a registered node, and a later call for
     * the same id replaces the earlier floor.
     */
    private static void rank(String id, int minRank) {
        RANK_REQUIREMENTS.put(id, minRank);
    }

    /**
     * Default per-node SP cost from the node's type.
     * Locked openers are always 0.
     */
    private static int costFor(String id, NodeType type) {
        // Locked opener foundations cost nothing.
        if ("taijutsu_foundation".equals(id) || "basic_strike".equals(id) || "basic_kick".equals(id)
                || "kj_foundation".equals(id) || "gj_foundation".equals(id)) {
            return 0;
        }
        // For example, strong_fist (KEYSTONE) gives 3, leaf_gale (MOVE) gives 2 and sf_entry
        // (SMALL) gives 1; taijutsu_foundation is also a KEYSTONE but returns 0 above.
        switch (type) {
            case KEYSTONE: return 3;
            case MOVE: return 2;
            case STAT: return 2;
            case SMALL: return 1;
            case RANKED: return 1;
            case FREE: return 0;
            // Only GATE or RANKED could land here, and gate() and ranked() never call costFor, so
            // no registered node gets this value.
            default: return Integer.MAX_VALUE;
        }
    }

    // ---- Public API ----
    public static int getMinTaijutsuRank(String nodeId) {
        // For example, gate_8 gives 6 and gj_master gives 4, while iron_will gives 0 because it
        // has no floor.
        return RANK_REQUIREMENTS.getOrDefault(nodeId, 0);
    }

    /**
     * Decides by prefix alone, so unknown or retired ids such as "sf_power_i" fall to "taijutsu".
     * A null id throws NullPointerException.
     */
    public static String getRankStat(String nodeId) {
        if (nodeId.startsWith("gj_")) {
            return "genjutsu";
        }
        if (nodeId.startsWith("kj_")) {
            return "kenjutsu";
        }
        return "taijutsu";
    }

    public static boolean exists(String nodeId) {
        return NODES.containsKey(nodeId);
    }

    /**
     * SP cost of the node, or Integer.MAX_VALUE for an unknown node.
     */
    public static int getCost(String nodeId) {
        NodeInfo i = NODES.get(nodeId);
        return i == null ? Integer.MAX_VALUE : i.cost;
    }

    public static int getMaxRanks(String nodeId) {
        NodeInfo i = NODES.get(nodeId);
        // Unknown ids report 1 rank, the same as any single-rank node.
        return i == null ? 1 : i.maxRanks;
    }

    public static String[] getParents(String nodeId) {
        NodeInfo i = NODES.get(nodeId);
        // Returns the stored array itself, so callers must not write into it; unknown ids get a
        // new empty array.
        return i == null ? new String[0] : i.parents;
    }

    public static NodeType getType(String nodeId) {
        NodeInfo i = NODES.get(nodeId);
        // Returns null for unknown ids, so callers that switch on the result must handle null.
        return i == null ? null : i.type;
    }

    public static boolean isEquippableMove(String nodeId) {
        NodeType t = getType(nodeId);
        // True for every MOVE and KEYSTONE, which includes the three foundations, strong_fist,
        // gj_master, kj_master and each style keystone. It is false for unknown ids because
        // getType returns null.
        return t == NodeType.MOVE || t == NodeType.KEYSTONE;
    }

    // Legacy taijutsu ids retired from the live tree
    public static Set<String> getRetiredNodes() {
        // Returns a read-only view of the set, which the static block fills once.
        return Collections.unmodifiableSet(RETIRED);
    }
}
