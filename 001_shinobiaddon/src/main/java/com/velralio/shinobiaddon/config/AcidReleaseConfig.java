/*
 * Loads the Acid Release tuning values from Acid_Release.cfg, in the shinobiaddon config folder,
 * into public static fields that other code reads directly. init must run first. It builds the
 * Forge Configuration and calls loadConfig, which reads the file, assigns every field in three
 * categories, and writes the file back if anything was added or changed. reload repeats that read
 * on the same Configuration, and save writes pending changes. Each field starts at the same value
 * as its config default, so reads made before init see the defaults.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for Acid Release techniques.
 *
 * A-rank: Acid_Ball              - Charged projectile that explodes into acid puddles.
 *                                  Hold longer for a larger explosion (power → charge level).
 * B-rank: Acid_Clones            - Summon rush clones that explode on impact.
 * C-rank: Acid_Platform          - Coats the user in acid. Attackers receive Corrosive.
 *                                  Toggle ability.
 */
public class AcidReleaseConfig {

    /**
     * Set once by init and reused by save, reload and getConfig. It stays null until init runs,
     * which is what the null checks in save and reload guard against.
     */
    private static Configuration config;

    // ============== ACID BALL ==============
    public static int    acidBall_cooldownTicks = 60;
    /**
     * Chakra fields are doubles but are read with getFloat, so they hold float-precision values
     * widened to double.
     */
    public static double acidBall_chakraBase = 300.0;
    /**
     * The cost is described as a base plus a per-level increment. With the defaults, charge level
     * 3 costs 300 + 3 × 150 = 750.
     */
    public static double acidBall_chakraPerCharge = 150.0;
    public static float  acidBall_baseSpeed = 2.5f;
    /**
     * Speed and damage follow the same base-plus-increment shape as chakra. At level 3, speed is
     * 2.5 + 3 × 0.15 = 2.95 and damage is 8 + 3 × 2 = 14.
     */
    public static float  acidBall_speedPerCharge = 0.15f;
    public static float  acidBall_baseDamage = 8.0f;
    public static float  acidBall_damagePerCharge = 2.0f;
    public static float  acidBall_basePower = 0.1f;
    public static float  acidBall_maxPower = 3.5f;
    public static float  acidBall_powerupDelay = 25.0f;

    // ============== ACID CLONES ==============
    public static int    acidClones_cooldownTicks = 200;
    public static double acidClones_chakraCost = 600.0;
    /**
     * Kept between 1 and 8 by the range in loadConfig. The chakra cost above is described as the
     * total for all clones, not a per-clone cost.
     */
    public static int    acidClones_cloneCount = 4;
    public static double acidClones_spawnRadius = 1.8;

    // ============== ACID PLATFORM ==============
    public static int    acidPlatform_cooldownTicks = 100;
    public static double acidPlatform_chakraBurnPerSecond = 12.0;
    public static int    acidPlatform_corrosiveDurationTicks = 100;
    /**
     * Zero-based: 0 is Corrosive I, so the default 1 is Corrosive II.
     */
    public static int    acidPlatform_corrosiveAmplifier = 1;

    /**
     * Creates the shinobiaddon subfolder of the mod config directory if it is absent, then binds
     * the Configuration to its own file before loading. save and reload do nothing until this has
     * run.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "shinobiaddon");
        if (!configDir.exists()) configDir.mkdirs();
        config = new Configuration(new File(configDir, "Acid_Release.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // Reads the file. On first run there is no file, so each getter below adds its key
            // with the default; that marks the config changed, and the finally block then writes a
            // fresh file.
            config.load();

            // ============================================================
            // ACID BALL
            // ============================================================
            String cat = "acid_ball";
            config.addCustomCategoryComment(cat,
                "Acid Ball - A-rank Acid Release\n" +
                "Charged projectile that explodes into acid puddles on impact.\n" +
                "Hold to charge up to 3 levels for larger explosions.");

            // Forge getInt and getFloat take key, category, default, min, max and comment, and
            // clamp the value read into min to max. A file entry of 5000 here therefore yields
            // 1200.
            acidBall_cooldownTicks   = config.getInt("CooldownTicks", cat, 60, 0, 1200,
                "Cooldown after casting in ticks (20 ticks = 1 second). Default: 60 (3s)");
            acidBall_chakraBase      = config.getFloat("ChakraBase", cat, 300.0f, 0.0f, 5000.0f,
                "Base chakra cost at charge 0. Default: 300");
            acidBall_chakraPerCharge = config.getFloat("ChakraPerCharge", cat, 150.0f, 0.0f, 2000.0f,
                "Additional chakra cost per charge level. Default: 150");
            acidBall_baseSpeed       = config.getFloat("BaseSpeed", cat, 2.5f, 0.5f, 10.0f,
                "Projectile base speed. Default: 2.5");
            acidBall_speedPerCharge  = config.getFloat("SpeedPerCharge", cat, 0.15f, 0.0f, 1.0f,
                "Additional speed per charge level. Default: 0.15");
            acidBall_baseDamage      = config.getFloat("BaseDamage", cat, 8.0f, 0.0f, 100.0f,
                "Direct hit damage at charge 0. Default: 8.0");
            acidBall_damagePerCharge = config.getFloat("DamagePerCharge", cat, 2.0f, 0.0f, 20.0f,
                "Additional damage per charge level. Default: 2.0");
            acidBall_basePower       = config.getFloat("BasePower", cat, 0.1f, 0.0f, 1.0f,
                "Minimum charge power (controls charge-up start). Default: 0.1");
            acidBall_maxPower        = config.getFloat("MaxPower", cat, 3.5f, 1.0f, 10.0f,
                "Maximum charge power (maps to charge level 3). Default: 3.5");
            // The range starts at 1, so the delay is never zero. At the default of 25 ticks per
            // level, level 3 is reached after 75 ticks.
            acidBall_powerupDelay    = config.getFloat("PowerupDelayTicks", cat, 25.0f, 1.0f, 200.0f,
                "Ticks per charge level increase. Default: 25 (1.25s per level)");

            // ============================================================
            // ACID CLONES
            // ============================================================
            cat = "acid_clones";
            config.addCustomCategoryComment(cat,
                "Acid Clones - B-rank Acid Release\n" +
                "Summons fast, fragile clones that rush enemies and explode on contact.\n" +
                "Each clone explodes into acid puddles when it hits or expires.");

            // Reuses the CooldownTicks key name; it stays separate from the Acid Ball entry
            // because the category differs.
            acidClones_cooldownTicks = config.getInt("CooldownTicks", cat, 200, 0, 2400,
                "Cooldown after casting in ticks. Default: 200 (10s)");
            acidClones_chakraCost    = config.getFloat("ChakraCost", cat, 600.0f, 0.0f, 5000.0f,
                "Total chakra cost for all clones. Default: 600");
            acidClones_cloneCount    = config.getInt("CloneCount", cat, 4, 1, 8,
                "Number of clones summoned. Default: 4");
            acidClones_spawnRadius   = config.getFloat("SpawnRadius", cat, 1.8f, 0.5f, 5.0f,
                "Radius of the circle clones spawn around the player. Default: 1.8");

            // ============================================================
            // ACID PLATFORM (Armor Mode)
            // ============================================================
            cat = "acid_platform";
            config.addCustomCategoryComment(cat,
                "Acid Platform (Acid Armor Mode) - C-rank Acid Release\n" +
                "Toggle ability - activate to coat skin in acid.\n" +
                "Grants Resistance I and Speed I while active.\n" +
                "Attackers who hit the user receive the Corrosive effect.");

            acidPlatform_cooldownTicks               = config.getInt("CooldownTicks", cat, 100, 0, 1200,
                "Cooldown on toggle in ticks. Default: 100 (5s)");
            acidPlatform_chakraBurnPerSecond         = config.getFloat("ChakraBurnPerSecond", cat, 12.0f, 0.0f, 500.0f,
                "Chakra drained every second while active. Default: 12.0");
            acidPlatform_corrosiveDurationTicks      = config.getInt("CorrosiveDurationTicks", cat, 100, 20, 1200,
                "Duration of Corrosive applied to attackers. Default: 100 (5s)");
            acidPlatform_corrosiveAmplifier          = config.getInt("CorrosiveAmplifier", cat, 1, 0, 9,
                "Starting Corrosive level applied to attackers (0=level I, 1=level II). Default: 1");

        } catch (Exception e) {
            // An exception skips the remaining assignments. Fields after the failing one keep
            // their previous values, which on the first load are their initial defaults.
            System.err.println("[ShinobiAddon] Error loading Acid Release config!");
            e.printStackTrace();
        } finally {
            // Runs even after an error, so keys added before the failure are still written to
            // disk.
            if (config.hasChanged()) config.save();
        }
    }

    /**
     * Writes only when a change is pending. Before init, config is null and this does nothing.
     */
    public static void save() {
        if (config != null && config.hasChanged()) config.save();
    }

    public static Configuration getConfig() { return config; }

    /**
     * Re-reads the file into the same Configuration and reassigns every field, so edits made on
     * disk take effect. Skipped before init.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
