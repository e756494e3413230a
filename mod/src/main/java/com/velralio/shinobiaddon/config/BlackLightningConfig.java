/*
 * Loads the tuning values for the Black Lightning jutsus from a Forge configuration file into
 * public static fields that other code reads directly. init builds the file path under the mod
 * configuration directory and calls loadConfig, which reads every property with its default and
 * allowed range. loadConfig writes the file back whenever something changed, so the first run
 * produces a file filled with defaults and category notes. The single static Configuration
 * instance is shared by save, reload and getConfig. save and reload do nothing, and getConfig
 * returns null, until init has run; reload rereads the file and overwrites every field in place.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for Black Lightning Release (Kekkei Genkai) jutsus.
 */
public class BlackLightningConfig {

    /**
     * The one Configuration behind every field below. It is null until init assigns it, which is
     * why save and reload check for null while loadConfig does not and must only be reached after
     * init.
     */
    private static Configuration config;

    // ═══════════════════════════════════════════════════════════════
    //                    BLACK LIGHTNING CHAKRA MODE (A-RANK)
    // ═══════════════════════════════════════════════════════════════

    public static float blChakraMode_basePower;
    /**
     * With the defaults, base and max power are both 1.0 and the powerup delay is 0, so the toggle
     * has no charge range to scale over.
     */
    public static float blChakraMode_maxPower;
    public static float blChakraMode_powerupDelay;
    /**
     * Read through getFloat and widened to double, so it only carries float precision; 40.0 is
     * exact. With the default 10-tick interval there are two drains per second, which comes to 20
     * chakra per drain if the per-second cost is split evenly.
     */
    public static double blChakraMode_chakraCostPerSecond;
    /**
     * Clamped to 1..40 on load, so a stored 0 is read back as 1 and the interval is never zero.
     */
    public static int blChakraMode_drainIntervalTicks;

    /**
     * When chakra scaling is enabled, this amplifier is the starting term of the scaling formula
     * in the category note rather than a fixed final level.
     */
    public static int blChakraMode_baseStrengthAmplifier;
    public static int blChakraMode_speedAmplifier;
    public static int blChakraMode_jumpBoostAmplifier;
    public static int blChakraMode_hasteAmplifier;
    public static int blChakraMode_resistanceAmplifier;
    /**
     * With the defaults, the 60-tick buffs are renewed every 10-tick drain interval, so each is
     * refreshed 50 ticks before it would run out.
     */
    public static int blChakraMode_buffDurationTicks;

    /**
     * Using the formula in the category note with the defaults: 10000 chakra gives sqrt 100 / 7.5
     * ≈ 13.3, so 8 + 13.3 − 7 ≈ 14.3. 400 chakra gives 20 / 7.5 ≈ 2.7, so the result is about 3.7,
     * below the base of 8.
     */
    public static boolean blChakraMode_enableChakraScaling;
    public static float blChakraMode_chakraScaleDivisor;
    public static int blChakraMode_chakraScaleMinBonus;

    public static int blChakraMode_particleIntervalTicks;
    /**
     * An ARGB colour kept as a signed int. 0xFF202020 has its top bit set and is therefore
     * negative in Java, which is why the allowed range spans the whole int range: any colour
     * passes without clamping.
     */
    public static int blChakraMode_arcColor;
    public static int blChakraMode_soundIntervalTicks;

    /**
     * At 2 ticks per active second, the 300-tick cap is reached after 150 seconds of activity, if
     * cooldown builds up linearly as the property notes describe.
     */
    public static int blChakraMode_maxCooldownTicks;
    public static int blChakraMode_cooldownPerSecondActive;

    // ═══════════════════════════════════════════════════════════════
    //                    STALKING ORBS (B-RANK)
    // ═══════════════════════════════════════════════════════════════

    public static float blStalkingOrbs_basePower;
    /**
     * As with the chakra mode, the default base and max power of 1.0 and the zero delay make
     * spawning instant.
     */
    public static float blStalkingOrbs_maxPower;
    public static float blStalkingOrbs_powerupDelay;
    public static int blStalkingOrbs_maxOrbs;
    /**
     * Distance and speed fields are read through getFloat and widened to double. 0.15f widens to
     * about 0.1500000006, not exactly 0.15, while values such as 0.25 and 10.0 stay exact.
     */
    public static double blStalkingOrbs_maxRange;
    public static double blStalkingOrbs_wanderRadius;
    public static double blStalkingOrbs_followSpeed;
    public static double blStalkingOrbs_wanderSpeed;
    public static double blStalkingOrbs_attackRange;
    public static double blStalkingOrbs_attackSpeed;
    public static double blStalkingOrbs_attackHeight;
    public static int blStalkingOrbs_lightningCooldownTicks;
    /**
     * With the per-second rate applied as ageTicks/20 as noted, an orb 100 ticks old hits for 6 +
     * 1.0 × 5 = 11 with the defaults.
     */
    public static float blStalkingOrbs_attackBaseDamage;
    public static float blStalkingOrbs_attackDamagePerSecond;
    /**
     * With the defaults, orbs dive on their own at 200 ticks, 100 ticks before the 300-tick hard
     * lifetime cap.
     */
    public static int blStalkingOrbs_autoDiveAge;
    public static int blStalkingOrbs_maxLifetime;
    /**
     * Taken as base + perAge × age, the default radius at age 200 is 3 + 0.025 × 200 = 8. It
     * reaches the cap of 10 at age 280, just before the lifetime cap.
     */
    public static float blStalkingOrbs_diveBaseRadius;
    public static float blStalkingOrbs_diveRadiusPerAge;
    public static float blStalkingOrbs_diveMaxRadius;
    /**
     * At age 200 with the defaults, AOE damage is 6 + 0.05 × 200 = 16, chain damage is 4 + 0.033 ×
     * 200 = 10.6, and chain range is 10 + 0.033 × 200 = 16.6 blocks.
     */
    public static float blStalkingOrbs_diveBaseDamage;
    public static float blStalkingOrbs_diveDamagePerAge;
    public static float blStalkingOrbs_diveChainDamage;
    public static float blStalkingOrbs_diveChainDamagePerAge;
    public static float blStalkingOrbs_diveChainRange;
    public static float blStalkingOrbs_diveChainRangePerAge;
    public static int blStalkingOrbs_burstArcCount;
    /**
     * Burst and chain arcs have separate colours. Like the chakra mode colour, both are read over
     * the full int range.
     */
    public static int blStalkingOrbs_arcColor;
    public static int blStalkingOrbs_chainArcColor;

    // ═══════════════════════════════════════════════════════════════
    //                    CONDUCTOR'S GRIP (B-RANK)
    // ═══════════════════════════════════════════════════════════════

    public static int conductorsGrip_holdDuration;
    /**
     * With the defaults, a 60-tick hold allows six target scans at 10-tick spacing, each able to
     * add targets up to the cap of 5.
     */
    public static int conductorsGrip_chainScanInterval;
    public static int conductorsGrip_maxTargets;
    public static double conductorsGrip_grabRange;
    public static float conductorsGrip_releaseDamage;
    /**
     * With the defaults, a full 60-tick hold gives about three 1.0 shocks at 20-tick spacing
     * before the 10.0 release burst, roughly 13 damage per target.
     */
    public static float conductorsGrip_tickDamage;
    public static int conductorsGrip_tickDamageInterval;
    /**
     * Knockback and lift are read through getFloat and widened to double, like the other distance
     * values.
     */
    public static double conductorsGrip_releaseKnockback;
    public static double conductorsGrip_releaseLift;
    public static int conductorsGrip_arcSpawnInterval;

    // ═══════════════════════════════════════════════════════════════
    //                    COLLAPSE ZONE (A-RANK)
    // ═══════════════════════════════════════════════════════════════

    public static double collapseZone_baseRadius;
    /**
     * Taken as base + perPower × power, the default radius at the default max power of 15 is 6 +
     * 0.8 × 15 = 18, exactly the cap.
     */
    public static double collapseZone_radiusPerPower;
    public static double collapseZone_maxRadius;
    public static int collapseZone_baseDuration;
    /**
     * The default duration is 160 + 20 × power. It hits the 400-tick cap at power 12, so at power
     * 15 the uncapped 460 is cut back to 400.
     */
    public static int collapseZone_durationPerPower;
    public static int collapseZone_maxDuration;
    public static float collapseZone_baseDamage;
    /**
     * At power 15 the defaults give 3 + 0.5 × 15 = 10.5 damage, applied every 15 ticks according
     * to DamageIntervalTicks.
     */
    public static float collapseZone_damagePerPower;
    public static int collapseZone_damageInterval;
    public static float collapseZone_pillarDamage;
    public static double collapseZone_chakraDrainAmount;
    public static int collapseZone_chakraDrainInterval;
    public static int collapseZone_pillarInterval;
    /**
     * The chance is clamped to 0.0..1.0 on load. A stored 0 means no pillars and 1 means every
     * attempt spawns one, up to MaxPillarsPerInterval.
     */
    public static float collapseZone_pillarChance;
    /**
     * The field name says per tick, but it is stored under the key MaxPillarsPerInterval. Renaming
     * a key string makes Forge add a new property with its default, and the old value in the file
     * is then ignored.
     */
    public static int collapseZone_maxPillarsPerTick;
    public static double collapseZone_pillarHeight;
    /**
     * With the defaults, a 40-tick root and a 60-tick reapply minimum leave a target at least 20
     * unrooted ticks between roots.
     */
    public static int collapseZone_rootDuration;
    public static int collapseZone_rootReapplyInterval;
    public static int collapseZone_slownessAmplifier;
    public static int collapseZone_slownessDuration;
    /**
     * Stored under the keys JutsuBasePower, JutsuMaxPower and JutsuPowerupDelay, unlike the chakra
     * mode's BasePower and MaxPower keys.
     */
    public static float collapseZone_basePower;
    public static float collapseZone_maxPower;
    public static float collapseZone_powerupDelay;
    public static int collapseZone_ambientArcInterval;
    public static int collapseZone_particleInterval;

    // ═══════════════════════════════════════════════════════════════
    //                    THOUSAND STRIKE DESCENT (S-RANK)
    // ═══════════════════════════════════════════════════════════════

    public static double tsd_baseRadius;
    /**
     * Taken as base + perPower × power, the default radius at max power 20 would be 25 + 20 = 45.
     * The 40 cap is reached at power 15.
     */
    public static double tsd_radiusPerPower;
    public static double tsd_maxRadius;
    public static int tsd_baseWaves;
    /**
     * A float rate on an int base. With the defaults at power 20 this gives 3 + 0.5 × 20 = 13
     * waves, which the cap of 12 cuts back.
     */
    public static float tsd_wavesPerPower;
    public static int tsd_maxWaves;
    public static int tsd_baseBolts;
    /**
     * At power 20 the defaults give 6 + 1.5 × 20 = 36 bolts, above the per-wave cap of 30, which
     * is reached at power 16.
     */
    public static float tsd_boltsPerPower;
    public static int tsd_maxBoltsPerWave;
    public static float tsd_baseDamage;
    /**
     * At power 20 the defaults give 20 + 0.85 × 20 = 37 damage per bolt hit.
     */
    public static float tsd_damagePerPower;
    public static int tsd_stunDuration;
    public static double tsd_boltHitRadius;
    /**
     * With 12 waves spaced 8 ticks apart, 88 ticks pass between the first wave and the last.
     */
    public static int tsd_ticksBetweenWaves;
    /**
     * Of a capped 30-bolt wave, 0.35 gives 10.5 targeted bolts. Whether that becomes 10 or 11
     * depends on how the caller rounds it.
     */
    public static float tsd_targetedBoltRatio;
    public static double tsd_boltSkyHeight;
    public static float tsd_basePower;
    public static float tsd_maxPower;
    public static float tsd_powerupDelay;

    // ═══════════════════════════════════════════════════════════════
    //                    INITIALIZATION
    // ═══════════════════════════════════════════════════════════════

    public static void init(FMLPreInitializationEvent event) {
        // Files go in a dynamicdojutsu subfolder of the mod configuration directory.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        // The folder is created before the Configuration is built, so the later save has a
        // directory to write into.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = new File(configDir, "Black_Lightning_Release.cfg");
        config = new Configuration(configFile);

        // Until this runs, every field holds its Java default (0, 0.0 or false).
        loadConfig();
    }

    /**
     * Each get call returns the value stored in the file clamped to its min and max. When the
     * property is absent, it returns the default and adds the property with its comment, which
     * marks the configuration as changed.
     */
    private static void loadConfig() {
        try {
            // Rereads the file from disk, so a reload picks up edits made while the game is
            // running.
            config.load();

            // Categories are keyed by these strings. Names such as BasePower, MaxPower and
            // ArcColor are reused in several categories without clashing because every lookup is
            // scoped by category.
            String catChakraMode = "black_lightning_chakra_mode";
            config.addCustomCategoryComment(catChakraMode,
                    "Black Lightning Chakra Mode - A-rank Kekkei Genkai\n" +
                    "Enhanced version of Lightning Chakra Mode with stronger buffs.\n" +
                    "Cannot be active while regular Lightning Chakra Mode or Fire Chakra Mode is active.\n" +
                    "Strength bonus scales with chakra reserves for end-game progression.\n" +
                    "Formula: baseStrength + sqrt(chakra) / divisor - minBonus");

            // Out-of-range file values are clamped rather than rejected: a stored 0.0 is read as
            // 0.1 and a stored 9.0 as 5.0.
            blChakraMode_basePower = config.getFloat("BasePower", catChakraMode, 1.0f, 0.1f, 5.0f,
                    "Minimum power to toggle. Default: 1.0");
            blChakraMode_maxPower = config.getFloat("MaxPower", catChakraMode, 1.0f, 1.0f, 10.0f,
                    "Max power (toggle, so typically 1.0). Default: 1.0");
            blChakraMode_powerupDelay = config.getFloat("PowerupDelayTicks", catChakraMode, 0.0f, 0.0f, 100.0f,
                    "Charge time (instant toggle = 0). Default: 0.0");

            blChakraMode_chakraCostPerSecond = config.getFloat("ChakraCostPerSecond", catChakraMode, 40.0f, 0.0f, 500.0f,
                    "Chakra drained per second while active. Default: 40.0 (higher than regular mode)");
            blChakraMode_drainIntervalTicks = config.getInt("DrainIntervalTicks", catChakraMode, 10, 1, 40,
                    "Ticks between chakra drain checks. Default: 10 (twice per second)");

            blChakraMode_baseStrengthAmplifier = config.getInt("BaseStrengthAmplifier", catChakraMode, 8, 0, 50,
                    "Base strength amplifier before chakra scaling. Default: 8 (Strength IX)");
            blChakraMode_speedAmplifier = config.getInt("SpeedAmplifier", catChakraMode, 30, 0, 100,
                    "Speed potion amplifier. Default: 30 (Speed XXXI)");
            blChakraMode_jumpBoostAmplifier = config.getInt("JumpBoostAmplifier", catChakraMode, 5, 0, 20,
                    "Jump Boost potion amplifier. Default: 5 (Jump Boost VI)");
            blChakraMode_hasteAmplifier = config.getInt("HasteAmplifier", catChakraMode, 2, 0, 10,
                    "Haste potion amplifier. Default: 2 (Haste III)");
            blChakraMode_resistanceAmplifier = config.getInt("ResistanceAmplifier", catChakraMode, 2, 0, 10,
                    "Resistance potion amplifier. Default: 2 (Resistance III)");
            blChakraMode_buffDurationTicks = config.getInt("BuffDurationTicks", catChakraMode, 60, 20, 200,
                    "Duration of buff effects in ticks. Default: 60 (3 seconds, refreshed every drain interval)");

            blChakraMode_enableChakraScaling = config.getBoolean("EnableChakraScaling", catChakraMode, true,
                    "Whether strength bonus scales with chakra reserves. Default: true");
            blChakraMode_chakraScaleDivisor = config.getFloat("ChakraScaleDivisor", catChakraMode, 7.5f, 1.0f, 50.0f,
                    "Divisor for sqrt(chakra) in strength scaling. Lower = stronger scaling. Default: 7.5");
            blChakraMode_chakraScaleMinBonus = config.getInt("ChakraScaleMinBonus", catChakraMode, 7, 0, 20,
                    "Subtracted from scaled value (minimum threshold). Default: 7");

            blChakraMode_particleIntervalTicks = config.getInt("ParticleIntervalTicks", catChakraMode, 2, 1, 10,
                    "Ticks between lightning arc particle spawns. Default: 2");
            // Full int range, so no colour is ever clamped.
            blChakraMode_arcColor = config.getInt("ArcColor", catChakraMode, 0xFF202020, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    "ARGB color for lightning arcs. Default: 0xFF202020 (charcoal black)");
            blChakraMode_soundIntervalTicks = config.getInt("SoundIntervalTicks", catChakraMode, 20, 5, 100,
                    "Ticks between electricity spark sounds. Default: 20 (every second)");

            blChakraMode_maxCooldownTicks = config.getInt("MaxCooldownTicks", catChakraMode, 300, 0, 1200,
                    "Maximum cooldown after deactivation in ticks. Default: 300 (15 seconds)");
            blChakraMode_cooldownPerSecondActive = config.getInt("CooldownPerSecondActive", catChakraMode, 2, 0, 20,
                    "Cooldown ticks added per second the mode was active. Default: 2");

            String catOrbs = "black_lightning_stalking_orbs";
            config.addCustomCategoryComment(catOrbs,
                    "Black Lightning: Stalking Orbs - B-rank\n" +
                    "Summons floating orbs that follow the user and attack nearby enemies.\n" +
                    "Normal use spawns orbs (up to max limit).\n" +
                    "Sneak + use commands all orbs to dive-bomb targets.\n" +
                    "Orbs auto-dive after a set time, or can be manually triggered.\n" +
                    "Dive damage scales with how long the orb has existed.");

            blStalkingOrbs_basePower = config.getFloat("BasePower", catOrbs, 1.0f, 0.1f, 5.0f,
                    "Minimum power to spawn orb. Default: 1.0");
            blStalkingOrbs_maxPower = config.getFloat("MaxPower", catOrbs, 1.0f, 1.0f, 10.0f,
                    "Max power (instant spawn). Default: 1.0");
            blStalkingOrbs_powerupDelay = config.getFloat("PowerupDelayTicks", catOrbs, 0.0f, 0.0f, 100.0f,
                    "Charge time (instant = 0). Default: 0.0");
            blStalkingOrbs_maxOrbs = config.getInt("MaxOrbs", catOrbs, 5, 1, 20,
                    "Maximum orbs a player can have active at once. Default: 5");
            blStalkingOrbs_maxRange = config.getFloat("MaxRange", catOrbs, 10.0f, 5.0f, 50.0f,
                    "Max distance from owner before orb follows. Default: 10.0");
            blStalkingOrbs_wanderRadius = config.getFloat("WanderRadius", catOrbs, 8.0f, 2.0f, 20.0f,
                    "Radius around owner for idle wandering. Default: 8.0");
            blStalkingOrbs_followSpeed = config.getFloat("FollowSpeed", catOrbs, 0.25f, 0.05f, 1.0f,
                    "Speed when following owner. Default: 0.25");
            blStalkingOrbs_wanderSpeed = config.getFloat("WanderSpeed", catOrbs, 0.15f, 0.05f, 1.0f,
                    "Speed when wandering idly. Default: 0.15");
            blStalkingOrbs_attackRange = config.getFloat("AttackRange", catOrbs, 9.0f, 3.0f, 30.0f,
                    "Range to detect and attack enemies. Default: 9.0");
            blStalkingOrbs_attackSpeed = config.getFloat("AttackSpeed", catOrbs, 0.2f, 0.05f, 1.0f,
                    "Speed when orbiting attack target. Default: 0.20");
            blStalkingOrbs_attackHeight = config.getFloat("AttackHeight", catOrbs, 2.0f, 0.5f, 10.0f,
                    "Height above target when attacking. Default: 2.0");
            blStalkingOrbs_lightningCooldownTicks = config.getInt("LightningCooldownTicks", catOrbs, 15, 5, 60,
                    "Ticks between lightning attacks while orbiting. Default: 15");
            blStalkingOrbs_attackBaseDamage = config.getFloat("AttackBaseDamage", catOrbs, 6.0f, 1.0f, 50.0f,
                    "Base damage for lightning attacks. Default: 6.0");
            blStalkingOrbs_attackDamagePerSecond = config.getFloat("AttackDamagePerSecond", catOrbs, 1.0f, 0.0f, 10.0f,
                    "Additional damage per second the orb has existed. Default: 1.0 (ageTicks/20)");
            blStalkingOrbs_autoDiveAge = config.getInt("AutoDiveAgeTicks", catOrbs, 200, 60, 600,
                    "Ticks before orb auto-dives. Default: 200 (10 seconds)");
            blStalkingOrbs_maxLifetime = config.getInt("MaxLifetimeTicks", catOrbs, 300, 100, 1200,
                    "Hard cap on orb lifetime in ticks. Default: 300 (15 seconds)");
            blStalkingOrbs_diveBaseRadius = config.getFloat("DiveBaseRadius", catOrbs, 3.0f, 1.0f, 10.0f,
                    "Base explosion radius on dive. Default: 3.0");
            blStalkingOrbs_diveRadiusPerAge = config.getFloat("DiveRadiusPerAge", catOrbs, 0.025f, 0.0f, 0.1f,
                    "Additional radius per tick of age. Default: 0.025 (ageTicks/40)");
            blStalkingOrbs_diveMaxRadius = config.getFloat("DiveMaxRadius", catOrbs, 10.0f, 3.0f, 20.0f,
                    "Maximum explosion radius. Default: 10.0");
            blStalkingOrbs_diveBaseDamage = config.getFloat("DiveBaseDamage", catOrbs, 6.0f, 1.0f, 50.0f,
                    "Base AOE damage on dive. Default: 6.0");
            blStalkingOrbs_diveDamagePerAge = config.getFloat("DiveDamagePerAge", catOrbs, 0.05f, 0.0f, 0.5f,
                    "Additional AOE damage per tick. Default: 0.05 (ageTicks/20)");
            blStalkingOrbs_diveChainDamage = config.getFloat("DiveChainDamage", catOrbs, 4.0f, 1.0f, 50.0f,
                    "Base chain lightning damage. Default: 4.0");
            blStalkingOrbs_diveChainDamagePerAge = config.getFloat("DiveChainDamagePerAge", catOrbs, 0.033f, 0.0f, 0.5f,
                    "Additional chain damage per tick. Default: 0.033 (ageTicks/30)");
            blStalkingOrbs_diveChainRange = config.getFloat("DiveChainRange", catOrbs, 10.0f, 5.0f, 30.0f,
                    "Base range for chain lightning. Default: 10.0");
            blStalkingOrbs_diveChainRangePerAge = config.getFloat("DiveChainRangePerAge", catOrbs, 0.033f, 0.0f, 0.5f,
                    "Additional chain range per tick. Default: 0.033 (ageTicks/30)");
            blStalkingOrbs_burstArcCount = config.getInt("BurstArcCount", catOrbs, 14, 5, 30,
                    "Number of lightning arcs on dive burst. Default: 14");
            blStalkingOrbs_arcColor = config.getInt("ArcColor", catOrbs, 0xFF77AAFF, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    "ARGB color for burst arcs. Default: 0xFF77AAFF (light blue)");
            blStalkingOrbs_chainArcColor = config.getInt("ChainArcColor", catOrbs, 0xFF99BBFF, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    "ARGB color for chain arcs. Default: 0xFF99BBFF (pale blue)");

            String catGrip = "conductors_grip";
            config.addCustomCategoryComment(catGrip,
                    "Conductor's Grip - B-rank Black Lightning\n" +
                    "A timed-hold jutsu that grabs enemies in range and locks them in place.\n" +
                    "Lightning arcs tether the user to each held target.\n" +
                    "Can chain-hold multiple enemies simultaneously.\n" +
                    "When the hold timer expires, all targets are violently flung away.\n" +
                    "Press jutsu key again to release early.");

            conductorsGrip_holdDuration = config.getInt("HoldDurationTicks", catGrip, 60, 10, 200,
                    "How long the grip lasts in ticks. Default: 60 (3 seconds)");
            conductorsGrip_chainScanInterval = config.getInt("ChainScanInterval", catGrip, 10, 1, 40,
                    "How often (ticks) to scan for new targets to chain-grab. Default: 10");
            conductorsGrip_maxTargets = config.getInt("MaxTargets", catGrip, 5, 1, 20,
                    "Maximum number of targets that can be held at once. Default: 5");
            conductorsGrip_grabRange = config.getFloat("GrabRange", catGrip, 12.0f, 3.0f, 40.0f,
                    "Range in blocks to scan for targets. Default: 12.0");
            conductorsGrip_releaseDamage = config.getFloat("ReleaseDamage", catGrip, 10.0f, 0.0f, 100.0f,
                    "Burst damage dealt to each target on release. Default: 10.0");
            conductorsGrip_tickDamage = config.getFloat("TickDamage", catGrip, 1.0f, 0.0f, 20.0f,
                    "Lightning shock damage dealt while held. Default: 1.0");
            conductorsGrip_tickDamageInterval = config.getInt("TickDamageInterval", catGrip, 20, 5, 60,
                    "How often (ticks) to deal tick damage while held. Default: 20 (once per second)");
            conductorsGrip_releaseKnockback = config.getFloat("ReleaseKnockback", catGrip, 2.5f, 0.0f, 10.0f,
                    "Horizontal knockback strength when targets are flung. Default: 2.5");
            conductorsGrip_releaseLift = config.getFloat("ReleaseLift", catGrip, 0.6f, 0.0f, 3.0f,
                    "Upward velocity added on release for arc trajectory. Default: 0.6");
            conductorsGrip_arcSpawnInterval = config.getInt("ArcSpawnInterval", catGrip, 5, 1, 20,
                    "How often (ticks) to spawn lightning arc tethers. Default: 5");

            String catZone = "collapse_zone";
            config.addCustomCategoryComment(catZone,
                    "Collapse Zone - A-rank Black Lightning area denial.\n" +
                    "User slams chakra into the ground, creating a persistent electrified zone.\n" +
                    "Enemies inside take constant DoT, chakra drain, are rooted in place,\n" +
                    "and random lightning pillars erupt upward dealing bonus damage.\n" +
                    "Black Lightning Chakra Mode grants full immunity to all zone effects.\n" +
                    "Charge-based: power scales radius, duration, and damage.");

            collapseZone_baseRadius = config.getFloat("BaseRadius", catZone, 6.0f, 2.0f, 30.0f,
                    "Base radius of the zone in blocks. Default: 6.0");
            collapseZone_radiusPerPower = config.getFloat("RadiusPerPower", catZone, 0.8f, 0.0f, 5.0f,
                    "Additional radius per power level. Default: 0.8");
            collapseZone_maxRadius = config.getFloat("MaxRadius", catZone, 18.0f, 5.0f, 50.0f,
                    "Maximum radius cap. Default: 18.0");
            collapseZone_baseDuration = config.getInt("BaseDurationTicks", catZone, 160, 40, 600,
                    "Base duration in ticks. Default: 160 (8 seconds)");
            collapseZone_durationPerPower = config.getInt("DurationPerPower", catZone, 20, 0, 60,
                    "Additional duration ticks per power level. Default: 20");
            collapseZone_maxDuration = config.getInt("MaxDurationTicks", catZone, 400, 100, 1200,
                    "Maximum duration cap in ticks. Default: 400 (20 seconds)");
            collapseZone_baseDamage = config.getFloat("BaseDamage", catZone, 3.0f, 0.5f, 30.0f,
                    "Base damage per tick to enemies in the zone. Default: 3.0");
            collapseZone_damagePerPower = config.getFloat("DamagePerPower", catZone, 0.5f, 0.0f, 5.0f,
                    "Additional damage per power level. Default: 0.5");
            collapseZone_damageInterval = config.getInt("DamageIntervalTicks", catZone, 15, 5, 60,
                    "Ticks between each damage tick. Default: 15 (~0.75 seconds)");
            collapseZone_pillarDamage = config.getFloat("PillarDamage", catZone, 8.0f, 0.0f, 50.0f,
                    "Bonus damage from lightning pillar direct hit. Default: 8.0");
            collapseZone_chakraDrainAmount = config.getFloat("ChakraDrainAmount", catZone, 15.0f, 0.0f, 100.0f,
                    "Chakra drained per interval from enemy players. Default: 15.0");
            collapseZone_chakraDrainInterval = config.getInt("ChakraDrainIntervalTicks", catZone, 20, 5, 60,
                    "Ticks between each chakra drain. Default: 20 (once per second)");
            collapseZone_pillarInterval = config.getInt("PillarIntervalTicks", catZone, 25, 5, 80,
                    "Ticks between lightning pillar eruption attempts. Default: 25");
            collapseZone_pillarChance = config.getFloat("PillarChance", catZone, 0.6f, 0.0f, 1.0f,
                    "Chance (0.0-1.0) per attempt to spawn a pillar. Default: 0.6");
            collapseZone_maxPillarsPerTick = config.getInt("MaxPillarsPerInterval", catZone, 3, 1, 10,
                    "Max pillars that can erupt per interval. Default: 3");
            collapseZone_pillarHeight = config.getFloat("PillarHeight", catZone, 8.0f, 3.0f, 30.0f,
                    "Height of lightning pillar arcs. Default: 8.0");
            collapseZone_rootDuration = config.getInt("RootDurationTicks", catZone, 40, 10, 200,
                    "How long enemies are rooted per application. Default: 40 (2 seconds)");
            collapseZone_rootReapplyInterval = config.getInt("RootReapplyIntervalTicks", catZone, 60, 20, 200,
                    "Minimum ticks before a target can be re-rooted. Default: 60 (3 seconds)");
            collapseZone_slownessAmplifier = config.getInt("SlownessAmplifier", catZone, 1, 0, 10,
                    "Slowness level. 0 = Slowness I, 1 = Slowness II. Default: 1");
            collapseZone_slownessDuration = config.getInt("SlownessDurationTicks", catZone, 40, 10, 100,
                    "Duration per slowness application in ticks. Default: 40");
            collapseZone_basePower = config.getFloat("JutsuBasePower", catZone, 1.0f, 0.1f, 10.0f,
                    "Minimum power to cast. Default: 1.0");
            collapseZone_maxPower = config.getFloat("JutsuMaxPower", catZone, 15.0f, 1.0f, 50.0f,
                    "Maximum charge power. Default: 15.0");
            collapseZone_powerupDelay = config.getFloat("JutsuPowerupDelay", catZone, 80.0f, 1.0f, 500.0f,
                    "Ticks to reach full charge. Default: 80.0");
            collapseZone_ambientArcInterval = config.getInt("AmbientArcInterval", catZone, 4, 1, 20,
                    "Ticks between ambient ground arc spawns. Default: 4");
            collapseZone_particleInterval = config.getInt("ParticleInterval", catZone, 2, 1, 10,
                    "Ticks between ground particle spawns. Default: 2");

            String catTSD = "thousand_strike_descent";
            config.addCustomCategoryComment(catTSD,
                    "Thousand Strike Descent - S-rank Black Lightning anti-army bombardment.\n" +
                    "Calls down dozens to hundreds of black lightning bolts in rapid waves.\n" +
                    "Each bolt briefly stuns on hit. A portion target detected enemies,\n" +
                    "the rest blanket the area randomly for coverage.\n" +
                    "Charge-based: power scales bolt count, wave count, radius, and damage.");

            // The radius properties of this category share their key names with the collapse
            // zone's but are stored in a separate category.
            tsd_baseRadius = config.getFloat("BaseRadius", catTSD, 25.0f, 3.0f, 40.0f,
                    "Base strike radius in blocks. Default: 10.0");
            tsd_radiusPerPower = config.getFloat("RadiusPerPower", catTSD, 1.0f, 0.0f, 5.0f,
                    "Additional radius per power level. Default: 1.0");
            tsd_maxRadius = config.getFloat("MaxRadius", catTSD, 40.0f, 10.0f, 60.0f,
                    "Maximum radius cap. Default: 30.0");
            tsd_baseWaves = config.getInt("BaseWaves", catTSD, 3, 1, 20,
                    "Base number of waves. Default: 3");
            tsd_wavesPerPower = config.getFloat("WavesPerPower", catTSD, 0.5f, 0.0f, 3.0f,
                    "Additional waves per power level. Default: 0.5");
            tsd_maxWaves = config.getInt("MaxWaves", catTSD, 12, 1, 30,
                    "Maximum wave cap. Default: 12");
            tsd_baseBolts = config.getInt("BaseBoltsPerWave", catTSD, 6, 1, 30,
                    "Base bolts spawned per wave. Default: 6");
            tsd_boltsPerPower = config.getFloat("BoltsPerPower", catTSD, 1.5f, 0.0f, 5.0f,
                    "Additional bolts per power level. Default: 1.5");
            tsd_maxBoltsPerWave = config.getInt("MaxBoltsPerWave", catTSD, 30, 5, 60,
                    "Maximum bolts per wave cap. Default: 30");
            tsd_baseDamage = config.getFloat("BaseBoltDamage", catTSD, 20.0f, 0.5f, 30.0f,
                    "Base damage per bolt hit. Default: 5.0");
            tsd_damagePerPower = config.getFloat("DamagePerPower", catTSD, 0.85f, 0.0f, 3.0f,
                    "Additional bolt damage per power level. Default: 0.4");
            tsd_stunDuration = config.getInt("StunDurationTicks", catTSD, 15, 5, 60,
                    "Brief stun duration per bolt hit. Default: 15 (0.75 seconds)");
            tsd_boltHitRadius = config.getFloat("BoltHitRadius", catTSD, 2.0f, 0.5f, 5.0f,
                    "Radius around each bolt impact that counts as a hit. Default: 2.0");
            tsd_ticksBetweenWaves = config.getInt("TicksBetweenWaves", catTSD, 8, 2, 30,
                    "Ticks between each wave. Default: 8 (~0.4 seconds)");
            tsd_targetedBoltRatio = config.getFloat("TargetedBoltRatio", catTSD, 0.35f, 0.0f, 1.0f,
                    "Fraction of bolts aimed near enemies (0.0-1.0). Default: 0.35");
            tsd_boltSkyHeight = config.getFloat("BoltSkyHeight", catTSD, 25.0f, 10.0f, 60.0f,
                    "Height above ground where bolt arcs originate. Default: 25.0");
            tsd_basePower = config.getFloat("JutsuBasePower", catTSD, 1.0f, 0.1f, 10.0f,
                    "Minimum power to cast. Default: 1.0");
            tsd_maxPower = config.getFloat("JutsuMaxPower", catTSD, 20.0f, 1.0f, 50.0f,
                    "Maximum charge power. Default: 20.0");
            tsd_powerupDelay = config.getFloat("JutsuPowerupDelay", catTSD, 60.0f, 1.0f, 500.0f,
                    "Ticks to reach full charge. Default: 60.0");

        } catch (Exception e) {
            // The error is only printed. Fields assigned before the failing call hold new values,
            // and later fields keep their previous values, or Java defaults on the first load.
            System.err.println("[ShinobiAddon] Error loading Black Lightning release config!");
            e.printStackTrace();
        } finally {
            // Runs after an exception too, so any defaults added so far are still written. On a
            // first run this creates the complete file.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Writes only when something changed, and does nothing before init. Property edits made
     * through getConfig are persisted here.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns null before init. Changing properties on the returned object does not update the
     * static fields until reload runs.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Reruns the full load, overwriting every field. Code that copied a primitive value earlier
     * keeps the old copy.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
