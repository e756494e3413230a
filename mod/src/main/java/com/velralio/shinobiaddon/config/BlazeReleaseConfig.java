/*
 * Loads Blaze Release tuning values from Blaze_Release.cfg into public static fields. The values
 * fall into four categories: a toggled flame wrapping, a spike-shooting porcupine cast, a toggled
 * flame slice, and the spike projectile itself. Unlike the Acid Release config there is no static
 * initializer, so every field holds Java's zero default until init runs during pre-initialization
 * and loadConfig assigns it. save and reload do nothing before init.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class BlazeReleaseConfig {
	/**
	 * Null before init; getConfig exposes it without any check.
	 */
	private static Configuration config;

	/**
	 * These fields read as zero until loadConfig runs, because none has an initial value.
	 */
	public static float flameWrapping_basePower;
	public static float flameWrapping_maxPower;
	public static float flameWrapping_powerupDelay;
	public static double flameWrapping_chakraCost;
	public static int flameWrapping_durationTicks;
	public static float flameWrapping_contactDamage;
	public static int flameWrapping_contactAmaterasuDuration;
	public static float flameWrapping_contactRadius;

	public static float blazePorcupine_basePower;
	public static float blazePorcupine_maxPower;
	public static float blazePorcupine_powerupDelay;
	public static double blazePorcupine_chakraCost;
	public static double blazePorcupine_maxRange;
	public static int blazePorcupine_spikeCount;
	public static float blazePorcupine_spikeSpeed;
	public static float blazePorcupine_spikeInaccuracy;
	public static float blazePorcupine_spawnRadius;
	public static int blazePorcupine_spikeLifetimeTicks;
	public static float blazePorcupine_spikeDamage;
	public static float blazePorcupine_splashDamageMultiplier;
	public static float blazePorcupine_splashRadius;
	public static int blazePorcupine_amaterasuDuration;

	public static float blazeFlameSlice_basePower;
	public static float blazeFlameSlice_maxPower;
	public static float blazeFlameSlice_powerupDelay;
	public static double blazeFlameSlice_chakraCost;
	public static int blazeFlameSlice_fireTicks;
	public static int blazeFlameSlice_amaterasuDurationTicks;
	public static int blazeFlameSlice_amaterasuAmplifier;

	public static float blazeSpike_damage;
	public static int blazeSpike_amaterasuDuration;
	public static int blazeSpike_maxLifetimeTicks;
	public static float blazeSpike_hitboxSize;

	public static void init(FMLPreInitializationEvent event) {
		// Same dynamicdojutsu folder as the Acid Release config, so both files sit side by side.
		File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
		if (!configDir.exists()) {
			configDir.mkdirs();
		}
		File configFile = new File(configDir, "Blaze_Release.cfg");
		config = new Configuration(configFile);
		// Must follow construction of the Configuration; values are read only here and in reload.
		loadConfig();
	}

	private static void loadConfig() {
		try {
			// load parses the file. The getters below then add each missing key with its default
			// and attach the description text.
			config.load();

			String catFlameWrapping = "flame_wrapping_fire";
			config.addCustomCategoryComment(catFlameWrapping,
				"Flame Wrapping Fire (Enton: Kagutsuchi) - B-rank Blaze Release\n" +
				"Wraps an active Susanoo in Amaterasu black flames.\n" +
				"Requires active Susanoo to cast.\n" +
				"Toggle ability - press again to deactivate.\n" +
				"Contact with enemies applies Amaterasu burn effect.");

		// The ranges clamp whatever the file holds, so a BasePower of 0 would be read back as 0.1.
		flameWrapping_basePower = config.getFloat("BasePower", catFlameWrapping, 1.0F, 0.1F, 5.0F,
			"Minimum power to toggle. Default: 1.0");
		flameWrapping_maxPower = config.getFloat("MaxPower", catFlameWrapping, 1.0F, 1.0F, 10.0F,
			"Max power (toggle, so typically 1.0). Default: 1.0");
		// The range allows 0 here, unlike the Acid Ball charge delay, whose floor is 1.
		flameWrapping_powerupDelay = config.getFloat("PowerupDelayTicks", catFlameWrapping, 20.0F, 0.0F, 200.0F,
				"Charge time. Default: 20 (1 second)");
			flameWrapping_chakraCost = config.getFloat("ChakraCost", catFlameWrapping, 400.0F, 0.0F, 5000.0F,
				"Chakra cost to activate. Default: 400");
			// Clamped to 200 through 6000 ticks, which is 10 to 300 seconds at 20 ticks per
			// second.
			flameWrapping_durationTicks = config.getInt("DurationTicks", catFlameWrapping, 1200, 200, 6000,
				"Maximum duration in ticks. Default: 1200 (60 seconds)");
			flameWrapping_contactDamage = config.getFloat("ContactDamage", catFlameWrapping, 8.0F, 0.0F, 50.0F,
				"Damage dealt on contact with flame-wrapped Susanoo. Default: 8.0");
			flameWrapping_contactAmaterasuDuration = config.getInt("ContactAmaterasuDurationTicks", catFlameWrapping, 200, 20, 1200,
				"Duration of Amaterasu effect on contact in ticks. Default: 200 (10 seconds)");
			flameWrapping_contactRadius = config.getFloat("ContactRadius", catFlameWrapping, 2.0F, 0.5F, 10.0F,
				"Radius around Susanoo that triggers contact damage. Default: 2.0");

			String catPorcupine = "blaze_porcupine";
			config.addCustomCategoryComment(catPorcupine,
				"Blaze Porcupine (Enton: Yasaka no Yari) - C-rank Blaze Release\n" +
				"Creates a sphere of black flames that shoots converging spikes.\n" +
				"Spikes apply Amaterasu burn effect on hit.\n" +
				"Visual effect: spikes spawn in sphere formation and converge on target.");

		blazePorcupine_basePower = config.getFloat("BasePower", catPorcupine, 1.0F, 0.1F, 5.0F,
			"Minimum power to cast. Default: 1.0");
		blazePorcupine_maxPower = config.getFloat("MaxPower", catPorcupine, 1.0F, 1.0F, 10.0F,
			"Max power (instant cast). Default: 1.0");
		// The default of 0 sits at the bottom of the range, so clamping never raises it.
		blazePorcupine_powerupDelay = config.getFloat("PowerupDelayTicks", catPorcupine, 0.0F, 0.0F, 200.0F,
				"Charge time (instant = 0). Default: 0.0");
			blazePorcupine_chakraCost = config.getFloat("ChakraCost", catPorcupine, 650.0F, 0.0F, 5000.0F,
				"Chakra cost to cast. Default: 650");
			// The float from getFloat widens into a double field, so the chakra cost and the range
			// keep only float precision.
			blazePorcupine_maxRange = config.getFloat("MaxRange", catPorcupine, 25.0F, 5.0F, 100.0F,
				"Maximum targeting range in blocks. Default: 25.0");
			// Clamped to 4 through 36, so a file value of 50 reads back as 36.
			blazePorcupine_spikeCount = config.getInt("SpikeCount", catPorcupine, 12, 4, 36,
				"Number of spikes spawned. Default: 12");
			blazePorcupine_spikeSpeed = config.getFloat("SpikeSpeed", catPorcupine, 2.5F, 0.5F, 5.0F,
				"Speed of spike projectiles. Default: 2.5");
			blazePorcupine_spikeInaccuracy = config.getFloat("SpikeInaccuracy", catPorcupine, 0.3F, 0.0F, 2.0F,
				"Spread/inaccuracy of spikes. Default: 0.3");
			blazePorcupine_spawnRadius = config.getFloat("SpawnRadius", catPorcupine, 5.0F, 2.0F, 15.0F,
				"Radius of sphere where spikes spawn. Default: 5.0");
			blazePorcupine_spikeLifetimeTicks = config.getInt("SpikeLifetimeTicks", catPorcupine, 100, 20, 300,
				"Maximum lifetime of spike before despawn. Default: 100 (5 seconds)");
			blazePorcupine_spikeDamage = config.getFloat("SpikeDamage", catPorcupine, 25.0F, 1.0F, 100.0F,
				"Direct hit damage per spike. Default: 25.0");
			// Clamped to 0 through 1, so splash can be turned off but never set above a ratio of
			// 1.
			blazePorcupine_splashDamageMultiplier = config.getFloat("SplashDamageMultiplier", catPorcupine, 0.3F, 0.0F, 1.0F,
				"Splash damage as ratio of direct damage. Default: 0.3 (30%)");
			blazePorcupine_splashRadius = config.getFloat("SplashRadius", catPorcupine, 2.0F, 0.5F, 5.0F,
				"Radius of splash damage on impact. Default: 2.0");
			blazePorcupine_amaterasuDuration = config.getInt("AmaterasuDurationTicks", catPorcupine, 100, 20, 1200,
				"Duration of Amaterasu burn effect. Default: 100 (5 seconds)");

			String catFlameSlice = "blaze_flame_slice";
			config.addCustomCategoryComment(catFlameSlice,
				"Blaze Flame Slice (Enton: Kumo-ryu Enzan) - S-rank Blaze Release\n" +
				"Toggle ability - press to activate, press again to deactivate.\n" +
				"While active, each melee swing applies AOE Amaterasu fire + Wither\n" +
				"to all enemies within reach. Also buffs melee attack damage.");

		blazeFlameSlice_basePower = config.getFloat("BasePower", catFlameSlice, 1.0F, 0.1F, 5.0F,
			"Minimum power to toggle. Default: 1.0");
		blazeFlameSlice_maxPower = config.getFloat("MaxPower", catFlameSlice, 1.0F, 1.0F, 10.0F,
			"Max power (toggle, so typically 1.0). Default: 1.0");
			blazeFlameSlice_powerupDelay = config.getFloat("PowerupDelayTicks", catFlameSlice, 20.0F, 0.0F, 200.0F,
				"Charge time. Default: 20 (1 second)");
			blazeFlameSlice_chakraCost = config.getFloat("ChakraCost", catFlameSlice, 900.0F, 0.0F, 5000.0F,
				"Chakra cost to activate. Default: 900");
			// FireTicks and AmaterasuDurationTicks are separate keys with identical defaults and
			// ranges, so changing one leaves the other at 60.
			blazeFlameSlice_fireTicks = config.getInt("FireTicks", catFlameSlice, 60, 20, 400,
				"Duration of Amaterasu fire on hit in ticks. Default: 60 (3 seconds)");
			blazeFlameSlice_amaterasuDurationTicks = config.getInt("AmaterasuDurationTicks", catFlameSlice, 60, 20, 400,
				"Duration of Amaterasu effect on hit in ticks. Default: 60 (3 seconds)");
			// A zero-based level, clamped to 0 through 10.
			blazeFlameSlice_amaterasuAmplifier = config.getInt("AmaterasuAmplifier", catFlameSlice, 1, 0, 10,
				"Amaterasu effect level (0=Amaterasu I, 1=Amaterasu II, etc). Default: 1");

			String catSpike = "blaze_spike_projectile";
			config.addCustomCategoryComment(catSpike,
				"Blaze Spike Projectile - Shared entity configuration\n" +
				"Used by Blaze Porcupine. These are the black flame spikes.");

			// The porcupine category also has SpikeDamage and SpikeLifetimeTicks, with the same
			// defaults of 25 and 100. The two sets are read into separate fields, and nothing here
			// keeps them in step.
			blazeSpike_damage = config.getFloat("Damage", catSpike, 25.0F, 1.0F, 100.0F,
				"Direct hit damage. Default: 25.0");
			blazeSpike_amaterasuDuration = config.getInt("AmaterasuDurationTicks", catSpike, 100, 20, 1200,
				"Duration of Amaterasu effect on hit. Default: 100 (5 seconds)");
			blazeSpike_maxLifetimeTicks = config.getInt("MaxLifetimeTicks", catSpike, 100, 20, 300,
				"Maximum lifetime before despawn. Default: 100 (5 seconds)");
			blazeSpike_hitboxSize = config.getFloat("HitboxSize", catSpike, 0.25F, 0.1F, 1.0F,
				"Size of spike hitbox. Default: 0.25");

		} catch (Exception e) {
			// The failure is logged and swallowed. Fields not yet read keep their prior value,
			// which on first load is zero because this class sets no defaults.
			System.err.println("[ShinobiAddon] Error loading Blaze Release config!");
			e.printStackTrace();
		} finally {
			// Runs even after a failure, so keys created by the getters are written out; an
			// unchanged file is left alone.
			if (config.hasChanged()) {
				config.save();
			}
		}
	}

	public static void save() {
		// Can be called before init without error, because a null config makes this a no-op.
		if (config != null && config.hasChanged()) {
			config.save();
		}
	}

	public static Configuration getConfig() {
		// Returns null before init.
		return config;
	}

	public static void reload() {
		// Re-runs the full load and reassigns every field from disk; it is skipped until init has
		// created the Configuration.
		if (config != null) {
			loadConfig();
		}
	}
}
