/*
 * Reads tuning values for four fire techniques from a Forge configuration file into public static
 * fields that other code reads directly. init builds the file path under the mod config directory,
 * creates the shared Configuration and calls loadConfig. loadConfig reads every value with a
 * default, an allowed range and a description, then writes the file back if any entry was added or
 * changed. save, reload and getConfig all work on that same Configuration, so init must run first:
 * before it, save and reload do nothing, getConfig returns null, and every field holds Java's
 * default of zero or false.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * All members are static, so a single set of values is shared by every caller, and a reload
 * changes what every reader sees.
 */
public class FireJutsuConfig {

    /**
     * Set by init and null until then; loadConfig, save, reload and getConfig all read it, which
     * is why save and reload check it for null.
     */
    private static Configuration config;

    // Phoenix Sage Fire - fireball volley jutsu
    public static float phoenixSageFire_basePower;
    public static float phoenixSageFire_maxPower;
    public static float phoenixSageFire_powerupDelay;
    public static int phoenixSageFire_baseFireballCount;
    public static int phoenixSageFire_maxFireballCount;
    public static float phoenixSageFire_fireballCountPerPower;
    public static float phoenixSageFire_baseSpreadHorizontal;
    public static float phoenixSageFire_baseSpreadVertical;
    public static float phoenixSageFire_spreadPerPower;
    public static float phoenixSageFire_baseDamage;
    public static float phoenixSageFire_damagePerPower;
    public static int phoenixSageFire_burnDuration;
    public static float phoenixSageFire_baseSpeed;
    public static float phoenixSageFire_speedVariance;
    public static int phoenixSageFire_maxLifeTicks;
    public static float phoenixSageFire_baseScale;
    public static float phoenixSageFire_scaleVariance;
    public static boolean phoenixSageFire_enableHoming;
    public static float phoenixSageFire_homingThreshold;
    /**
     * Declared double but read through getFloat, so the stored float is widened: 20.0f becomes
     * exactly 20.0.
     */
    public static double phoenixSageFire_homingSearchRadius;
    /**
     * Widening from float is not exact for every value: the default 0.12f becomes
     * 0.11999999731779099 as a double.
     */
    public static double phoenixSageFire_homingStrength;
    public static double phoenixSageFire_homingMaxSpeed;
    public static int phoenixSageFire_homingDelayTicks;
    public static boolean phoenixSageFire_placeFire;
    /**
     * The description reads this as a 1-in-X chance: the minimum of 1 means every impact and the
     * maximum of 20 means 5%, so X can never be set to zero.
     */
    public static int phoenixSageFire_fireChance;

    // Fire Dragon Flame Bullet - entity-based dragon projectile
    public static float fireDragonBullet_basePower;
    public static float fireDragonBullet_maxPower;
    public static float fireDragonBullet_powerupDelay;
    public static boolean fireDragonBullet_requireOnGround;
    public static float fireDragonBullet_minCastPower;
    public static float fireDragonBullet_aoeDamage;
    public static float fireDragonBullet_aoeRadius;
    public static int fireDragonBullet_burnDuration;
    public static float fireDragonBullet_burnDurationPerPower;
    public static boolean fireDragonBullet_placeFireBlocks;
    public static int fireDragonBullet_fireBlockDurationTicks;

    // Fire Chakra Mode - aura toggle
    public static double fireChakraMode_chakraCostPerSecond;
    /**
     * The range 0 to 20 bounds the amplifier stored in the file; the description maps each
     * amplifier to the potion level one above it.
     */
    public static int fireChakraMode_strengthAmplifier;
    public static int fireChakraMode_speedAmplifier;
    public static boolean fireChakraMode_grantFireResistance;
    public static double fireChakraMode_auraRadius;
    public static int fireChakraMode_auraBurnDuration;
    public static int fireChakraMode_auraDamageIntervalTicks;
    /**
     * With BasePower and MaxPower both defaulting to 1.0, there is no charge range for this toggle
     * at the defaults.
     */
    public static float fireChakraMode_basePower;
    public static float fireChakraMode_maxPower;
    /**
     * Unlike the charged techniques, whose delay minimum is 1 or 20, this one accepts 0 so the
     * toggle can be instant.
     */
    public static float fireChakraMode_powerupDelay;

    // Flame Rasengan (Enton: Rasengan) - quadratic damage scaling
    public static float flameRasengan_basePower;
    public static float flameRasengan_maxPower;
    public static float flameRasengan_powerupDelay;
    public static float flameRasengan_baseDamage;
    /**
     * With the stored formula at the defaults, scale 1.0 gives 12 + 1 * 22 = 34 damage and scale
     * 2.0 gives 12 + 4 * 22 = 100.
     */
    public static float flameRasengan_damageScaleMultiplier;
    public static int flameRasengan_burnDuration;
    public static float flameRasengan_burnDurationPerScale;
    public static float flameRasengan_knockbackDistance;
    public static float flameRasengan_knockbackStrength;
    public static boolean flameRasengan_breakBlocks;
    /**
     * Limited to 0.0 to 1.0 so it can be used directly as a probability; 1.0 means every contact.
     */
    public static float flameRasengan_blockBreakChance;
    public static float flameRasengan_fireIgniteChance;

    /**
     * Must run before any other method has an effect. Calling it again replaces the shared
     * Configuration with a new one and rereads the file.
     */
    public static void init(FMLPreInitializationEvent event) {
        // With the defaults the file ends up at <config dir>/dynamicdojutsu/Fire_Jutsus.cfg, in a
        // folder shared with other config files of the mod.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        // Creates the folder, including any parent folders, so that the later save can write the
        // file there on a first run.
        if (!configDir.exists()) configDir.mkdirs();

        File configFile = new File(configDir, "Fire_Jutsus.cfg");
        config = new Configuration(configFile);
        loadConfig();
    }

    /**
     * On a first run with no file, each get call adds its entry with the default, which marks the
     * config changed, so the finally block writes a complete file with every default and
     * description.
     */
    private static void loadConfig() {
        try {
            // Reads the file before any get call, so values already on disk take precedence over
            // the defaults passed below.
            config.load();

            // === PHOENIX SAGE FIRE (C-rank) ===
            String catPhoenix = "phoenix_sage_fire";
            config.addCustomCategoryComment(catPhoenix,
                    "Phoenix Sage Fire Technique (Katon: Housenka no Jutsu) - C-rank\n" +
                            "Fires a volley of small fireballs in a spread pattern.\n" +
                            "Fireballs home in on the nearest target when power exceeds threshold.\n" +
                            "Fireball count increases with charge power.");

            // The arguments are key, category, default, minimum, maximum and description. Forge
            // clamps a stored value into the range and falls back to the default if the text
            // cannot be parsed.
            phoenixSageFire_basePower = config.getFloat("BasePower", catPhoenix, 0.3f, 0.1f, 5.0f,
                    "Minimum power to cast. Default: 0.3");
            phoenixSageFire_maxPower = config.getFloat("MaxPower", catPhoenix, 10.0f, 1.0f, 50.0f,
                    "Maximum power when fully charged. Default: 10.0");
            phoenixSageFire_powerupDelay = config.getFloat("PowerupDelayTicks", catPhoenix, 15.0f, 1.0f, 200.0f,
                    "Ticks to reach full charge. Default: 15");
            phoenixSageFire_baseFireballCount = config.getInt("BaseFireballCount", catPhoenix, 5, 1, 30,
                    "Fireballs spawned at minimum power. Default: 5");
            phoenixSageFire_maxFireballCount = config.getInt("MaxFireballCount", catPhoenix, 15, 1, 50,
                    "Maximum fireballs at any power level. Default: 15");
            phoenixSageFire_fireballCountPerPower = config.getFloat("FireballCountPerPower", catPhoenix, 0.6f, 0.0f, 5.0f,
                    "Additional fireballs per power level (fractional, rounded down). Default: 0.6");
            phoenixSageFire_baseSpreadHorizontal = config.getFloat("BaseSpreadHorizontal", catPhoenix, 25.0f, 1.0f, 90.0f,
                    "Base horizontal spread in degrees. Default: 25.0");
            phoenixSageFire_baseSpreadVertical = config.getFloat("BaseSpreadVertical", catPhoenix, 15.0f, 1.0f, 90.0f,
                    "Base vertical spread in degrees. Default: 15.0");
            phoenixSageFire_spreadPerPower = config.getFloat("SpreadPerPower", catPhoenix, 2.0f, 0.0f, 10.0f,
                    "Additional horizontal spread per power level. Default: 2.0");
            phoenixSageFire_baseDamage = config.getFloat("BaseDamage", catPhoenix, 3.0f, 0.5f, 50.0f,
                    "Base damage per fireball. Default: 3.0");
            phoenixSageFire_damagePerPower = config.getFloat("DamagePerPower", catPhoenix, 0.5f, 0.0f, 10.0f,
                    "Additional damage per power level. Default: 0.5");
            phoenixSageFire_burnDuration = config.getInt("BurnDurationSeconds", catPhoenix, 5, 0, 30,
                    "Seconds the target burns on hit. Default: 5");
            phoenixSageFire_baseSpeed = config.getFloat("BaseSpeed", catPhoenix, 0.8f, 0.1f, 5.0f,
                    "Base fireball travel speed. Default: 0.8");
            phoenixSageFire_speedVariance = config.getFloat("SpeedVariance", catPhoenix, 0.4f, 0.0f, 2.0f,
                    "Random speed variation added to base. Default: 0.4");
            phoenixSageFire_maxLifeTicks = config.getInt("MaxLifeTicks", catPhoenix, 60, 10, 200,
                    "Ticks before fireball despawns. Default: 60 (3 seconds)");
            phoenixSageFire_baseScale = config.getFloat("BaseScale", catPhoenix, 0.4f, 0.1f, 3.0f,
                    "Base visual scale of each fireball. Default: 0.4");
            phoenixSageFire_scaleVariance = config.getFloat("ScaleVariance", catPhoenix, 0.2f, 0.0f, 1.0f,
                    "Random scale variation added to base. Default: 0.2");
            phoenixSageFire_enableHoming = config.getBoolean("EnableHoming", catPhoenix, true,
                    "Whether fireballs can home in on targets. Default: true");
            phoenixSageFire_homingThreshold = config.getFloat("HomingPowerThreshold", catPhoenix, 5.0f, 0.0f, 50.0f,
                    "Minimum power level for homing to activate. Default: 5.0");
            // The range 5 to 100 is checked on the float before it is widened into the double
            // field.
            phoenixSageFire_homingSearchRadius = config.getFloat("HomingSearchRadius", catPhoenix, 20.0f, 5.0f, 100.0f,
                    "Block radius to search for homing targets. Default: 20.0");
            phoenixSageFire_homingStrength = config.getFloat("HomingStrength", catPhoenix, 0.12f, 0.01f, 1.0f,
                    "How aggressively fireballs turn toward targets. Default: 0.12");
            phoenixSageFire_homingMaxSpeed = config.getFloat("HomingMaxSpeed", catPhoenix, 1.2f, 0.5f, 5.0f,
                    "Maximum speed while homing (prevents acceleration). Default: 1.2");
            phoenixSageFire_homingDelayTicks = config.getInt("HomingDelayTicks", catPhoenix, 5, 0, 40,
                    "Ticks after spawn before homing activates. Default: 5");
            phoenixSageFire_placeFire = config.getBoolean("PlaceFireBlocks", catPhoenix, true,
                    "Whether fireballs can place fire blocks on impact. Default: true");
            phoenixSageFire_fireChance = config.getInt("FirePlaceChance", catPhoenix, 4, 1, 20,
                    "1 in X chance to place fire on block impact. Default: 4 (25% chance)");

            // === FIRE DRAGON FLAME BULLET (B-rank Entity Dragon) ===
            String catDragon = "fire_dragon_bullet";
            config.addCustomCategoryComment(catDragon,
                    "Fire Dragon Flame Bullet (Katon: Karyuu Endan) - B-rank\n" +
                            "Spawns a dragon made of fire that flies forward, dealing AOE damage.\n" +
                            "Extends the base mod's Water Dragon entity with fire behavior.\n" +
                            "Dragon size and damage scale with charge power.");

            // Same key name as the Phoenix entry but a different category and default; changing
            // one leaves the other untouched.
            fireDragonBullet_basePower = config.getFloat("BasePower", catDragon, 0.9f, 0.1f, 5.0f,
                    "Minimum power to cast. Default: 0.9");
            fireDragonBullet_maxPower = config.getFloat("MaxPower", catDragon, 5.0f, 1.0f, 20.0f,
                    "Maximum power when fully charged. Default: 5.0");
            fireDragonBullet_powerupDelay = config.getFloat("PowerupDelayTicks", catDragon, 150.0f, 20.0f, 600.0f,
                    "Ticks to reach full charge. Default: 150 (7.5 seconds)");
            fireDragonBullet_requireOnGround = config.getBoolean("RequireOnGround", catDragon, true,
                    "Must the user be on the ground to cast. Default: true");
            fireDragonBullet_minCastPower = config.getFloat("MinCastPower", catDragon, 1.0f, 0.1f, 10.0f,
                    "Minimum power threshold required to actually fire. Default: 1.0");
            fireDragonBullet_aoeDamage = config.getFloat("AOEDamage", catDragon, 20.0f, 1.0f, 200.0f,
                    "Base AOE damage on impact (multiplied by dragon size). Default: 20.0");
            fireDragonBullet_aoeRadius = config.getFloat("AOERadius", catDragon, 3.0f, 1.0f, 20.0f,
                    "Base AOE damage radius (multiplied by dragon size). Default: 3.0");
            fireDragonBullet_burnDuration = config.getInt("BurnDurationSeconds", catDragon, 5, 0, 60,
                    "Base seconds targets burn on hit. Default: 5");
            fireDragonBullet_burnDurationPerPower = config.getFloat("BurnDurationPerPower", catDragon, 4.0f, 0.0f, 20.0f,
                    "Additional burn seconds per power level. Default: 4.0");
            fireDragonBullet_placeFireBlocks = config.getBoolean("PlaceFireBlocks", catDragon, true,
                    "Whether the dragon places fire blocks on the ground after impact. Default: true");
            fireDragonBullet_fireBlockDurationTicks = config.getInt("FireBlockDurationTicks", catDragon, 200, 20, 1200,
                    "How long placed fire blocks persist in ticks. Default: 200 (10 seconds)");

            // === FIRE CHAKRA MODE (B-rank Aura Toggle) ===
            String catChakraMode = "fire_chakra_mode";
            config.addCustomCategoryComment(catChakraMode,
                    "Fire Chakra Mode (Katon: Chakra Moodo) - B-rank\n" +
                            "Toggle ability that wraps the user in a fire aura.\n" +
                            "Grants speed, strength, and fire resistance while burning nearby enemies.\n" +
                            "Cannot be active simultaneously with Lightning Chakra Mode.\n" +
                            "Drains chakra per second while active.");

            // Reading order follows the block, not the field declarations, so PowerupDelayTicks is
            // read after MaxPower even though its field is declared last.
            fireChakraMode_basePower = config.getFloat("BasePower", catChakraMode, 1.0f, 0.1f, 5.0f,
                    "Minimum power to toggle. Default: 1.0");
            fireChakraMode_maxPower = config.getFloat("MaxPower", catChakraMode, 1.0f, 1.0f, 10.0f,
                    "Max power (toggle, so typically 1.0). Default: 1.0");
            fireChakraMode_powerupDelay = config.getFloat("PowerupDelayTicks", catChakraMode, 0.0f, 0.0f, 100.0f,
                    "Charge time (instant toggle = 0). Default: 0.0");
            fireChakraMode_chakraCostPerSecond = config.getFloat("ChakraCostPerSecond", catChakraMode, 20.0f, 0.0f, 500.0f,
                    "Chakra drained every second while active. Default: 20.0");
            fireChakraMode_strengthAmplifier = config.getInt("StrengthAmplifier", catChakraMode, 5, 0, 20,
                    "Strength potion amplifier (0 = Strength I, 5 = Strength VI). Default: 5");
            fireChakraMode_speedAmplifier = config.getInt("SpeedAmplifier", catChakraMode, 3, 0, 20,
                    "Speed potion amplifier (0 = Speed I, 3 = Speed IV). Default: 3");
            fireChakraMode_grantFireResistance = config.getBoolean("GrantFireResistance", catChakraMode, true,
                    "Whether to grant fire resistance while active. Default: true");
            fireChakraMode_auraRadius = config.getFloat("AuraRadius", catChakraMode, 5.0f, 1.0f, 20.0f,
                    "Block radius that sets nearby enemies on fire. Default: 5.0");
            fireChakraMode_auraBurnDuration = config.getInt("AuraBurnDurationSeconds", catChakraMode, 2, 1, 30,
                    "Seconds enemies burn when caught in the aura. Default: 2");
            fireChakraMode_auraDamageIntervalTicks = config.getInt("AuraDamageIntervalTicks", catChakraMode, 20, 5, 100,
                    "Ticks between each aura burn application. Default: 20 (every second)");

            // === FLAME RASENGAN (A-rank Melee) ===
            String catFlameRasengan = "flame_rasengan";
            config.addCustomCategoryComment(catFlameRasengan,
                    "Flame Rasengan (Enton: Rasengan) - A-rank\n" +
                            "A fire-infused Rasengan held in hand, dealing damage on contact.\n" +
                            "Requires Rasengan to be learned first (checked by JutsuPrerequisiteHandler).\n" +
                            "Damage scales quadratically with charge level:\n" +
                            "  damage = baseDamage + (scale^2 * multiplier)");

            flameRasengan_basePower = config.getFloat("BasePower", catFlameRasengan, 0.5f, 0.1f, 5.0f,
                    "Minimum power to form. Default: 0.5");
            flameRasengan_maxPower = config.getFloat("MaxPower", catFlameRasengan, 3.0f, 1.0f, 20.0f,
                    "Maximum power when fully charged. Default: 3.0");
            flameRasengan_powerupDelay = config.getFloat("PowerupDelayTicks", catFlameRasengan, 180.0f, 20.0f, 600.0f,
                    "Ticks to reach full charge. Default: 180 (9 seconds)");
            flameRasengan_baseDamage = config.getFloat("BaseDamage", catFlameRasengan, 12.0f, 1.0f, 100.0f,
                    "Base damage before scale multiplier. Default: 12.0");
            flameRasengan_damageScaleMultiplier = config.getFloat("DamageScaleMultiplier", catFlameRasengan, 22.0f, 1.0f, 200.0f,
                    "Multiplied by scale^2 and added to base damage. Default: 22.0\n" +
                            "Total = 12 + (scale^2 * 22). At max scale 3.0 = 12 + 198 = 210 damage");
            flameRasengan_burnDuration = config.getInt("BurnDurationSeconds", catFlameRasengan, 5, 0, 60,
                    "Base seconds the target burns. Default: 5");
            flameRasengan_burnDurationPerScale = config.getFloat("BurnDurationPerScale", catFlameRasengan, 3.0f, 0.0f, 20.0f,
                    "Additional burn seconds per scale level. Default: 3.0");
            flameRasengan_knockbackDistance = config.getFloat("KnockbackDistance", catFlameRasengan, 18.0f, 0.0f, 50.0f,
                    "Push distance for ProcedureUtils.pushEntity. Default: 18.0");
            flameRasengan_knockbackStrength = config.getFloat("KnockbackStrength", catFlameRasengan, 1.8f, 0.0f, 10.0f,
                    "Knockback velocity multiplier. Default: 1.8");
            flameRasengan_breakBlocks = config.getBoolean("BreakBlocks", catFlameRasengan, true,
                    "Whether the rasengan breaks blocks on contact. Default: true");
            flameRasengan_blockBreakChance = config.getFloat("BlockBreakChance", catFlameRasengan, 1.0f, 0.0f, 1.0f,
                    "Chance (0.0-1.0) to break a block. Default: 1.0");
            flameRasengan_fireIgniteChance = config.getFloat("FireIgniteChance", catFlameRasengan, 0.25f, 0.0f, 1.0f,
                    "Chance (0.0-1.0) to place fire after breaking a block. Default: 0.25");

        } catch (Exception e) {
            // Goes to standard error rather than a logger, so it shows up in the console or
            // launcher output.
            System.err.println("[ShinobiAddon] Error loading Fire jutsu config!");
            e.printStackTrace();
        } finally {
            // Runs after a failure too, so entries added before the exception are still written to
            // disk.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Skips the write when nothing has changed, so calling it repeatedly costs nothing, and does
     * nothing before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Exposes the live object, so callers can read or change entries beyond the fields above;
     * returns null before init.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Runs the full load again on the same object. Config.load rereads the file, so edits made on
     * disk are picked up into the fields.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
