/*
 * Reads the tuning for the ninja stat system (XP gain, XP per level, level cap, rank thresholds,
 * per-rank bonuses and refresh period) from shinobiaddon/Ninja_Stats.cfg into public static
 * fields. init builds the Configuration and loadConfig fills the fields, and reload repeats the
 * read later. Single values go through Forge getters that clamp them to a range. The six-entry
 * arrays are read as list properties and are swapped for built-in defaults when the file gives the
 * wrong length. An error during loading is printed, and any field not yet assigned keeps the value
 * it held before.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class NinjaStatConfig {

    /**
     * Shared instance, null until init; reload checks it before loading.
     */
    private static Configuration config;

    // ── XP Gain Rates ─────────────────────────────────────────────────────

    public static double taijutsuXpPerHit        = 2.0;
    /**
     * Each initializer equals its getter default, so these values apply before init and to any
     * field a failed load never reached.
     */
    public static double kenjutsuXpPerHit         = 2.0;
    public static double speedXpPerTick           = 0.02;
    public static double strengthXpPerDamage      = 0.75;
    public static double targetDummyTaijutsuXp    = 3.0;
    public static double targetDummyKenjutsuXp    = 5.0;

    // ── Leveling ──────────────────────────────────────────────────────────

    // Combat stats
    public static double taijutsuXpPerLevel  = 250.0;
    public static double kenjutsuXpPerLevel  = 250.0;

    // Speed and Strength stats
    public static double speedXpPerLevel     = 100.0;
    /**
     * At the defaults, the XP cap per stat is maxLevel × xpPerLevel. That gives 80 × 250 = 20000
     * for Taijutsu and Kenjutsu, 80 × 100 = 8000 for Speed, and 80 × 75 = 6000 for Strength.
     */
    public static double strengthXpPerLevel  = 75.0;

    public static int maxLevel = 80;

    // ── Ranks ─────────────────────────────────────────────────────────────

    // Level thresholds for ranks E (0) → S (5)
    public static int[]    rankLevelThresholds = {0, 10, 20, 30, 40, 50};

    // Attribute bonuses per rank index (E→S)
    public static double[] taijutsuDamagePerRank  = {0.0, 0.5, 1.0, 1.5, 2.0, 2.5};
    /**
     * Each bonus array, like the threshold array, is indexed by rank from 0 (E) to 5 (S), so
     * loadConfig accepts only lists of exactly six entries.
     */
    public static double[] kenjutsuDamagePerRank  = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0};
    public static double[] speedBonusPerRank       = {0.0, 0.02, 0.04, 0.06, 0.08, 0.1};
    public static double[] strengthToughnessPerRank = {0.0, 1.0, 2.0, 3.0, 4.0, 5.0};

    // ── Misc ──────────────────────────────────────────────────────────────

    public static int statRefreshInterval = 40; // ticks between attribute re-apply pulses

    // ─────────────────────────────────────────────────────────────────────

    public static void init(FMLPreInitializationEvent event) {
        File cfgFile = new File(event.getModConfigurationDirectory(), "shinobiaddon/Ninja_Stats.cfg");
        config = new Configuration(cfgFile);
        loadConfig();
    }

    private static void loadConfig() {
        try {
            config.load();

            // ── XP rates ──

            String xpCat = "xp_rates";
            config.addCustomCategoryComment(xpCat,
                "XP gain rates for all four ninja stats.\n" +
                "Higher values = faster leveling.");

            taijutsuXpPerHit = config.getFloat("taijutsuXpPerHit", xpCat, 2.0f, 0f, 1000f,
                "Taijutsu XP gained per unarmed melee hit");
            kenjutsuXpPerHit = config.getFloat("kenjutsuXpPerHit", xpCat, 2.0f, 0f, 1000f,
                "Kenjutsu XP gained per sword hit");
            // At the default 0.02 XP per tick, one second of sprinting gives 20 × 0.02 = 0.4 XP,
            // so one 100-XP Speed level takes 250 seconds.
            speedXpPerTick = config.getFloat("speedXpPerTick", xpCat, 0.02f, 0f, 100f,
                "Speed XP gained per tick while sprinting (20 ticks = 1 second)");
            strengthXpPerDamage = config.getFloat("strengthXpPerDamage", xpCat, 0.75f, 0f, 100f,
                "Strength XP gained per point of damage taken");
            targetDummyTaijutsuXp = config.getFloat("targetDummyTaijutsuXp", xpCat, 3.0f, 0f, 1000f,
                "Bonus Taijutsu XP for hitting a Target Dummy (MmmMmmMmmMmm mod)");
            targetDummyKenjutsuXp = config.getFloat("targetDummyKenjutsuXp", xpCat, 5.0f, 0f, 1000f,
                "Bonus Kenjutsu XP for hitting a Target Dummy");

            // ── Leveling ──

            String levelCat = "leveling";
            config.addCustomCategoryComment(levelCat,
                "Controls how much XP is needed per level and the max level.\n" +
                "XP cap for each stat = maxLevel * xpPerLevel.");

            taijutsuXpPerLevel = config.getFloat("taijutsuXpPerLevel", levelCat, 250.0f, 1f, 100000f,
                "XP required per Taijutsu level");
            kenjutsuXpPerLevel = config.getFloat("kenjutsuXpPerLevel", levelCat, 250.0f, 1f, 100000f,
                "XP required per Kenjutsu level");
            speedXpPerLevel = config.getFloat("speedXpPerLevel", levelCat, 100.0f, 1f, 100000f,
                "XP required per Speed level");
            strengthXpPerLevel = config.getFloat("strengthXpPerLevel", levelCat, 75.0f, 1f, 100000f,
                "XP required per Strength level");
            // The lower bounds of 1 on maxLevel and on each XP-per-level value mean that a cap
            // computed as maxLevel × xpPerLevel is never zero.
            maxLevel = config.getInt("maxLevel", levelCat, 80, 1, 10000,
                "Maximum level for all stats. XP cap = maxLevel * xpPerLevel for each stat.");

            // ── Rank thresholds ──

            String rankCat = "ranks";
            config.addCustomCategoryComment(rankCat,
                "Level thresholds for ninja stat ranks (E through S).\n" +
                "Array of 6 values. A player reaches rank N when their level >= threshold[N].");

            // config.get with an int[] default creates the list property if it is missing;
            // getIntList then returns its entries.
            Property rankProp = config.get(rankCat, "rankLevelThresholds",
                new int[]{0, 10, 20, 30, 40, 50},
                "Level thresholds for ranks E, D, C, B, A, S.\nDefault: 0, 10, 20, 30, 40, 50");
            rankLevelThresholds = rankProp.getIntList();
            // A list of any length other than six is replaced by the defaults in memory only. The
            // file keeps its own list, so the same fallback happens on every load. The order of
            // the values is not checked. With the defaults, level 25 meets the thresholds 0, 10
            // and 20 but not 30, which gives rank index 2 (C).
            if (rankLevelThresholds.length != 6) {
                rankLevelThresholds = new int[]{0, 10, 20, 30, 40, 50};
            }

            // ── Attribute bonuses per rank ──

            String bonusCat = "attribute_bonuses";
            config.addCustomCategoryComment(bonusCat,
                "Attribute bonuses granted at each rank (E through S).\n" +
                "Array of 6 values. Index 0 = E-rank (usually 0), index 5 = S-rank.\n" +
                "Set all to 0 to disable bonuses for a stat.");

            Property taijDmg = config.get(bonusCat, "taijutsuDamagePerRank",
                new double[]{0.0, 0.5, 1.0, 1.5, 2.0, 2.5},
                "Flat attack damage bonus per Taijutsu rank (added to base damage)");
            taijutsuDamagePerRank = toDoubleArray(taijDmg, 6, new double[]{0.0, 0.5, 1.0, 1.5, 2.0, 2.5});

            Property kenDmg = config.get(bonusCat, "kenjutsuDamagePerRank",
                new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0},
                "Flat attack damage bonus per Kenjutsu rank (applied when holding a sword)");
            kenjutsuDamagePerRank = toDoubleArray(kenDmg, 6, new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0});

            Property spdBonus = config.get(bonusCat, "speedBonusPerRank",
                new double[]{0.0, 0.02, 0.04, 0.06, 0.08, 0.1},
                "Movement speed bonus per Speed rank (multiplier, operation 1)");
            speedBonusPerRank = toDoubleArray(spdBonus, 6, new double[]{0.0, 0.02, 0.04, 0.06, 0.08, 0.1});

            Property strTough = config.get(bonusCat, "strengthToughnessPerRank",
                new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0},
                "Armor toughness bonus per Strength rank");
            strengthToughnessPerRank = toDoubleArray(strTough, 6, new double[]{0.0, 1.0, 2.0, 3.0, 4.0, 5.0});

            // ── Misc ──

            String miscCat = "misc";
            config.addCustomCategoryComment(miscCat, "Miscellaneous stat system settings.");

            // The range 1..6000 rules out a zero or negative interval between attribute
            // re-applications.
            statRefreshInterval = config.getInt("statRefreshInterval", miscCat, 40, 1, 6000,
                "How often (in ticks) to reapply stat attribute modifiers.\n" +
                "20 = every second, 40 = every 2 seconds. Lower = more responsive but more CPU.");

        } catch (Exception e) {
            // Only the message is printed, with no stack trace. Each field is assigned only after
            // its getter returns, so fields set before the failure keep their new values and the
            // rest keep their previous ones.
            System.err.println("[ShinobiAddon] Error loading ninja stats config: " + e.getMessage());
        } finally {
            // Saves even after an error, so properties already added during this pass still reach
            // the file.
            if (config.hasChanged()) config.save();
        }
    }

    /** Returns the provided double array if it has exactly the expected length, otherwise the fallback. */
    private static double[] toDoubleArray(Property prop, int expectedLen, double[] fallback) {
        // The length test is the only check: the entries are not range-checked, and a list of the
        // wrong length returns the caller's fallback array instead.
        double[] vals = prop.getDoubleList();
        return vals.length == expectedLen ? vals : fallback;
    }

    /**
     * Re-reads the file through config.load and replaces every field; before init it does nothing.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
