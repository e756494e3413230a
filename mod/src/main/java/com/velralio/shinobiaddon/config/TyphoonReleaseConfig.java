/*
 * Loads the Typhoon Release technique settings from a Forge Configuration file into public static
 * fields that gameplay code reads directly. init builds the file path under the mod configuration
 * directory, creates the Configuration and hands off to loadConfig. loadConfig reads six
 * categories in a fixed sequence, writes defaults for missing keys and saves the file only when
 * the Configuration reports a change. reload repeats that read on the same Configuration, save
 * flushes pending edits, and getConfig exposes the shared instance; before init runs that instance
 * is null, so reload and save do nothing and getConfig returns null.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Holds every Typhoon Release tuning value read from dynamicdojutsu/Typhoon_Release.cfg. All fields
 * are static and hold Java defaults (0, 0.0f, false) until init runs, so init must run during
 * pre-init before anything reads them. A reload overwrites the fields in place.
 */
public class TyphoonReleaseConfig {

    /**
     * Single Configuration shared by loadConfig, save, reload and getConfig. It is null until init
     * assigns it. A second call to init replaces it with a new object, so a reference obtained
     * earlier from getConfig then still points at the old instance.
     */
    private static Configuration config;

    // Config Values - Strong Consecutive Winds (Reppuu Rendan)
    public static float strongWinds_tornadoCountThreshold1;
    /**
     * The four tornado-count thresholds are each clamped to 1.0..20.0 on their own. Nothing here
     * keeps them in ascending order, so their order depends entirely on what the file contains.
     */
    public static float strongWinds_tornadoCountThreshold2;
    public static float strongWinds_tornadoCountThreshold3;
    public static float strongWinds_tornadoCountThreshold4;
    /**
     * Clamped to 1..10 when read, so a file value of 0 comes back as 1 and 15 comes back as 10.
     */
    public static int strongWinds_maxTornadoCount;
    /**
     * Tick count clamped to 100..1200. It is an int while the per-power step below is a float, so
     * the two are read and clamped with different getter types.
     */
    public static int strongWinds_baseDuration;
    public static float strongWinds_durationPerPower;
    /**
     * Clamped to 0.0..1.0, so a file value above 1 is returned as 1.0 and a negative one as 0.0.
     */
    public static float strongWinds_powerSplitFactor;
    /**
     * Clamped to 3.0..30.0 blocks. The per-power step on the next field is clamped separately to
     * 0.0..5.0.
     */
    public static float strongWinds_baseSpawnDistance;
    public static float strongWinds_spawnDistancePerPower;
    /**
     * Both weather multipliers have a lower bound of 1.0 (thundering up to 3.0, raining up to
     * 2.0). A file value such as 0.5 is therefore raised to 1.0 rather than taken as a reduction.
     */
    public static float strongWinds_thunderingBonus;
    public static float strongWinds_rainingBonus;

    // Config Values - Tornado Entity
    public static float tornado_tier1Power;
    /**
     * The tier power thresholds accept 0.0..20.0 each and are clamped independently of one another
     * and of MaxPower.
     */
    public static float tornado_tier2Power;
    public static float tornado_tier3Power;
    public static float tornado_tier4Power;
    /**
     * Clamped to 5.0..50.0. This range is separate from the tier thresholds' 0.0..20.0, so the cap
     * and the thresholds are not compared here.
     */
    public static float tornado_maxPower;
    /**
     * The tier damage multipliers share the range 0.5..3.0, so a tier can be configured below 1.0
     * as well as above it.
     */
    public static float tornado_tier1DamageMultiplier;
    public static float tornado_tier2DamageMultiplier;
    public static float tornado_tier3DamageMultiplier;
    public static float tornado_tier4DamageMultiplier;
    /**
     * Base, per-power and maximum damage are clamped separately: 0.5..50.0, 0.0..10.0 and
     * 5.0..100.0.
     */
    public static float tornado_baseDamage;
    public static float tornado_damagePerPower;
    public static float tornado_maxDamage;
    /**
     * Base interval is an int tick count clamped to 5..60. The reduction on the next field is
     * clamped to 0..20 without reference to this value.
     */
    public static int tornado_damageIntervalBase;
    public static int tornado_damageIntervalReduction;
    /**
     * Range per power accepts 1.0..10.0 and the range cap 10.0..100.0; they are read
     * independently.
     */
    public static float tornado_rangePerPower;
    public static float tornado_maxRange;
    public static float tornado_rangeGrowthRate;
    public static float tornado_maxGrowthMultiplier;
    /**
     * Int tick count clamped to 10..100 between phase switches.
     */
    public static int tornado_phaseIntervalTicks;
    /**
     * Pull and push each have a base strength and a per-power step. The bases accept 0.1..2.0 for
     * pull and 0.1..3.0 for push, and both steps accept 0.0..0.5.
     */
    public static float tornado_pullBaseStrength;
    public static float tornado_pullStrengthPerPower;
    public static float tornado_pushBaseStrength;
    public static float tornado_pushStrengthPerPower;
    public static float tornado_motionMultiplier;
    public static float tornado_verticalMotionMultiplier;
    /**
     * The chaos threshold is a power level (1.0..20.0), while the chance on the next field is a
     * fraction clamped to 0.0..1.0.
     */
    public static float tornado_chaosThreshold;
    public static float tornado_chaosChance;
    public static float tornado_chaosPullVertical;
    public static float tornado_chaosPushVertical;
    /**
     * Both blindness durations are int tick counts: the base is clamped to 10..200 and the
     * per-power step to 0..50.
     */
    public static int tornado_blindnessBaseDuration;
    public static int tornado_blindnessDurationPerPower;
    public static float tornado_strongBlindnessThreshold;
    public static float tornado_nauseaThreshold;
    /**
     * Fraction of the range clamped to 0.1..1.0, so it can never exceed the full range.
     */
    public static float tornado_debuffRangeRatio;
    public static int tornado_debuffIntervalTicks;
    /**
     * Speed base accepts 0.01..0.5 and the per-power step 0.0..0.2.
     */
    public static float tornado_baseSpeed;
    public static float tornado_speedPerPower;
    /**
     * Read with getBoolean, which falls back to the default true when the stored text is not a
     * boolean.
     */
    public static boolean tornado_randomMovement;

    // Config Values - Extreme Consecutive Winds (Kyokugen Reppuu)
    public static int extremeWinds_baseDuration;
    /**
     * Float per-power step (0.0..50.0) paired with the int BaseDurationTicks of the
     * extreme_consecutive_winds category.
     */
    public static float extremeWinds_durationPerPower;
    public static float extremeWinds_spawnDistance;
    /**
     * Toggle and strength are read independently, so a strength value is still loaded when the
     * lock is off.
     */
    public static boolean extremeWinds_lockCaster;
    /**
     * Upper bound 1.0 equals the default, so the file can only lower this value, down to 0.1.
     */
    public static float extremeWinds_lockStrength;
    public static float extremeWinds_thunderingBonus;
    public static float extremeWinds_rainingBonus;

    // Config Values - Wind Column Entity
    public static float windColumn_tier1Power;
    public static float windColumn_tier2Power;
    public static float windColumn_tier3Power;
    public static float windColumn_tier4Power;
    /**
     * Clamped to 5.0..50.0. The wind column keeps its own tier thresholds and cap, separate from
     * the tornado ones even though the key names match.
     */
    public static float windColumn_maxPower;
    public static float windColumn_tier1DamageMultiplier;
    public static float windColumn_tier2DamageMultiplier;
    public static float windColumn_tier3DamageMultiplier;
    public static float windColumn_tier4DamageMultiplier;
    /**
     * Base range may be 0.0. The per-power step is clamped to 0.5..15.0 and the cap to
     * 20.0..150.0, each on its own.
     */
    public static float windColumn_baseRange;
    public static float windColumn_rangePerPower;
    public static float windColumn_maxRange;
    /**
     * Hold height base (1.0..10.0), per-power step (0.0..2.0) and cap (5.0..30.0) are clamped
     * independently.
     */
    public static float windColumn_baseHoldHeight;
    public static float windColumn_holdHeightPerPower;
    public static float windColumn_maxHoldHeight;
    /**
     * The height multipliers for tiers 2 to 4 are clamped to 1.0..2.0, so none can fall below 1.0.
     */
    public static float windColumn_tier2HeightMultiplier;
    public static float windColumn_tier3HeightMultiplier;
    public static float windColumn_tier4HeightMultiplier;
    /**
     * Int amplifiers, each clamped to 0..10. No ordering between tiers is enforced here.
     */
    public static int windColumn_tier1DebuffAmplifier;
    public static int windColumn_tier2DebuffAmplifier;
    public static int windColumn_tier3DebuffAmplifier;
    public static int windColumn_tier4DebuffAmplifier;

    // Config Values - Atmospheric Pressure System
    public static boolean    pressure_enabled;
    /**
     * MaxStacks and HighStackThreshold are both clamped to 1..30 independently, so the threshold
     * can be set above the maximum.
     */
    public static int        pressure_maxStacks;
    public static int        pressure_decayIntervalTicks;
    public static int        pressure_highStackThreshold;
    /**
     * Per-stack knockback fraction clamped to 0.0..1.0.
     */
    public static float      pressure_knockbackBonusPerStack;
    /**
     * Chance clamped to 0.0..1.0 and strength to 0.0..0.5.
     */
    public static float      pressure_movementDisruptChance;
    public static float      pressure_movementDisruptStrength;
    /**
     * Int clamped to 1..5, so at least one stack is added per hit.
     */
    public static int        pressure_stacksPerHit;

    // Config Values - Pressure Collapse
    public static float      pressureCollapse_basePower;
    /**
     * Clamped to 1.0..20.0. BasePower is clamped to 0.1..9.5 in its own call, with no comparison
     * between the two.
     */
    public static float      pressureCollapse_maxPower;
    /**
     * Measured in ticks but stored as a float because it is read with getFloat. A fractional file
     * value such as 80.5 is kept rather than rounded.
     */
    public static float      pressureCollapse_powerupDelay;
    /**
     * Blast duration is an int tick count (8..60); the radius on the next field is a float in
     * blocks (4.0..40.0).
     */
    public static int        pressureCollapse_blastDuration;
    public static float      pressureCollapse_blastMaxRadius;
    /**
     * Base and per-power knockback are clamped to 0.1..5.0 and 0.0..1.0 respectively.
     */
    public static float      pressureCollapse_knockbackBase;
    public static float      pressureCollapse_knockbackPerPower;
    /**
     * Base damage accepts 0.5..50.0 and the per-power step 0.0..10.0.
     */
    public static float      pressureCollapse_damage;
    public static float      pressureCollapse_damagePerPower;
    /**
     * Int tick count clamped to 5..400.
     */
    public static int        pressureCollapse_stunDurationTicks;
    /**
     * Both tactical toggles fall back to their default true when the stored text is not a boolean.
     */
    public static boolean    pressureCollapse_deflectProjectiles;
    public static boolean    pressureCollapse_destroyWeakBlocks;
    /**
     * Suck-in length is an int tick count (5..80); the pull force on the next field is a per-tick
     * float (0.005..0.5).
     */
    public static int        pressureCollapse_suckDurationTicks;
    public static float      pressureCollapse_suckStrength;
    /**
     * Int tick count clamped to 20..6000.
     */
    public static int        pressureCollapse_cooldownTicks;

    // Config Values - Thunderhead Formation
    public static int        thunderhead_durationTicks;
    /**
     * Storm duration (100..6000) and cooldown (200..12000) are both int tick counts, clamped
     * independently.
     */
    public static int        thunderhead_cooldownTicks;
    /**
     * Storm radius (5.0..80.0) and lightning strike radius (5.0..60.0) are read separately, so the
     * strike radius can be set larger than the storm radius.
     */
    public static float      thunderhead_radius;
    public static float      thunderhead_lightningRadius;
    public static int        thunderhead_lightningIntervalTicks;
    /**
     * Clamped to 1.0..3.0, so the file cannot set a multiplier below 1.0.
     */
    public static float      thunderhead_powerMultiplier;
    /**
     * Directed-bolt cost accepts 0.0, so the file can make the bolt cost nothing.
     */
    public static float      thunderhead_strikeChakraCost;
    public static float      thunderhead_strikeDamage;
    public static float      thunderhead_strikeRange;
    /**
     * Int tick count clamped to 0..1200. A value of 0 allows bolts on consecutive uses.
     */
    public static int        thunderhead_strikeCooldownTicks;

    /**
     * Must receive the pre-init event, because the folder comes from its mod configuration
     * directory. Calling it again builds a fresh Configuration from disk and reloads every field.
     */
    public static void init(FMLPreInitializationEvent event) {
        // Create custom config folder
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        // mkdirs also creates any missing parent folders. When the folder already exists, nothing
        // is created.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // The file sits inside the dynamicdojutsu folder, not directly in the mod configuration
        // directory.
        File configFile = new File(configDir, "Typhoon_Release.cfg");
        // Assigning here replaces any earlier Configuration. loadConfig, save and reload then work
        // on this new instance.
        config = new Configuration(configFile);
        // Fills the static fields right away, so they hold file values as soon as init returns.
        loadConfig();
    }

    /**
     * Reads six categories in a fixed sequence, assigning each field from getFloat, getInt or
     * getBoolean. Each getter creates a missing key with its default. getFloat and getInt clamp
     * the stored number to the min and max arguments. Because reload calls this again on the same
     * instance, the fields are refreshed from the current file contents.
     */
    private static void loadConfig() {
        // The try block covers every read. An exception stops the sequence at that point: fields
        // assigned before it keep their new values, and the rest keep whatever they held before,
        // which on the first run are the Java defaults.
        try {
            // Re-reads the file from disk, so edits made while the game runs are picked up on
            // reload.
            config.load();

            // ========== Strong Consecutive Winds (Reppuu Rendan) ==========
            String catStrongWinds = "strong_consecutive_winds";
            // Sets the header text that Forge writes above this category when the file is saved.
            config.addCustomCategoryComment(catStrongWinds, 
                "Strong Consecutive Winds (Reppuu Rendan) - A-rank Typhoon Release\n" +
                "Summons multiple tornadoes that ravage the battlefield.\n" +
                "Number of tornadoes scales with charge power.\n" +
                "Environmental bonuses: rain increases power, thunderstorms greatly increase power.");
            
            // getFloat returns the stored value clamped to its range; for example, a file value of
            // 25.0 comes back as 20.0 and 0.5 comes back as 1.0. Text that cannot be parsed as a
            // number yields the default, 3.0.
            strongWinds_tornadoCountThreshold1 = config.getFloat("TornadoCountThreshold1", catStrongWinds, 3.0f, 1.0f, 20.0f,
                "Power threshold for 2 tornadoes. Default: 3.0");
            
            strongWinds_tornadoCountThreshold2 = config.getFloat("TornadoCountThreshold2", catStrongWinds, 5.0f, 1.0f, 20.0f,
                "Power threshold for 3 tornadoes. Default: 5.0");
            
            strongWinds_tornadoCountThreshold3 = config.getFloat("TornadoCountThreshold3", catStrongWinds, 7.0f, 1.0f, 20.0f,
                "Power threshold for 4 tornadoes. Default: 7.0");
            
            strongWinds_tornadoCountThreshold4 = config.getFloat("TornadoCountThreshold4", catStrongWinds, 9.0f, 1.0f, 20.0f,
                "Power threshold for 5 tornadoes. Default: 9.0");
            
            // getInt clamps in the same way: MaxTornadoCount=12 yields 10, and a non-integer entry
            // yields the default 5.
            strongWinds_maxTornadoCount = config.getInt("MaxTornadoCount", catStrongWinds, 5, 1, 10,
                "Maximum tornadoes at any power. Default: 5");
            
            // The same key name is used again in the extreme_consecutive_winds category. Keys are
            // scoped by category, so the two settings are stored and read separately.
            strongWinds_baseDuration = config.getInt("BaseDurationTicks", catStrongWinds, 400, 100, 1200,
                "Base tornado duration in ticks. Default: 400 (20 seconds)");
            
            strongWinds_durationPerPower = config.getFloat("DurationPerPower", catStrongWinds, 20.0f, 0.0f, 100.0f,
                "Additional duration per power level. Default: 20");
            
            // A file value of 1.5 is returned as 1.0, the top of this range.
            strongWinds_powerSplitFactor = config.getFloat("PowerSplitFactor", catStrongWinds, 0.3f, 0.0f, 1.0f,
                "How much power is split among multiple tornadoes. Default: 0.3 (30% reduction per extra)");
            
            strongWinds_baseSpawnDistance = config.getFloat("BaseSpawnDistance", catStrongWinds, 8.0f, 3.0f, 30.0f,
                "Minimum spawn distance from caster. Default: 8.0 blocks");
            
            strongWinds_spawnDistancePerPower = config.getFloat("SpawnDistancePerPower", catStrongWinds, 1.5f, 0.0f, 5.0f,
                "Additional spawn distance per power. Default: 1.5");
            
            // A stored 0.8 is raised to 1.0, the lower bound, when read.
            strongWinds_thunderingBonus = config.getFloat("ThunderingBonus", catStrongWinds, 1.8f, 1.0f, 3.0f,
                "Power multiplier during thunderstorms. Default: 1.8 (80% bonus)");
            
            strongWinds_rainingBonus = config.getFloat("RainingBonus", catStrongWinds, 1.3f, 1.0f, 2.0f,
                "Power multiplier during rain. Default: 1.3 (30% bonus)");

            // ========== Tornado Entity ==========
            String catTornado = "tornado_entity";
            // Starts the tornado_entity category, which reuses key names such as Tier1Power and
            // MaxPower that also appear in wind_column_entity.
            config.addCustomCategoryComment(catTornado,
                "Tornado Entity Configuration\n" +
                "Controls damage, range, pull/push mechanics, and debuffs.\n" +
                "Tornadoes alternate between pull and push phases every few seconds.\n" +
                "Power tiers provide damage multipliers and enhanced effects.");
            
            tornado_tier1Power = config.getFloat("Tier1Power", catTornado, 3.0f, 0.0f, 20.0f,
                "Power threshold for Tier 1 (Weak). Default: 3.0");
            
            tornado_tier2Power = config.getFloat("Tier2Power", catTornado, 5.0f, 0.0f, 20.0f,
                "Power threshold for Tier 2 (Medium). Default: 5.0");
            
            tornado_tier3Power = config.getFloat("Tier3Power", catTornado, 7.0f, 0.0f, 20.0f,
                "Power threshold for Tier 3 (Strong). Default: 7.0");
            
            tornado_tier4Power = config.getFloat("Tier4Power", catTornado, 9.0f, 0.0f, 20.0f,
                "Power threshold for Tier 4 (Devastating). Default: 9.0");
            
            // A stored 3.0 is raised to 5.0, because the minimum of this range is above several
            // tier thresholds' possible values.
            tornado_maxPower = config.getFloat("MaxPower", catTornado, 10.0f, 5.0f, 50.0f,
                "Maximum power cap. Default: 10.0");
            
            tornado_tier1DamageMultiplier = config.getFloat("Tier1DamageMultiplier", catTornado, 1.05f, 0.5f, 3.0f,
                "Damage multiplier for Tier 1. Default: 1.05 (5% bonus)");
            
            tornado_tier2DamageMultiplier = config.getFloat("Tier2DamageMultiplier", catTornado, 1.15f, 0.5f, 3.0f,
                "Damage multiplier for Tier 2. Default: 1.15 (15% bonus)");
            
            tornado_tier3DamageMultiplier = config.getFloat("Tier3DamageMultiplier", catTornado, 1.30f, 0.5f, 3.0f,
                "Damage multiplier for Tier 3. Default: 1.3 (30% bonus)");
            
            tornado_tier4DamageMultiplier = config.getFloat("Tier4DamageMultiplier", catTornado, 1.50f, 0.5f, 3.0f,
                "Damage multiplier for Tier 4. Default: 1.5 (50% bonus)");
            
            tornado_baseDamage = config.getFloat("BaseDamage", catTornado, 4.0f, 0.5f, 50.0f,
                "Base damage per tick. Default: 4.0");
            
            tornado_damagePerPower = config.getFloat("DamagePerPower", catTornado, 1.5f, 0.0f, 10.0f,
                "Additional damage per power level. Default: 1.5");
            
            tornado_maxDamage = config.getFloat("MaxDamage", catTornado, 15.0f, 5.0f, 100.0f,
                "Maximum damage cap. Default: 15.0");
            
            // Stored base 3 is raised to 5. The reduction read next is clamped on its own, up to
            // 20.
            tornado_damageIntervalBase = config.getInt("DamageIntervalBase", catTornado, 20, 5, 60,
                "Base ticks between damage ticks. Default: 20");
            
            tornado_damageIntervalReduction = config.getInt("DamageIntervalReduction", catTornado, 15, 0, 20,
                "Max reduction to interval from power. Default: 15");
            
            tornado_rangePerPower = config.getFloat("RangePerPower", catTornado, 4.0f, 1.0f, 10.0f,
                "Range multiplier per power. Default: 4.0");
            
            tornado_maxRange = config.getFloat("MaxRange", catTornado, 60.0f, 10.0f, 100.0f,
                "Maximum range cap. Default: 60.0 blocks");
            
            // Accepts 0.0, which the range permits for turning growth off in the stored value.
            tornado_rangeGrowthRate = config.getFloat("RangeGrowthRate", catTornado, 0.6f, 0.0f, 2.0f,
                "How much range grows over time (per 120 ticks). Default: 0.6");
            
            tornado_maxGrowthMultiplier = config.getFloat("MaxGrowthMultiplier", catTornado, 1.6f, 1.0f, 3.0f,
                "Maximum growth multiplier. Default: 1.6");
            
            // A stored 5 is returned as 10, the lower bound.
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
            
            tornado_verticalMotionMultiplier = config.getFloat("VerticalMotionMultiplier", catTornado, 0.30f, 0.05f, 1.0f,
                "Vertical motion multiplier. Default: 0.3");
            
            tornado_chaosThreshold = config.getFloat("ChaosThreshold", catTornado, 7.0f, 1.0f, 20.0f,
                "Power threshold for chaotic vertical motion. Default: 7.0");
            
            // A stored 1.5 is returned as 1.0, the largest fraction allowed.
            tornado_chaosChance = config.getFloat("ChaosChance", catTornado, 0.10f, 0.0f, 1.0f,
                "Chance per tick for chaos effect. Default: 0.1 (10%)");
            
            tornado_chaosPullVertical = config.getFloat("ChaosPullVertical", catTornado, 0.40f, 0.0f, 2.0f,
                "Base vertical motion during chaos pull. Default: 0.4");
            
            tornado_chaosPushVertical = config.getFloat("ChaosPushVertical", catTornado, 0.20f, 0.0f, 2.0f,
                "Base vertical motion during chaos push. Default: 0.2");
            
            tornado_blindnessBaseDuration = config.getInt("BlindnessBaseDuration", catTornado, 40, 10, 200,
                "Base blindness duration in ticks. Default: 40");
            
            tornado_blindnessDurationPerPower = config.getInt("BlindnessDurationPerPower", catTornado, 10, 0, 50,
                "Additional blindness duration per power. Default: 10");
            
            // The strong-blindness and nausea thresholds are separate power levels, each clamped
            // to 1.0..20.0.
            tornado_strongBlindnessThreshold = config.getFloat("StrongBlindnessThreshold", catTornado, 6.0f, 1.0f, 20.0f,
                "Power threshold for stronger blindness (amplifier 1). Default: 6.0");
            
            tornado_nauseaThreshold = config.getFloat("NauseaThreshold", catTornado, 5.0f, 1.0f, 20.0f,
                "Power threshold to also apply nausea. Default: 5.0");
            
            // A stored 0.05 becomes 0.1, the smallest allowed ratio.
            tornado_debuffRangeRatio = config.getFloat("DebuffRangeRatio", catTornado, 0.7f, 0.1f, 1.0f,
                "Ratio of range where debuffs apply (inner zone). Default: 0.7");
            
            tornado_debuffIntervalTicks = config.getInt("DebuffIntervalTicks", catTornado, 25, 5, 60,
                "Ticks between debuff applications. Default: 25");
            
            tornado_baseSpeed = config.getFloat("BaseSpeed", catTornado, 0.10f, 0.01f, 0.5f,
                "Base movement speed. Default: 0.1");
            
            tornado_speedPerPower = config.getFloat("SpeedPerPower", catTornado, 0.05f, 0.0f, 0.2f,
                "Additional speed per power. Default: 0.05");

            // When false, tornadoes seek and orbit the nearest target
            tornado_randomMovement = config.getBoolean("RandomMovement", catTornado, true,
                "If true, tornadoes wander in random directions. If false, they seek and orbit the nearest target. Default: true");

            // ========== Extreme Consecutive Winds (Kyokugen Reppuu) ==========
            String catExtremeWinds = "extreme_consecutive_winds";
            // Starts the extreme_consecutive_winds category. It gets its own copies of
            // BaseDurationTicks, DurationPerPower, ThunderingBonus and RainingBonus.
            config.addCustomCategoryComment(catExtremeWinds,
                "Extreme Consecutive Winds (Kyokugen Reppuu) - S-rank Typhoon Release\n" +
                "Creates a massive wind column that suspends and damages enemies.\n" +
                "Can lock the caster in place for channeling.\n" +
                "More powerful than individual tornadoes but single-target focused.");
            
            // Same key as in strong_consecutive_winds but a different range: 40..600 here against
            // 100..1200 there, so a stored 50 survives here but would be raised to 100 there.
            extremeWinds_baseDuration = config.getInt("BaseDurationTicks", catExtremeWinds, 100, 40, 600,
                "Base column duration in ticks. Default: 100 (5 seconds)");
            
            extremeWinds_durationPerPower = config.getFloat("DurationPerPower", catExtremeWinds, 15.0f, 0.0f, 50.0f,
                "Additional duration per power. Default: 15");
            
            extremeWinds_spawnDistance = config.getFloat("SpawnDistance", catExtremeWinds, 10.0f, 3.0f, 30.0f,
                "Spawn distance from caster. Default: 10.0 blocks");
            
            extremeWinds_lockCaster = config.getBoolean("LockCaster", catExtremeWinds, true,
                "Whether to lock caster in place during column. Default: true");
            
            // A stored 2.0 is returned as 1.0, and 0.0 as 0.1.
            extremeWinds_lockStrength = config.getFloat("LockStrength", catExtremeWinds, 1.0f, 0.1f, 1.0f,
                "How strongly caster is held in place. Default: 1.0 (full lock)");
            
            extremeWinds_thunderingBonus = config.getFloat("ThunderingBonus", catExtremeWinds, 1.6f, 1.0f, 3.0f,
                "Power multiplier during thunderstorms. Default: 1.6 (60% bonus)");
            
            extremeWinds_rainingBonus = config.getFloat("RainingBonus", catExtremeWinds, 1.3f, 1.0f, 2.0f,
                "Power multiplier during rain. Default: 1.3 (30% bonus)");

            // ========== Wind Column Entity ==========
            String catWindColumn = "wind_column_entity";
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
            
            // Default 16.0 is above the tornado cap default of 10.0. Both are clamped to
            // 5.0..50.0.
            windColumn_maxPower = config.getFloat("MaxPower", catWindColumn, 16.0f, 5.0f, 50.0f,
                "Maximum power (with environmental bonuses). Default: 16.0");
            
            windColumn_tier1DamageMultiplier = config.getFloat("Tier1DamageMultiplier", catWindColumn, 1.00f, 0.5f, 3.0f,
                "Damage multiplier for Tier 1. Default: 1.0");
            
            windColumn_tier2DamageMultiplier = config.getFloat("Tier2DamageMultiplier", catWindColumn, 1.30f, 0.5f, 3.0f,
                "Damage multiplier for Tier 2. Default: 1.3");
            
            windColumn_tier3DamageMultiplier = config.getFloat("Tier3DamageMultiplier", catWindColumn, 1.70f, 0.5f, 3.0f,
                "Damage multiplier for Tier 3. Default: 1.7");
            
            windColumn_tier4DamageMultiplier = config.getFloat("Tier4DamageMultiplier", catWindColumn, 2.20f, 0.5f, 3.0f,
                "Damage multiplier for Tier 4. Default: 2.2");
            
            // BaseRange may be 0.0. RangePerPower has a minimum of 0.5, so it cannot be set to
            // zero.
            windColumn_baseRange = config.getFloat("BaseRange", catWindColumn, 8.0f, 0.0f, 40.0f,
                "Base range before power scaling. Default: 8.0");
            
            windColumn_rangePerPower = config.getFloat("RangePerPower", catWindColumn, 6.0f, 0.5f, 15.0f,
                "Range per power level. Default: 6.0");
            
            windColumn_maxRange = config.getFloat("MaxRange", catWindColumn, 70.0f, 20.0f, 150.0f,
                "Maximum range cap. Default: 70.0");
            
            windColumn_baseHoldHeight = config.getFloat("BaseHoldHeight", catWindColumn, 3.0f, 1.0f, 10.0f,
                "Base height enemies are held at. Default: 3.0");
            
            windColumn_holdHeightPerPower = config.getFloat("HoldHeightPerPower", catWindColumn, 0.8f, 0.0f, 2.0f,
                "Additional height per power. Default: 0.8");
            
            windColumn_maxHoldHeight = config.getFloat("MaxHoldHeight", catWindColumn, 11.0f, 5.0f, 30.0f,
                "Maximum hold height. Default: 11.0");
            
            windColumn_tier2HeightMultiplier = config.getFloat("Tier2HeightMultiplier", catWindColumn, 1.15f, 1.0f, 2.0f,
                "Height multiplier for Tier 2. Default: 1.15");
            
            windColumn_tier3HeightMultiplier = config.getFloat("Tier3HeightMultiplier", catWindColumn, 1.30f, 1.0f, 2.0f,
                "Height multiplier for Tier 3. Default: 1.3");
            
            windColumn_tier4HeightMultiplier = config.getFloat("Tier4HeightMultiplier", catWindColumn, 1.50f, 1.0f, 2.0f,
                "Height multiplier for Tier 4. Default: 1.5");
            
            // Amplifiers are ints clamped to 0..10. A stored 12 comes back as 10.
            windColumn_tier1DebuffAmplifier = config.getInt("Tier1DebuffAmplifier", catWindColumn, 0, 0, 10,
                "Debuff amplifier for Tier 1. Default: 0 (basic)");
            
            windColumn_tier2DebuffAmplifier = config.getInt("Tier2DebuffAmplifier", catWindColumn, 1, 0, 10,
                "Debuff amplifier for Tier 2. Default: 1 (moderate)");
            
            windColumn_tier3DebuffAmplifier = config.getInt("Tier3DebuffAmplifier", catWindColumn, 2, 0, 10,
                "Debuff amplifier for Tier 3. Default: 2 (strong)");
            
            windColumn_tier4DebuffAmplifier = config.getInt("Tier4DebuffAmplifier", catWindColumn, 3, 0, 10,
                "Debuff amplifier for Tier 4. Default: 3 (maximum)");

            // ====================================================
            //  Atmospheric Pressure System
            // ====================================================
            String catPressureSystem = "pressure_stacking_system";
            // Starts the pressure_stacking_system category. Its values are read even when the
            // Enabled toggle is false.
            config.addCustomCategoryComment(catPressureSystem,
                "Typhoon Release: Atmospheric Pressure Status System\n" +
                "Typhoon jutsu build Pressure stacks on targets over time.\n" +
                "Stacks amplify knockback from subsequent Typhoon techniques,\n" +
                "cause subtle movement disruption, and trigger enhanced visuals.\n" +
                "All Typhoon jutsu can query PressureManager for stack-based bonuses.");

            pressure_enabled = config.getBoolean("Enabled", catPressureSystem, true,
                "Master toggle for the Pressure stacking system. Default: true");

            // MaxStacks=40 in the file is returned as 30.
            pressure_maxStacks = config.getInt("MaxStacks", catPressureSystem, 10, 1, 30,
                "Maximum pressure stacks an entity can hold. Default: 10");

            pressure_decayIntervalTicks = config.getInt("DecayIntervalTicks", catPressureSystem, 60, 10, 300,
                "Ticks between each stack decay (one stack removed per interval). Default: 60 (3 seconds)");

            // Clamped to 1..30 without regard to MaxStacks, so a threshold of 15 with MaxStacks 10
            // is kept as written.
            pressure_highStackThreshold = config.getInt("HighStackThreshold", catPressureSystem, 6, 1, 30,
                "Stack count considered 'high pressure' for bonus effects. Default: 6");

            pressure_knockbackBonusPerStack = config.getFloat("KnockbackBonusPerStack", catPressureSystem, 0.12f, 0.0f, 1.0f,
                "Knockback multiplier bonus per existing stack. Default: 0.12 (12% per stack, so 10 stacks = +120%)");

            pressure_movementDisruptChance = config.getFloat("MovementDisruptChance", catPressureSystem, 0.06f, 0.0f, 1.0f,
                "Chance per stack per 5 ticks to apply movement disruption. Default: 0.06");

            pressure_movementDisruptStrength = config.getFloat("MovementDisruptStrength", catPressureSystem, 0.04f, 0.0f, 0.5f,
                "Strength of movement disruption per stack. Default: 0.04");

            // A stored 0 is raised to 1.
            pressure_stacksPerHit = config.getInt("StacksPerHit", catPressureSystem, 1, 1, 5,
                "Pressure stacks added per Pressure Collapse hit. Default: 1");

            // ====================================================
            //  Pressure Collapse
            // ====================================================
            String catPressure = "pressure_collapse";
            // Starts the pressure_collapse category, which is read after the pressure stacking
            // values.
            config.addCustomCategoryComment(catPressure,
                "Typhoon Release: Pressure Collapse (Atsuriyoku Houkai) - B-rank\n" +
                "Compresses atmospheric pressure into a focal point and detonates it as a\n" +
                "circular shockwave. Fast cast with strong knockback and brief stun.\n" +
                "Lighter entities are launched further. Can deflect projectiles and destroy weak blocks.");

            // Charge
            pressureCollapse_basePower = config.getFloat("BasePower", catPressure, 1.5f, 0.1f, 9.5f,
                "Minimum power to cast. Default: 1.5");
            // Clamped to 1.0..20.0, while BasePower above is clamped to 0.1..9.5.
            pressureCollapse_maxPower = config.getFloat("MaxPower", catPressure, 9.5f, 1.0f, 20.0f,
                "Maximum power when fully charged. Default: 5.0");
            // Read as a float in ticks within 20.0..600.0.
            pressureCollapse_powerupDelay = config.getFloat("PowerupDelayTicks", catPressure, 80.0f, 20.0f, 600.0f,
                "Ticks to reach full charge. Default: 80 (4 seconds). Intentionally fast.");

            // Blast
            pressureCollapse_blastDuration = config.getInt("BlastDurationTicks", catPressure, 18, 8, 60,
                "How many ticks the expanding shockwave lasts. Default: 18 (~0.9 seconds)");
            // A stored 50.0 becomes 40.0, the largest radius allowed.
            pressureCollapse_blastMaxRadius = config.getFloat("BlastMaxRadius", catPressure, 14.0f, 4.0f, 40.0f,
                "Maximum radius the shockwave reaches. Default: 14.0 blocks");
            pressureCollapse_knockbackBase = config.getFloat("KnockbackBase", catPressure, 1.8f, 0.1f, 5.0f,
                "Base outward knockback strength. Default: 1.8");
            pressureCollapse_knockbackPerPower = config.getFloat("KnockbackPerPower", catPressure, 0.35f, 0.0f, 1.0f,
                "Additional knockback per power level. Default: 0.35");

            // Damage
            pressureCollapse_damage = config.getFloat("Damage", catPressure, 20.0f, 0.5f, 50.0f,
                "Base damage dealt by the shockwave. Default: 14.0");
            // Per-power damage step clamped to 0.0..10.0.
            pressureCollapse_damagePerPower = config.getFloat("DamagePerPower", catPressure, 4.5f, 0.0f, 10.0f,
                "Additional damage per power level. Default: 3.5");

            // Stun
            pressureCollapse_stunDurationTicks = config.getInt("StunDurationTicks", catPressure, 80, 5, 400,
                "How long the stun lasts in ticks. Blocks jutsu casting for players. Default: 80 (4 seconds)");

            // Tactical
            pressureCollapse_deflectProjectiles = config.getBoolean("DeflectProjectiles", catPressure, true,
                "Whether the shockwave deflects arrows and thrown projectiles. Default: true");
            // Read with getBoolean; unparseable text gives the default true.
            pressureCollapse_destroyWeakBlocks = config.getBoolean("DestroyWeakBlocks", catPressure, true,
                "Whether the shockwave destroys leaves, flowers, tall grass, etc. Default: true");

            // Suck-in phase
            pressureCollapse_suckDurationTicks = config.getInt("SuckDurationTicks", catPressure, 25, 5, 80,
                "Ticks spent in the suck-in phase before the outward shockwave fires. Default: 25 (1.25 seconds)");
            // Smallest accepted force is 0.005, so a stored 0.0 is raised to that value.
            pressureCollapse_suckStrength = config.getFloat("SuckStrength", catPressure, 0.045f, 0.005f, 0.5f,
                "Per-tick inward pull force during the suck-in phase. Default: 0.045");

            // Cooldown
            pressureCollapse_cooldownTicks = config.getInt("CooldownTicks", catPressure, 600, 20, 6000,
                "Cooldown in ticks before Pressure Collapse can be cast again. Default: 600 (30 seconds)");

            // =========================================================
            //  Thunderhead Formation (Raikouun Keisei)
            // =========================================================
            String catThunder = "thunderhead_formation";
            // Starts the thunderhead_formation category, the last one read before the finally
            // block.
            config.addCustomCategoryComment(catThunder,
                "Thunderhead Formation (Raikouun Keisei) - S-rank\n" +
                "Activate to summon a storm overhead. While the storm is active:\n" +
                "  - Use again to call a directed lightning bolt at your aim point.\n" +
                "  - Sneak + use to dissipate the storm early.\n" +
                "Boosts Typhoon jutsu power while active. Summons lightning periodically.");

            // A stored 50 is raised to 100 ticks.
            thunderhead_durationTicks = config.getInt("DurationTicks", catThunder, 1200, 100, 6000,
                "How long the storm lasts in ticks. Default: 1200 (60 seconds)");
            thunderhead_cooldownTicks = config.getInt("CooldownTicks", catThunder, 3600, 200, 12000,
                "Cooldown after using Thunderhead Formation. Default: 3600 (3 minutes)");
            // StormRadius and LightningStrikeRadius are both in blocks but have different upper
            // bounds, 80.0 and 60.0.
            thunderhead_radius = config.getFloat("StormRadius", catThunder, 30.0F, 5.0F, 80.0F,
                "Radius of storm cloud/effect area in blocks. Default: 30");
            thunderhead_lightningRadius = config.getFloat("LightningStrikeRadius", catThunder, 20.0F, 5.0F, 60.0F,
                "Max distance from caster that lightning can strike. Default: 20");
            thunderhead_lightningIntervalTicks = config.getInt("LightningIntervalTicks", catThunder, 60, 10, 400,
                "Ticks between vanilla lightning strikes. Default: 60 (3 seconds)");
            thunderhead_powerMultiplier = config.getFloat("PowerMultiplier", catThunder, 1.35F, 1.0F, 3.0F,
                "Multiplier applied to Typhoon jutsu power while storm is active. Default: 1.35 (+35%)");
            // Minimum 0.0, so a stored negative cost becomes 0.0.
            thunderhead_strikeChakraCost = config.getFloat("DirectedBoltChakraCost", catThunder, 300.0F, 0.0F, 5000.0F,
                "Chakra cost to call a directed bolt while the storm is active. Default: 300");
            thunderhead_strikeDamage = config.getFloat("DirectedBoltDamage", catThunder, 12.0F, 0.0F, 100.0F,
                "Armor-bypassing damage dealt by a directed bolt. Default: 12");
            // Targeting range in blocks clamped to 5.0..80.0.
            thunderhead_strikeRange = config.getFloat("DirectedBoltRange", catThunder, 30.0F, 5.0F, 80.0F,
                "Max targeting range of the directed bolt in blocks. Default: 30");
            // Minimum 0; a stored negative value becomes 0.
            thunderhead_strikeCooldownTicks = config.getInt("DirectedBoltCooldownTicks", catThunder, 40, 0, 1200,
                "Ticks between directed bolts. Default: 40 (2 seconds)");

        } catch (Exception e) {
            // The error is logged to standard error and not rethrown, so loading continues with
            // the partly filled fields described above.
            System.err.println("[ShinobiAddon] Error loading Typhoon release config!");
            e.printStackTrace();
        } finally {
            // Runs after success and after a caught exception alike. The file is written when the
            // Configuration reports a change, for example after missing keys were added with their
            // defaults, so a first run produces a complete file.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Writes pending changes of the shared Configuration. It does nothing before init or when
     * nothing changed. It does not refresh the static fields, so edits made through getConfig
     * reach them only after reload.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns the shared instance, or null before init. Callers that edit it should follow with
     * save and reload so the file and fields match.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Re-reads the existing file through loadConfig without rebuilding the path or the
     * Configuration. Before init it does nothing.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
