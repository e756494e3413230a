/*
 * Loads the Blue Flames tuning values from Blue_Flames.cfg into public static fields for three
 * techniques. init binds a Forge Configuration to that file in the shinobiaddon config folder and
 * calls loadConfig. loadConfig reads every key with its default and range, assigns the field, and
 * saves if anything changed. reload repeats the read, and save flushes pending edits. The fields
 * have no initializers, so they read as 0 until init runs.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for Blue Flames techniques.
 *
 * Techniques:
 * - Blue_Flame_Ball    (B-rank): Scalable guided blue fireball
 * - Blue_Wave_Flames   (C-rank): Three expanding concentric blue-fire waves
 * - Blue_Flame_Slice   (S-rank): Melee mode — each swing releases an AOE blue-flame arc
 */
public class BlueFlamesConfig {

    /**
     * Shared by all methods. It is null before init, which save and reload check for.
     */
    private static Configuration config;

    // ============== BLUE FLAME BALL (B-rank) ==============

    public static int    blueFlameBall_cooldownTicks;
    public static float  blueFlameBall_basePower;
    public static float  blueFlameBall_maxPower;
    public static float  blueFlameBall_powerupDelay;
    public static float  blueFlameBall_damagePerScale;   // damage = scale * damagePerScale
    /**
     * Two lifetimes, chosen by whether the ball is guided. Per their descriptions, the defaults
     * are 100 ticks (5 s) unguided and 200 ticks (10 s) guided.
     */
    public static int    blueFlameBall_maxLifetimeTicks;
    public static int    blueFlameBall_guidedLifetimeTicks;

    // ============== BLUE WAVE FLAMES (C-rank) ==============

    public static int    blueWaveFlames_cooldownTicks;
    public static float  blueWaveFlames_basePower;
    public static float  blueWaveFlames_maxPower;
    public static float  blueWaveFlames_powerupDelay;
    public static float  blueWaveFlames_baseDamage;
    public static float  blueWaveFlames_damagePerCharge;
    public static float  blueWaveFlames_baseRadius;
    public static float  blueWaveFlames_radiusPerCharge;
    public static float  blueWaveFlames_expandSpeed;

    // ============== BLUE FLAME SLICE (S-rank) ==============

    public static int    blueFlameSlice_cooldownTicks;
    public static float  blueFlameSlice_basePower;
    public static float  blueFlameSlice_maxPower;
    public static float  blueFlameSlice_powerupDelay;
    /**
     * Only the slice has a chakra key here; the ball and wave categories note that their cost
     * comes from energyCost instead.
     */
    public static double blueFlameSlice_chakraCost;
    public static int    blueFlameSlice_fireTicks;

    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "shinobiaddon");
        if (!configDir.exists()) configDir.mkdirs();
        config = new Configuration(new File(configDir, "Blue_Flames.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // A missing file or key is filled in with its default. That marks the config changed,
            // so the finally block writes it out.
            config.load();

            // ============================================================
            // BLUE FLAME BALL
            // ============================================================
            String cat = "blue_flame_ball";
            config.addCustomCategoryComment(cat,
                "Blue Flame Ball - B-rank Blue Flames Release\n" +
                "Scalable guided fireball. Hold longer to charge a larger, more powerful ball.\n" +
                "Chakra cost is managed by the JutsuEnum energyCost (400).");

            // getInt and getFloat clamp what the file holds into the min and max given, so an
            // out-of-range entry is pulled back to the nearest limit.
            blueFlameBall_cooldownTicks        = config.getInt("CooldownTicks", cat, 80, 0, 1200,
                "Cooldown in ticks before the jutsu can be used again. Default: 80 (4 seconds)");
            blueFlameBall_basePower            = config.getFloat("BasePower", cat, 0.5f, 0.1f, 5.0f,
                "Minimum charge power to fire. Default: 0.5");
            // Max power is the top ball scale. With DamagePerScale at its default 10, a ball at
            // scale 10 is described as dealing 10 × 10 = 100, and one at the 0.5 minimum deals 5.
            blueFlameBall_maxPower             = config.getFloat("MaxPower", cat, 10.0f, 1.0f, 20.0f,
                "Maximum charge level (ball scale). Default: 10.0");
            blueFlameBall_powerupDelay         = config.getFloat("PowerupDelayTicks", cat, 30.0f, 0.0f, 200.0f,
                "Ticks per charge increment. Default: 30");
            blueFlameBall_damagePerScale       = config.getFloat("DamagePerScale", cat, 10.0f, 1.0f, 50.0f,
                "Damage multiplied by ball scale (power). Default: 10.0");
            blueFlameBall_maxLifetimeTicks     = config.getInt("MaxLifetimeTicks", cat, 100, 20, 600,
                "Ticks before unguided ball despawns. Default: 100 (5 seconds)");
            blueFlameBall_guidedLifetimeTicks  = config.getInt("GuidedLifetimeTicks", cat, 200, 20, 1200,
                "Ticks before guided ball despawns. Default: 200 (10 seconds)");

            // ============================================================
            // BLUE WAVE FLAMES
            // ============================================================
            cat = "blue_wave_flames";
            config.addCustomCategoryComment(cat,
                "Blue Wave Flames - C-rank Blue Flames Release\n" +
                "Three concentric expanding fire rings. Hold to charge larger radius.\n" +
                "Chakra cost is managed by the JutsuEnum energyCost (650).");

            blueWaveFlames_cooldownTicks       = config.getInt("CooldownTicks", cat, 120, 0, 1200,
                "Cooldown in ticks. Default: 120 (6 seconds)");
            blueWaveFlames_basePower           = config.getFloat("BasePower", cat, 0.5f, 0.1f, 5.0f,
                "Minimum charge power to fire. Default: 0.5");
            // Charge level runs up to MaxPower. At the default 3.0, the described damage is 6 + 3
            // × 2 = 12 and the max radius is 10 + 3 × 4 = 22 blocks.
            blueWaveFlames_maxPower            = config.getFloat("MaxPower", cat, 3.0f, 1.0f, 10.0f,
                "Maximum charge level. Default: 3.0");
            blueWaveFlames_powerupDelay        = config.getFloat("PowerupDelayTicks", cat, 40.0f, 0.0f, 200.0f,
                "Ticks per charge increment. Default: 40");
            blueWaveFlames_baseDamage          = config.getFloat("BaseDamage", cat, 6.0f, 1.0f, 50.0f,
                "Damage at charge level 0. Default: 6.0");
            blueWaveFlames_damagePerCharge     = config.getFloat("DamagePerCharge", cat, 2.0f, 0.0f, 20.0f,
                "Additional damage per charge level. Default: 2.0");
            blueWaveFlames_baseRadius          = config.getFloat("BaseRadius", cat, 10.0f, 4.0f, 40.0f,
                "Maximum radius at charge level 0 in blocks. Default: 10.0");
            blueWaveFlames_radiusPerCharge     = config.getFloat("RadiusPerCharge", cat, 4.0f, 0.0f, 10.0f,
                "Additional max radius per charge level. Default: 4.0");
            // At 0.6 blocks per tick, a 22-block wave needs about 37 ticks to reach full size. The
            // 0.1 minimum keeps the value above zero.
            blueWaveFlames_expandSpeed         = config.getFloat("ExpandSpeedPerTick", cat, 0.6f, 0.1f, 5.0f,
                "Blocks the wave expands per tick. Default: 0.60");

            // ============================================================
            // BLUE FLAME SLICE
            // ============================================================
            cat = "blue_flame_slice";
            config.addCustomCategoryComment(cat,
                "Blue Flame Slice - S-rank Blue Flames Release\n" +
                "Toggle melee mode. Each swing releases an AOE blue flame arc.\n" +
                "Damage scales with the player's attack damage attribute.");

            // Same CooldownTicks key name as the other categories, kept apart by the category.
            blueFlameSlice_cooldownTicks = config.getInt("CooldownTicks", cat, 200, 0, 1200,
                "Cooldown in ticks. Default: 200 (10 seconds)");
            blueFlameSlice_basePower     = config.getFloat("BasePower", cat, 1.0f, 0.1f, 5.0f,
                "Minimum power to toggle. Default: 1.0");
            blueFlameSlice_maxPower      = config.getFloat("MaxPower", cat, 1.0f, 1.0f, 5.0f,
                "Max power (toggle). Default: 1.0");
            blueFlameSlice_powerupDelay  = config.getFloat("PowerupDelayTicks", cat, 20.0f, 0.0f, 200.0f,
                "Charge time in ticks. Default: 20 (1 second)");
            blueFlameSlice_chakraCost    = config.getFloat("ChakraCost", cat, 900.0f, 0.0f, 5000.0f,
                "Chakra cost to activate. Default: 900");
            // The range starts at 0, so the file can set this to zero; the default of 80 ticks is
            // 4 seconds.
            blueFlameSlice_fireTicks     = config.getInt("FireTicksOnHit", cat, 80, 0, 400,
                "Fire duration in ticks applied to hit targets. Default: 80 (4 seconds)");

        } catch (Exception e) {
            // An exception skips the assignments after it, so those fields keep their previous
            // values, which are 0 on the first load.
            System.err.println("[ShinobiAddon] Error loading Blue Flames config!");
            e.printStackTrace();
        } finally {
            // Runs even after an error, so keys added before it are still saved.
            if (config.hasChanged()) config.save();
        }
    }

    /**
     * Writes only pending changes; does nothing before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) config.save();
    }

    public static Configuration getConfig() { return config; }

    /**
     * Re-reads the file into every field through the existing Configuration, so disk edits apply.
     * Skipped before init.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
