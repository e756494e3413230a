/*
 * Loads tuning values for the Blue Flames jutsu from a Forge Configuration file into public static
 * fields, which other code reads directly. init must run first: it makes the config folder, binds
 * the file and calls loadConfig. loadConfig fills every field one category at a time, and Forge
 * writes in defaults for any keys that are missing. save, getConfig and reload all use the one
 * static Configuration, and save and reload do nothing until init has set it. Until loadConfig
 * runs, each field holds its Java default of zero.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class BlueFlamesConfig {

    /**
     * Shared by init, loadConfig, save, getConfig and reload, and null until init assigns it.
     */
    private static Configuration config;

    // Blue Flame Ball
    public static float blueFlameBall_basePower;
    public static float blueFlameBall_maxPower;
    public static float blueFlameBall_powerupDelay;
    public static float blueFlameBall_damagePerScale;
    public static int   blueFlameBall_maxLifetimeTicks;
    public static int   blueFlameBall_guidedLifetimeTicks;

    // Blue Wave Flames
    public static float blueWaveFlames_basePower;
    public static float blueWaveFlames_maxPower;
    public static float blueWaveFlames_powerupDelay;
    public static float blueWaveFlames_baseDamage;
    public static float blueWaveFlames_damagePerCharge;
    public static float blueWaveFlames_baseRadius;
    public static float blueWaveFlames_radiusPerCharge;
    public static float blueWaveFlames_expandSpeed;

    // Blue Flame Slice
    public static float  blueFlameSlice_basePower;
    public static float  blueFlameSlice_maxPower;
    public static float  blueFlameSlice_powerupDelay;
    public static double blueFlameSlice_chakraCost;

    // Flame Formation
    public static float blueFlameFormation_basePower;
    public static float blueFlameFormation_maxPower;
    public static float blueFlameFormation_powerupDelay;
    public static float blueFlameFormation_baseSize;
    public static float blueFlameFormation_sizePerPower;
    public static int   blueFlameFormation_growTicks;
    public static int   blueFlameFormation_lifetimeTicks;
    public static float blueFlameFormation_baseDamage;
    public static float blueFlameFormation_damageVariance;

    // Enflamed (debuff applied by any Blue Flames hit)
    public static int    enflamed_durationTicks;
    public static double enflamed_armorSunder;  // flat points removed while Enflamed

    public static void init(FMLPreInitializationEvent event) {
        // The file sits in a "dynamicdojutsu" subfolder of Forge's mod config directory, and
        // mkdirs also creates any missing parent folders.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) configDir.mkdirs();

        // Each call to init binds a new Configuration in place of any earlier one, and loadConfig
        // then reads it at once.
        config = new Configuration(new File(configDir, "Blue_Flames.cfg"));
        loadConfig();
    }

    /**
     * config.load reads the file from disk. Each getFloat or getInt call then records the key with
     * its default, range and comment, and returns the stored value, pulled into the range if it
     * falls outside. Calling this again through reload rereads the file and reassigns every field.
     */
    private static void loadConfig() {
        try {
            config.load();
            // One variable is reused for each category in turn, so key names such as BasePower can
            // repeat across categories without clashing.
            String cat;

            // ---- Blue Flame Ball ----
            cat = "blue_flame_ball";
            config.addCustomCategoryComment(cat,
                "Blue Flame Ball - B-rank Blue Flames Release\n" +
                "Scalable guided fireball. Hold longer to charge a larger, more powerful ball.\n" +
                "Chakra cost is managed by the JutsuEnum energyCost (400)."
            );

            // If the file holds BasePower=8.0 under blue_flame_ball, the range 0.1 to 5.0 makes
            // the field 5.0, and a value that cannot be parsed yields the default of 0.5.
            blueFlameBall_basePower = config.getFloat("BasePower", cat, 0.5F, 0.1F, 5.0F,
                "Minimum charge power to fire. Default: 0.5");

            blueFlameBall_maxPower = config.getFloat("MaxPower", cat, 10.0F, 1.0F, 20.0F,
                "Maximum charge level (ball scale). Default: 10.0");

            // The lower bound is 0, so a charge step of zero ticks is allowed here and in the
            // other PowerupDelayTicks keys.
            blueFlameBall_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 30.0F, 0.0F, 200.0F,
                "Ticks per charge increment. Default: 30");

            blueFlameBall_damagePerScale = config.getFloat("DamagePerScale", cat, 10.0F, 1.0F, 50.0F,
                "Damage multiplied by ball scale (power). Default: 10.0");

            blueFlameBall_maxLifetimeTicks = config.getInt("MaxLifetimeTicks", cat, 100, 20, 600,
                "Ticks before unguided ball despawns. Default: 100 (5 seconds)");

            blueFlameBall_guidedLifetimeTicks = config.getInt("GuidedLifetimeTicks", cat, 200, 20, 1200,
                "Ticks before guided ball despawns. Default: 200 (10 seconds)");

            // ---- Blue Wave Flames ----
            cat = "blue_wave_flames";
            config.addCustomCategoryComment(cat,
                "Blue Wave Flames - C-rank Blue Flames Release\n" +
                "Three concentric expanding fire rings. Hold to charge larger radius.\n" +
                "Chakra cost is managed by the JutsuEnum energyCost (650)."
            );

            blueWaveFlames_basePower = config.getFloat("BasePower", cat, 0.5F, 0.1F, 5.0F,
                "Minimum charge power to fire. Default: 0.5");

            blueWaveFlames_maxPower = config.getFloat("MaxPower", cat, 3.0F, 1.0F, 10.0F,
                "Maximum charge level. Default: 3.0");

            blueWaveFlames_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 40.0F, 0.0F, 200.0F,
                "Ticks per charge increment. Default: 40");

            blueWaveFlames_baseDamage = config.getFloat("BaseDamage", cat, 6.0F, 1.0F, 50.0F,
                "Damage at charge level 0. Default: 6.0");

            blueWaveFlames_damagePerCharge = config.getFloat("DamagePerCharge", cat, 2.0F, 0.0F, 20.0F,
                "Additional damage per charge level. Default: 2.0");

            // The wave's full radius is worked out elsewhere from these two keys; with the
            // defaults, charge 2 gives 10 + 2 × 4 = 18 blocks in that reading.
            blueWaveFlames_baseRadius = config.getFloat("BaseRadius", cat, 10.0F, 4.0F, 40.0F,
                "Maximum radius at charge level 0 in blocks. Default: 10.0");

            blueWaveFlames_radiusPerCharge = config.getFloat("RadiusPerCharge", cat, 4.0F, 0.0F, 10.0F,
                "Additional max radius per charge level. Default: 4.0");

            blueWaveFlames_expandSpeed = config.getFloat("ExpandSpeedPerTick", cat, 0.6F, 0.1F, 5.0F,
                "Blocks the wave expands per tick. Default: 0.60");

            // ---- Blue Flame Slice ----
            cat = "blue_flame_slice";
            config.addCustomCategoryComment(cat,
                "Blue Flame Slice - S-rank Blue Flames Release\n" +
                "Toggle melee mode. Each swing releases an AOE blue flame arc.\n" +
                "Damage scales with the player's attack damage attribute."
            );

            blueFlameSlice_basePower = config.getFloat("BasePower", cat, 1.0F, 0.1F, 5.0F,
                "Minimum power to toggle. Default: 1.0");

            blueFlameSlice_maxPower = config.getFloat("MaxPower", cat, 1.0F, 1.0F, 5.0F,
                "Max power (toggle). Default: 1.0");

            blueFlameSlice_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 20.0F, 0.0F, 200.0F,
                "Charge time in ticks. Default: 20 (1 second)");

            // The field is a double but is read through getFloat, so the float value is widened
            // when it is assigned; 900 is exact in both types.
            blueFlameSlice_chakraCost = config.getFloat("ChakraCost", cat, 900.0F, 0F, 5000.0F,
                "Chakra cost to activate. Default: 900");

            // ---- Flame Formation ----
            cat = "flame_formation";
            config.addCustomCategoryComment(cat,
                "Flame Formation - B-rank Blue Flames Release\n" +
                "A growing box-shaped wall of blue flame around the caster that burns\n" +
                "anything touching its boundary. Chakra cost is managed by the JutsuEnum energyCost (800)."
            );

            blueFlameFormation_basePower = config.getFloat("BasePower", cat, 1.0F, 0.1F, 5.0F,
                "Minimum charge power to fire. Default: 1.0");

            blueFlameFormation_maxPower = config.getFloat("MaxPower", cat, 5.0F, 1.0F, 15.0F,
                "Maximum charge level (wall size). Default: 5.0");

            blueFlameFormation_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 30.0F, 0.0F, 200.0F,
                "Ticks per charge increment. Default: 30");

            blueFlameFormation_baseSize = config.getFloat("BaseSize", cat, 4.0F, 1.0F, 20.0F,
                "Wall size (width/depth in blocks) at charge level 0. Default: 4.0");

            blueFlameFormation_sizePerPower = config.getFloat("SizePerPower", cat, 1.0F, 0.0F, 10.0F,
                "Additional wall size per charge level. Default: 1.0");

            // The minimum is 1 rather than 0, so the grow time read from here can never be zero
            // ticks.
            blueFlameFormation_growTicks = config.getInt("GrowTicks", cat, 20, 1, 200,
                "Ticks for the wall to reach full size. Default: 20 (1 second)");

            blueFlameFormation_lifetimeTicks = config.getInt("LifetimeTicks", cat, 400, 20, 2400,
                "Ticks before the wall dissipates. Default: 400 (20 seconds)");

            blueFlameFormation_baseDamage = config.getFloat("BaseDamage", cat, 20.0F, 1.0F, 100.0F,
                "Base damage to anything touching the wall. Default: 20.0");

            // The variance has its own range of 0 to 50, so with the defaults the total damage can
            // be at most 20 + 5 = 25.
            blueFlameFormation_damageVariance = config.getFloat("DamageVariance", cat, 5.0F, 0.0F, 50.0F,
                "Random extra damage added on top of BaseDamage. Default: 5.0");

            // ---- Enflamed Debuff ----
            cat = "enflamed_debuff";
            config.addCustomCategoryComment(cat,
                "Enflamed - applied to anything hit by any Blue Flames jutsu.\n" +
                "Deals periodic fire-type damage without vanilla fire ticks, and sunders armor for its duration."
            );

            enflamed_durationTicks = config.getInt("DurationTicks", cat, 600, 20, 2400,
                "How long the debuff lasts. Default: 600 (30 seconds)");

            // The range of -20 to 0 keeps this value zero or negative. A file value of 3 is pulled
            // back to 0, which removes no armor at all.
            enflamed_armorSunder = config.getFloat("ArmorSunder", cat, -2.0F, -20.0F, 0.0F,
                "Flat armor points removed while afflicted. Default: -2.0");

        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error loading Blue Flames config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception. On a first run the keys added with their defaults
            // count as changes, so the defaults and comments are written to disk.
            if (config.hasChanged()) config.save();
        }
    }

    /**
     * Writes only when a get call or outside code has changed something, and the null check makes
     * it do nothing before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) config.save();
    }

    /**
     * Returns the shared instance, which is null before init. Edits made through it reach the
     * fields only after reload, and reach the file only after save.
     */
    public static Configuration getConfig() { return config; }

    /**
     * Rereads the file on disk and reassigns every field, so edits made outside take effect
     * without calling init again. Before init it does nothing.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
