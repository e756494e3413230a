/*
 * Reads the Kekkei Genkai distribution settings from a Forge config file into public static
 * fields, which other code reads directly. init builds the Configuration under the mod config
 * directory and calls loadConfig. loadConfig reads five categories in turn: each getter returns
 * the stored value, or writes the default when the entry is missing, and the file is saved after
 * each category if anything changed. After the last save, CustomKGHandler is told to copy the new
 * values, and one status line about auto-granting may be printed. reload re-reads the file and
 * repeats the same pass.
 */
package com.velralio.shinobiaddon.config;

import com.velralio.shinobiaddon.handler.CustomKGHandler;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * KEKKEI GENKAI DISTRIBUTION CONFIG
 * ==================================
 *
 * This config controls how dojutsu and Kekkei Genkai
 * are distributed to players.
 */
public class KGConfig {

    /**
     * Stays null until init runs; reload tests it before touching the file.
     */
    public static Configuration config;

    // ==================== KEKKEI GENKAI WEIGHTS ====================
    public static double steelWeight = 5.0;
    /**
     * The initializers repeat the config defaults, so these fields hold usable values even before
     * init. The eight defaults sum to 27, so under the category's weight / total x 100 formula
     * Swift Release at 3.0 comes to 3 / 27 x 100, about 11.1%.
     */
    public static double swiftWeight = 3.0;
    public static double typhoonWeight = 5.0;
    public static double darkWeight = 5.0;
    public static double blackLightningWeight = 3.0;
    public static double ketsuryuganWeight = 2.0;
    public static double byakuganWeight = 2.0;
    public static double sharinganWeight = 2.0;

    // ==================== KG DISTRIBUTION SYSTEM ====================
    public static boolean enableCustomKgSystem = true;
    /**
     * Stored exactly as read: nothing in this class checks it against CHOICE, RANDOM, BASE or
     * DYNAMIC, or changes its case.
     */
    public static String dojutsuDistributionMode = "CHOICE";
    /**
     * A probability in 0..1, so the default 0.01 is one chance in 100.
     */
    public static double customKgChance = 0.01;
    /**
     * Tick counts; at Minecraft's 20 ticks per second the defaults of 100 and 200 are 5 and 10
     * seconds. Each is clamped to 1..10000 on its own.
     */
    public static int minKgTickInterval = 100;
    public static int maxKgTickInterval = 200;

    // ==================== NINJA EXPERIENCE REQUIREMENTS ====================
    // Minimum battle XP required before a player can attain Kekkei Genkai.
    public static double minNinjaExpForKG = 300.0;
    /**
     * Per-eye thresholds, each read from its own key with the same 300 default and a 0..100000
     * range.
     */
    public static double minNinjaExpForSharingan = 300.0;
    public static double minNinjaExpForByakugan = 300.0;
    public static double minNinjaExpForKetsuryugan = 300.0;

    // ==================== AUTO-GRANT SAFETY ====================
    // These switches control Dynamic Dojutsu's AUTOMATIC KG/dojutsu granting only
    // (advancement "eye opened", ninja XP threshold, ninja achievement, random KG roll).
    // Manual sources -- /dojutsu, /kg, the choice GUI, unlock scrolls, and KG DNA bottles --
    // always keep working regardless of these settings.
    public static boolean enableAutoGranting = true;
    public static boolean skipAutoGrantIfAlreadyOwned = true;
    public static boolean ignoreAdvancementsFromBeforeThisWorld = false;

    /**
     * Must run before reload does anything useful, since reload skips its work while config is
     * null.
     */
    public static void init(FMLPreInitializationEvent event) {
        // The child path holds a subdirectory, so this file sits in a dynamicdojutsu folder shared
        // with the ability config.
        File cfgFile = new File(event.getModConfigurationDirectory(),
                "dynamicdojutsu/KG_Distribution_Config.cfg");
        // The Forge Configuration constructor loads the file, so the fields read below see its
        // current contents.
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * The order of steps matters: every field is assigned before CustomKGHandler copies its values
     * at the end, so a new setting must be read above that call or the handler keeps the old
     * value.
     */
    private static void loadConfig() {
        // ── Dojutsu Distribution Mode ──
        String dojutsuModeCat = "dojutsu_distribution_mode";
        config.addCustomCategoryComment(dojutsuModeCat,
                "Dojutsu Distribution Mode:\n" +
                        "  'CHOICE' - Players get a GUI to choose Dynamic or Original\n" +
                        "  'RANDOM' - Dojutsu distributed randomly through KG system\n" +
                        "  'BASE'   - Only base Naruto mod dojutsu given (no Dynamic versions)\n" +
                        "  'DYNAMIC' - Forces Dynamic dojutsu only, replaces base mod versions\n" +
                        "Default: CHOICE");
        // A missing key is written with the CHOICE default and the comment text given here.
        dojutsuDistributionMode = config.getString(
                "DojutsuDistributionMode",
                dojutsuModeCat,
                "CHOICE",
                "Set to CHOICE, RANDOM, DYNAMIC, or BASE"
        );

        // Saving per category writes the file only when a getter above created or corrected an
        // entry, so a complete file is left untouched.
        if (config.hasChanged()) config.save();

        // ── Kekkei Genkai Weights ──
        String cat = "kekkei_genkai_weights";
        config.addCustomCategoryComment(cat,
                "Controls how common or rare each custom Kekkei Genkai is.\n" +
                        "Higher number = more common. Lower number = rarer.\n" +
                        "KG Math: weight / total weight x 100");

        // getFloat keeps each weight within 0.1..100, so no weight can reach zero and the total
        // stays positive. The float result is widened to double: a stored 0.1 becomes about
        // 0.10000000149, not exactly 0.1.
        steelWeight           = config.getFloat("SteelReleaseWeight",       cat, 5.0f, 0.1f, 100f, "Weight for Steel Release");
        swiftWeight           = config.getFloat("SwiftReleaseWeight",       cat, 3.0f, 0.1f, 100f, "Weight for Swift Release");
        typhoonWeight         = config.getFloat("TyphoonReleaseWeight",     cat, 5.0f, 0.1f, 100f, "Weight for Typhoon Release");
        darkWeight            = config.getFloat("DarkReleaseWeight",        cat, 5.0f, 0.1f, 100f, "Weight for Dark Release");
        blackLightningWeight  = config.getFloat("BlackLightningReleaseWeight", cat, 3.0f, 0.1f, 100f, "Weight for Black Lightning Release");
        ketsuryuganWeight     = config.getFloat("KetsuryuganWeight",        cat, 2.0f, 0.1f, 100f, "Weight for Ketsuryugan");
        byakuganWeight        = config.getFloat("ByakuganWeight",           cat, 2.0f, 0.1f, 100f, "Weight for Byakugan");
        sharinganWeight       = config.getFloat("SharinganWeight",          cat, 2.0f, 0.1f, 100f, "Weight for Sharingan");

        if (config.hasChanged()) config.save();

        // ── Custom KG Distribution System ──
        String kgSystemCat = "custom_kg_distribution_system";
        config.addCustomCategoryComment(kgSystemCat,
                "Controls how players naturally awaken Kekkei Genkai.\n" +
                        "KG attempts happen every X ticks until the player gets any KG.");

        // When false, this only switches the flag; the other values in this category are still
        // read and passed to the handler.
        enableCustomKgSystem = config.getBoolean(
                "EnableCustomKGSystem",
                kgSystemCat,
                true,
                "Enable or disable the automatic Kekkei Genkai awakening system."
        );

        // An out-of-range entry such as 1.5 is returned as 1.0 by getFloat's clamp.
        customKgChance = config.getFloat(
                "CustomKGChance",
                kgSystemCat,
                0.01f,
                0.0f,
                1.0f,
                "Chance that a player awakens a custom KG instead of a vanilla KG."
        );

        // A value of 0 in the file is raised to the minimum of 1.
        minKgTickInterval = config.getInt(
                "MinKGAttemptInterval",
                kgSystemCat,
                100,
                1,
                10000,
                "Minimum ticks between KG awakening attempts."
        );

        maxKgTickInterval = config.getInt(
                "MaxKGAttemptInterval",
                kgSystemCat,
                200,
                1,
                10000,
                "Maximum ticks between KG awakening attempts."
        );

        if (config.hasChanged()) config.save();

        // ── Ninja Experience Requirements ──
        String ninjaExpCat = "ninja_experience_requirements";
        config.addCustomCategoryComment(ninjaExpCat,
                "Controls minimum battle experience required for KG awakening.");

        // Read as floats and widened to double, like the weights, so whole numbers such as 300
        // stay exact.
        minNinjaExpForKG = config.getFloat("MinNinjaExpForKG", ninjaExpCat, 300f, 0f, 100000f,
                "Minimum battle XP for any KG");

        minNinjaExpForSharingan = config.getFloat("MinNinjaExpForSharingan", ninjaExpCat, 300f, 0f, 100000f,
                "Minimum battle XP for Sharingan");

        minNinjaExpForByakugan = config.getFloat("MinNinjaExpForByakugan", ninjaExpCat, 300f, 0f, 100000f,
                "Minimum battle XP for Byakugan");

        minNinjaExpForKetsuryugan = config.getFloat("MinNinjaExpForKetsuryugan", ninjaExpCat, 300f, 0f, 100000f,
                "Minimum battle XP for Ketsuryugan");

        if (config.hasChanged()) config.save();

        // ── Auto-Grant Safety ──
        String safetyCat = "auto_grant_safety";
        config.addCustomCategoryComment(safetyCat,
                "Safety switches for AUTOMATIC dojutsu / Kekkei Genkai granting.\n" +
                "These only affect the mod handing out eyes/KG on its own (from the\n" +
                "'eye opened' advancements, from hitting the ninja-XP threshold, from the\n" +
                "ninja achievement, and from the random awakening roll).\n" +
                "Manual sources always keep working: /dojutsu, /kg, the choice GUI,\n" +
                "unlock scrolls, and KG DNA bottles.\n\n" +
                "Use these when another mod or plugin is the authority for giving out\n" +
                "Kekkei Genkai on your server, or after a world reset where players kept\n" +
                "their old advancements.");

        // The comments next to these three fields list which grant paths they govern.
        enableAutoGranting = config.getBoolean(
                "EnableAutoGranting",
                safetyCat,
                true,
                "Master switch. When FALSE, Dynamic Dojutsu will never automatically give any\n" +
                "player a dojutsu or Kekkei Genkai. Turn this off if another system hands\n" +
                "out KG on your server."
        );

        // Defaults to true, so the owned-check runs unless it is turned off.
        skipAutoGrantIfAlreadyOwned = config.getBoolean(
                "SkipAutoGrantIfAlreadyOwned",
                safetyCat,
                true,
                "Before auto-granting an eye, check whether the player already owns it (base OR\n" +
                "Dynamic version). If they do, quietly mark it as granted and skip. Stops\n" +
                "duplicate eyes when another giver already handed the player one."
        );

        // Defaults to false, so stale advancements are honored unless an admin opts in.
        ignoreAdvancementsFromBeforeThisWorld = config.getBoolean(
                "IgnoreAdvancementsFromBeforeThisWorld",
                safetyCat,
                false,
                "Only honor the Sharingan / Byakugan / Ketsuryugan 'opened' advancements if\n" +
                "they were earned AFTER this world first loaded with Dynamic Dojutsu installed.\n" +
                "Turn this ON right after a server reset where players kept their old\n" +
                "advancements, so those stale advancements do not re-grant eyes. A marker is\n" +
                "saved in the world the first time it loads with the mod; advancements older\n" +
                "than that marker are ignored by the auto-grant. NOTE: if you enable this\n" +
                "long after installing the mod, legitimately-earned older advancements are\n" +
                "ignored too - enable it promptly after the reset, not weeks later."
        );

        // This is the last save before the handler refresh, so the file on disk already matches
        // the fields when the handler copies them.
        if (config.hasChanged()) config.save();
        // The custom KG countdown keeps its own copy of the chance and intervals.
        CustomKGHandler.refreshConfigValues();

        // At most one line is printed. A disabled master switch wins, so the advancement message
        // appears only while auto-granting is on.
        if (!enableAutoGranting) {
            System.out.println("[ShinobiAddon] Auto-granting is DISABLED (auto_grant_safety.EnableAutoGranting=false). " +
                    "The mod will not automatically give any player a dojutsu or Kekkei Genkai.");
        } else if (ignoreAdvancementsFromBeforeThisWorld) {
            System.out.println("[ShinobiAddon] Auto-grant safety: ignoring 'eye opened' advancements earned before this world.");
        }
    }

    /**
     * Call this if you need to reload config at runtime
     */
    public static void reload() {
        // The null check covers a call before init. loadConfig never calls config.load(), so the
        // file is re-read here first, picking up edits made to it since init.
        if (config != null) {
            config.load();
            loadConfig();
        }
    }
}
