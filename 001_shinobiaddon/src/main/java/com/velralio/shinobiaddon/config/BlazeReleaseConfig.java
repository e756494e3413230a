/*
 * Loads the Blaze Release tuning values from Blaze_Release.cfg into public static fields grouped
 * in four categories: three techniques plus a shared spike projectile block. init creates the
 * folder, binds one Forge Configuration to the file and calls loadConfig. loadConfig reads each
 * key with its default and allowed range, assigns the matching field, and saves if any key was
 * added or changed. reload repeats the read on the same Configuration, and save flushes pending
 * changes. The fields have no initial values, so they stay 0 until init has run and must not be
 * read before then.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for Blaze Release techniques.
 *
 * B-rank: Flame_Wrapping_Fire   - Toggle. Wraps active Susanoo in Amaterasu flames; contact
 *                                 applies Amaterasu burn effect.
 * C-rank: Blaze_Porcupine       - Sphere of black flames fires converging spikes on a
 *                                 targeted location. Spikes apply Amaterasu on hit.
 * S-rank: Blaze_Flame_Slice     - Toggle melee mode. Each swing applies AOE Amaterasu
 *                                 fire + Wither to all enemies within reach.
 *                                 Buffs attack damage.
 */
public class BlazeReleaseConfig {

    /**
     * Null until init. save and reload test for that, while loadConfig relies on being called only
     * after config is set.
     */
    private static Configuration config;

    // ============== FLAME WRAPPING FIRE (B-rank) ==============
    public static float  flameWrapping_basePower;
    public static float  flameWrapping_maxPower;
    public static float  flameWrapping_powerupDelay;
    public static double flameWrapping_chakraCost;
    public static int    flameWrapping_durationTicks;
    public static float  flameWrapping_contactDamage;           // Damage dealt when contacting wrapped Susanoo
    public static int    flameWrapping_contactAmaterasuDuration; // Duration of Amaterasu effect on contact
    public static float  flameWrapping_contactRadius;           // Radius around Susanoo to check for contact damage

    // ============== BLAZE PORCUPINE (C-rank) ==============
    public static float  blazePorcupine_basePower;
    public static float  blazePorcupine_maxPower;
    public static float  blazePorcupine_powerupDelay;
    public static double blazePorcupine_chakraCost;
    public static double blazePorcupine_maxRange;              // Maximum targeting range
    public static int    blazePorcupine_spikeCount;
    public static float  blazePorcupine_spikeSpeed;
    public static float  blazePorcupine_spikeInaccuracy;
    public static float  blazePorcupine_spawnRadius;           // Radius of sphere where spikes spawn
    public static int    blazePorcupine_spikeLifetimeTicks;
    public static float  blazePorcupine_spikeDamage;
    public static float  blazePorcupine_splashDamageMultiplier;
    public static float  blazePorcupine_splashRadius;
    /**
     * Porcupine has its own AmaterasuDurationTicks key, separate from the spike projectile's key;
     * both default to 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    public static int    blazePorcupine_amaterasuDuration;

    // ============== BLAZE FLAME SLICE (S-rank) ==============
    public static float  blazeFlameSlice_basePower;
    public static float  blazeFlameSlice_maxPower;
    public static float  blazeFlameSlice_powerupDelay;
    public static double blazeFlameSlice_chakraCost;
    public static int    blazeFlameSlice_fireTicks;
    public static int    blazeFlameSlice_amaterasuDurationTicks;  // Duration of Amaterasu on hit
    public static int    blazeFlameSlice_amaterasuAmplifier;      // Amplifier for Amaterasu effect

    // ============== BLAZE SPIKE PROJECTILE (shared entity config) ==============
    public static float  blazeSpike_damage;
    public static int    blazeSpike_amaterasuDuration;
    public static int    blazeSpike_maxLifetimeTicks;
    public static float  blazeSpike_hitboxSize;

    /**
     * Makes sure the shinobiaddon folder under the mod config directory exists before the
     * Configuration is pointed at a file inside it. This must run before reload or save can act.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "shinobiaddon");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        File configFile = new File(configDir, "Blaze_Release.cfg");
        config = new Configuration(configFile);
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // With no file yet, each getter below creates its key from the default. That marks the
            // config changed, so the finally block writes a complete file.
            config.load();

            // ============================================================
            // FLAME WRAPPING FIRE (B-rank)
            // ============================================================
            String catFlameWrapping = "flame_wrapping_fire";
            // The category comment is written into the file above that category's keys; it does
            // not affect any value.
            config.addCustomCategoryComment(catFlameWrapping,
                "Flame Wrapping Fire (Enton: Kagutsuchi) - B-rank Blaze Release\n" +
                "Wraps an active Susanoo in Amaterasu black flames.\n" +
                "Requires active Susanoo to cast.\n" +
                "Toggle ability - press again to deactivate.\n" +
                "Contact with enemies applies Amaterasu burn effect.");

            // Each getter clamps what it reads into the given min and max, so a BasePower of 0 in
            // the file comes back as 0.1.
            flameWrapping_basePower = config.getFloat("BasePower", catFlameWrapping, 1.0f, 0.1f, 5.0f,
                "Minimum power to toggle. Default: 1.0");
            // MaxPower cannot go below 1.0, and both toggle techniques default base and max power
            // to 1.0, leaving no gap between them by default.
            flameWrapping_maxPower = config.getFloat("MaxPower", catFlameWrapping, 1.0f, 1.0f, 10.0f,
                "Max power (toggle, so typically 1.0). Default: 1.0");
            flameWrapping_powerupDelay = config.getFloat("PowerupDelayTicks", catFlameWrapping, 20.0f, 0.0f, 200.0f,
                "Charge time. Default: 20 (1 second)");
            flameWrapping_chakraCost = config.getFloat("ChakraCost", catFlameWrapping, 400.0f, 0.0f, 5000.0f,
                "Chakra cost to activate. Default: 400");
            // Allowed range is 200 to 6000 ticks, which is 10 seconds to 5 minutes at 20 ticks per
            // second.
            flameWrapping_durationTicks = config.getInt("DurationTicks", catFlameWrapping, 1200, 200, 6000,
                "Maximum duration in ticks. Default: 1200 (60 seconds)");
            flameWrapping_contactDamage = config.getFloat("ContactDamage", catFlameWrapping, 8.0f, 0.0f, 50.0f,
                "Damage dealt on contact with flame-wrapped Susanoo. Default: 8.0");
            // The 20-tick minimum keeps the contact effect at no less than one second; the default
            // 200 ticks is 10 seconds.
            flameWrapping_contactAmaterasuDuration = config.getInt("ContactAmaterasuDurationTicks", catFlameWrapping, 200, 20, 1200,
                "Duration of Amaterasu effect on contact in ticks. Default: 200 (10 seconds)");
            flameWrapping_contactRadius = config.getFloat("ContactRadius", catFlameWrapping, 2.0f, 0.5f, 10.0f,
                "Radius around Susanoo that triggers contact damage. Default: 2.0");

            // ============================================================
            // BLAZE PORCUPINE (C-rank)
            // ============================================================
            String catPorcupine = "blaze_porcupine";
            config.addCustomCategoryComment(catPorcupine,
                "Blaze Porcupine (Enton: Yasaka no Yari) - C-rank Blaze Release\n" +
                "Creates a sphere of black flames that shoots converging spikes.\n" +
                "Spikes apply Amaterasu burn effect on hit.\n" +
                "Visual effect: spikes spawn in sphere formation and converge on target.");

            blazePorcupine_basePower = config.getFloat("BasePower", catPorcupine, 1.0f, 0.1f, 5.0f,
                "Minimum power to cast. Default: 1.0");
            blazePorcupine_maxPower = config.getFloat("MaxPower", catPorcupine, 1.0f, 1.0f, 10.0f,
                "Max power (instant cast). Default: 1.0");
            // May be 0, which is also the default, matching the instant cast described for
            // MaxPower.
            blazePorcupine_powerupDelay = config.getFloat("PowerupDelayTicks", catPorcupine, 0.0f, 0.0f, 200.0f,
                "Charge time (instant = 0). Default: 0.0");
            blazePorcupine_chakraCost = config.getFloat("ChakraCost", catPorcupine, 650.0f, 0.0f, 5000.0f,
                "Chakra cost to cast. Default: 650");
            blazePorcupine_maxRange = config.getFloat("MaxRange", catPorcupine, 25.0f, 5.0f, 100.0f,
                "Maximum targeting range in blocks. Default: 25.0");
            blazePorcupine_spikeCount = config.getInt("SpikeCount", catPorcupine, 12, 4, 36,
                "Number of spikes spawned. Default: 12");
            blazePorcupine_spikeSpeed = config.getFloat("SpikeSpeed", catPorcupine, 2.5f, 0.5f, 5.0f,
                "Speed of spike projectiles. Default: 2.5");
            blazePorcupine_spikeInaccuracy = config.getFloat("SpikeInaccuracy", catPorcupine, 0.3f, 0.0f, 2.0f,
                "Spread/inaccuracy of spikes. Default: 0.3");
            blazePorcupine_spawnRadius = config.getFloat("SpawnRadius", catPorcupine, 5.0f, 2.0f, 15.0f,
                "Radius of sphere where spikes spawn. Default: 5.0");
            blazePorcupine_spikeLifetimeTicks = config.getInt("SpikeLifetimeTicks", catPorcupine, 100, 20, 300,
                "Maximum lifetime of spike before despawn. Default: 100 (5 seconds)");
            blazePorcupine_spikeDamage = config.getFloat("SpikeDamage", catPorcupine, 25.0f, 1.0f, 100.0f,
                "Direct hit damage per spike. Default: 25.0");
            // A ratio kept between 0 and 1. With defaults, the described splash is 0.3 × 25 = 7.5
            // damage within the 2-block SplashRadius.
            blazePorcupine_splashDamageMultiplier = config.getFloat("SplashDamageMultiplier", catPorcupine, 0.3f, 0.0f, 1.0f,
                "Splash damage as ratio of direct damage. Default: 0.3 (30%)");
            blazePorcupine_splashRadius = config.getFloat("SplashRadius", catPorcupine, 2.0f, 0.5f, 5.0f,
                "Radius of splash damage on impact. Default: 2.0");
            blazePorcupine_amaterasuDuration = config.getInt("AmaterasuDurationTicks", catPorcupine, 100, 20, 1200,
                "Duration of Amaterasu burn effect. Default: 100 (5 seconds)");

            // ============================================================
            // BLAZE FLAME SLICE (S-rank)
            // ============================================================
            String catFlameSlice = "blaze_flame_slice";
            config.addCustomCategoryComment(catFlameSlice,
                "Blaze Flame Slice (Enton: Kumo-ryu Enzan) - S-rank Blaze Release\n" +
                "Toggle ability - press to activate, press again to deactivate.\n" +
                "While active, each melee swing applies AOE Amaterasu fire + Wither\n" +
                "to all enemies within reach. Also buffs melee attack damage.");

            blazeFlameSlice_basePower = config.getFloat("BasePower", catFlameSlice, 1.0f, 0.1f, 5.0f,
                "Minimum power to toggle. Default: 1.0");
            blazeFlameSlice_maxPower = config.getFloat("MaxPower", catFlameSlice, 1.0f, 1.0f, 10.0f,
                "Max power (toggle, so typically 1.0). Default: 1.0");
            blazeFlameSlice_powerupDelay = config.getFloat("PowerupDelayTicks", catFlameSlice, 20.0f, 0.0f, 200.0f,
                "Charge time. Default: 20 (1 second)");
            blazeFlameSlice_chakraCost = config.getFloat("ChakraCost", catFlameSlice, 900.0f, 0.0f, 5000.0f,
                "Chakra cost to activate. Default: 900");
            // FireTicks and AmaterasuDurationTicks are separate keys with the same default of 60
            // ticks. Changing one in the file leaves the other as it was.
            blazeFlameSlice_fireTicks = config.getInt("FireTicks", catFlameSlice, 60, 20, 400,
                "Duration of Amaterasu fire on hit in ticks. Default: 60 (3 seconds)");
            blazeFlameSlice_amaterasuDurationTicks = config.getInt("AmaterasuDurationTicks", catFlameSlice, 60, 20, 400,
                "Duration of Amaterasu effect on hit in ticks. Default: 60 (3 seconds)");
            // Zero-based: 0 is Amaterasu I, so the default 1 is Amaterasu II. The range allows up
            // to 10.
            blazeFlameSlice_amaterasuAmplifier = config.getInt("AmaterasuAmplifier", catFlameSlice, 1, 0, 10,
                "Amaterasu effect level (0=Amaterasu I, 1=Amaterasu II, etc). Default: 1");

            // ============================================================
            // BLAZE SPIKE PROJECTILE (shared entity)
            // ============================================================
            String catSpike = "blaze_spike_projectile";
            config.addCustomCategoryComment(catSpike,
                "Blaze Spike Projectile - Shared entity configuration\n" +
                "Used by Blaze Porcupine. These are the black flame spikes.");

            // These spike keys are separate from the Blaze Porcupine SpikeDamage and
            // SpikeLifetimeTicks keys, even though their defaults and ranges match (25 damage, 100
            // ticks). Editing one pair does not change the other.
            blazeSpike_damage = config.getFloat("Damage", catSpike, 25.0f, 1.0f, 100.0f,
                "Direct hit damage. Default: 25.0");
            blazeSpike_amaterasuDuration = config.getInt("AmaterasuDurationTicks", catSpike, 100, 20, 1200,
                "Duration of Amaterasu effect on hit. Default: 100 (5 seconds)");
            blazeSpike_maxLifetimeTicks = config.getInt("MaxLifetimeTicks", catSpike, 100, 20, 300,
                "Maximum lifetime before despawn. Default: 100 (5 seconds)");
            blazeSpike_hitboxSize = config.getFloat("HitboxSize", catSpike, 0.25f, 0.1f, 1.0f,
                "Size of spike hitbox. Default: 0.25");

        } catch (Exception e) {
            // An exception stops the remaining assignments. Later fields keep their previous
            // values, which on first load is 0, since they have no initializers.
            System.err.println("[ShinobiAddon] Error loading Blaze Release config!");
            e.printStackTrace();
        } finally {
            // Runs whether or not loading failed, so keys created before an error still reach
            // disk.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Writes only if a change is pending, and does nothing before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns null before init has run.
     */
    public static Configuration getConfig() {
        return config;
    }

    /**
     * Re-reads the file through the same Configuration and reassigns every field. Has no effect
     * before init.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
