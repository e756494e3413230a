/*
 * Loads the Kekkei Genkai distribution settings from shinobiaddon/KG_Distribution_Config.cfg into
 * public static fields that other code reads directly. init must run during pre-initialization to
 * build the Configuration and fill the fields. reload runs the same getters again later, and does
 * nothing before init. The categories are read one after another, and the file is saved after any
 * section whose getters added or changed a property, so a first run writes every default to disk.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class KGConfig {

    /**
     * Shared Forge configuration, null until init runs; reload checks it so that it does nothing
     * before init.
     */
    public static Configuration config;

    // Rarity weights for each custom Kekkei Genkai
    public static double steelWeight       = 5.0;
    public static double swiftWeight       = 3.0;
    public static double typhoonWeight     = 5.0;
    public static double darkWeight        = 5.0;
    public static double ketsuryuganWeight = 2.0;
    public static double byakuganWeight    = 2.0;
    public static double sharinganWeight   = 2.0;

    // Controls whether the custom KG system is active
    public static boolean enableCustomKgSystem = true;

    // Dojutsu Distribution Mode
    // CHOICE  = player chooses in a GUI (default)
    // RANDOM  = KG system decides randomly
    // DYNAMIC = forces Dynamic versions only
    // BASE    = forces base Naruto mod versions only
    public static String dojutsuDistributionMode = "CHOICE";

    // Chance of a custom KG, and the range of ticks between awakening attempts
    public static double customKgChance  = 0.01;
    /**
     * loadConfig clamps each of the two interval bounds to 1..10000 on its own; the two values are
     * never compared with each other.
     */
    public static int    minKgTickInterval = 100;
    public static int    maxKgTickInterval = 200;

    // Ninja Experience Requirements
    public static double minNinjaExpForKG           = 300.0;
    public static double minNinjaExpForSharingan    = 300.0;
    public static double minNinjaExpForByakugan     = 300.0;
    public static double minNinjaExpForKetsuryugan  = 300.0;

    // Blaze Dragon impact behavior
    public static boolean enableBlazeDragonFire = false;

    public static void init(FMLPreInitializationEvent event) {
        // The relative path puts this file in a shinobiaddon subfolder of Forge's config
        // directory, the same folder the other config classes use.
        File cfgFile = new File(event.getModConfigurationDirectory(), "shinobiaddon/KG_Distribution_Config.cfg");
        config = new Configuration(cfgFile);
        // Until this call, the fields keep their initializer values; after it they hold the file's
        // values or the getter defaults.
        loadConfig();
    }

    private static void loadConfig() {

        // Dojutsu Distribution Mode
        String dojutsuModeCat = "dojutsu_distribution_mode";
        config.addCustomCategoryComment(dojutsuModeCat,
            "Dojutsu Distribution Mode:\n" +
            "  'CHOICE' - Players get a GUI to choose Dynamic or Original\n" +
            "  'RANDOM' - Dojutsu distributed randomly through KG system\n" +
            "  'BASE'   - Only base Naruto mod dojutsu given (no Dynamic versions)\n" +
            "  'DYNAMIC' - Forces Dynamic dojutsu only, replaces base mod versions\n" +
            "Default: CHOICE");

        // getString stores whatever text the file holds, with no check against the four listed
        // modes and no change of case, so an unlisted string reaches the field unchanged.
        dojutsuDistributionMode = config.getString("DojutsuDistributionMode", dojutsuModeCat, "CHOICE",
            "Set to CHOICE, RANDOM, DYNAMIC, or BASE");
        // hasChanged is true when a getter has just created a missing property, so the first run
        // writes this section's defaults; a file that already has every key is not rewritten.
        if (config.hasChanged()) config.save();

        // KG Rarity Weights
        String cat = "kekkei_genkai_weights";
        config.addCustomCategoryComment(cat,
                "Controls how common or rare each custom Kekkei Genkai is.\n" +
                "Higher number = more common. Lower number = rarer.\n" +
                "KG Math: weight / total weight x 100");

        // getFloat clamps each weight to 0.1..100, so no weight can be zero or negative, and the
        // float result widens to double. With the defaults the seven weights sum to 24, so by the
        // category formula Steel Release gets 5 / 24 × 100 ≈ 20.8% and Sharingan gets 2 / 24 × 100
        // ≈ 8.3%.
        steelWeight       = config.getFloat("SteelReleaseWeight",         cat, 5.0f,  0.1f, 100f, "Weight for Steel Release");
        swiftWeight       = config.getFloat("SwiftReleaseWeight",         cat, 3.0f,  0.1f, 100f, "Weight for Swift Release");
        typhoonWeight     = config.getFloat("TyphoonReleaseWeight",       cat, 5.0f,  0.1f, 100f, "Weight for Typhoon Release");
        darkWeight        = config.getFloat("DarkReleaseWeight",          cat, 5.0f,  0.1f, 100f, "Weight for Dark Release");
        ketsuryuganWeight = config.getFloat("KetsuryuganWeight",          cat, 2.0f,  0.1f, 100f, "Weight for Ketsuryugan");
        byakuganWeight    = config.getFloat("ByakuganWeight",             cat, 2.0f,  0.1f, 100f, "Weight for Byakugan");
        sharinganWeight   = config.getFloat("SharinganWeight",            cat, 2.0f,  0.1f, 100f, "Weight for Sharingan");

        if (config.hasChanged()) config.save();

        // Natural KG Awakening
        String kgSystemCat = "custom_kg_distribution_system";
        config.addCustomCategoryComment(kgSystemCat,
                "Controls how players naturally awaken Kekkei Genkai.\n" +
                "KG attempts happen every X ticks until the player gets any KG.");

        enableCustomKgSystem = config.getBoolean("EnableCustomKGSystem", kgSystemCat, true,
                "Enable or disable the automatic Kekkei Genkai awakening system.");

        // The 0..1 clamp keeps this a valid probability. The float 0.01f widens to a double of
        // about 0.0099999998, not exactly 0.01.
        customKgChance = config.getFloat("CustomKGChance", kgSystemCat, 0.01f, 0.0f, 1.0f,
                "Chance that a player awakens a custom KG instead of a vanilla KG.");

        minKgTickInterval = config.getInt("MinKGAttemptInterval", kgSystemCat, 100, 1, 10000,
                "Minimum ticks between KG awakening attempts.");

        maxKgTickInterval = config.getInt("MaxKGAttemptInterval", kgSystemCat, 200, 1, 10000,
                "Maximum ticks between KG awakening attempts.");

        if (config.hasChanged()) config.save();

        // Ninja Experience Requirements
        String ninjaExpCat = "ninja_experience_requirements";
        config.addCustomCategoryComment(ninjaExpCat,
                "Controls minimum battle experience required for KG awakening.");

        // Each threshold is read and clamped separately to 0..100000, so any of them can be set to
        // 0 independently of the others.
        minNinjaExpForKG           = config.getFloat("MinNinjaExpForKG",           ninjaExpCat, 300f, 0f, 100000f, "Minimum battle XP for any KG");
        minNinjaExpForSharingan    = config.getFloat("MinNinjaExpForSharingan",    ninjaExpCat, 300f, 0f, 100000f, "Minimum battle XP for Sharingan");
        minNinjaExpForByakugan     = config.getFloat("MinNinjaExpForByakugan",     ninjaExpCat, 300f, 0f, 100000f, "Minimum battle XP for Byakugan");
        minNinjaExpForKetsuryugan  = config.getFloat("MinNinjaExpForKetsuryugan",  ninjaExpCat, 300f, 0f, 100000f, "Minimum battle XP for Ketsuryugan");

        if (config.hasChanged()) config.save();

        // Blaze Dragon Impact Fire
        String blazeCat = "blaze_dragon_settings";
        config.addCustomCategoryComment(blazeCat,
                "Controls Blaze Dragon impact behavior.");

        enableBlazeDragonFire = config.getBoolean(
                "EnableBlazeDragonFire",
                blazeCat,
                false,
                "If true, Blaze Dragon explosions will place fire blocks."
        );

        if (config.hasChanged()) config.save();
    }

    /**
     * Runs every getter again on the existing Configuration instance and overwrites the static
     * fields; before init the null check turns this into a no-op.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
