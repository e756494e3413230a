/*
 * Reads cooldowns, chakra costs, charge limits and projectile speeds for three ink techniques from
 * Ink_Release.cfg into public static fields. init must run first: it creates the shared
 * Configuration and calls loadConfig. loadConfig reads each value with its default and range, then
 * saves the file if anything was added. save, reload and getConfig all act on that same object, so
 * before init they do nothing or return null, and every field is zero.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Ink Release A-rank configuration
 * Manages settings for Ink Ball, Ink Clones, and Ink Wave jutsus
 */
public class InkReleaseConfig {

    /**
     * Null until init runs; this is why save and reload guard on it.
     */
    private static Configuration config;

    // Ink Ball - A-rank projectile that bursts into ink puddles
    public static int inkBall_cooldownTicks;
    /**
     * The double fields in this class are filled through getFloat, so they carry only float
     * precision.
     */
    public static double inkBall_chakraCost;
    public static double inkBall_chakraCostPerCharge;
    public static float inkBall_basePower;
    public static float inkBall_maxPower;
    public static float inkBall_powerupDelay;
    public static float inkBall_baseSpeed;
    public static float inkBall_speedPerCharge;

    // Ink Clones - Summons up to 4 ink clones
    public static int inkClones_cooldownTicks;
    /**
     * The description bills this per clone, so a cost for several clones is a multiple of it.
     */
    public static double inkClones_chakraPerClone;
    public static double inkClones_spawnRadius;
    public static float inkClones_basePower;
    public static float inkClones_maxPower;
    public static float inkClones_powerupDelay;

    // Ink Wave - A-rank area attack with ink
    public static int inkWave_cooldownTicks;
    public static double inkWave_chakraCost;
    public static double inkWave_chakraCostPerCharge;
    public static float inkWave_basePower;
    public static float inkWave_maxPower;
    public static float inkWave_powerupDelay;

    /**
     * Puts the file in the same dynamicdojutsu folder as the other config files, creating the
     * folder on a first run so saving can succeed.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) configDir.mkdirs();

        File configFile = new File(configDir, "Ink_Release.cfg");
        config = new Configuration(configFile);

        loadConfig();
    }

    /**
     * On a first run every entry is missing, each get call adds it with its default, and the
     * finally block writes the full file.
     */
    private static void loadConfig() {
        try {
            // Loads existing values first so they override the defaults given below.
            config.load();

            // Ink Ball configuration
            String cat = "ink_ball";
            config.addCustomCategoryComment(cat,
                    "Ink Ball - A-rank Ink Release\n" +
                            "Chargeable projectile that explodes into ink puddles on impact.\n" +
                            "Ink puddles blind enemies that walk through them.");

            // The maximum of 6000 ticks bounds the cooldown that can be stored in the file.
            inkBall_cooldownTicks = config.getInt("CooldownTicks", cat, 100, 0, 6000,
                    "Cooldown in ticks before Ink Ball can be used again. Default: 100 (5 seconds)");
            inkBall_chakraCost = config.getFloat("ChakraCost", cat, 300.0f, 0.0f, 5000.0f,
                    "Base chakra cost to fire. Default: 300");
            inkBall_chakraCostPerCharge = config.getFloat("ChakraCostPerCharge", cat, 150.0f, 0.0f, 2000.0f,
                    "Additional chakra cost per charge level. Default: 150");
            inkBall_basePower = config.getFloat("BasePower", cat, 0.1f, 0.1f, 5.0f,
                    "Minimum power (charge start). Default: 0.1");
            inkBall_maxPower = config.getFloat("MaxPower", cat, 3.5f, 1.0f, 10.0f,
                    "Maximum power (full charge). Default: 3.5");
            // The minimum of 1 keeps the delay above zero for all three techniques.
            inkBall_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 25.0f, 1.0f, 200.0f,
                    "Ticks per charge tier (1.25 seconds per tier at 25). Default: 25.0");
            inkBall_baseSpeed = config.getFloat("BaseSpeed", cat, 2.5f, 0.5f, 10.0f,
                    "Base projectile speed. Default: 2.5");
            inkBall_speedPerCharge = config.getFloat("SpeedPerCharge", cat, 0.15f, 0.0f, 2.0f,
                    "Additional speed per charge level. Default: 0.15");

            // Ink Clones configuration
            cat = "ink_clones";
            config.addCustomCategoryComment(cat,
                    "Ink Clones - A-rank Ink Release\n" +
                            "Summons ink clones that fight alongside the user.\n" +
                            "Clone count scales with charge level (1 to 4 clones).");

            inkClones_cooldownTicks = config.getInt("CooldownTicks", cat, 400, 0, 6000,
                    "Cooldown in ticks. Default: 400 (20 seconds)");
            inkClones_chakraPerClone = config.getFloat("ChakraPerClone", cat, 500.0f, 0.0f, 5000.0f,
                    "Chakra cost per clone summoned. Default: 500");
            inkClones_spawnRadius = config.getFloat("SpawnRadius", cat, 1.5f, 0.5f, 10.0f,
                    "Radius around player where clones spawn. Default: 1.5");
            inkClones_basePower = config.getFloat("BasePower", cat, 0.1f, 0.1f, 5.0f,
                    "Minimum power. Default: 0.1");
            inkClones_maxPower = config.getFloat("MaxPower", cat, 3.5f, 1.0f, 10.0f,
                    "Maximum power (caps at 4 clones). Default: 3.5");
            inkClones_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 40.0f, 1.0f, 200.0f,
                    "Ticks per clone tier. Default: 40.0 (2 seconds per clone)");

            // Ink Wave configuration
            cat = "ink_wave";
            config.addCustomCategoryComment(cat,
                    "Ink Wave - A-rank Ink Release\n" +
                            "Launches a spreading wave of ink that blinds enemies.");

            inkWave_cooldownTicks = config.getInt("CooldownTicks", cat, 600, 0, 6000,
                    "Cooldown in ticks. Default: 600 (30 seconds)");
            inkWave_chakraCost = config.getFloat("ChakraCost", cat, 600.0f, 0.0f, 5000.0f,
                    "Base chakra cost. Default: 600");
            inkWave_chakraCostPerCharge = config.getFloat("ChakraCostPerCharge", cat, 300.0f, 0.0f, 2000.0f,
                    "Additional chakra cost per charge level. Default: 300");
            inkWave_basePower = config.getFloat("BasePower", cat, 0.1f, 0.1f, 5.0f,
                    "Minimum power. Default: 0.1");
            inkWave_maxPower = config.getFloat("MaxPower", cat, 3.5f, 1.0f, 10.0f,
                    "Maximum power. Default: 3.5");
            inkWave_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 30.0f, 1.0f, 200.0f,
                    "Ticks per charge tier. Default: 30.0 (1.5 seconds per tier)");

        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error loading Ink Release config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception, persisting any entries added before it.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Only writes when an entry changed since the last load or save, and does nothing before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns the live object, or null if init has not run.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Rereads the file from disk into the same fields; ignored before init.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
