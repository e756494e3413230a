/*
 * Loads the Steel Release tuning values from a Forge config file into public static fields that
 * the rest of the mod reads directly. init must run first, during pre-initialization: it builds
 * the file path and the shared Configuration, then calls loadConfig, which reads every key in a
 * fixed order and writes each result into its field. loadConfig saves the file back when the
 * getters added or altered entries. save, getConfig and reload all act on that one Configuration
 * and have no effect until init has set it. Until a key has been read, its field holds the Java
 * initializer value, which for some shield settings differs from the default passed to the getter.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for Steel Release abilities.
 * Includes Steel Armor (defense), Steel Blades (offense), Steel Projectile, and Steel Shield.
 */
public class SteelReleaseConfig {

    /**
     * Shared Configuration handle; it stays null until init assigns it, which is why save and
     * reload check it before use and getConfig can return null early on.
     */
    public static Configuration config;

    /**
     * These initializers are what readers see before loadConfig reaches the matching getter, and
     * what remains if loading throws before that key. Once a key is read, the field holds the file
     * value or the getter's default.
     */
    public static double steelArmorActivationCost = 750.0;
    public static double steelArmorChakraDrainPerSecond = 10.0;
    public static double steelArmorDamageReduction = 0.5;
    public static int steelArmorResistanceAmplifier = 1;
    public static int steelArmorSlownessAmplifier = 0;
    public static double steelArmorKnockbackReductionPercent = 0.8;
    /**
     * The double fields are filled from getFloat, so each value is a widened float. A stored 0.3
     * arrives here as 0.30000001192092896, not exactly 0.3, which matters only for exact
     * comparisons.
     */
    public static double steelArmorMetallicSoundChance = 0.3;
    public static double steelBladesChakraCost = 75.0;
    public static double steelBladesBaseDamage = 30.0;
    public static int steelBladesMaxBlades = 100;
    public static int steelBladesGrowTime = 10;
    public static double steelBladesMaxScale = 3.0;
    public static double steelBladesRange = 30.0;
    public static int steelBladesDespawnTime = 40;
    public static double steelBladesSpreadFactor = 1.8;
    public static float steelProjectileBasePower = 5.0f;
    public static float steelProjectileMaxPower = 100.0f;
    public static float steelProjectilePowerupDelay = 60.0f;
    /**
     * Each tier's MinSpikes and MaxSpikes are read as separate keys, each held only to its own
     * range. No ordering between the two is applied in this class.
     */
    public static int steelProjectileTier1MinSpikes = 8;
    public static int steelProjectileTier1MaxSpikes = 20;
    public static float steelProjectileTier1Damage = 8.0f;
    public static float steelProjectileTier1Scale = 0.4f;
    public static float steelProjectileTier1Speed = 1.8f;
    public static float steelProjectileTier1Spread = 2.5f;
    public static int steelProjectileTier2MinSpikes = 20;
    public static int steelProjectileTier2MaxSpikes = 40;
    public static float steelProjectileTier2Damage = 12.0f;
    public static float steelProjectileTier2Scale = 0.6f;
    public static float steelProjectileTier2Speed = 2.2f;
    public static float steelProjectileTier2Spread = 4.0f;
    public static int steelProjectileTier3MinSpikes = 40;
    public static int steelProjectileTier3MaxSpikes = 70;
    public static float steelProjectileTier3Damage = 18.0f;
    public static float steelProjectileTier3Scale = 0.8f;
    public static float steelProjectileTier3Speed = 2.6f;
    public static float steelProjectileTier3Spread = 6.0f;
    public static float steelProjectileTier3PierceChance = 0.3f;
    public static int steelProjectileTier3MaxPierce = 2;
    public static int steelProjectileTier4SpikeCount = 100;
    public static int steelProjectileTier4GiantSpikes = 15;
    public static float steelProjectileTier4Damage = 25.0f;
    public static float steelProjectileTier4Scale = 1.0f;
    public static float steelProjectileTier4GiantScale = 1.8f;
    public static float steelProjectileTier4Speed = 3.0f;
    public static float steelProjectileTier4Spread = 10.0f;
    public static float steelProjectileTier4PierceChance = 0.5f;
    public static int steelProjectileTier4MaxPierce = 3;
    public static int steelProjectileTier4GiantMaxPierce = 5;
    /**
     * The shield initializers differ from the getter defaults: BasePower is 2.0 here vs 1.0 in the
     * file, MaxPower 6.0 vs 5.0, dome Duration 600 vs 200, and night vision Duration 60 vs 40. The
     * value seen therefore depends on whether loadConfig has run.
     */
    public static float steelShieldBasePower = 2.0f;
    public static float steelShieldMaxPower = 6.0f;
    public static float steelShieldPowerupDelay = 150.0f;
    public static int steelShieldMinRadius = 3;
    public static int steelShieldMaxRadius = 15;
    public static float steelShieldRadiusMultiplier = 2.0f;
    public static int steelShieldDuration = 600;
    public static int steelShieldShellThickness = 2;
    public static boolean steelShieldTerrainAdaptation = true;
    public static int steelShieldMaxTerrainSearchDown = 10;
    public static int steelShieldMaxTerrainSearchUp = 5;
    public static boolean steelShieldNightVision = true;
    public static int steelShieldNightVisionDuration = 60;
    public static int steelShieldNightVisionAmplifier = 0;

    /**
     * Must be called while handling FMLPreInitializationEvent, before any field is relied on. The
     * file goes in a dynamicdojutsu subfolder of Forge's mod configuration directory, which is
     * created with its parents when absent; the mkdirs result is ignored.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = new File(configDir, "Steel_Release.cfg");
        config = new Configuration(configFile);

        // Reading is kept in loadConfig so that reload can repeat it against the same
        // Configuration without rebuilding the file path.
        loadConfig();
    }

    /**
     * Each getter registers its key with default, range and comment if the key is absent, then
     * returns the stored value kept within the given min and max. For example, a
     * ResistanceAmplifier of 9 in the file comes back as 4, and -3 comes back as -1. Each field is
     * assigned as soon as its getter returns, so the order of these calls is the order in which
     * fields become current.
     */
    private static void loadConfig() {
        try {
            // load() parses the file from disk. On reload, edits made to the file outside the game
            // therefore replace the in-memory values before the getters run.
            config.load();
            String steelArmorCat = "steel_armor";
            // Category comments are stored with the category and written as a header above its
            // keys when the file is saved.
            config.addCustomCategoryComment(steelArmorCat,
                "Steel Armor - Impervious Steel Release defensive technique.\n" +
                "Coats the user in a layer of steel, providing damage reduction.\n" +
                "Toggle ability with continuous chakra drain while active.");

            steelArmorActivationCost = config.getFloat("ActivationCost", steelArmorCat,
                750.0f, 0.0f, 10000.0f,
                "Initial chakra cost to activate Steel Armor");

            steelArmorChakraDrainPerSecond = config.getFloat("ChakraDrainPerSecond", steelArmorCat,
                10.0f, 0.0f, 100.0f,
                "Chakra drained per second while Steel Armor is active");

            steelArmorDamageReduction = config.getFloat("DamageReduction", steelArmorCat,
                0.5f, 0.0f, 1.0f,
                "Percentage of damage absorbed by Steel Armor (0.5 = 50% reduction)");

            // Both amplifiers accept -1 as their lowest value. Minecraft potion amplifiers count
            // from 0 for level I, so the default 1 here means level II.
            steelArmorResistanceAmplifier = config.getInt("ResistanceAmplifier", steelArmorCat,
                1, -1, 4,
                "Resistance potion amplifier (-1 to disable, 0 = Resistance I, 1 = Resistance II, etc.)");

            steelArmorSlownessAmplifier = config.getInt("SlownessAmplifier", steelArmorCat,
                0, -1, 4,
                "Slowness potion amplifier while Steel Armor is active (-1 to disable, 0 = Slowness I)");

            steelArmorKnockbackReductionPercent = config.getFloat("KnockbackReductionPercent", steelArmorCat,
                0.8f, 0.0f, 1.0f,
                "Percentage of knockback reduced (0.8 = 80% less knockback)");

            steelArmorMetallicSoundChance = config.getFloat("MetallicSoundChance", steelArmorCat,
                0.3f, 0.0f, 1.0f,
                "Chance to play metallic sound when hit (0.3 = 30%)");

            String steelBladesCat = "steel_blades";
            config.addCustomCategoryComment(steelBladesCat,
                "Steel Blades - Ground spike attack similar to Earth Spears.\n" +
                "Spawns steel blades from the ground at the targeted location.\n" +
                "Number of blades scales with charge power.");

            steelBladesChakraCost = config.getFloat("ChakraCost", steelBladesCat,
                75.0f, 0.0f, 5000.0f,
                "Base chakra cost for Steel Blades");

            steelBladesBaseDamage = config.getFloat("BaseDamage", steelBladesCat,
                30.0f, 1.0f, 200.0f,
                "Base damage per tick during blade growth (damage decreases as blade grows)");

            // The 1–500 range means at least one blade is always configured; values outside it are
            // pulled back to the nearest bound.
            steelBladesMaxBlades = config.getInt("MaxBlades", steelBladesCat,
                100, 1, 500,
                "Maximum number of blades that can spawn (capped to prevent spam)");

            steelBladesGrowTime = config.getInt("GrowTime", steelBladesCat,
                10, 1, 40,
                "Time in ticks for blades to fully grow (damage dealt during this time)");

            steelBladesMaxScale = config.getFloat("MaxScale", steelBladesCat,
                3.0f, 0.5f, 10.0f,
                "Maximum scale/size of the steel blades");

            steelBladesRange = config.getFloat("Range", steelBladesCat,
                30.0f, 5.0f, 100.0f,
                "Maximum range to target ground for blade spawning");

            // Minecraft runs 20 ticks per second, so the 10–200 range spans half a second to ten
            // seconds.
            steelBladesDespawnTime = config.getInt("DespawnTime", steelBladesCat,
                40, 10, 200,
                "Time in ticks before blades despawn (40 = 2 seconds)");

            steelBladesSpreadFactor = config.getFloat("SpreadFactor", steelBladesCat,
                1.8f, 0.5f, 5.0f,
                "Multiplier for blade spread area based on power (higher = wider spread)");

            String steelProjectileCat = "steel_projectile";
            // The power thresholds for each tier appear only in this category comment. None of the
            // fields loaded here stores them.
            config.addCustomCategoryComment(steelProjectileCat,
                "Steel Projectile - Fires volleys of steel spikes.\n" +
                "Power level determines tier and attack pattern.\n" +
                "Tier 1: < 20 power - Small spike burst\n" +
                "Tier 2: 20-50 power - Large volley\n" +
                "Tier 3: 50-80 power - Massive piercing barrage\n" +
                "Tier 4: 80+ power - Steel Storm with giant spikes");

            steelProjectileBasePower = config.getFloat("BasePower", steelProjectileCat,
                5.0f, 1.0f, 50.0f,
                "Starting power level");

            // MaxPower cannot be set below 20, so a file can never cap charging under the lowest
            // tier 2 threshold named in the category comment.
            steelProjectileMaxPower = config.getFloat("MaxPower", steelProjectileCat,
                100.0f, 20.0f, 200.0f,
                "Maximum power level");

            steelProjectilePowerupDelay = config.getFloat("PowerupDelay", steelProjectileCat,
                60.0f, 10.0f, 500.0f,
                "Delay between power increases while charging (lower = faster charge)");

            // Joining with '.' makes tier1 a nested subcategory of steel_projectile in Forge's
            // config format. Keys such as MinSpikes and Damage can therefore repeat in every tier
            // without clashing.
            String tier1Cat = steelProjectileCat + ".tier1";
            config.addCustomCategoryComment(tier1Cat, "Tier 1 settings (power < 20)");

            steelProjectileTier1MinSpikes = config.getInt("MinSpikes", tier1Cat,
                8, 1, 50, "Minimum number of spikes");

            steelProjectileTier1MaxSpikes = config.getInt("MaxSpikes", tier1Cat,
                20, 1, 100, "Maximum number of spikes");

            steelProjectileTier1Damage = config.getFloat("Damage", tier1Cat,
                8.0f, 1.0f, 100.0f, "Damage per spike");

            steelProjectileTier1Scale = config.getFloat("Scale", tier1Cat,
                0.4f, 0.1f, 3.0f, "Spike size scale");

            steelProjectileTier1Speed = config.getFloat("Speed", tier1Cat,
                1.8f, 0.5f, 5.0f, "Spike travel speed");

            steelProjectileTier1Spread = config.getFloat("Spread", tier1Cat,
                2.5f, 0.5f, 15.0f, "Spread of spike targets");

            String tier2Cat = steelProjectileCat + ".tier2";
            config.addCustomCategoryComment(tier2Cat, "Tier 2 settings (power 20-50)");

            steelProjectileTier2MinSpikes = config.getInt("MinSpikes", tier2Cat,
                20, 1, 100, "Minimum number of spikes");

            steelProjectileTier2MaxSpikes = config.getInt("MaxSpikes", tier2Cat,
                40, 1, 150, "Maximum number of spikes");

            steelProjectileTier2Damage = config.getFloat("Damage", tier2Cat,
                12.0f, 1.0f, 150.0f, "Damage per spike");

            steelProjectileTier2Scale = config.getFloat("Scale", tier2Cat,
                0.6f, 0.1f, 3.0f, "Spike size scale");

            steelProjectileTier2Speed = config.getFloat("Speed", tier2Cat,
                2.2f, 0.5f, 5.0f, "Spike travel speed");

            steelProjectileTier2Spread = config.getFloat("Spread", tier2Cat,
                4.0f, 0.5f, 15.0f, "Spread of spike targets");

            String tier3Cat = steelProjectileCat + ".tier3";
            config.addCustomCategoryComment(tier3Cat, "Tier 3 settings (power 50-80)");

            steelProjectileTier3MinSpikes = config.getInt("MinSpikes", tier3Cat,
                40, 1, 150, "Minimum number of spikes");

            steelProjectileTier3MaxSpikes = config.getInt("MaxSpikes", tier3Cat,
                70, 1, 200, "Maximum number of spikes");

            steelProjectileTier3Damage = config.getFloat("Damage", tier3Cat,
                18.0f, 1.0f, 200.0f, "Damage per spike");

            steelProjectileTier3Scale = config.getFloat("Scale", tier3Cat,
                0.8f, 0.1f, 3.0f, "Spike size scale");

            steelProjectileTier3Speed = config.getFloat("Speed", tier3Cat,
                2.6f, 0.5f, 5.0f, "Spike travel speed");

            steelProjectileTier3Spread = config.getFloat("Spread", tier3Cat,
                6.0f, 0.5f, 20.0f, "Spread of spike targets");

            // PierceChance is a probability from 0 to 1; 0 is within range, so a file can turn off
            // piercing for tier 3 entirely.
            steelProjectileTier3PierceChance = config.getFloat("PierceChance", tier3Cat,
                0.3f, 0.0f, 1.0f, "Chance for spikes to be piercing (0.3 = 30%)");

            steelProjectileTier3MaxPierce = config.getInt("MaxPierceCount", tier3Cat,
                2, 1, 10, "Maximum entities a piercing spike can hit");

            // Tier 4 uses one fixed SpikeCount instead of a min/max pair, plus its own giant spike
            // scale and pierce limit.
            String tier4Cat = steelProjectileCat + ".tier4";
            config.addCustomCategoryComment(tier4Cat, "Tier 4 settings (power 80+) - Steel Storm");

            steelProjectileTier4SpikeCount = config.getInt("SpikeCount", tier4Cat,
                100, 10, 300, "Number of regular spikes");

            // GiantSpikeCount is the only tier 4 count whose range allows 0, so the giant spikes
            // can be configured away while regular spikes stay at least 10.
            steelProjectileTier4GiantSpikes = config.getInt("GiantSpikeCount", tier4Cat,
                15, 0, 50, "Number of extra giant spikes");

            steelProjectileTier4Damage = config.getFloat("Damage", tier4Cat,
                25.0f, 1.0f, 300.0f, "Base damage per spike");

            steelProjectileTier4Scale = config.getFloat("Scale", tier4Cat,
                1.0f, 0.1f, 5.0f, "Regular spike size scale");

            steelProjectileTier4GiantScale = config.getFloat("GiantScale", tier4Cat,
                1.8f, 0.5f, 5.0f, "Giant spike size scale");

            steelProjectileTier4Speed = config.getFloat("Speed", tier4Cat,
                3.0f, 0.5f, 6.0f, "Spike travel speed");

            steelProjectileTier4Spread = config.getFloat("Spread", tier4Cat,
                10.0f, 1.0f, 25.0f, "Spread of spike targets");

            steelProjectileTier4PierceChance = config.getFloat("PierceChance", tier4Cat,
                0.5f, 0.0f, 1.0f, "Chance for regular spikes to be piercing (0.5 = 50%)");

            steelProjectileTier4MaxPierce = config.getInt("MaxPierceCount", tier4Cat,
                3, 1, 10, "Maximum entities a piercing spike can hit");

            // Giant spikes have their own pierce cap with a higher ceiling (15) than regular tier
            // 4 spikes (10).
            steelProjectileTier4GiantMaxPierce = config.getInt("GiantMaxPierceCount", tier4Cat,
                5, 1, 15, "Maximum entities a giant spike can pierce");

            // The category key is steel_shield_dome although the fields use a steelShield prefix;
            // the file uses only this key.
            String steelShieldCat = "steel_shield_dome";
            config.addCustomCategoryComment(steelShieldCat,
                "Steel Shield Dome - Protective steel structure.\n" +
                "Creates a dome of steel blocks around the caster.\n" +
                "Radius scales with charge power.\n" +
                "Dome auto-despawns after duration expires.");

            // The default here is 1.0, so on a file without this key the field drops from its
            // initializer of 2.0 to 1.0 once this line runs.
            steelShieldBasePower = config.getFloat("BasePower", steelShieldCat,
                1.0f, 0.5f, 10.0f,
                "Starting power level (determines minimum dome size)");

            steelShieldMaxPower = config.getFloat("MaxPower", steelShieldCat,
                5.0f, 1.0f, 20.0f,
                "Maximum power level (determines maximum dome size)");

            steelShieldPowerupDelay = config.getFloat("PowerupDelay", steelShieldCat,
                150.0f, 10.0f, 500.0f,
                "Delay between power increases while charging (lower = faster charge)");

            String domeCat = steelShieldCat + ".dome";
            config.addCustomCategoryComment(domeCat, "Dome structure settings");

            // MinRadius (2–10) and MaxRadius (5–30) are read independently, like the spike counts,
            // so their ranges overlap between 5 and 10.
            steelShieldMinRadius = config.getInt("MinRadius", domeCat,
                3, 2, 10,
                "Minimum dome radius in blocks");

            steelShieldMaxRadius = config.getInt("MaxRadius", domeCat,
                15, 5, 30,
                "Maximum dome radius in blocks (capped for performance)");

            steelShieldRadiusMultiplier = config.getFloat("RadiusMultiplier", domeCat,
                2.0f, 0.5f, 5.0f,
                "Multiplier applied to power for radius calculation (radius = power * multiplier)");

            // At 20 ticks per second, the default of 200 gives a 10 second dome, while the field
            // initializer of 600 would give 30 seconds before loadConfig runs.
            steelShieldDuration = config.getInt("Duration", domeCat,
                200, 20, 1200,
                "Duration in ticks before dome despawns (200 = 10 seconds)");

            steelShieldShellThickness = config.getInt("ShellThickness", domeCat,
                2, 1, 5,
                "Thickness of the dome shell in blocks (higher = stronger but uses more blocks)");

            String terrainCat = steelShieldCat + ".terrain";
            config.addCustomCategoryComment(terrainCat, "Terrain adaptation settings");

            // The key Enabled is reused under night_vision; the two stay separate because each
            // lives in its own subcategory.
            steelShieldTerrainAdaptation = config.getBoolean("Enabled", terrainCat,
                true,
                "Enable terrain adaptation (fills gaps between dome and ground)");

            steelShieldMaxTerrainSearchDown = config.getInt("MaxSearchDown", terrainCat,
                10, 1, 30,
                "Maximum blocks to search downward for ground level");

            steelShieldMaxTerrainSearchUp = config.getInt("MaxSearchUp", terrainCat,
                5, 1, 15,
                "Maximum blocks to search upward for ground level");

            String visionCat = steelShieldCat + ".night_vision";
            config.addCustomCategoryComment(visionCat, "Night vision effect for caster inside dome");

            steelShieldNightVision = config.getBoolean("Enabled", visionCat,
                true,
                "Grant night vision to caster while inside the dome");

            // Default 40 ticks (2 seconds) against a field initializer of 60 ticks (3 seconds).
            steelShieldNightVisionDuration = config.getInt("Duration", visionCat,
                40, 10, 200,
                "Duration of night vision effect in ticks (refreshed while inside)");

            steelShieldNightVisionAmplifier = config.getInt("Amplifier", visionCat,
                0, 0, 2,
                "Night vision potion amplifier (0 = Night Vision I)");

        } catch (Exception e) {
            // An exception stops reading at the failing key. Fields assigned before it keep their
            // loaded values, the rest keep what they held before. The error is only printed, so
            // init and reload still return normally.
            System.err.println("[ShinobiAddon] Error loading steel release config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception, and config is non-null here because both callers
            // ensure it. On a first launch the getters add every missing key, so hasChanged is
            // true and the file is written with defaults, ranges and comments. When nothing was
            // added or altered, the file is left as it was.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Writes pending property changes to disk, for example after other code edits values through
     * getConfig. Does nothing before init or when nothing changed.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns the shared instance, or null before init. Property edits made through it do not
     * touch the static fields; they reach them only after being saved and reloaded, because reload
     * starts by loading the file from disk.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Re-reads the file into the same Configuration and reassigns every field in place, so code
     * reading the static fields sees the new values on its next access. Before init it does
     * nothing.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
