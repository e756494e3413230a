/*
 * Holds the add-on's dojutsu tuning values as public static fields and fills them from a Forge
 * configuration file. Each field starts with a compiled-in default so it can be read before init
 * runs. init binds a Configuration to a file under the mod config directory and calls loadConfig,
 * which overwrites the fields one category at a time. reload re-reads the file from disk and
 * repeats the same pass, so callers that read these fields each time pick up the new values.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class DojutsuSettingsConfig {

    /**
     * Shared handle created by init and reused by loadConfig and reload; it stays null until init
     * has run.
     */
    public static Configuration config;

    /**
     * Dodge chances are fractions from 0.0 to 1.0, so 0.15F means 15%; loadConfig reads each one
     * with range 0.0 to 1.0.
     */
    public static float tomoe1Dodge = 0.15F;
    public static float tomoe2Dodge = 0.30F;
    public static float tomoe3Dodge = 0.45F;

    /**
     * These defaults match the defaults passed in loadConfig, so values are the same before and
     * after a first load of an empty file.
     */
    public static float mangekyoDodge = 0.50F;
    public static float byakuganDodge = 0.60F;
    public static float ketsuryuganDodge = 0.30F;

    /**
     * Drain intervals are counted in ticks at 20 per second, so 20 drains once a second and 60
     * once every three seconds.
     */
    public static int tomoe1DrainInterval = 20;
    public static int tomoe2DrainInterval = 30;
    public static int tomoe3DrainInterval = 40;
    public static int mangekyoDrainInterval = 40;
    public static int emsDrainInterval = 60;
    public static int rinneganDrainInterval = 60;

    /**
     * Chakra removed each time its interval elapses; loadConfig accepts 0 to 50 for each amount.
     */
    public static int baseSharinganDrainAmount = 8;
    public static int mangekyoDrainAmount = 6;
    public static int emsDrainAmount = 5;
    public static int rinneTomoeAmount = 4;
    public static int rinneganDrainAmount = 4;

    /**
     * These copy rinneganDrainInterval and rinneganDrainAmount once, when the class initializes,
     * so they hold 60 and 4; loadConfig never assigns them, so later file values for the Rinnegan
     * do not reach them.
     */
    public static int rinneSharinganDrainInterval = rinneganDrainInterval;
    public static int rinneSharinganDrainAmount = rinneganDrainAmount;

    /**
     * These four have no initializer, so they read 0 or false until loadConfig assigns them.
     */
    public static int mangekyoScrollUses;
    public static boolean enableTeamScrollAwakening;
    public static boolean enableDogAwakening;
    public static boolean enableMangekyoScrollAwakening;

    /**
     * Stored as double but read through getFloat, so any value passes through float precision
     * first; 1000, 2500 and 5000 are exact in float.
     */
    public static double tomoe1battlexp = 1000;
    public static double tomoe2battlexp = 2500;
    public static double tomoe3battlexp = 5000;

    /**
     * Range in blocks; read through getFloat and widened to double, limited to 5 to 100.
     */
    public static double traumaDetectionRange = 30.0;
    public static int awakeningCooldownTicks = 72000;
    public static int companionBondTimeTicks = 6000;

    /**
     * Owner strain thresholds; each is read with its own range of 1 to 10000, so nothing keeps
     * Mild below Moderate below Severe and so on.
     */
    public static int sharinganOwnerMildStrain = 60;
    public static int sharinganOwnerModerateStrain = 150;
    public static int sharinganOwnerSevereStrain = 300;
    public static int sharinganOwnerCriticalStrain = 500;
    public static int sharinganOwnerMaxStrain = 600;

    /**
     * Thresholds for borrowed or transplanted eyes; their defaults sit below the owner defaults,
     * 450 against 600 at the maximum.
     */
    public static int sharinganNonOwnerMildStrain = 40;
    public static int sharinganNonOwnerModerateStrain = 100;
    public static int sharinganNonOwnerSevereStrain = 200;
    public static int sharinganNonOwnerCriticalStrain = 350;
    public static int sharinganNonOwnerMaxStrain = 450;

    /**
     * Limited to 1.0 to 5.0, so 1.5F means 50% more strain and the value never goes below 1.0.
     */
    public static float nonOwnerStrainMultiplier = 1.5F;
    public static int strainHealingRate = 1;
    public static int strainHealingInterval = 100;

    /**
     * Fraction of current strain removed per flesh eaten; 0.40f on a strain of 300 removes 120.
     */
    public static float strainHealPercentage = 0.40f;
    public static float rinneganChance = 0.20f;

    public static double ketsbattlexp = 1500;

    public static int KetsuryuganDrainAmount = 6;
    public static int KetsuryuganDrainInterval = 40;

    public static double byakbattlexp = 1500;
    public static int byakuganDrainAmount   = 6;
    public static int byakuganDrainInterval = 40;

    public static int tenseiganDrainAmount   = 9;
    public static int tenseiganDrainInterval = 40;

    public static boolean dojutsuMedicalScroll_consumeOnUse = false;

    public static boolean sharinganActivationSound = false;

    public static boolean kagutsuchiSword_requireAmaterasu = false;

    public static boolean kamuiShuriken_requireKamui = false;

    /**
     * Defaults for the legendary weapon loot; the array below is replaced in loadConfig by the
     * list read from the file.
     */
    public static boolean enableLegendaryWeaponLoot = true;
    public static double legendaryWeaponLootChance = 0.02;
    /**
     * Chest type names; loadConfig passes an equal array as the default, so the two lists have to
     * be edited together.
     */
    public static String[] legendaryWeaponLootTables = {
        "stronghold_corridor", "stronghold_crossing",
        "end_city", "woodland_mansion", "nether_bridge"
    };

    /**
     * Must run before reload does anything, because it is the only place config is created.
     */
    public static void init(FMLPreInitializationEvent event) {
        // The path is relative to the mod configuration directory given by the event, so the file
        // sits in a dynamicdojutsu subfolder there.
        File cfgFile = new File(event.getModConfigurationDirectory(), "dynamicdojutsu/Dojutsu_Settings.cfg");
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * Each get call adds the property with its default when the file lacks it, so a first run
     * writes a complete file. Each category ends with hasChanged and save, which writes the file
     * only when a property was added or changed.
     */
    private static void loadConfig() {
        final String catMiscSettings = "sharingan_misc_settings";
        config.addCustomCategoryComment(catMiscSettings,
            "Kagutsuchi Sword - Susanoo weapon\n" +
            "Controls who can equip and hold the Kagutsuchi Sword without being burned.");

        // The key and category strings are what tie a field to its entry in the file; renaming one
        // makes Forge treat it as a new property at its default.
        kagutsuchiSword_requireAmaterasu = config.getBoolean("RequireAmaterasu",
            catMiscSettings, false, "If true, only MS users with Amaterasu ability can use the Kagutsuchi Sword.\nIf false, any MS user can equip and wield it without taking burn damage.\nDefault: true (lore-accurate restriction)");

        kamuiShuriken_requireKamui = config.getBoolean("RequireKamui", catMiscSettings, false, "If true, only MS users with Kamui ability can use the Kamui Shuriken.\nIf false, any MS user can equip and wield it.\nDefault: true (lore-accurate restriction)");

        sharinganActivationSound = config.getBoolean( "SharinganActivationSound", catMiscSettings, false, "Play a sound effect when activating/changing Sharingan forms.\nDefault: false");

        // Saving here, after the category, keeps this block's new entries on disk even if a later
        // read throws.
        if (config.hasChanged()) config.save();

        final String msCat = "sharingan_awakening_routes";
        config.addCustomCategoryComment(msCat, "Adjust the awakening routes for the Sharingan.");

        // Forge clamps a value outside 1 to 20 to the nearest bound, so 0 in the file gives 1 and
        // 50 gives 20.
        mangekyoScrollUses = config.getInt("MangekyoScrollUses", msCat, 3, 1, 20,
            "Number of uses per Mangekyo Awakening Scroll. Default: 3");

        enableTeamScrollAwakening = config.getBoolean("EnableTeamScrollAwakening", msCat, true, "Allow Mangekyo awakening via the team/scoreboard scroll route (two players sharing eyes).");

        enableDogAwakening = config.getBoolean("EnableDogAwakening", msCat, true, "Allow Mangekyo awakening via tamed wolf/companion death (singleplayer only).");

        enableMangekyoScrollAwakening = config.getBoolean("EnableMangekyoScrollAwakening", msCat, true, "Allow Mangekyo awakening via the Mangekyo Awakening Scroll.");

        if (config.hasChanged()) config.save();

        final String dodgeCat = "sharingan_dodge_chance";
        config.addCustomCategoryComment(dodgeCat,
            "Adjust the dodge chance for each dojutsu.\n" +
            "Values are between 0.0 and 1.0 (e.g., 0.25 = 25% chance).");

        // getFloat clamps to 0.0 to 1.0, so a file value of 1.5 yields 1.0, a guaranteed dodge
        // chance.
        tomoe1Dodge = config.getFloat("Tomoe1DodgeChance",
            dodgeCat, 0.15F, 0.0F, 1.0F, "1-Tomoe Sharingan dodge chance (0.15 = 15%)");

        tomoe2Dodge = config.getFloat("Tomoe2DodgeChance",
            dodgeCat, 0.30F, 0.0F, 1.0F, "2-Tomoe Sharingan dodge chance (0.30 = 30%)");

        tomoe3Dodge = config.getFloat("Tomoe3DodgeChance",
            dodgeCat, 0.45F, 0.0F, 1.0F, "3-Tomoe Sharingan dodge chance (0.45 = 45%)");

        mangekyoDodge = config.getFloat("MangekyoDodgeChance",
            dodgeCat, 0.50F, 0.0F, 1.0F, "Mangekyo/Eternal Mangekyo Sharingan dodge chance (0.50 = 50%)");

        byakuganDodge = config.getFloat("ByakuganDodgeChance",
            dodgeCat, 0.60F, 0.0F, 1.0F, "Byakugan/Tenseigan dodge chance while active (0.60 = 60%)");

        ketsuryuganDodge = config.getFloat("KetsuryuganDodgeChance",
            dodgeCat, 0.30F, 0.0F, 1.0F, "Ketsuryugan dodge chance while active (0.30 = 30%)");

        if (config.hasChanged()) config.save();

        final String sharichakraCat = "sharingan_chakra_drain";
        config.addCustomCategoryComment(sharichakraCat,
            "Controls how often and how much chakra is drained while Sharingan is active.\n" +
            "Interval = ticks between drains (20 ticks = 1 second)\n" +
            "Amount = chakra removed per interval.");

        // Intervals run from 1 to 200 ticks, which is every tick up to once every 10 seconds; 0 is
        // never returned.
        tomoe1DrainInterval = config.getInt("Tomoe1DrainInterval",
            sharichakraCat, 20, 1, 200, "Drain interval for 1-Tomoe Sharingan (ticks)");

        tomoe2DrainInterval = config.getInt("Tomoe2DrainInterval",
            sharichakraCat, 30, 1, 200, "Drain interval for 2-Tomoe Sharingan (ticks)");

        tomoe3DrainInterval = config.getInt("Tomoe3DrainInterval",
            sharichakraCat, 40, 1, 200, "Drain interval for 3-Tomoe Sharingan (ticks)");

        mangekyoDrainInterval = config.getInt("MangekyoDrainInterval",
            sharichakraCat, 40, 1, 200, "Drain interval for Mangekyo Sharingan (ticks)");

        emsDrainInterval = config.getInt("EMSDrainInterval",
            sharichakraCat, 60, 1, 200, "Drain interval for Eternal Mangekyo Sharingan (ticks)");

        rinneganDrainInterval = config.getInt( "RinneganDrainInterval", sharichakraCat, 60, 1, 200, "Drain interval for Rinnegan (ticks)");

        // This amount range allows 0, unlike the interval range whose minimum is 1.
        baseSharinganDrainAmount = config.getInt("BaseSharinganDrainAmount",
            sharichakraCat, 8, 0, 50, "Chakra drained each cycle for Base Sharingan (1–3 Tomoe)");

        mangekyoDrainAmount = config.getInt("MangekyoDrainAmount",
            sharichakraCat, 6, 0, 50, "Chakra drained each cycle for Mangekyo Sharingan");

        emsDrainAmount = config.getInt("EMSDrainAmount",
            sharichakraCat, 5, 0, 50, "Chakra drained each cycle for Eternal Mangekyo Sharingan");

        rinneTomoeAmount = config.getInt("RinneTomoeAmount",  sharichakraCat, 4, 0, 50, "Chakra drained each cycle for Rinne-Tomoe (uses Rinnegan interval)");

        rinneganDrainAmount = config.getInt("RinneganDrainAmount", sharichakraCat, 4, 0, 50, "Chakra drained each cycle for Rinnegan");

        if (config.hasChanged()) config.save();

        final String mangekyoTraumaCat = "mangekyo_trauma_settings";
        config.addCustomCategoryComment(mangekyoTraumaCat,
            "Controls Mangekyo Sharingan trauma-based awakening.\n" +
            "Players awaken Mangekyo by witnessing teammate death.\n" +
            "20 ticks = 1 second, 1200 ticks = 1 minute");

        // The float returned is widened to the double field, so 30.0F becomes 30.0 exactly.
        traumaDetectionRange = config.getFloat("TraumaDetectionRange",
            mangekyoTraumaCat, 30.0F, 5.0F, 100.0F, "Maximum distance (in blocks) to witness teammate death for trauma awakening");

        // The upper bound 1728000 ticks is 24 hours at 20 ticks per second (72000 ticks per hour
        // times 24); 0 is allowed.
        awakeningCooldownTicks = config.getInt("AwakeningCooldownTicks",
            mangekyoTraumaCat, 72000, 0, 1728000, "Cooldown between Mangekyo awakenings in ticks (12000 = 10 minutes, 72000 = 1 hour)");

        // Upper bound 72000 ticks is one hour; 6000 ticks is 300 seconds.
        companionBondTimeTicks = config.getInt("CompanionBondTimeTicks", mangekyoTraumaCat, 6000, 0, 72000, "Minimum time a wolf must be tamed before its death can trigger awakening (6000 = 5 minutes)");

        if (config.hasChanged()) config.save();

        final String eyeStrainCat = "sharingan_eye_strain";
        config.addCustomCategoryComment(eyeStrainCat,
            "Controls Mangekyo Sharingan eye strain and blindness.\n" +
            "Using Mangekyo abilities causes strain. Too much strain causes permanent blindness.\n" +
            "EMS users are immune to strain. Non-owners take more strain.\n" +
            "Strain heals naturally when Sharingan is deactivated.");

        // Owner and non-owner thresholds are read one by one with no cross-check, so a file may
        // set a Mild value above the Max value.
        sharinganOwnerMildStrain = config.getInt("OwnerMildStrain", eyeStrainCat, 60, 1, 10000, "Strain threshold for mild effects (nausea) - Original owner");

        sharinganOwnerModerateStrain = config.getInt("OwnerModerateStrain",  eyeStrainCat, 150, 1, 10000, "Strain threshold for moderate effects (nausea + brief blindness) - Original owner");

        sharinganOwnerSevereStrain = config.getInt("OwnerSevereStrain", eyeStrainCat, 300, 1, 10000, "Strain threshold for severe effects (blood particles, slowness) - Original owner");

        sharinganOwnerCriticalStrain = config.getInt("OwnerCriticalStrain", eyeStrainCat, 500, 1, 10000, "Strain threshold for critical effects (weakness, heavy debuffs) - Original owner");

        sharinganOwnerMaxStrain = config.getInt("OwnerMaxStrain", eyeStrainCat, 600, 1, 10000, "Maximum strain before PERMANENT BLINDNESS - Original owner");

        sharinganNonOwnerMildStrain = config.getInt("NonOwnerMildStrain", eyeStrainCat, 40, 1, 10000, "Strain threshold for mild effects - Borrowed/transplanted eyes");

        sharinganNonOwnerModerateStrain = config.getInt("NonOwnerModerateStrain", eyeStrainCat, 100, 1, 10000, "Strain threshold for moderate effects - Borrowed/transplanted eyes");

        sharinganNonOwnerSevereStrain = config.getInt("NonOwnerSevereStrain", eyeStrainCat, 200, 1, 10000, "Strain threshold for severe effects - Borrowed/transplanted eyes");

        sharinganNonOwnerCriticalStrain = config.getInt("NonOwnerCriticalStrain", eyeStrainCat, 350, 1, 10000, "Strain threshold for critical effects - Borrowed/transplanted eyes");

        sharinganNonOwnerMaxStrain = config.getInt("NonOwnerMaxStrain", eyeStrainCat, 450, 1, 10000, "Maximum strain before PERMANENT BLINDNESS - Borrowed/transplanted eyes");

        // The lower bound 1.0 means non-owners never take less strain than owners through this
        // multiplier.
        nonOwnerStrainMultiplier = config.getFloat("NonOwnerStrainMultiplier", eyeStrainCat, 1.5F, 1.0F, 5.0F, "Strain multiplier for non-owners (1.5 = 50% more strain)");

        // Accepts 0, so the file may set a heal amount of nothing per interval.
        strainHealingRate = config.getInt("StrainHealingRate", eyeStrainCat, 1, 0, 100, "How much strain heals per interval when Sharingan is deactivated");

        // Clamped to 20 to 1200 ticks, one second up to one minute; 100 gives a step every 5
        // seconds.
        strainHealingInterval = config.getInt("StrainHealingInterval", eyeStrainCat, 100, 20, 1200, "Ticks between natural strain healing (100 = 5 seconds)");

        if (config.hasChanged()) config.save();

        final String whiteZetsuCat = "white_zetsu_flesh";
        config.addCustomCategoryComment(whiteZetsuCat, "Controls the percentages of the amount healed by eating a zetsu flesh.\nIf the player has EMS then they a chance at Rinnegan.\n");

        // The key is spelled StrainHealPercantage in existing files, so correcting the spelling
        // would stop older files from matching.
        strainHealPercentage = config.getFloat("StrainHealPercantage", whiteZetsuCat, 0.4F, 0.0F, 1.0F, "Reduces eye strain by a percentage of current value per flesh eaten");

        // A fraction from 0.0 to 1.0, so 0.2F means one chance in five.
        rinneganChance = config.getFloat("RinneganChance", whiteZetsuCat, 0.2F, 0.0F, 1.0F, "Percentage chance at obtaining Rinnegan (Must have EMS unlocked)");

        if (config.hasChanged()) config.save();

        final String sharinganCat = "sharingan_progression_settings";
        config.addCustomCategoryComment(sharinganCat,
            "Controls how players progress their Sharingan.\n" +
            "Tomoe thresholds are based on raw battle experience.\n");


        // Each threshold has its own floor (100, 200, 300) and a shared ceiling of 100000, so
        // nothing forces Tomoe1 below Tomoe2 below Tomoe3.
        tomoe1battlexp = config.getFloat("Tomoe1BattleXP", sharinganCat, 1000, 100, 100000, "Battle XP needed to unlock 1 Tomoe.");

        tomoe2battlexp = config.getFloat("Tomoe2BattleXP", sharinganCat, 2500, 200, 100000, "Battle XP needed to unlock 2 Tomoe.");

        tomoe3battlexp = config.getFloat("Tomoe3BattleXP", sharinganCat, 5000, 300, 100000, "Battle XP needed to unlock 3 Tomoe.");

        if (config.hasChanged()) config.save();
        
        final String byakchakraCat = "byakugan_chakra_drain";
        config.addCustomCategoryComment(byakchakraCat,
        		 "Controls how often and how much chakra is drained while Byakugan is active.\n" +
        		 "Interval = ticks between drains (20 ticks = 1 second)\n" +
        		 "Amount = chakra removed per interval.");

        byakuganDrainInterval = config.getInt("ByakuganDrainInterval", byakchakraCat, 40, 1, 200, "Drain interval for Byakugan (ticks)");

        byakuganDrainAmount = config.getInt("ByakuganDrainAmount", byakchakraCat, 6, 0, 50, "Chakra drained each cycle for Byakugan");

        tenseiganDrainInterval = config.getInt("TenseiganDrainInterval", byakchakraCat, 40, 1, 200, "Drain interval for Tenseigan (ticks)");

        tenseiganDrainAmount = config.getInt("TenseiganDrainAmount", byakchakraCat, 9, 0, 50, "Chakra drained each cycle for Tenseigan");

        if (config.hasChanged()) config.save();
        
        final String ketschakraCat = "ketsuryugan_chakra_drain";
        config.addCustomCategoryComment(ketschakraCat,
       	     "Controls how often and how much chakra is drained while Ketsuryugan is active.\n" +
           		"Interval = ticks between drains (20 ticks = 1 second)\n" +
       			"Amount = chakra removed per interval.");
        
    	// This value is stored under the sharingan_progression_settings category, not the
    	// Ketsuryugan drain category above it, so in the file it appears beside the Tomoe
    	// thresholds.
    	ketsbattlexp = config.getFloat("Ketsuryuganbattlexp", sharinganCat, 1500, 100, 100000, "Battle XP needed to unlock the stages.");
    	
        // Uses the same 1 to 200 tick and 0 to 50 amount ranges as the Sharingan and Byakugan
        // drain settings.
        KetsuryuganDrainInterval = config.getInt("KetsuryuganDrainInterval", ketschakraCat, 40, 1, 200, "Drain interval for Ketsuryugan (ticks)");

        KetsuryuganDrainAmount = config.getInt("KetsuryuganDrainAmount", ketschakraCat, 6, 0, 50, "Chakra drained each cycle for Ketsuryugan");

        if (config.hasChanged()) config.save();
        
        //Scroll Settings
        final String catScrolls = "scroll_settings";
        
        config.addCustomCategoryComment(catScrolls, "Controls Medical Scroll comsumption upon use.\n");
        
        // Read with default false, so a file without this key leaves the scroll unconsumed.
        dojutsuMedicalScroll_consumeOnUse = config.getBoolean("ConsumeOnUse", catScrolls, false, "If true, the Dojutsu Medical Scroll is consumed after a successful procedure. Default: false");
      
        if (config.hasChanged()) config.save();

        // Legendary Weapon Loot
        final String lootCat = "legendary_weapon_loot";
        config.addCustomCategoryComment(lootCat,
            "Controls whether the Totsuka Blade and Yata Mirror can be found in world chests.\n" +
            "Both items always spawn together as a pair when the roll succeeds.\n" +
            "Chance is between 0.0 and 1.0 (e.g., 0.02 = 2% chance).");

        enableLegendaryWeaponLoot = config.getBoolean("EnableLegendaryWeaponLoot", lootCat, true, "If true, Totsuka Blade and Yata Mirror can spawn in world chests.");

        // Read through getFloat and widened into the double field; 0.02F widens to a double close
        // to, but not exactly, 0.02.
        legendaryWeaponLootChance = config.getFloat("LegendaryWeaponLootChance", lootCat, 0.02F, 0.0F, 1.0F, "Chance per valid chest to contain the legendary weapon pair (0.02 = 2%).");

        // Replaces the whole array with the file's list; an empty list in the file gives an empty
        // array, not the defaults.
        legendaryWeaponLootTables = config.getStringList( "LegendaryWeaponLootTables", lootCat, new String[]{"stronghold_corridor", "stronghold_crossing", "end_city", "woodland_mansion", "nether_bridge"}, "Which chest types can contain the legendary weapons.\nValid values: stronghold_corridor, stronghold_crossing, end_city, woodland_mansion, nether_bridge");

        // This is the last save of the pass, so every category has been written once the method
        // returns.
        if (config.hasChanged()) config.save();
    }
    
    /**
     * Re-reads the file with load(), then reads the values again, so edits made to the file on
     * disk after init are picked up here.
     */
    public static void reload() {
        // Without this guard, calling reload before init would hit a null config; instead it
        // returns with the fields unchanged.
        if (config != null) {
            // load() must come before loadConfig, otherwise the get calls would return the values
            // already held in memory instead of the edited file.
            config.load();
            loadConfig();
        }
    }
}
