/*
 * Reads the settings for four speed abilities from a Forge config file into public static fields
 * that other code reads directly. init must run first, during pre-initialization: it builds the
 * file path under the mod config directory, creates the Configuration and calls loadConfig.
 * loadConfig reads each value with its default and allowed range, then writes the file back if
 * anything was added or changed. save and reload do nothing until init has set config. The field
 * initializers use the same defaults as the config calls, so readers get usable values even before
 * loading or if loading stops partway.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * ShinobiAddon - Swift Release Configuration
 * Configuration for speed-based abilities: Shadowless Flight, Afterimage Surge,
 * Thunderous Cross, and Momentum Breaker.
 */
public class SwiftReleaseConfig {

    /**
     * Stays null until init runs, so getConfig returns null before then; loadConfig dereferences
     * it unchecked and is only reached through init or the null-guarded reload.
     */
    public static Configuration config;

    // ===== SHADOWLESS FLIGHT CONFIGURATION =====
    public static double shadowlessActivationCost = 40.0;
    /**
     * Loading allows 0 to 1000 here, while the activation cost above allows up to 10000.
     */
    public static double shadowlessChakraDrainPerSecond = 40.0;
    /**
     * The effect level is the amplifier plus one, so the default 32 means Speed XXXIII; loading
     * accepts 0 to 50, though the category comment warns that values above 10 can glitch visually.
     */
    public static int shadowlessSpeedAmplifier = 32;
    public static int shadowlessJumpBoostAmplifier = 3; // Jump Boost level 4 (amplifier 3)
    public static boolean shadowlessGrantResistance = true;
    public static int shadowlessResistanceAmplifier = 0; // Resistance I by default (20% damage reduction)
    public static boolean shadowlessShowParticles = true;
    /**
     * Loading limits this to 1 through 20.
     */
    public static int shadowlessParticleRate = 3;

    // ===== AFTERIMAGE SURGE CONFIGURATION =====
    public static double afterimageChakraCost = 650.0;
    public static int afterimageCloneCount = 4;
    /**
     * The default of 100 ticks is 5 seconds; loading limits it to 20 through 600 ticks, so at
     * least one second.
     */
    public static int afterimageCloneDuration = 100; // ticks (20 = 1 second)
    public static int afterimageInvisibilityDuration = 100; // ticks
    public static boolean afterimageRequiresShadowless = true;
    public static double afterimageCloneSpreadRadius = 3.0;
    public static int afterimageCooldownTicks = 200; // 10 seconds

    // ===== THUNDEROUS CROSS CONFIGURATION =====
    public static double thunderousChakraCost = 5000.0;
    public static double thunderousBaseDamage = 25.0;
    /**
     * Loading limits this to 1.0 through 5.0, so with any in-range file value it cannot lower
     * damage.
     */
    public static double thunderousPowerMultiplier = 1.2;
    public static double thunderousRange = 15.0;
    public static int thunderousCooldownTicks = 800;
    public static boolean thunderousRequiresShadowless = true;
    public static int thunderousMaxStrikes = 10; // Maximum number of strikes in a sequence
    /**
     * Loading limits this to 1 through 20 ticks.
     */
    public static int thunderousTicksBetweenStrikes = 4; // Ticks between each strike (lower = faster, laggier)
    public static boolean thunderousDeactivatesShadowless = true;
    public static int thunderousUserWeaknessDuration = 200; // 10 seconds
    public static int thunderousUserSlownessDuration = 120; // 6 seconds
    public static boolean thunderousTargetAllies = false;

    // ===== MOMENTUM BREAKER CONFIGURATION =====
    public static double momentumChakraCost = 5000.0;
    public static double momentumBaseDamage = 80.0;
    public static double momentumStrikeRange = 20.0;
    public static int momentumCooldownTicks = 1000;
    public static int momentumVulnerabilityDuration = 60; // 3 seconds
    public static int momentumUserWeaknessDuration = 120; // 6 seconds
    public static int momentumUserSlownessDuration = 80; // 4 seconds
    public static boolean momentumRequiresShadowless = true;
    public static boolean momentumDeactivatesShadowless = true;
    public static boolean momentumPenaltyOnMiss = true;

    /**
     * Initializes the Swift Release configuration system
     */
    public static void init(FMLPreInitializationEvent event) {
        // Create config directory if it doesn't exist
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            // mkdirs also creates any missing parent directories under the mod config directory.
            configDir.mkdirs();
        }

        // Initialize config
        File configFile = new File(configDir, "Swift_Release.cfg");
        // Building the Configuration only binds it to the file; nothing is read until loadConfig
        // calls load().
        config = new Configuration(configFile);

        // Fills every static field from the file just bound, replacing the initializer defaults
        // with stored or clamped values.
        loadConfig();
    }

    /**
     * Loads and validates all configuration values
     */
    private static void loadConfig() {
        try {
            // When the file does not exist yet, load reads nothing, and each get call below falls
            // back to its default and registers it as a new entry.
            config.load();

            // ===== SHADOWLESS FLIGHT =====
            String shadowlessCat = "shadowless_flight";
            config.addCustomCategoryComment(shadowlessCat,
                "Shadowless Flight - Swift Release's signature toggle ability.\n" +
                "Grants extreme speed at the cost of continuous chakra drain.\n" +
                "Speed Amplifier: 0 = Speed I, 1 = Speed II, etc.\n" +
                "WARNING: Speed values above 10 can cause visual glitches!");

            // Forge's getFloat returns the stored value held within the given minimum and maximum
            // (here 0 to 10000), or the default when the entry is missing. The float is then
            // widened to double.
            shadowlessActivationCost = config.getFloat("ActivationCost", shadowlessCat, 40.0f, 0.0f, 10000.0f,
                "Initial chakra cost to activate Shadowless Flight");
            shadowlessChakraDrainPerSecond = config.getFloat("ChakraDrainPerSecond", shadowlessCat, 40.0f, 0.0f, 1000.0f,
                "Chakra drained per second while active");
            // The arguments after the default are the minimum and maximum; a stored 60 would load
            // as 50.
            shadowlessSpeedAmplifier = config.getInt("SpeedAmplifier", shadowlessCat, 32, 0, 50,
                "Speed potion amplifier (0 = Speed I, 5 = Speed VI)");
            shadowlessJumpBoostAmplifier = config.getInt("JumpBoostAmplifier", shadowlessCat, 3, 0, 10,
                "Jump Boost potion amplifier (0 = Jump I, 2 = Jump III)");
            shadowlessGrantResistance = config.getBoolean("GrantResistance", shadowlessCat, true,
                "Grant damage resistance while active (reduces knockback vulnerability)");
            shadowlessResistanceAmplifier = config.getInt("ResistanceAmplifier", shadowlessCat, 0, 0, 4,
                "Resistance amplifier if enabled (0 = 20% damage reduction)");
            shadowlessShowParticles = config.getBoolean("ShowSpeedParticles", shadowlessCat, true,
                "Show speed trail particles while Shadowless Flight is active");
            shadowlessParticleRate = config.getInt("ParticleRate", shadowlessCat, 3, 1, 20,
                "Particle spawn rate per second (higher = more particles, more lag)");

            // ===== AFTERIMAGE SURGE =====
            String afterimageCat = "afterimage_surge";
            config.addCustomCategoryComment(afterimageCat,
                "Afterimage Surge - Creates decoy clones while granting invisibility.\n" +
                "Requires Shadowless Flight to be active by default.");

            // Keys like ChakraCost repeat across abilities but stay separate entries, because each
            // get call names a different category.
            afterimageChakraCost = config.getFloat("ChakraCost", afterimageCat, 650.0f, 0.0f, 10000.0f,
                "Chakra cost for Afterimage Surge");
            afterimageCloneCount = config.getInt("CloneCount", afterimageCat, 4, 1, 10,
                "Number of afterimage clones to create");
            afterimageCloneDuration = config.getInt("CloneDuration", afterimageCat, 100, 20, 600,
                "How long clones last (in ticks, 20 = 1 second)");
            afterimageInvisibilityDuration = config.getInt("InvisibilityDuration", afterimageCat, 100, 20, 600,
                "Invisibility duration for the user (in ticks)");
            afterimageRequiresShadowless = config.getBoolean("RequiresShadowlessFlight", afterimageCat, true,
                "Requires Shadowless Flight to be active");
            // Widened from float; loading keeps the radius between 1 and 10 blocks.
            afterimageCloneSpreadRadius = config.getFloat("CloneSpreadRadius", afterimageCat, 3.0f, 1.0f, 10.0f,
                "Clone spread radius (how far clones spawn from user)");
            afterimageCooldownTicks = config.getInt("CooldownTicks", afterimageCat, 200, 0, 2400,
                "Cooldown in ticks (20 = 1 second, 200 = 10 seconds)");

            // ===== THUNDEROUS CROSS =====
            String thunderousCat = "thunderous_cross";
            config.addCustomCategoryComment(thunderousCat,
                "Thunderous Cross - Multi-strike lightning speed attack.\n" +
                "Teleports around targets striking multiple times in rapid succession.\n" +
                "A devastating AOE technique that hits all enemies in range.");

            // Both expensive abilities allow costs up to 50000, five times the ceiling used for
            // Shadowless Flight and Afterimage Surge.
            thunderousChakraCost = config.getFloat("ChakraCost", thunderousCat, 5000.0f, 0.0f, 50000.0f,
                "Chakra cost for Thunderous Cross");
            thunderousBaseDamage = config.getFloat("BaseDamage", thunderousCat, 25.0f, 1.0f, 500.0f,
                "Base damage per strike");
            // Passing 1.2f and widening to double gives about 1.2000000477 rather than exactly
            // 1.2, so this loaded value differs slightly from the field initializer.
            thunderousPowerMultiplier = config.getFloat("PowerMultiplier", thunderousCat, 1.2f, 1.0f, 5.0f,
                "Damage multiplier based on power level");
            thunderousRange = config.getFloat("Range", thunderousCat, 15.0f, 1.0f, 50.0f,
                "Target detection range in blocks");
            thunderousCooldownTicks = config.getInt("CooldownTicks", thunderousCat, 800, 0, 6000,
                "Cooldown in ticks (20 = 1 second, 800 = 40 seconds)");
            thunderousRequiresShadowless = config.getBoolean("RequiresShadowlessFlight", thunderousCat, true,
                "Requires Shadowless Flight to be active");
            thunderousMaxStrikes = config.getInt("MaxStrikes", thunderousCat, 10, 1, 50,
                "Maximum number of strikes in the attack sequence");
            // The stored value stays between 1 and 20 ticks, so strikes come no faster than one
            // per tick.
            thunderousTicksBetweenStrikes = config.getInt("TicksBetweenStrikes", thunderousCat, 4, 1, 20,
                "Ticks between each teleport/strike (lower = faster, may cause lag)");
            thunderousDeactivatesShadowless = config.getBoolean("DeactivatesShadowlessFlight", thunderousCat, true,
                "Deactivates Shadowless Flight after use");
            thunderousUserWeaknessDuration = config.getInt("UserWeaknessDuration", thunderousCat, 200, 0, 600,
                "Weakness duration applied to user after use (in ticks)");
            thunderousUserSlownessDuration = config.getInt("UserSlownessDuration", thunderousCat, 120, 0, 600,
                "Slowness duration applied to user after use (in ticks)");
            thunderousTargetAllies = config.getBoolean("TargetAllies", thunderousCat, false,
                "If false, won't target players on the same team");

            // ===== MOMENTUM BREAKER =====
            String momentumCat = "momentum_breaker";
            config.addCustomCategoryComment(momentumCat,
                "Momentum Breaker - Ultimate speed strike technique.\n" +
                "A devastating single-target attack that exploits maximum velocity.\n" +
                "High risk, high reward - applies debuffs to user after use.");

            momentumChakraCost = config.getFloat("ChakraCost", momentumCat, 5000.0f, 0.0f, 50000.0f,
                "Chakra cost for Momentum Breaker");
            momentumBaseDamage = config.getFloat("BaseDamage", momentumCat, 80.0f, 1.0f, 500.0f,
                "Base damage dealt");
            // The lower bound is 5 blocks here, not the 1 block that the other range settings
            // allow.
            momentumStrikeRange = config.getFloat("StrikeRange", momentumCat, 20.0f, 5.0f, 100.0f,
                "Strike range in blocks");
            momentumCooldownTicks = config.getInt("CooldownTicks", momentumCat, 1000, 0, 6000,
                "Cooldown in ticks (20 = 1 second, 1000 = 50 seconds)");
            momentumVulnerabilityDuration = config.getInt("VulnerabilityDuration", momentumCat, 60, 0, 600,
                "Vulnerability duration applied to target (in ticks)");
            momentumUserWeaknessDuration = config.getInt("UserWeaknessDuration", momentumCat, 120, 0, 600,
                "Weakness duration applied to user after use (in ticks)");
            momentumUserSlownessDuration = config.getInt("UserSlownessDuration", momentumCat, 80, 0, 600,
                "Slowness duration applied to user after use (in ticks)");
            momentumRequiresShadowless = config.getBoolean("RequiresShadowlessFlight", momentumCat, true,
                "Requires Shadowless Flight to be active");
            momentumDeactivatesShadowless = config.getBoolean("DeactivatesShadowlessFlight", momentumCat, true,
                "Deactivates Shadowless Flight after use");
            momentumPenaltyOnMiss = config.getBoolean("PenaltyOnMiss", momentumCat, true,
                "Apply penalty debuffs if attack misses");

        } catch (Exception e) {
            // Any exception leaves the settings read before the failing call with their new
            // values, while the rest keep whatever they held before.
            System.err.println("[ShinobiAddon] Error loading swift release config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception. On a first run, hasChanged is true because defaults
            // and comments were added, so the file is written with every entry.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Saves any changes made to the configuration
     */
    public static void save() {
        // The null check makes this a no-op when called before init.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Gets the Configuration instance
     */
    public static Configuration getConfig() {
        // Returns the same shared instance that loadConfig fills; changes made through it reach
        // disk only after save.
        return config;
    }

    /**
     * Reloads the configuration from disk
     */
    public static void reload() {
        // Re-reads the file and overwrites every static field, so code that copied a value earlier
        // keeps the old one; without init this does nothing.
        if (config != null) {
            loadConfig();
        }
    }
}
