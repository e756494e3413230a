package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for the Ninja Stat Sheet system.
 *
 * Config file: dynamicdojutsu/Ninja_Stats.cfg
 *
 * Controls:
 *  - XP gain rates for each stat type (taijutsu, kenjutsu, speed, strength)
 *  - XP required per level for each stat
 *  - Rank level thresholds (E → SS)
 *  - How many stats can be unsealed to SS rank (the limit)
 *  - Attribute bonuses granted at each rank level (full E→SS scaling)
 */
public class NinjaStatConfig {

    /**
     * Stays null until init runs, and reload checks for that so it does nothing before init.
     */
    private static Configuration config;

    /** Master toggle for the entire stat/rank/skill-tree system. When false,
     *  the Ninja Info Card and Ryo Wallet GUIs are hidden and every
     *  stat-derived attribute bonus (rank bonuses and skill tree bonuses) is
     *  removed — XP keeps accumulating and nothing is wiped, so re-enabling
     *  it restores everything. */
    public static boolean enableStatSheet = true;

    // ── XP Rates (XP gained per action / per tick) ────────────────────────────
    /** Taijutsu XP gained per unarmed melee hit. */
    public static double taijutsuXpPerHit = 2.0;

    /** Kenjutsu XP gained per sword hit. */
    public static double kenjutsuXpPerHit = 2.0;

    /** Speed XP gained per tick while sprinting (20 ticks = 1 second). */
    public static double speedXpPerTick = 0.02;

    /** Strength XP granted per point of damage taken. */
    public static double strengthXpPerDamage = 0.75;

    /** Bonus Taijutsu XP for hitting a Target Dummy (from MmmMmmMmmMmm mod). */
    public static double targetDummyTaijutsuXp = 3.0;

    /** Bonus Kenjutsu XP for hitting a Target Dummy (from MmmMmmMmmMmm mod). */
    public static double targetDummyKenjutsuXp = 5.0;

    // ── Leveling ──────────────────────────────────────────────────────────────
    /** XP required per level for Taijutsu. */
    public static double taijutsuXpPerLevel = 250.0;

    /** XP required per level for Kenjutsu. */
    public static double kenjutsuXpPerLevel = 250.0;

    /** XP required per level for Speed. */
    public static double speedXpPerLevel = 100.0;

    /** XP required per level for Strength. */
    public static double strengthXpPerLevel = 75.0;

    /** XP required per level for Genjutsu. */
    public static double genjutsuXpPerLevel = 250.0;

    /** Maximum level for stats that can reach S rank  (XP cap = maxLevel * xpPerLevel). */
    public static int maxLevel = 80;

    /** Maximum level for S-rank stats after the player uses a Limit Break Stone. */
    public static int limitBreakMaxLevel = 100;

    // ── Rank Thresholds ───────────────────────────────────────────────────────
    /**
     * Level required to achieve each rank: E, D, C, B, A, S, SS.
     * Index 0 = E-rank threshold (0), index 6 = SS-rank threshold.
     */
    public static int[] rankLevelThresholds = {0, 10, 20, 30, 40, 61, 81};

    /**
     * How many stats may be unsealed to SS rank using Limit Break Stones.
     * All stats may freely reach S rank.
     */
    public static int maxSSRankStats = 2;

    // ── Attribute Bonuses per Rank ────────────────────────────────────────────
    /** Flat ATTACK_DAMAGE bonus per taijutsu rank (E=0 … SS=3.5). */
    public static double[] taijutsuDamagePerRank = {0.0, 0.5, 1.0, 1.5, 2.0, 2.5, 3.5};

    /** Flat ATTACK_DAMAGE bonus per kenjutsu rank, applied when holding a sword. */
    public static double[] kenjutsuDamagePerRank = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5};

    /** MOVEMENT_SPEED multiplier bonus per speed rank (operation 1). */
    public static double[] speedBonusPerRank = {0.0, 0.02, 0.04, 0.06, 0.08, 0.10, 0.13};

    /** Flat ARMOR bonus per strength rank (replaces toughness, which did nothing without worn armor). */
    public static double[] strengthArmorPerRank = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5};

    /** How many server ticks between stat-refresh calculations (20 ticks = 1 second). */
    public static int statRefreshInterval = 40; // 2 seconds

    // ─────────────────────────────────────────────────────────────────────────

    public static void init(FMLPreInitializationEvent event) {
        // This file sits in the same dynamicdojutsu folder under the mod config directory as the
        // Rinnegan and Sage Mode files.
        File cfgFile = new File(event.getModConfigurationDirectory(), "dynamicdojutsu/Ninja_Stats.cfg");
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * Each getter returns the value already in the file, or adds the key with its default, so a
     * missing key never leaves a field unset. Forge clamps numeric values to the given min and
     * max.
     */
    private static void loadConfig() {
        try {
            // Load has to come first, so that values saved in the file take the place of the
            // defaults passed to the getters below.
            config.load();

            String cat;

            // ── Master toggle ─────────────────────────────────────────────────
            cat = "master";
            config.addCustomCategoryComment(cat,
                "Master toggle for the Ninja Stat Sheet (Ninja Info Card) and Ryo Wallet\n" +
                "GUIs, and for every stat attribute bonus derived from them (Taijutsu/\n" +
                "Kenjutsu/Speed/Strength rank bonuses, plus all Taijutsu/Genjutsu/Kenjutsu\n" +
                "skill tree bonuses on top). XP still accumulates in the background while\n" +
                "disabled — nothing is lost, and flipping this back to true (or a config\n" +
                "reload) immediately re-applies everything already earned.");

            enableStatSheet = config.getBoolean("enableStatSheet", cat, true,
                "Enable or disable the Ninja Stat Sheet and Ryo Wallet GUIs, and all\n" +
                "stat/skill-tree attribute bonuses. Set to false to remove the stat and\n" +
                "wallet system from your server; existing progress is preserved.");

            // ── XP Rates ──────────────────────────────────────────────────────
            cat = "xp_rates";
            config.addCustomCategoryComment(cat,
                "XP gain rates for all four ninja stats.\n" +
                "Higher values = faster leveling.");

            // getFloat returns a float that is widened into a double field. The result is not
            // exactly the decimal shown: 0.02f becomes about 0.0199999996. A minimum of 0 allows a
            // rate of zero, which turns off gain for that source.
            taijutsuXpPerHit = config.getFloat("taijutsuXpPerHit", cat, 2.0f, 0f, 1000f,
                    "Taijutsu XP gained per unarmed melee hit");

            kenjutsuXpPerHit = config.getFloat("kenjutsuXpPerHit", cat, 2.0f, 0f, 1000f,
                    "Kenjutsu XP gained per sword hit");

            speedXpPerTick = config.getFloat("speedXpPerTick", cat, 0.02f, 0f, 100f,
                    "Speed XP gained per tick while sprinting (20 ticks = 1 second)");

            strengthXpPerDamage = config.getFloat("strengthXpPerDamage", cat, 0.75f, 0f, 100f,
                    "Strength XP gained per point of damage taken");

            targetDummyTaijutsuXp = config.getFloat("targetDummyTaijutsuXp", cat, 3.0f, 0f, 1000f,
                    "Bonus Taijutsu XP for hitting a Target Dummy (MmmMmmMmmMmm mod)");

            targetDummyKenjutsuXp = config.getFloat("targetDummyKenjutsuXp", cat, 5.0f, 0f, 1000f,
                    "Bonus Kenjutsu XP for hitting a Target Dummy");

            // ── Leveling ──────────────────────────────────────────────────────
            cat = "leveling";
            config.addCustomCategoryComment(cat,
                "Controls how much XP is needed per level and the max level.\n" +
                "XP cap for each stat = maxLevel * xpPerLevel.");

            // The minimum of 1 keeps XP per level above zero. With the defaults, the XP cap per
            // the category comment is 80 * 250 = 20000 for Taijutsu and 80 * 75 = 6000 for
            // Strength.
            taijutsuXpPerLevel = config.getFloat("taijutsuXpPerLevel", cat, 250f, 1f, 100000f,
                    "XP required per Taijutsu level");

            kenjutsuXpPerLevel = config.getFloat("kenjutsuXpPerLevel", cat, 250f, 1f, 100000f,
                    "XP required per Kenjutsu level");

            speedXpPerLevel = config.getFloat("speedXpPerLevel", cat, 100f, 1f, 100000f,
                    "XP required per Speed level");

            strengthXpPerLevel = config.getFloat("strengthXpPerLevel", cat, 75f, 1f, 100000f,
                    "XP required per Strength level");

            genjutsuXpPerLevel = config.getFloat("genjutsuXpPerLevel", cat, 250f, 1f, 100000f,
                    "XP required per Genjutsu level");

            // The default of 80 is one below the SS threshold of 81, so SS needs levels past
            // maxLevel, up to limitBreakMaxLevel (100). This method reads the thresholds and max
            // levels separately and checks no ordering between them.
            maxLevel = config.getInt("maxLevel", cat, 80, 1, 10000,
                    "Maximum level for stats allowed to reach S rank. XP cap = maxLevel * xpPerLevel for each stat.");

            limitBreakMaxLevel = config.getInt("limitBreakMaxLevel", cat, 100, 1, 10000,
                    "Maximum level for S-rank stats after the player uses a Limit Break Stone.\n" +
                    "Levels past the SS threshold show as SS rank.");

            // ── Rank Thresholds ───────────────────────────────────────────────
            cat = "ranks";
            config.addCustomCategoryComment(cat,
                "Level thresholds for ninja stat ranks (E through SS).\n" +
                "Array of 7 values. A player reaches rank N when their level >= threshold[N].");

            Property rankProp = config.get(cat, "rankLevelThresholds",
                    new int[]{0, 10, 20, 30, 40, 61, 81},
                    "Level thresholds for ranks E, D, C, B, A, S, SS.\n" +
                    "Default: 0, 10, 20, 30, 40, 61, 81");
            // A list that does not have exactly 7 entries is swapped for the defaults in memory
            // only. The file keeps the user's list, because the property itself is not rewritten.
            // Entries are not sorted or checked for order.
            rankLevelThresholds = rankProp.getIntList();
            if (rankLevelThresholds.length != 7) {
                rankLevelThresholds = new int[]{0, 10, 20, 30, 40, 61, 81};
            }

            // The upper bound of 4 matches the four stats named below.
            maxSSRankStats = config.getInt("maxSSRankStats", cat, 2, 0, 4,
                    "How many stats (Taijutsu/Kenjutsu/Speed/Strength) may be unsealed to SS rank\n" +
                    "using Limit Break Stones. All stats may freely reach S rank.\n" +
                    "Ninjutsu is unaffected.");

            // ── Attribute Bonuses ─────────────────────────────────────────────
            cat = "attribute_bonuses";
            config.addCustomCategoryComment(cat,
                "Attribute bonuses granted at each rank (E through SS).\n" +
                "Array of 7 values. Index 0 = E-rank (usually 0), index 6 = SS-rank.\n" +
                "Set all to 0 to disable bonuses for a stat.");

            // Every bonus array is indexed by rank: 0 = E, 1 = D, 2 = C, 3 = B, 4 = A, 5 = S, 6 =
            // SS.
            Property taijDmg = config.get(cat, "taijutsuDamagePerRank",
                    new double[]{0.0, 0.5, 1.0, 1.5, 2.0, 2.5, 3.5},
                    "Flat attack damage bonus per Taijutsu rank (added to base damage)");
            taijutsuDamagePerRank = toDoubleArray(taijDmg, 7, new double[]{0.0, 0.5, 1.0, 1.5, 2.0, 2.5, 3.5});

            Property kenDmg = config.get(cat, "kenjutsuDamagePerRank",
                    new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5},
                    "Flat attack damage bonus per Kenjutsu rank (applied when holding a sword)");
            kenjutsuDamagePerRank = toDoubleArray(kenDmg, 7, new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5});

            // Operation 1 adds amount times the base value, so the SS entry of 0.13 adds 13% of
            // base movement speed.
            Property spdBonus = config.get(cat, "speedBonusPerRank",
                    new double[]{0.0, 0.02, 0.04, 0.06, 0.08, 0.10, 0.13},
                    "Movement speed bonus per Speed rank (multiplier, operation 1)");
            speedBonusPerRank = toDoubleArray(spdBonus, 7, new double[]{0.0, 0.02, 0.04, 0.06, 0.08, 0.10, 0.13});

            Property strArmor = config.get(cat, "strengthArmorPerRank",
                    new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5},
                    "Armor bonus per Strength rank (flat armor points; replaces the old\n" +
                    "strengthToughnessPerRank — toughness did nothing without worn armor)");
            strengthArmorPerRank = toDoubleArray(strArmor, 7, new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.5});

            // ── Misc ──────────────────────────────────────────────────────────
            cat = "misc";
            config.addCustomCategoryComment(cat, "Miscellaneous stat system settings.");

            // The minimum of 1 keeps the interval positive. 40 ticks is 2 seconds at 20 ticks per
            // second.
            statRefreshInterval = config.getInt("statRefreshInterval", cat, 40, 1, 6000,
                    "How often (in ticks) to reapply stat attribute modifiers.\n" +
                    "20 = every second, 40 = every 2 seconds. Lower = more responsive but more CPU.");

        } catch (Exception e) {
            // Any setting not yet reached keeps its previous value: the field initialiser on first
            // load, or the last loaded value on reload. Only the message is printed, with no stack
            // trace.
            System.err.println("[ShinobiAddon] Error loading ninja stats config: " + e.getMessage());
        } finally {
            // This runs after a failure too, so defaults added before the error still get written.
            // The hasChanged check avoids rewriting a file that nothing altered.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /** Converts a Forge Property to a double[], falling back to the provided default if the size mismatches. */
    private static double[] toDoubleArray(Property prop, int expectedLen, double[] fallback) {
        double[] vals = prop.getDoubleList();
        if (vals.length != expectedLen) return fallback;
        return vals;
    }

    /** Reload config values. */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
