/*
 * Loads and holds the taijutsu tuning values that the rest of the mod reads through public static
 * fields. These cover the school and recipe toggles, skill-point rates, node stat bonuses,
 * move-use XP, per-move damage, chakra cost and cooldown, and server-wide blocklists of moves and
 * trees. init builds a Forge Configuration on a file in the mod config directory and calls
 * loadConfig. loadConfig reads each key, writes defaults for absent ones, keeps numbers inside
 * their ranges and saves the file if anything changed. reload reruns loadConfig on the same
 * Configuration, and isMoveBlocked joins the move blocklist with the tree blocklist through
 * getMoveTree's fixed mapping.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class TaijutsuConfig {

    /**
     * Set once by init and reused by every reload, so reload does nothing until init has run.
     */
    private static Configuration config;

    // ── Master toggles (top-level category "master" in the .cfg) ──
    // When one of these is false the school is inert: its hub tile is locked, its skill-tree
    // GUI refuses to open, its nodes can't be unlocked, and its perks/bonuses stop applying,
    // without destroying any progress the player had already made.
    public static boolean enableTaijutsuSystem = true;
    /**
     * Like the taijutsu toggle, this keeps the initializer value until loadConfig overwrites it
     * with the file value or the config default of true.
     */
    public static boolean enableGenjutsuSystem = true;
    public static boolean enableKenjutsuSystem = true;

    // These gate crafting recipes only.
    public static boolean enableTrainingWeightCrafting = false;
    /**
     * The initializer value only holds before init, because loadConfig replaces it with the file
     * value, whose default there is true.
     */
    public static boolean enableResetScrollCrafting = false;

    // ── Skill points ──
    public static int levelsPerMilestone = 2;
    /**
     * Until init runs this reads 1, and afterwards it holds the file value, clamped to 1..10 with
     * a default of 4.
     */
    public static int pointsPerMilestone = 1;

    // ── Skill tree stat bonuses ──
    public static double powerNodeDamageBonus = 0.5;
    /**
     * The bonus fields are doubles filled from Configuration.getFloat, so each value is widened
     * from float, and 0.01f arrives as roughly 0.0099999998 rather than exactly 0.01.
     */
    public static double speedNodeBonus = 0.01;
    public static double enduranceNodeBonus = 1.0;
    public static double masteryNodeDamageBonus = 0.5;
    public static double masteryNodeSpeedBonus = 0.01;

    // ── Move use XP ──
    public static double moveUseXp = 10.0;
    /**
     * Both XP values come from getFloat with a 0..1000 range, so a negative value in the file ends
     * up as 0.
     */
    public static double keystoneUseXp = 15.0;

    // ── Basic moves (legacy keys, also configurable in move_stats) ──
    public static float basicStrikeDamage = 10.0f;
    /**
     * Cooldowns are in ticks at 20 per second, so the default 20 is one second and the kick's 25
     * is 1.25 seconds.
     */
    public static int basicStrikeCooldown = 20;
    public static float basicKickDamage = 12.0f;
    public static int basicKickCooldown = 25;

    // ── Per-move stats (damage, chakra cost, cooldown in ticks) ──
    public static final Map<String, MoveStats> moveStats = new HashMap<>();

    // ── Restrictions — move IDs and tree IDs that are disabled server-wide ──
    public static Set<String> blockedMoves = new HashSet<>();
    /**
     * Both sets are replaced with new instances on each load rather than changed in place, and IDs
     * must match exactly as written in the file.
     */
    public static Set<String> blockedTrees = new HashSet<>();

    /** Returns true if this move is blocked (directly or by its parent tree). */
    public static boolean isMoveBlocked(String moveId) {
        // A move counts as blocked by its own ID or by its tree, so blocking tree "drunken_fist"
        // also blocks "bottle_smash" even though that move is not listed. The ID must not be null,
        // because the tree lookup switches on it and a null switch throws NullPointerException.
        return blockedMoves.contains(moveId) || isTreeBlockedForMove(moveId);
    }

    public static boolean isTreeBlocked(String treeId) {
        // This checks only the tree list, and a move listed in blocked_moves does not make its
        // tree count as blocked.
        return blockedTrees.contains(treeId);
    }

    private static boolean isTreeBlockedForMove(String moveId) {
        // The tree is null for IDs the switch does not list, such as basic_strike, basic_slash or
        // mind_flicker, so those moves can only be blocked by their own ID.
        String tree = getMoveTree(moveId);
        // The null check stops an unmapped move from matching anything in blockedTrees.
        return tree != null && blockedTrees.contains(tree);
    }

    /** Maps a move ID to its parent tree ID. */
    public static String getMoveTree(String moveId) {
        // The mapping is fixed in code and does not read the config, so a move added to move_stats
        // belongs to no tree until a case is added here.
        switch (moveId) {
            // "strong_fist" is both a move in the general tree and a tree ID, so blocking the
            // strong_fist tree leaves the strong_fist move itself usable, while blocking "general"
            // disables it.
            case "leaf_gale": case "shadow_leaf": case "lion_barrage":
            case "strong_fist":
                return "general";
            case "dynamic_entry": case "leaf_whirlwind": case "front_lotus":
            case "reverse_lotus": case "black_dragon_fist":
                return "strong_fist";
            case "stumbling_entry": case "falling_drunkard": case "weaving_strike":
            case "bottle_smash": case "drunken_master":
                return "drunken_fist";
            case "feint_step": case "multi_angle_strike": case "seven_swords_dance":
            case "lariat": case "acrobat":
                return "disturbance";
            case "owls_feathers": case "silent_step": case "cloaked_strike":
            case "feather_flurry": case "muon_no_ken":
                return "silent_fist";
            case "earth_shaking_palm": case "iron_body_stance": case "bear_hug_crush":
            case "sumo_slam": case "nirvana_strike":
                return "arhat_fist";
            case "palm_bottom": case "tenketsu_needle": case "gentle_step_waltz":
            case "one_blow_body": case "twin_lion_fists":
                return "gentle_fist";
            default:
                // Unlisted IDs, including the basic, kenjutsu and genjutsu moves, give null, and
                // callers must handle that.
                return null;
        }
    }

    /**
     * This is an immutable holder for one move's loaded numbers, and a new instance is stored on
     * every load instead of editing an old one.
     */
    public static class MoveStats {
        public final float damage;
        /**
         * This is a double, but loadMove reads it with getFloat, so the stored value has only
         * float precision.
         */
        public final double chakraCost;
        /**
         * The value is in ticks and clamped by loadMove to 0..72000, so the largest allowed
         * cooldown is 3600 seconds.
         */
        public final int cooldown;

        public MoveStats(float damage, double chakraCost, int cooldown) {
            this.damage = damage;
            this.chakraCost = chakraCost;
            this.cooldown = cooldown;
        }
    }

    public static void init(FMLPreInitializationEvent event) {
        // The file sits in a dynamicdojutsu subfolder of Forge's config directory, separate from
        // other configs.
        File cfgFile = new File(event.getModConfigurationDirectory(), "dynamicdojutsu/Taijutsu.cfg");
        config = new Configuration(cfgFile);
        // The Configuration must be assigned before loadConfig runs, because loadConfig and
        // loadMove use the static field directly.
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // On reload this rereads the file from disk, so hand edits made since startup are
            // picked up.
            config.load();

            // ── Master toggles — which schools/systems are active at all ──
            String masterCat = "master";
            config.addCustomCategoryComment(masterCat,
                "Master toggles for the three Shinobi School skill trees.\n" +
                "When a school is disabled: its School Hub tile locks, its skill tree\n" +
                "GUI refuses to open, its nodes can no longer be unlocked, and any stat\n" +
                "bonuses/perks its already-unlocked nodes granted stop applying.\n" +
                "Progress (unlocked nodes, XP, ranks) is preserved and resumes instantly\n" +
                "if the school is re-enabled later.");
            // Configuration.getBoolean returns the stored value when the key exists and otherwise
            // adds it with the given default, which the save in finally then writes to disk.
            enableTaijutsuSystem = config.getBoolean("enableTaijutsuSystem", masterCat, true,
                "Enable or disable the entire Taijutsu system.\n" +
                "Set to false to completely remove taijutsu from your server.");
            enableGenjutsuSystem = config.getBoolean("enableGenjutsuSystem", masterCat, true,
                "Enable or disable the Genjutsu skill tree.\n" +
                "Set to false to remove Genjutsu's School Hub tile, GUI, node unlocks,\n" +
                "and node perks (breakout time/sequence bonuses, dodge, XP boosts).");
            enableKenjutsuSystem = config.getBoolean("enableKenjutsuSystem", masterCat, true,
                "Enable or disable the Kenjutsu skill tree.\n" +
                "Set to false to remove Kenjutsu's School Hub tile, GUI, node unlocks,\n" +
                "and node perks (attack/speed/crit/dodge bonuses).");

            // Recipe toggles
            enableTrainingWeightCrafting = config.getBoolean("enableTrainingWeightCrafting", masterCat, true,
                "Enable or disable crafting recipes for the 5 training weight tiers.\n" +
                "When false, weights are obtainable via creative tab or /give only.");
            // The recipe toggles sit in the master category, so they share a section with the
            // school toggles in the file.
            enableResetScrollCrafting = config.getBoolean("enableResetScrollCrafting", masterCat, true,
                "Enable or disable the crafting recipe for the Reset Path Scroll.\n" +
                "When false, the scroll is obtainable via creative tab or /give only.");

            // ── Skill point gain ──
            String pointsCat = "skill_points";
            config.addCustomCategoryComment(pointsCat,
                "Skill point gain rates for the taijutsu skill tree.");

            // The minimum of 1 keeps the spacing between milestones at one level or more, and the
            // maximum is 20.
            levelsPerMilestone = config.getInt("levelsPerMilestone", pointsCat, 2, 1, 20,
                "How many taijutsu levels between each milestone skill point award.\n" +
                "Lower = more milestones. At default (2), level 80 reaches 40 milestones.");

            // Following the comment's own numbers, level 80 divided by 2 levels gives 40
            // milestones, and 40 times 4 points gives 160.
            pointsPerMilestone = config.getInt("pointsPerMilestone", pointsCat, 4, 1, 10,
                "How many skill points are awarded per milestone.\n" +
                "At defaults (every 2 levels, 4 points), level 80 earns 160 milestone\n" +
                "points — enough for the General page, the Inner Arts chains, and two\n" +
                "full styles, but not everything. Raise it for completionist servers.");

            // ── Stat bonuses from tree bonus nodes ──
            String bonusCat = "skill_tree_bonuses";
            config.addCustomCategoryComment(bonusCat,
                "Stat bonuses granted by small nodes in the skill tree.\n" +
                "Set any to 0 to disable that bonus type.");

            // Each bonus is clamped to its range, so a power node bonus above 10 becomes 10, and 0
            // turns the bonus off.
            powerNodeDamageBonus = config.getFloat("powerNodeDamageBonus", bonusCat, 0.5f, 0f, 10f,
                "+Attack damage per power node");
            speedNodeBonus = config.getFloat("speedNodeBonus", bonusCat, 0.01f, 0f, 1f,
                "+Movement speed per speed node");
            enduranceNodeBonus = config.getFloat("enduranceNodeBonus", bonusCat, 1.0f, 0f, 20f,
                "+Armor toughness per endurance node");
            masteryNodeDamageBonus = config.getFloat("masteryNodeDamageBonus", bonusCat, 0.5f, 0f, 10f,
                "+Attack damage per mastery node");
            masteryNodeSpeedBonus = config.getFloat("masteryNodeSpeedBonus", bonusCat, 0.01f, 0f, 1f,
                "+Movement speed per mastery node");

            // ── XP awarded for using moves ──
            String moveXpCat = "move_xp";
            config.addCustomCategoryComment(moveXpCat,
                "XP awarded when players successfully use taijutsu moves.");

            // These values are per use and are not scaled by anything read here.
            moveUseXp = config.getFloat("moveUseXp", moveXpCat, 10.0f, 0f, 1000f,
                "XP for a standard move");
            keystoneUseXp = config.getFloat("keystoneUseXp", moveXpCat, 15.0f, 0f, 1000f,
                "XP for a keystone/ultimate move");

            // ── Basic moves (legacy) ──
            String basicCat = "basic_moves";
            config.addCustomCategoryComment(basicCat,
                "Parameters for the two always-available basic moves.\n" +
                "These are also configurable in move_stats; this section kept for legacy compatibility.");

            // The basic move values must be read before the move_stats section, because they
            // become the defaults for the basic_strike and basic_kick entries there.
            basicStrikeDamage = config.getFloat("basicStrikeDamage", basicCat, 10.0f, 0f, 1000f,
                "Base damage of Basic Strike");
            // This is clamped to 0..6000 ticks, which is a tighter range than the 0..72000 that
            // loadMove allows for the same move's cooldown.
            basicStrikeCooldown = config.getInt("basicStrikeCooldown", basicCat, 20, 0, 6000,
                "Cooldown of Basic Strike in ticks (20 = 1 second)");
            basicKickDamage = config.getFloat("basicKickDamage", basicCat, 12.0f, 0f, 1000f,
                "Base damage of Basic Kick");
            basicKickCooldown = config.getInt("basicKickCooldown", basicCat, 25, 0, 6000,
                "Cooldown of Basic Kick in ticks (20 = 1 second)");

            // ── Per-move stats ──
            String moveCat = "move_stats";
            config.addCustomCategoryComment(moveCat,
                "Per-move damage, chakra cost, and cooldown (in ticks, 20 = 1 second).\n" +
                "Changes here take effect on server restart or /taijutsu reload.\n" +
                "Keys follow the pattern: <move_id>_damage / _chakra_cost / _cooldown\n" +
                "\n" +
                "Available move IDs by tree:\n" +
                "  Basic:       basic_strike, basic_kick\n" +
                "  Kenjutsu:    basic_slash, basic_thrust\n" +
                "  Genjutsu:    mind_flicker\n" +
                "  General:     leaf_gale, shadow_leaf, lion_barrage, strong_fist\n" +
                "  Strong Fist: dynamic_entry, leaf_whirlwind, front_lotus, reverse_lotus, black_dragon_fist\n" +
                "  Drunken:     stumbling_entry, falling_drunkard, weaving_strike, bottle_smash, drunken_master\n" +
                "  Disturbance: feint_step, multi_angle_strike, seven_swords_dance, lariat, acrobat\n" +
                "  Silent Fist: owls_feathers, silent_step, cloaked_strike, feather_flurry, muon_no_ken\n" +
                "  Arhat Fist:  earth_shaking_palm, iron_body_stance, bear_hug_crush, sumo_slam, nirvana_strike\n" +
                "  Gentle Fist: palm_bottom, tenketsu_needle, gentle_step_waltz, one_blow_body, twin_lion_fists");

            // Clear before reloading so stale entries don't linger after /taijutsu reload
            moveStats.clear();

            // The legacy value is only the default for basic_strike_damage, so once that key is in
            // the file the move_stats entry wins and later edits under basic_moves stop affecting
            // moveStats.
            loadMove(moveCat, "basic_strike",        basicStrikeDamage, 0,   basicStrikeCooldown);
            loadMove(moveCat, "basic_kick",           basicKickDamage,   0,   basicKickCooldown);

            // Kenjutsu
            loadMove(moveCat, "basic_slash",          4f,   0,    20);
            // Chakra cost 0 means these kenjutsu moves get no chakra default, though the file can
            // still set one.
            loadMove(moveCat, "basic_thrust",         6f,   0,    30);

            // Genjutsu
            loadMove(moveCat, "mind_flicker",         0f,   40,  100);

            // General
            loadMove(moveCat, "leaf_gale",            8f,   0,    40);
            // Each call reads or creates three keys, so for example shadow_leaf_damage,
            // shadow_leaf_chakra_cost and shadow_leaf_cooldown all appear in move_stats.
            loadMove(moveCat, "shadow_leaf",          20f,  0,    90);
            loadMove(moveCat, "lion_barrage",         35f,  0,   200);
            loadMove(moveCat, "strong_fist",          18f,  0,    60);

            // Strong Fist
            loadMove(moveCat, "dynamic_entry",        22f,  0,   120);
            loadMove(moveCat, "leaf_whirlwind",       18f,  0,    80);
            loadMove(moveCat, "front_lotus",          50f,  0,   240);
            loadMove(moveCat, "reverse_lotus",        55f,  0,   260);
            // The cooldown of 580 ticks is 29 seconds, the longest in this tree.
            loadMove(moveCat, "black_dragon_fist",    95f,  0,   580);

            // Drunken Fist
            loadMove(moveCat, "stumbling_entry",      15f,  0,    60);
            loadMove(moveCat, "falling_drunkard",     20f,  0,   100);
            loadMove(moveCat, "weaving_strike",       25f,  0,   120);
            loadMove(moveCat, "bottle_smash",         35f,  0,   180);
            loadMove(moveCat, "drunken_master",       75f,  0,   500);

            // Disturbance
            loadMove(moveCat, "feint_step",           14f,  0,    60);
            loadMove(moveCat, "multi_angle_strike",   22f,  0,   110);
            loadMove(moveCat, "seven_swords_dance",   38f,  0,   200);
            loadMove(moveCat, "lariat",               42f,  0,   220);
            loadMove(moveCat, "acrobat",              80f,  0,   540);

            // Silent Fist
            loadMove(moveCat, "owls_feathers",        0f,   0,    40);
            // Every move in this tree defaults to zero chakra, so chakra costs come only from file
            // edits.
            loadMove(moveCat, "silent_step",          18f,  0,   100);
            loadMove(moveCat, "cloaked_strike",       30f,  0,   140);
            loadMove(moveCat, "feather_flurry",       40f,  0,   220);
            loadMove(moveCat, "muon_no_ken",          85f,  0,   560);

            // Arhat Fist
            loadMove(moveCat, "earth_shaking_palm",   24f,  0,   140);
            loadMove(moveCat, "iron_body_stance",     0f,   0,   200);
            loadMove(moveCat, "bear_hug_crush",       38f,  0,   220);
            loadMove(moveCat, "sumo_slam",            45f,  0,   260);
            loadMove(moveCat, "nirvana_strike",       100f, 0,   600);

            // Gentle Fist
            loadMove(moveCat, "palm_bottom",          12f,  25,   40);
            // Gentle Fist is the only tree here with non-zero chakra defaults, so tenketsu_needle
            // starts at 60 chakra and a 6-second cooldown.
            loadMove(moveCat, "tenketsu_needle",      22f,  60,  120);
            loadMove(moveCat, "gentle_step_waltz",    0f,   55,  160);
            loadMove(moveCat, "one_blow_body",        35f,  140, 240);
            loadMove(moveCat, "twin_lion_fists",      80f,  260, 500);

            // ── Restrictions ──
            String resCat = "restrictions";
            config.addCustomCategoryComment(resCat,
                "Block individual moves or entire style trees server-wide.\n" +
                "Blocked nodes are greyed out in the skill tree GUI and cannot be activated.\n" +
                "\n" +
                "blocked_moves  — list of move IDs (see move_stats comment for all IDs)\n" +
                "blocked_trees  — list of tree IDs to disable entirely\n" +
                "                 Valid tree IDs: general, strong_fist, drunken_fist,\n" +
                "                                 disturbance, silent_fist, arhat_fist, gentle_fist\n" +
                "\n" +
                "Example — disable the Drunken Fist tree and the Lion Barrage move:\n" +
                "  S:blocked_trees <\n" +
                "    drunken_fist\n" +
                "   >\n" +
                "  S:blocked_moves <\n" +
                "    lion_barrage\n" +
                "   >");

            // An empty default means nothing is blocked on a fresh file.
            String[] rawBlocked = config.getStringList("blocked_moves", resCat, new String[]{},
                "List of individual move IDs to disable. One ID per line.");
            // Turning the list into a set drops duplicate lines, and an empty list gives an empty
            // set that blocks nothing.
            blockedMoves = new HashSet<>(Arrays.asList(rawBlocked));

            String[] rawBlockedTrees = config.getStringList("blocked_trees", resCat, new String[]{},
                "List of tree IDs to disable entirely. One ID per line.\n" +
                "Valid: general, strong_fist, drunken_fist, disturbance, silent_fist, arhat_fist, gentle_fist");
            // Tree IDs are not checked against the valid list, so a misspelt ID is kept and simply
            // matches no move.
            blockedTrees = new HashSet<>(Arrays.asList(rawBlockedTrees));

        } catch (Exception e) {
            // Only the message is printed. Fields set before the failure keep their new values and
            // later ones keep their previous values, so a partial load is possible.
            System.err.println("[ShinobiAddon] Error loading taijutsu config: " + e.getMessage());
        } finally {
            // This runs even after an exception, so defaults added for absent keys before the
            // failure are still written to disk.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    private static void loadMove(String cat, String id, float defDmg, double defChakra, int defCd) {
        // The damage is clamped to 0..10000, and a value stored in the file takes precedence over
        // defDmg.
        float dmg = config.getFloat(id + "_damage", cat, defDmg, 0f, 10000f,
            "Damage for " + id);
        // The double default is narrowed to float for getFloat and widened back when MoveStats is
        // built.
        float chakra = config.getFloat(id + "_chakra_cost", cat, (float) defChakra, 0f, 10000f,
            "Chakra cost for " + id);
        // The upper bound of 72000 ticks is one hour at 20 ticks per second.
        int cd = config.getInt(id + "_cooldown", cat, defCd, 0, 72000,
            "Cooldown in ticks for " + id + " (20 = 1 second)");
        // put replaces any entry with the same ID, and together with the earlier clear this keeps
        // the map in step with the file after a reload.
        moveStats.put(id, new MoveStats(dmg, chakra, cd));
    }

    public static void reload() {
        if (config != null) {
            // loadConfig catches its own exceptions, so a bad file during reload is logged and
            // does not throw to the caller.
            loadConfig();
        }
    }
}
