/*
 * Reads the Typhoon Release tuning values from a Forge Configuration file into public static
 * fields that the jutsu and entity code read directly. init must run first: it builds the file
 * under the mod config directory, keeps the Configuration in a shared static and then calls
 * loadConfig to fill every field. reload re-runs the same loading against that stored
 * Configuration, and save writes the file only if something changed. Until init has run, every
 * numeric field reads 0 and every boolean reads false, by Java's default field values.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration manager for Typhoon Release jutsu.
 * Handles Strong Consecutive Winds (A-rank), Extreme Consecutive Winds (S-rank),
 * the shared wind entity components - tornadoes and wind columns - and Thunderhead Formation.
 * 
 * All values are configurable in /config/dynamicdojutsu/Typhoon_Release.cfg
 * 
 * Usage:
 * - Access values via public static fields
 * - Call reload() to re-read the values from the config file.
 */
public class TyphoonReleaseConfig {
    
    /**
     * Shared by init, loadConfig, save, reload and getConfig; it stays null until init runs, which
     * is why save and reload check for null first and getConfig can return null.
     */
    private static Configuration config;
    
    // ========== STRONG CONSECUTIVE WINDS (A-RANK) ==========
    
    /**
     * Power threshold for tornado count increases (2 tornadoes at 3.0+)
     */
    public static float strongWinds_tornadoCountThreshold1;
    
    /**
     * Power threshold for tornado count increases (3 tornadoes at 5.0+)
     */
    public static float strongWinds_tornadoCountThreshold2;
    
    /**
     * Power threshold for tornado count increases (4 tornadoes at 7.0+)
     */
    public static float strongWinds_tornadoCountThreshold3;
    
    /**
     * Power threshold for tornado count increases (5 tornadoes at 9.0+)
     */
    public static float strongWinds_tornadoCountThreshold4;
    
    /**
     * Maximum number of tornadoes that can be spawned at any power
     */
    public static int strongWinds_maxTornadoCount;
    
    /**
     * Base duration for tornadoes in ticks
     */
    public static int strongWinds_baseDuration;
    
    /**
     * Additional duration per power level in ticks
     */
    public static float strongWinds_durationPerPower;
    
    /**
     * Power split factor (0.3 = 30% reduction per additional tornado)
     */
    public static float strongWinds_powerSplitFactor;
    
    /**
     * Minimum spawn distance from caster
     */
    public static float strongWinds_baseSpawnDistance;
    
    /**
     * Additional spawn distance per power
     */
    public static float strongWinds_spawnDistancePerPower;
    
    /**
     * Thundering environment bonus multiplier
     */
    public static float strongWinds_thunderingBonus;
    
    /**
     * Raining environment bonus multiplier
     */
    public static float strongWinds_rainingBonus;
    
    // ========== EXTREME CONSECUTIVE WINDS (S-RANK) ==========
    
    /**
     * Base duration for wind column in ticks
     */
    public static int extremeWinds_baseDuration;
    
    /**
     * Additional duration per power level
     */
    public static float extremeWinds_durationPerPower;
    
    /**
     * Spawn distance from caster
     */
    public static float extremeWinds_spawnDistance;
    
    /**
     * Whether to lock caster in place during column
     */
    public static boolean extremeWinds_lockCaster;
    
    /**
     * How strongly caster is locked (0.1-1.0, higher = more restricted)
     */
    public static float extremeWinds_lockStrength;
    
    /**
     * Thundering environment bonus for S-rank
     */
    public static float extremeWinds_thunderingBonus;
    
    /**
     * Raining environment bonus for S-rank
     */
    public static float extremeWinds_rainingBonus;
    
    // ========== TORNADO ENTITY CONFIGURATION ==========
    
    /**
     * Power tier thresholds for tornado intensity scaling
     */
    public static float tornado_tier1Power;
    /**
     * Loaded from the tornado_entity category with defaults 5, 7 and 9. Each value is clamped on
     * its own to 0–20, so the rising order of the tiers holds only while the configured values
     * keep it.
     */
    public static float tornado_tier2Power;
    public static float tornado_tier3Power;
    public static float tornado_tier4Power;
    
    /**
     * Maximum tornado power (capped)
     */
    public static float tornado_maxPower;
    
    /**
     * Tier-based damage multipliers
     */
    public static float tornado_tier1DamageMultiplier;
    /**
     * Each of these is clamped to 0.5–3.0, so a tier can also lower damage; the defaults rise from
     * 1.05 through 1.15 and 1.3 to 1.5.
     */
    public static float tornado_tier2DamageMultiplier;
    public static float tornado_tier3DamageMultiplier;
    public static float tornado_tier4DamageMultiplier;
    
    /**
     * Base damage and scaling
     */
    public static float tornado_baseDamage;
    /**
     * With defaults, 4.0 base plus 1.5 per power meets the 15.0 cap at about power 7.33 (4 + 1.5 ×
     * 7.33 ≈ 15); at power 10 the sum would be 19.0, which the cap holds at 15.0.
     */
    public static float tornado_damagePerPower;
    public static float tornado_maxDamage;
    
    /**
     * Damage interval (how many ticks between damage applications)
     */
    public static int tornado_damageIntervalBase;
    /**
     * getInt range 0–20 with default 15, paired with a base interval clamped to 5–60 whose default
     * is 20.
     */
    public static int tornado_damageIntervalReduction;
    
    /**
     * Range scaling
     */
    public static float tornado_rangePerPower;
    /**
     * With defaults, 4 blocks per power gives 40 blocks at the tornado's default power cap of 10,
     * under the 60-block range cap.
     */
    public static float tornado_maxRange;
    
    /**
     * Tornado growth over time
     */
    public static float tornado_rangeGrowthRate;
    /**
     * Growth is clamped to 0–2.0 per 120 ticks, and the multiplier cap to 1.0–3.0; at 1.0 the cap
     * leaves no room for growth above the base range.
     */
    public static float tornado_maxGrowthMultiplier;
    
    /**
     * Pull and push cycle settings
     */
    public static int tornado_phaseIntervalTicks;
    /**
     * Each pull or push force is a base plus a per-power term; at power 5 the defaults give pull
     * 0.6 + 0.12 × 5 = 1.2 and push 1.0 + 0.18 × 5 = 1.9.
     */
    public static float tornado_pullBaseStrength;
    public static float tornado_pullStrengthPerPower;
    public static float tornado_pushBaseStrength;
    public static float tornado_pushStrengthPerPower;
    
    /**
     * Motion multipliers for knockback effects
     */
    public static float tornado_motionMultiplier;
    /**
     * Clamped to 0.05–1.0 like the horizontal multiplier, so neither can switch knockback off
     * entirely.
     */
    public static float tornado_verticalMotionMultiplier;
    
    /**
     * Chaotic movement settings (high power tornadoes)
     */
    public static float tornado_chaosThreshold;
    /**
     * Chaos applies above the power threshold (default 7); a chance of 0.1 per tick works out to
     * roughly one chaotic push or pull every 10 ticks on average.
     */
    public static float tornado_chaosChance;
    public static float tornado_chaosPullVertical;
    public static float tornado_chaosPushVertical;
    
    /**
     * Blindness settings
     */
    public static int tornado_blindnessBaseDuration;
    /**
     * Both are read with getInt, so duration per power is a whole number of ticks; at power 6 the
     * defaults give 40 + 10 × 6 = 100 ticks, and 6.0 is also the default threshold for the
     * stronger blindness.
     */
    public static int tornado_blindnessDurationPerPower;
    public static float tornado_strongBlindnessThreshold;
    
    /**
     * Nausea settings
     */
    public static float tornado_nauseaThreshold;
    
    /**
     * Debuff application range ratio
     */
    public static float tornado_debuffRangeRatio;
    /**
     * Read with getInt, clamped to 5–60 ticks; the matching range ratio of 0.7 makes a tornado
     * with a 40-block range apply debuffs within 28 blocks.
     */
    public static int tornado_debuffIntervalTicks;
    
    /**
     * Movement speed
     */
    public static float tornado_baseSpeed;
    /**
     * Each is clamped separately, 0.01–0.5 and 0.0–0.2, which does not bound their sum: at power
     * 10 the defaults give 0.1 + 0.05 × 10 = 0.6.
     */
    public static float tornado_speedPerPower;

    
    /**
     * Random movement mode (true = wander randomly, false = track and orbit nearest target)
     */
    public static boolean tornado_randomMovement;
    
    // ========== WIND COLUMN ENTITY CONFIGURATION ==========
    
    /**
     * Tier power thresholds
     */
    public static float windColumn_tier1Power;
    /**
     * Loaded from wind_column_entity with defaults 5, 7 and 9; these keys share names with the
     * tornado tiers, but Forge keys belong to their category, so the two sets are read and saved
     * apart.
     */
    public static float windColumn_tier2Power;
    public static float windColumn_tier3Power;
    public static float windColumn_tier4Power;
    
    /**
     * Maximum power cap
     */
    public static float windColumn_maxPower;
    
    /**
     * Tier-based damage multipliers
     */
    public static float windColumn_tier1DamageMultiplier;
    /**
     * Clamped to 0.5–3.0; the defaults climb more steeply than the tornado ones, ending at 2.2 for
     * tier 4.
     */
    public static float windColumn_tier2DamageMultiplier;
    public static float windColumn_tier3DamageMultiplier;
    public static float windColumn_tier4DamageMultiplier;
    
    /**
     * Range scaling
     */
    public static float windColumn_baseRange;
    /**
     * With defaults, 8 + 6 per power reaches the 70-block cap at about power 10.33; at the 16.0
     * power cap the sum would be 104, held at 70.
     */
    public static float windColumn_rangePerPower;
    public static float windColumn_maxRange;
    
    /**
     * Hold height (suspended height) scaling
     */
    public static float windColumn_baseHoldHeight;
    /**
     * With defaults, 3 + 0.8 per power reaches the 11-block cap at power 10 (3 + 0.8 × 10 = 11).
     */
    public static float windColumn_holdHeightPerPower;
    public static float windColumn_maxHoldHeight;
    
    /**
     * Tier-based hold height multipliers
     */
    public static float windColumn_tier2HeightMultiplier;
    /**
     * Only tiers 2 to 4 have a height multiplier, and each is clamped to 1.0–2.0, so none of them
     * can lower the hold height.
     */
    public static float windColumn_tier3HeightMultiplier;
    public static float windColumn_tier4HeightMultiplier;
    
    /**
     * Tier-based debuff amplifiers
     */
    public static int windColumn_tier1DebuffAmplifier;
    public static int windColumn_tier2DebuffAmplifier;
    public static int windColumn_tier3DebuffAmplifier;
    public static int windColumn_tier4DebuffAmplifier;

    // ========== THUNDERHEAD FORMATION (S-RANK) ==========
    public static int thunderhead_durationTicks;
    /**
     * Tick values here are read with getInt and distances and costs with getFloat; the defaults
     * are 1200 ticks of duration and a 3600-tick cooldown.
     */
    public static int thunderhead_cooldownTicks;
    public static float thunderhead_radius;
    public static float thunderhead_lightningRadius;
    public static int thunderhead_lightningIntervalTicks;
    public static float thunderhead_powerMultiplier;
    public static float thunderhead_strikeChakraCost;
    public static float thunderhead_strikeDamage;
    public static float thunderhead_strikeRange;
    public static int thunderhead_strikeCooldownTicks;
    
    /**
     * Must be called once, before any field is read or reload and save are used, since it is the
     * only place that assigns the shared Configuration.
     */
    public static void init(FMLPreInitializationEvent event) {
        // The subdirectory is created if absent; the mkdirs result is not checked.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        
        // Assigning config before loadConfig matters because loadConfig dereferences it without a
        // null check.
        File configFile = new File(configDir, "Typhoon_Release.cfg");
        config = new Configuration(configFile);
        
        // Fills every public field and saves the file if loading added or changed anything.
        loadConfig();
    }
    
    /**
     * Loads all configuration values from file
     */
    private static void loadConfig() {
        try {
            // Re-reads the file from disk, so values edited there take effect when reload calls
            // this again.
            config.load();
            
            // ========== STRONG CONSECUTIVE WINDS (A-RANK) ==========
            String catStrongWinds = "strong_consecutive_winds";
            // Writes this text above the category in the .cfg file; it changes no values.
            config.addCustomCategoryComment(catStrongWinds,
                "Strong Consecutive Winds (Reppuu Rendan) - A-rank Typhoon Release\n" +
                "Summons multiple tornadoes that ravage the battlefield.\n" +
                "Number of tornadoes scales with charge power.\n" +
                "Environmental bonuses: rain increases power, thunderstorms greatly increase power.");
            
            // Each getFloat call registers the key with its default and comment, then returns the
            // file value clamped to the given min and max, falling back to the default when the
            // key is missing or does not parse. The four thresholds are clamped separately to
            // 1–20.
            strongWinds_tornadoCountThreshold1 = config.getFloat("TornadoCountThreshold1", catStrongWinds, 3.0f, 1.0f, 20.0f,
                "Power threshold for 2 tornadoes. Default: 3.0");
            strongWinds_tornadoCountThreshold2 = config.getFloat("TornadoCountThreshold2", catStrongWinds, 5.0f, 1.0f, 20.0f,
                "Power threshold for 3 tornadoes. Default: 5.0");
            strongWinds_tornadoCountThreshold3 = config.getFloat("TornadoCountThreshold3", catStrongWinds, 7.0f, 1.0f, 20.0f,
                "Power threshold for 4 tornadoes. Default: 7.0");
            strongWinds_tornadoCountThreshold4 = config.getFloat("TornadoCountThreshold4", catStrongWinds, 9.0f, 1.0f, 20.0f,
                "Power threshold for 5 tornadoes. Default: 9.0");
            // Clamped to 1–10 while the default thresholds describe at most 5 tornadoes, matching
            // the default of 5.
            strongWinds_maxTornadoCount = config.getInt("MaxTornadoCount", catStrongWinds, 5, 1, 10,
                "Maximum tornadoes at any power. Default: 5");
            // With defaults a tornado at power 5 would last 400 + 20 × 5 = 500 ticks if the
            // per-power ticks are added to the base.
            strongWinds_baseDuration = config.getInt("BaseDurationTicks", catStrongWinds, 400, 100, 1200,
                "Base tornado duration in ticks. Default: 400 (20 seconds)");
            strongWinds_durationPerPower = config.getFloat("DurationPerPower", catStrongWinds, 20.0f, 0.0f, 100.0f,
                "Additional duration per power level. Default: 20");
            // Clamped to 0–1, so the per-tornado reduction it describes cannot pass 100%.
            strongWinds_powerSplitFactor = config.getFloat("PowerSplitFactor", catStrongWinds, 0.3f, 0.0f, 1.0f,
                "How much power is split among multiple tornadoes. Default: 0.3 (30% reduction per extra)");
            strongWinds_baseSpawnDistance = config.getFloat("BaseSpawnDistance", catStrongWinds, 8.0f, 3.0f, 30.0f,
                "Minimum spawn distance from caster. Default: 8.0 blocks");
            strongWinds_spawnDistancePerPower = config.getFloat("SpawnDistancePerPower", catStrongWinds, 1.5f, 0.0f, 5.0f,
                "Additional spawn distance per power. Default: 1.5");
            // Both bonuses have a minimum of 1.0, so weather can only raise power; a charge of 5.0
            // times the default 1.8 becomes 9.0, the default fourth count threshold.
            strongWinds_thunderingBonus = config.getFloat("ThunderingBonus", catStrongWinds, 1.8f, 1.0f, 3.0f,
                "Power multiplier during thunderstorms. Default: 1.8 (80% bonus)");
            strongWinds_rainingBonus = config.getFloat("RainingBonus", catStrongWinds, 1.3f, 1.0f, 2.0f,
                "Power multiplier during rain. Default: 1.3 (30% bonus)");
            
            // ========== TORNADO ENTITY CONFIGURATION ==========
            String catTornado = "tornado_entity";
            config.addCustomCategoryComment(catTornado,
                "Tornado Entity Configuration\n" +
                "Controls damage, range, pull/push mechanics, and debuffs.\n" +
                "Tornadoes alternate between pull and push phases every few seconds.\n" +
                "Power tiers provide damage multipliers and enhanced effects.");
            
            // The tornado section is read before the extreme winds section, which does not matter
            // since each value is stored under its own category.
            tornado_tier1Power = config.getFloat("Tier1Power", catTornado, 3.0f, 0.0f, 20.0f,
                "Power threshold for Tier 1 (Weak). Default: 3.0");
            tornado_tier2Power = config.getFloat("Tier2Power", catTornado, 5.0f, 0.0f, 20.0f,
                "Power threshold for Tier 2 (Medium). Default: 5.0");
            tornado_tier3Power = config.getFloat("Tier3Power", catTornado, 7.0f, 0.0f, 20.0f,
                "Power threshold for Tier 3 (Strong). Default: 7.0");
            tornado_tier4Power = config.getFloat("Tier4Power", catTornado, 9.0f, 0.0f, 20.0f,
                "Power threshold for Tier 4 (Devastating). Default: 9.0");
            // Clamped to 5–50, so a Tier4Power raised to 20 could sit above a lower power cap.
            tornado_maxPower = config.getFloat("MaxPower", catTornado, 10.0f, 5.0f, 50.0f,
                "Maximum power cap. Default: 10.0");
            
            // Each multiplier is clamped on its own to 0.5–3.0; their rising order is held only by
            // the defaults.
            tornado_tier1DamageMultiplier = config.getFloat("Tier1DamageMultiplier", catTornado, 1.05f, 0.5f, 3.0f,
                "Damage multiplier for Tier 1. Default: 1.05 (5% bonus)");
            tornado_tier2DamageMultiplier = config.getFloat("Tier2DamageMultiplier", catTornado, 1.15f, 0.5f, 3.0f,
                "Damage multiplier for Tier 2. Default: 1.15 (15% bonus)");
            tornado_tier3DamageMultiplier = config.getFloat("Tier3DamageMultiplier", catTornado, 1.3f, 0.5f, 3.0f,
                "Damage multiplier for Tier 3. Default: 1.3 (30% bonus)");
            tornado_tier4DamageMultiplier = config.getFloat("Tier4DamageMultiplier", catTornado, 1.5f, 0.5f, 3.0f,
                "Damage multiplier for Tier 4. Default: 1.5 (50% bonus)");
            
            tornado_baseDamage = config.getFloat("BaseDamage", catTornado, 4.0f, 0.5f, 50.0f,
                "Base damage per tick. Default: 4.0");
            tornado_damagePerPower = config.getFloat("DamagePerPower", catTornado, 1.5f, 0.0f, 10.0f,
                "Additional damage per power level. Default: 1.5");
            tornado_maxDamage = config.getFloat("MaxDamage", catTornado, 15.0f, 5.0f, 100.0f,
                "Maximum damage cap. Default: 15.0");
            
            // The base is clamped to 5–60 ticks; with defaults, taking off the full 15-tick
            // reduction would leave 20 − 15 = 5 ticks.
            tornado_damageIntervalBase = config.getInt("DamageIntervalBase", catTornado, 20, 5, 60,
                "Base ticks between damage ticks. Default: 20");
            tornado_damageIntervalReduction = config.getInt("DamageIntervalReduction", catTornado, 15, 0, 20,
                "Max reduction to interval from power. Default: 15");
            
            tornado_rangePerPower = config.getFloat("RangePerPower", catTornado, 4.0f, 1.0f, 10.0f,
                "Range multiplier per power. Default: 4.0");
            tornado_maxRange = config.getFloat("MaxRange", catTornado, 60.0f, 10.0f, 100.0f,
                "Maximum range cap. Default: 60.0 blocks");
            
            // The config comment states the growth period as 120 ticks; this value is the amount
            // per period, clamped to 0–2.0.
            tornado_rangeGrowthRate = config.getFloat("RangeGrowthRate", catTornado, 0.6f, 0.0f, 2.0f,
                "How much range grows over time (per 120 ticks). Default: 0.6");
            tornado_maxGrowthMultiplier = config.getFloat("MaxGrowthMultiplier", catTornado, 1.6f, 1.0f, 3.0f,
                "Maximum growth multiplier. Default: 1.6");
            
            // Phases switch every 40 ticks by default, and the value is clamped to 10–100.
            tornado_phaseIntervalTicks = config.getInt("PhaseIntervalTicks", catTornado, 40, 10, 100,
                "Ticks between pull/push phase switches. Default: 40 (2 seconds)");
            tornado_pullBaseStrength = config.getFloat("PullBaseStrength", catTornado, 0.6f, 0.1f, 2.0f,
                "Base pull strength. Default: 0.6");
            tornado_pullStrengthPerPower = config.getFloat("PullStrengthPerPower", catTornado, 0.12f, 0.0f, 0.5f,
                "Additional pull strength per power. Default: 0.12");
            tornado_pushBaseStrength = config.getFloat("PushBaseStrength", catTornado, 1.0f, 0.1f, 3.0f,
                "Base push strength. Default: 1.0");
            tornado_pushStrengthPerPower = config.getFloat("PushStrengthPerPower", catTornado, 0.18f, 0.0f, 0.5f,
                "Additional push strength per power. Default: 0.18");
            
            tornado_motionMultiplier = config.getFloat("MotionMultiplier", catTornado, 0.25f, 0.05f, 1.0f,
                "Horizontal motion multiplier. Default: 0.25");
            tornado_verticalMotionMultiplier = config.getFloat("VerticalMotionMultiplier", catTornado, 0.3f, 0.05f, 1.0f,
                "Vertical motion multiplier. Default: 0.3");
            
            // The chaos threshold of 7.0 equals the default Tier3Power.
            tornado_chaosThreshold = config.getFloat("ChaosThreshold", catTornado, 7.0f, 1.0f, 20.0f,
                "Power threshold for chaotic vertical motion. Default: 7.0");
            tornado_chaosChance = config.getFloat("ChaosChance", catTornado, 0.1f, 0.0f, 1.0f,
                "Chance per tick for chaos effect. Default: 0.1 (10%)");
            tornado_chaosPullVertical = config.getFloat("ChaosPullVertical", catTornado, 0.4f, 0.0f, 2.0f,
                "Base vertical motion during chaos pull. Default: 0.4");
            tornado_chaosPushVertical = config.getFloat("ChaosPushVertical", catTornado, 0.2f, 0.0f, 2.0f,
                "Base vertical motion during chaos push. Default: 0.2");
            
            // Read with getInt, so both values are whole ticks.
            tornado_blindnessBaseDuration = config.getInt("BlindnessBaseDuration", catTornado, 40, 10, 200,
                "Base blindness duration in ticks. Default: 40");
            tornado_blindnessDurationPerPower = config.getInt("BlindnessDurationPerPower", catTornado, 10, 0, 50,
                "Additional blindness duration per power. Default: 10");
            tornado_strongBlindnessThreshold = config.getFloat("StrongBlindnessThreshold", catTornado, 6.0f, 1.0f, 20.0f,
                "Power threshold for stronger blindness (amplifier 1). Default: 6.0");
            
            // Nausea starts at 5.0 by default, below the 6.0 threshold for strong blindness.
            tornado_nauseaThreshold = config.getFloat("NauseaThreshold", catTornado, 5.0f, 1.0f, 20.0f,
                "Power threshold to also apply nausea. Default: 5.0");
            
            tornado_debuffRangeRatio = config.getFloat("DebuffRangeRatio", catTornado, 0.7f, 0.1f, 1.0f,
                "Ratio of range where debuffs apply (inner zone). Default: 0.7");
            tornado_debuffIntervalTicks = config.getInt("DebuffIntervalTicks", catTornado, 25, 5, 60,
                "Ticks between debuff applications. Default: 25");
            
            // Clamped to 0.01–0.5, so a tornado always has some base speed.
            tornado_baseSpeed = config.getFloat("BaseSpeed", catTornado, 0.1f, 0.01f, 0.5f,
                "Base movement speed. Default: 0.1");
            tornado_speedPerPower = config.getFloat("SpeedPerPower", catTornado, 0.05f, 0.0f, 0.2f,
                "Additional speed per power. Default: 0.05");

            // getBoolean returns the stored flag, or true when the key is absent.
            tornado_randomMovement = config.getBoolean("RandomMovement", catTornado, true,
                "If true, tornadoes wander in random directions. If false, they seek and orbit the nearest target. Default: true");
            
            // ========== EXTREME CONSECUTIVE WINDS (S-RANK) ==========
            String catExtremeWinds = "extreme_consecutive_winds";
            // Like the other category comments, this only annotates the file.
            config.addCustomCategoryComment(catExtremeWinds,
                "Extreme Consecutive Winds (Kyokugen Reppuu) - S-rank Typhoon Release\n" +
                "Creates a massive wind column that suspends and damages enemies.\n" +
                "Can lock the caster in place for channeling.\n" +
                "More powerful than individual tornadoes but single-target focused.");
            
            // With defaults a column at power 10 would last 100 + 15 × 10 = 250 ticks.
            extremeWinds_baseDuration = config.getInt("BaseDurationTicks", catExtremeWinds, 100, 40, 600,
                "Base column duration in ticks. Default: 100 (5 seconds)");
            extremeWinds_durationPerPower = config.getFloat("DurationPerPower", catExtremeWinds, 15.0f, 0.0f, 50.0f,
                "Additional duration per power. Default: 15");
            extremeWinds_spawnDistance = config.getFloat("SpawnDistance", catExtremeWinds, 10.0f, 3.0f, 30.0f,
                "Spawn distance from caster. Default: 10.0 blocks");
            // The lock flag and its strength are read separately; with the lock off, the strength
            // value is still loaded.
            extremeWinds_lockCaster = config.getBoolean("LockCaster", catExtremeWinds, true,
                "Whether to lock caster in place during column. Default: true");
            // Clamped to 0.1–1.0, where 1.0 is the default full lock.
            extremeWinds_lockStrength = config.getFloat("LockStrength", catExtremeWinds, 1.0f, 0.1f, 1.0f,
                "How strongly caster is held in place. Default: 1.0 (full lock)");
            // Clamped to 1.0–3.0 and 1.0–2.0 like the A-rank bonuses, so weather never lowers
            // power.
            extremeWinds_thunderingBonus = config.getFloat("ThunderingBonus", catExtremeWinds, 1.6f, 1.0f, 3.0f,
                "Power multiplier during thunderstorms. Default: 1.6 (60% bonus)");
            extremeWinds_rainingBonus = config.getFloat("RainingBonus", catExtremeWinds, 1.3f, 1.0f, 2.0f,
                "Power multiplier during rain. Default: 1.3 (30% bonus)");
            
            // ========== WIND COLUMN ENTITY CONFIGURATION ==========
            String catWindColumn = "wind_column_entity";
            // Starts the wind column entity category, whose keys mirror the tornado category's
            // names.
            config.addCustomCategoryComment(catWindColumn,
                "Wind Column Entity Configuration\n" +
                "Controls damage tiers, range, hold height, and debuff potency.\n" +
                "Wind columns suspend enemies in the air and apply strong debuffs.");
            
            windColumn_tier1Power = config.getFloat("Tier1Power", catWindColumn, 3.0f, 0.0f, 20.0f,
                "Power threshold for Tier 1 (Basic). Default: 3.0");
            windColumn_tier2Power = config.getFloat("Tier2Power", catWindColumn, 5.0f, 0.0f, 20.0f,
                "Power threshold for Tier 2 (Enhanced). Default: 5.0");
            windColumn_tier3Power = config.getFloat("Tier3Power", catWindColumn, 7.0f, 0.0f, 20.0f,
                "Power threshold for Tier 3 (Advanced). Default: 7.0");
            windColumn_tier4Power = config.getFloat("Tier4Power", catWindColumn, 9.0f, 0.0f, 20.0f,
                "Power threshold for Tier 4 (Master). Default: 9.0");
            // A charge of 10.0 times the default thunder bonus of 1.6 equals 16.0, the default
            // cap.
            windColumn_maxPower = config.getFloat("MaxPower", catWindColumn, 16.0f, 5.0f, 50.0f,
                "Maximum power (with environmental bonuses). Default: 16.0");
            
            windColumn_tier1DamageMultiplier = config.getFloat("Tier1DamageMultiplier", catWindColumn, 1.0f, 0.5f, 3.0f,
                "Damage multiplier for Tier 1. Default: 1.0");
            windColumn_tier2DamageMultiplier = config.getFloat("Tier2DamageMultiplier", catWindColumn, 1.3f, 0.5f, 3.0f,
                "Damage multiplier for Tier 2. Default: 1.3");
            windColumn_tier3DamageMultiplier = config.getFloat("Tier3DamageMultiplier", catWindColumn, 1.7f, 0.5f, 3.0f,
                "Damage multiplier for Tier 3. Default: 1.7");
            windColumn_tier4DamageMultiplier = config.getFloat("Tier4DamageMultiplier", catWindColumn, 2.2f, 0.5f, 3.0f,
                "Damage multiplier for Tier 4. Default: 2.2");
            
            // BaseRange can be 0, leaving range entirely to the per-power term.
            windColumn_baseRange = config.getFloat("BaseRange", catWindColumn, 8.0f, 0.0f, 40.0f,
                "Base range before power scaling. Default: 8.0");
            windColumn_rangePerPower = config.getFloat("RangePerPower", catWindColumn, 6.0f, 0.5f, 15.0f,
                "Range per power level. Default: 6.0");
            windColumn_maxRange = config.getFloat("MaxRange", catWindColumn, 70.0f, 20.0f, 150.0f,
                "Maximum range cap. Default: 70.0");
            
            // Clamped to 1–10 for the base and 5–30 for the cap.
            windColumn_baseHoldHeight = config.getFloat("BaseHoldHeight", catWindColumn, 3.0f, 1.0f, 10.0f,
                "Base height enemies are held at. Default: 3.0");
            windColumn_holdHeightPerPower = config.getFloat("HoldHeightPerPower", catWindColumn, 0.8f, 0.0f, 2.0f,
                "Additional height per power. Default: 0.8");
            windColumn_maxHoldHeight = config.getFloat("MaxHoldHeight", catWindColumn, 11.0f, 5.0f, 30.0f,
                "Maximum hold height. Default: 11.0");
            
            windColumn_tier2HeightMultiplier = config.getFloat("Tier2HeightMultiplier", catWindColumn, 1.15f, 1.0f, 2.0f,
                "Height multiplier for Tier 2. Default: 1.15");
            windColumn_tier3HeightMultiplier = config.getFloat("Tier3HeightMultiplier", catWindColumn, 1.3f, 1.0f, 2.0f,
                "Height multiplier for Tier 3. Default: 1.3");
            windColumn_tier4HeightMultiplier = config.getFloat("Tier4HeightMultiplier", catWindColumn, 1.5f, 1.0f, 2.0f,
                "Height multiplier for Tier 4. Default: 1.5");
            
            // The defaults rise one step per tier; nothing here keeps that order once values are
            // edited.
            windColumn_tier1DebuffAmplifier = config.getInt("Tier1DebuffAmplifier", catWindColumn, 0, 0, 10,
                "Debuff amplifier for Tier 1. Default: 0 (basic)");
            windColumn_tier2DebuffAmplifier = config.getInt("Tier2DebuffAmplifier", catWindColumn, 1, 0, 10,
                "Debuff amplifier for Tier 2. Default: 1 (moderate)");
            windColumn_tier3DebuffAmplifier = config.getInt("Tier3DebuffAmplifier", catWindColumn, 2, 0, 10,
                "Debuff amplifier for Tier 3. Default: 2 (strong)");
            windColumn_tier4DebuffAmplifier = config.getInt("Tier4DebuffAmplifier", catWindColumn, 3, 0, 10,
                "Debuff amplifier for Tier 4. Default: 3 (maximum)");

            // ========== THUNDERHEAD FORMATION (S-RANK) ==========
            String catThunder = "thunderhead_formation";
            // Starts the thunderhead category; the text describes storm use in-game and does not
            // affect loading.
            config.addCustomCategoryComment(catThunder,
                "Thunderhead Formation (Raikouun Keisei) - S-rank\n" +
                "Activate to summon a storm overhead. While the storm is active:\n" +
                "  - Use again to call a directed lightning bolt at your aim point.\n" +
                "  - Sneak + use to dissipate the storm early.\n" +
                "Boosts Typhoon jutsu power while active. Summons lightning periodically.");

            // Clamped to 100–6000 ticks for duration and 200–12000 for cooldown.
            thunderhead_durationTicks = config.getInt("DurationTicks", catThunder, 1200, 100, 6000,
                "How long the storm lasts in ticks. Default: 1200 (60 seconds)");
            thunderhead_cooldownTicks = config.getInt("CooldownTicks", catThunder, 3600, 200, 12000,
                "Cooldown after using Thunderhead Formation. Default: 3600 (3 minutes)");
            // The storm radius and the lightning strike radius are separate values with separate
            // clamps (5–80 and 5–60).
            thunderhead_radius = config.getFloat("StormRadius", catThunder, 30.0f, 5.0f, 80.0f,
                "Radius of storm cloud/effect area in blocks. Default: 30");
            thunderhead_lightningRadius = config.getFloat("LightningStrikeRadius", catThunder, 20.0f, 5.0f, 60.0f,
                "Max distance from caster that lightning can strike. Default: 20");
            // Periodic strikes come every 60 ticks by default, clamped to 10–400.
            thunderhead_lightningIntervalTicks = config.getInt("LightningIntervalTicks", catThunder, 60, 10, 400,
                "Ticks between vanilla lightning strikes. Default: 60 (3 seconds)");
            // Clamped to 1.0–3.0, so an active storm never lowers Typhoon power.
            thunderhead_powerMultiplier = config.getFloat("PowerMultiplier", catThunder, 1.35f, 1.0f, 3.0f,
                "Multiplier applied to Typhoon jutsu power while storm is active. Default: 1.35 (+35%)");
            // The cost can be set to 0, making directed bolts free.
            thunderhead_strikeChakraCost = config.getFloat("DirectedBoltChakraCost", catThunder, 300.0f, 0.0f, 5000.0f,
                "Chakra cost to call a directed bolt while the storm is active. Default: 300");
            // Damage can also be 0, clamped to 0–100.
            thunderhead_strikeDamage = config.getFloat("DirectedBoltDamage", catThunder, 12.0f, 0.0f, 100.0f,
                "Armor-bypassing damage dealt by a directed bolt. Default: 12");
            thunderhead_strikeRange = config.getFloat("DirectedBoltRange", catThunder, 30.0f, 5.0f, 80.0f,
                "Max targeting range of the directed bolt in blocks. Default: 30");
            // A cooldown of 0 is allowed, removing the wait between directed bolts.
            thunderhead_strikeCooldownTicks = config.getInt("DirectedBoltCooldownTicks", catThunder, 40, 0, 1200,
                "Ticks between directed bolts. Default: 40 (2 seconds)");

        } catch (Exception e) {
            // Reports the failure and returns normally; fields assigned before the throwing line
            // keep their new values, and the rest keep their previous ones, or 0 and false on the
            // first load.
            System.err.println("[ShinobiAddon] Error loading Typhoon release config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception; on a first run, registering the missing keys marks the
            // Configuration changed, so the file is written with every default and comment.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }
    
    /**
     * Saves configuration to disk
     */
    public static void save() {
        // Does nothing before init, and nothing when no value differs from what was loaded.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }
    
    /**
     * Gets the underlying Configuration object
     */
    public static Configuration getConfig() {
        // Returns null before init; callers that use the returned object directly act on the same
        // state the static fields were read from.
        return config;
    }
    
    /**
     * Reloads configuration from disk
     */
    public static void reload() {
        // A no-op before init; afterwards it re-reads the file and assigns every public field
        // again, then saves if needed.
        if (config != null) {
            loadConfig();
        }
    }
}
