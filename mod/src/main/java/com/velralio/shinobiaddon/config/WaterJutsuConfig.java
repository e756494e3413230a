/*
 * Reads tuning values for three water techniques from a Forge config file into public static
 * fields. init builds the file path under the mod configuration directory, creates the shared
 * Configuration, and then calls loadConfig. loadConfig reads each key with its default and allowed
 * range, then writes the file back when anything was added or changed. reload reruns the same load
 * on the existing Configuration, and save writes pending changes; both do nothing until init has
 * run. Each load overwrites the static fields in place, so any reader sees the newest values.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Has no instance state; within this class every field is assigned only by loadConfig, from the
 * category and key named beside each getFloat or getInt call.
 */
public class WaterJutsuConfig {

    /**
     * The one Configuration shared by init, loadConfig, save, getConfig and reload; it stays null
     * until init runs, which is why save and reload check for null.
     */
    private static Configuration config;

    /* ==================== Great Waterfall (A-rank) ==================== */
    public static double greatWaterfall_chakraCost;
    /**
     * Clamped on load to 0 through 1; if applied as the setting text says, the default cost of 300
     * with 0.5 gives 150 chakra over water.
     */
    public static double greatWaterfall_waterDiscount; // Multiplier for chakra cost when over water (0-1)
    /**
     * getFloat returns a float that is widened into this double; the allowed range is 10 to 100
     * blocks.
     */
    public static double greatWaterfall_targetRange;
    /**
     * basePower is clamped to 0.1 through 3.0 and maxPower to 1.0 through 10.0, each on its own,
     * so loading does not compare the two; a file with BasePower 3.0 and MaxPower 1.0 loads as
     * written.
     */
    public static float greatWaterfall_basePower; // Minimum power for quick-cast (e.g., 0.5)
    public static float greatWaterfall_maxPower; // Maximum power when fully charged (e.g., 3.0)
    /**
     * Kept as a float although it counts ticks; the loaded range is 20 to 400.
     */
    public static float greatWaterfall_powerupDelay; // Ticks to reach max power (default 100 = 5 seconds)
    /**
     * The four phase defaults add up to 40 + 60 + 20 + 40 = 160 ticks, which is 8 seconds at
     * Minecraft's 20 ticks per second.
     */
    public static int greatWaterfall_riseDuration; // Ticks for rising phase (default 40 = 2 seconds)
    public static int greatWaterfall_moveDuration; // Ticks for moving phase (default 60 = 3 seconds)
    public static int greatWaterfall_crashDuration; // Ticks for crashing phase (default 20 = 1 second)
    public static int greatWaterfall_aftermathDuration; // Ticks for aftermath phase (default 40 = 2 seconds)
    /**
     * Both radii default to 6, but explosion radius is capped at 20 while damage radius may reach
     * 30.
     */
    public static float greatWaterfall_explosionRadius;
    public static float greatWaterfall_damageRadius;
    public static float greatWaterfall_maxDamage;
    /**
     * Integer, range 1 to 20 before any power scaling.
     */
    public static int greatWaterfall_waterRadius;
    /**
     * Allowed from 20 to 600 ticks, so from 1 to 30 seconds.
     */
    public static int greatWaterfall_waterDrainTicks;
    /**
     * Range 0 to 10; a value of 0 is accepted.
     */
    public static float greatWaterfall_knockbackStrength;

    /* ==================== Water Beast (B-rank) ==================== */

    public static double waterBeast_chakraCost;
    /**
     * Uses the same limits as the waterfall power settings: base 0.1 to 3.0, max 1.0 to 10.0.
     */
    public static float waterBeast_basePower; // Minimum power for quick-cast (e.g., 0.5)
    public static float waterBeast_maxPower; // Maximum power when fully charged (e.g., 3.0)
    public static float waterBeast_powerupDelay; // Ticks to reach max power (default 80 = 4 seconds)
    /**
     * Range 100 to 6000 ticks; scaled by power as the setting text says, the default 600 at full
     * power 3.0 gives 1800 ticks, or 90 seconds.
     */
    public static int waterBeast_baseDuration; // Base duration in ticks before dissipating (default 600 = 30 seconds)
    /**
     * Read as the float 1.8f and widened, so the stored double is about 1.79999995 rather than
     * exactly 1.8.
     */
    public static double waterBeast_moveSpeed; // Base move speed
    public static float waterBeast_baseHealth; // Base health (multiplied by power)
    // Water Stream (bite) attack
    public static float waterBeast_biteDamage; // Base damage (multiplied by power)
    /**
     * Range 5 to 50 blocks before power scaling; default 15.
     */
    public static double waterBeast_biteRange; // Range in blocks (multiplied by power)
    /**
     * Range 5 to 200 ticks.
     */
    public static int waterBeast_biteCooldown; // Ticks between bite attacks
    // Claw Sweep - AOE attack
    public static float waterBeast_clawDamage; // Base damage (multiplied by power)
    public static double waterBeast_clawRadius; // Radius in blocks (multiplied by power)
    /**
     * Range 10 to 300 ticks; the default 60 is twice the bite default of 30.
     */
    public static int waterBeast_clawCooldown; // Ticks between claw attacks
    /**
     * A double filled from getFloat; range 0 to 10, default 2.
     */
    public static double waterBeast_clawKnockback;
    // Passive damage on collision
    public static float waterBeast_collisionDamage; // Damage when colliding with enemies

    /* ==================== Water Quaking Pillar (Suiton: Suishouha) - B-rank ==================== */
    public static double waterQuakingPillar_chakraCost;
    /**
     * Power limits match the other two techniques, base 0.1 to 3.0 and max 1.0 to 10.0.
     */
    public static float waterQuakingPillar_basePower;
    public static float waterQuakingPillar_maxPower;
    /**
     * Its range of 20 to 200 ticks is narrower than the 20 to 400 of the other techniques.
     */
    public static float waterQuakingPillar_powerupDelay;
    
    // Pillar dimensions
    public static float waterQuakingPillar_baseRadius;
    /**
     * Range 5 to 50 blocks before power scaling; default 15.
     */
    public static float waterQuakingPillar_maxHeight;
    
    // Phase timing (in ticks)
    public static int waterQuakingPillar_riseTicks;
    /**
     * With defaults, rise 15, hold 20 and fall 25 give a full pillar cycle of 60 ticks, or 3
     * seconds.
     */
    public static int waterQuakingPillar_holdTicks;
    public static int waterQuakingPillar_fallTicks;
    
    // Damage and knockback
    public static float waterQuakingPillar_burstDamage; // Damage dealt at burst point (multiplied by power)
    /**
     * Both knockback values accept 0 up to 10.
     */
    public static float waterQuakingPillar_horizontalKnockback;
    public static float waterQuakingPillar_verticalKnockback;
    /**
     * Range 0 to 3, default 0.5.
     */
    public static float waterQuakingPillar_pushStrength;
    
    // Launch behavior
    public static float waterQuakingPillar_launchVelocity;
    /**
     * Combined as the setting text describes, the default 1.5 plus 0.5 per power level gives 3.0
     * at power 3.0.
     */
    public static float waterQuakingPillar_launchVelocityPerPower;

    // Slam behavior
    public static float waterQuakingPillar_slamVelocity;

    /**
     * Initialize and load the config
     */
    public static void init(FMLPreInitializationEvent event) {
        // Puts the file in a dynamicdojutsu subfolder of the directory Forge supplies for mod
        // configs.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        // mkdirs also creates any missing parent directories; the check skips it when the folder
        // is already there.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // The file is named Water_Jutsus.cfg, and the Configuration object stays bound to that
        // path for later save and reload calls.
        File configFile = new File(configDir, "Water_Jutsus.cfg");
        config = new Configuration(configFile);

        // Must come after the assignment above, because loadConfig uses config directly and would
        // throw on null.
        loadConfig();
    }

    /**
     * Load all config values from file
     */
    private static void loadConfig() {
        // The try keeps a bad file or a read error from escaping into pre-initialization; the
        // error is logged instead.
        try {
            // load rereads the file from disk, so reload picks up edits made by hand since the
            // last load.
            config.load();

            /* ===================================================================
             * GREAT WATERFALL (SUITON: DAIBAKUFU NO JUTSU) - A-rank
             * =================================================================== */
            String catGreatWaterfall = "great_waterfall";
            // Forge writes this text into the file above the category's entries.
            config.addCustomCategoryComment(catGreatWaterfall,
                    "Great Waterfall Technique (Suiton: Daibakufu no Jutsu) - A-rank Water Release\n"
                            + "Creates a massive water vortex that rises, moves toward target, then crashes down.\n"
                            + "Used by Kakashi, Zabuza, and other high-level water users.\n"
                            + "Phases: Rising -> Moving -> Crashing -> Aftermath\n"
                            + "All damage/radius values are multiplied by charge power (0.5x to 3.0x).");

            // getFloat returns the stored value clamped to the given min and max, or adds the key
            // with its default and marks the config changed; for example, ChakraCost 9000 in the
            // file loads as 5000, and text that does not parse as a number loads as the default.
            greatWaterfall_chakraCost = config.getFloat("ChakraCost", catGreatWaterfall, 300.0f, 0.0f, 5000.0f,
                    "Base chakra cost to cast Great Waterfall");

            greatWaterfall_waterDiscount = config.getFloat("WaterDiscount", catGreatWaterfall, 0.5f, 0.0f, 1.0f,
                    "Chakra cost multiplier when cast over/near water. 0.5 = 50% discount");

            greatWaterfall_targetRange = config.getFloat("TargetRange", catGreatWaterfall, 30.0f, 10.0f, 100.0f,
                    "Maximum range in blocks to target the waterfall impact location");

            greatWaterfall_basePower = config.getFloat("BasePower", catGreatWaterfall, 0.5f, 0.1f, 3.0f,
                    "Minimum power for quick-cast (half-charged)");

            greatWaterfall_maxPower = config.getFloat("MaxPower", catGreatWaterfall, 3.0f, 1.0f, 10.0f,
                    "Maximum power when fully charged (multiplies damage/radius)");

            greatWaterfall_powerupDelay = config.getFloat("PowerupDelayTicks", catGreatWaterfall, 100.0f, 20.0f, 400.0f,
                    "Ticks to reach full charge. Default: 100 (5 seconds)");

            // getInt follows the same pattern for integers; a file value of 5 for
            // RiseDurationTicks loads as 10.
            greatWaterfall_riseDuration = config.getInt("RiseDurationTicks", catGreatWaterfall, 40, 10, 200,
                    "Duration of rising phase in ticks. Default: 40 (2 seconds)");

            greatWaterfall_moveDuration = config.getInt("MoveDurationTicks", catGreatWaterfall, 60, 10, 200,
                    "Duration of moving phase in ticks. Default: 60 (3 seconds)");

            greatWaterfall_crashDuration = config.getInt("CrashDurationTicks", catGreatWaterfall, 20, 5, 100,
                    "Duration of crashing phase in ticks. Default: 20 (1 second)");

            greatWaterfall_aftermathDuration = config.getInt("AftermathDurationTicks", catGreatWaterfall, 40, 10, 200,
                    "Duration of aftermath phase in ticks. Default: 40 (2 seconds)");

            greatWaterfall_explosionRadius = config.getFloat("ExplosionRadius", catGreatWaterfall, 6.0f, 1.0f, 20.0f,
                    "Base explosion radius (multiplied by power). Destroys terrain if griefing enabled");

            greatWaterfall_damageRadius = config.getFloat("DamageRadius", catGreatWaterfall, 6.0f, 1.0f, 30.0f,
                    "Base damage radius in blocks (multiplied by power)");

            greatWaterfall_maxDamage = config.getFloat("MaxDamage", catGreatWaterfall, 50.0f, 1.0f, 200.0f,
                    "Base maximum damage dealt (multiplied by power)");

            greatWaterfall_waterRadius = config.getInt("WaterRadius", catGreatWaterfall, 4, 1, 20,
                    "Base radius of water blocks placed after impact (multiplied by power)");

            greatWaterfall_waterDrainTicks = config.getInt("WaterDrainTicks", catGreatWaterfall, 100, 20, 600,
                    "Ticks until placed water blocks drain. Default: 100 (5 seconds)");

            greatWaterfall_knockbackStrength = config.getFloat("KnockbackStrength", catGreatWaterfall, 2.0f, 0.0f, 10.0f,
                    "Knockback strength applied during vortex phases and on impact");

            /* ===================================================================
             * WATER BEAST (SUITON: SUIJUU) - B-rank
             * =================================================================== */
            String catWaterBeast = "water_beast";
            // Each technique has its own category, so the repeated key names below do not collide
            // with those above.
            config.addCustomCategoryComment(catWaterBeast,
                    "Water Beast (Suiton: Suijuu) - B-rank Water Release\n"
                            + "Creates a wolf-like beast made of water that follows the user.\n"
                            + "Attacks enemies with water streams (bite) and claw sweeps (AOE).\n"
                            + "Beast size, damage, and duration scale with charge power (0.5x to 3.0x).");

            // Same key name as the waterfall cost, but stored separately under water_beast, with a
            // lower cap of 3000.
            waterBeast_chakraCost = config.getFloat("ChakraCost", catWaterBeast, 200.0f, 0.0f, 3000.0f,
                    "Chakra cost to summon Water Beast");

            waterBeast_basePower = config.getFloat("BasePower", catWaterBeast, 0.5f, 0.1f, 3.0f,
                    "Minimum power for quick-cast");

            waterBeast_maxPower = config.getFloat("MaxPower", catWaterBeast, 3.0f, 1.0f, 10.0f,
                    "Maximum power when fully charged (multiplies size/damage/duration)");

            waterBeast_powerupDelay = config.getFloat("PowerupDelayTicks", catWaterBeast, 80.0f, 20.0f, 400.0f,
                    "Ticks to reach full charge. Default: 80 (4 seconds)");

            // A larger range than other durations, so a few minutes of lifetime can be configured.
            waterBeast_baseDuration = config.getInt("BaseDurationTicks", catWaterBeast, 600, 100, 6000,
                    "Base duration in ticks before beast dissipates. Default: 600 (30 seconds). Multiplied by power.");

            waterBeast_moveSpeed = config.getFloat("MoveSpeed", catWaterBeast, 1.8f, 0.5f, 5.0f,
                    "Base movement speed of the beast");

            waterBeast_baseHealth = config.getFloat("BaseHealth", catWaterBeast, 100.0f, 10.0f, 500.0f,
                    "Base health of the beast. Multiplied by power.");

            waterBeast_biteDamage = config.getFloat("BiteDamage", catWaterBeast, 15.0f, 1.0f, 100.0f,
                    "Base damage for water stream attack (bite). Multiplied by power.");

            waterBeast_biteRange = config.getFloat("BiteRange", catWaterBeast, 15.0f, 5.0f, 50.0f,
                    "Range of water stream attack in blocks. Multiplied by power.");

            waterBeast_biteCooldown = config.getInt("BiteCooldownTicks", catWaterBeast, 30, 5, 200,
                    "Cooldown between bite attacks in ticks. Default: 30 (1.5 seconds)");

            waterBeast_clawDamage = config.getFloat("ClawDamage", catWaterBeast, 25.0f, 1.0f, 150.0f,
                    "Base damage for claw sweep AOE attack. Multiplied by power.");

            waterBeast_clawRadius = config.getFloat("ClawRadius", catWaterBeast, 5.0f, 1.0f, 20.0f,
                    "Radius of claw sweep AOE in blocks. Multiplied by power.");

            waterBeast_clawCooldown = config.getInt("ClawCooldownTicks", catWaterBeast, 60, 10, 300,
                    "Cooldown between claw attacks in ticks. Default: 60 (3 seconds)");

            waterBeast_clawKnockback = config.getFloat("ClawKnockback", catWaterBeast, 2.0f, 0.0f, 10.0f,
                    "Knockback strength of claw sweep attack");

            waterBeast_collisionDamage = config.getFloat("CollisionDamage", catWaterBeast, 10.0f, 0.0f, 50.0f,
                    "Damage dealt when beast collides with enemies. Multiplied by power.");

            /* ===================================================================
             * WATER QUAKING PILLAR (SUITON: SUISHOUHA) - B-rank
             * =================================================================== */
            String catWaterQuakingPillar = "water_quaking_pillar";
            // Category comment for the third and last technique loaded here.
            config.addCustomCategoryComment(catWaterQuakingPillar,
                    "Water Quaking Pillar (Suiton: Suishouha) - B-rank Water Release\n"
                            + "User launches into the air, then slams down creating a massive water pillar.\n"
                            + "The pillar rises, holds at max height, then recedes.\n"
                            + "Deals burst damage and knockback at peak, continuous push during hold phase.\n"
                            + "All damage/radius values are multiplied by charge power (0.5x to 3.0x).");

            // Cheapest of the three by default at 120, capped at 2000.
            waterQuakingPillar_chakraCost = config.getFloat("ChakraCost", catWaterQuakingPillar, 120.0f, 0.0f, 2000.0f,
                    "Chakra cost to use Water Quaking Pillar");

            waterQuakingPillar_basePower = config.getFloat("BasePower", catWaterQuakingPillar, 0.5f, 0.1f, 3.0f,
                    "Minimum power for quick-cast");

            waterQuakingPillar_maxPower = config.getFloat("MaxPower", catWaterQuakingPillar, 3.0f, 1.0f, 10.0f,
                    "Maximum power when fully charged");

            waterQuakingPillar_powerupDelay = config.getFloat("PowerupDelayTicks", catWaterQuakingPillar, 60.0f, 20.0f, 200.0f,
                    "Ticks to reach full charge. Default: 60 (3 seconds)");

            waterQuakingPillar_baseRadius = config.getFloat("BaseRadius", catWaterQuakingPillar, 3.0f, 1.0f, 15.0f,
                    "Base radius of the water pillar. Multiplied by power.");

            waterQuakingPillar_maxHeight = config.getFloat("MaxHeight", catWaterQuakingPillar, 15.0f, 5.0f, 50.0f,
                    "Maximum height of the water pillar. Multiplied by power.");

            // Rise and fall share the 5 to 60 tick range, while hold allows up to 100.
            waterQuakingPillar_riseTicks = config.getInt("RiseTicks", catWaterQuakingPillar, 15, 5, 60,
                    "Ticks for pillar to rise to max height. Default: 15 (0.75 seconds)");

            waterQuakingPillar_holdTicks = config.getInt("HoldTicks", catWaterQuakingPillar, 20, 5, 100,
                    "Ticks pillar stays at max height. Default: 20 (1 second)");

            waterQuakingPillar_fallTicks = config.getInt("FallTicks", catWaterQuakingPillar, 25, 5, 60,
                    "Ticks for pillar to recede. Default: 25 (1.25 seconds)");

            waterQuakingPillar_burstDamage = config.getFloat("BurstDamage", catWaterQuakingPillar, 30.0f, 1.0f, 150.0f,
                    "Burst damage dealt when pillar reaches max height. Multiplied by power.");

            waterQuakingPillar_horizontalKnockback = config.getFloat("HorizontalKnockback", catWaterQuakingPillar, 2.5f, 0.0f, 10.0f,
                    "Horizontal knockback strength at burst. Multiplied by power.");
            // Range 0 to 10, default 1.5, one below the horizontal default.
            waterQuakingPillar_verticalKnockback = config.getFloat("VerticalKnockback", catWaterQuakingPillar, 1.5f, 0.0f, 10.0f,
                    "Vertical knockback (launch) strength at burst. Multiplied by power.");

            waterQuakingPillar_pushStrength = config.getFloat("PushStrength", catWaterQuakingPillar, 0.5f, 0.0f, 3.0f,
                    "Continuous push strength during hold phase. Multiplied by power.");

            waterQuakingPillar_launchVelocity = config.getFloat("LaunchVelocity", catWaterQuakingPillar, 1.5f, 0.5f, 5.0f,
                    "Base upward velocity when user launches into the air");

            // Zero is allowed, which leaves the launch at LaunchVelocity alone under the setting
            // text's formula.
            waterQuakingPillar_launchVelocityPerPower = config.getFloat("LaunchVelocityPerPower", catWaterQuakingPillar, 0.5f, 0.0f, 2.0f,
                    "Additional upward velocity per power level");

            // Stored as a positive number, with a minimum of 1.
            waterQuakingPillar_slamVelocity = config.getFloat("SlamVelocity", catWaterQuakingPillar, 2.5f, 1.0f, 10.0f,
                    "Downward velocity when user slams (absolute value)");

        } catch (Exception e) {
            // Loading stops at the failing key, so every field after it keeps its value from the
            // previous load, or Java's default of zero on the first load.
            System.err.println("[ShinobiAddon] Error loading Water jutsu config!");
            e.printStackTrace();
        } finally {
            // The finally block runs even after an exception; hasChanged is true when a missing
            // key was added with its default, so the first run writes out a complete file.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Save the config to file
     */
    public static void save() {
        // The null check lets callers invoke save before init without failing.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Get the Configuration instance
     */
    public static Configuration getConfig() {
        // Returns null if init has not run yet.
        return config;
    }

    /**
     * Reload the config from file
     */
    public static void reload() {
        // Without this check, loadConfig would throw a NullPointerException at config.load() and
        // again in its finally block.
        if (config != null) {
            loadConfig();
        }
    }
}
