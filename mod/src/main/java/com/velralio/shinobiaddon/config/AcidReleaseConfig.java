/*
 * Holds Acid Release tuning values in public static fields that other code reads directly. The
 * static block gives the fields usable defaults before any file is read. init must run during
 * pre-initialization to create the Configuration. loadConfig then overwrites each field from
 * Acid_Release.cfg and writes back any entries that are missing. save and reload do nothing until
 * init has assigned the Configuration.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class AcidReleaseConfig {
	/**
	 * Stays null until init runs; save and reload check for that, but getConfig returns it
	 * unchecked.
	 */
	private static Configuration config;

	public static int acidBall_cooldownTicks;
	public static double acidBall_chakraBase;
	public static double acidBall_chakraPerCharge;
	public static float acidBall_baseSpeed;
	public static float acidBall_speedPerCharge;
	public static float acidBall_baseDamage;
	public static float acidBall_damagePerCharge;
	public static float acidBall_basePower;
	public static float acidBall_maxPower;
	public static float acidBall_powerupDelay;

	public static int acidClones_cooldownTicks;
	public static double acidClones_chakraCost;
	public static int acidClones_cloneCount;
	public static double acidClones_spawnRadius;

	public static int acidPlatform_cooldownTicks;
	public static double acidPlatform_chakraBurnPerSecond;
	public static int acidPlatform_corrosiveDurationTicks;
	public static int acidPlatform_corrosiveAmplifier;

	static {
		acidBall_cooldownTicks = 60;
		acidBall_chakraBase = 300.0;
		acidBall_chakraPerCharge = 150.0;
		acidBall_baseSpeed = 2.5F;
		acidBall_speedPerCharge = 0.15F;
		acidBall_baseDamage = 8.0F;
		acidBall_damagePerCharge = 2.0F;
		acidBall_basePower = 0.1F;
		acidBall_maxPower = 3.5F;
		acidBall_powerupDelay = 25.0F;

		acidClones_cooldownTicks = 200;
		acidClones_chakraCost = 600.0;
		acidClones_cloneCount = 4;
		acidClones_spawnRadius = 1.8;

		acidPlatform_cooldownTicks = 100;
		acidPlatform_chakraBurnPerSecond = 12.0;
		acidPlatform_corrosiveDurationTicks = 100;
		acidPlatform_corrosiveAmplifier = 1;
	}

	public static void init(FMLPreInitializationEvent event) {
		// Uses the same dynamicdojutsu subfolder as the Blaze Release config; mkdirs also creates
		// any missing parent folders.
		File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
		if (!configDir.exists()) {
			configDir.mkdirs();
		}
		File configFile = new File(configDir, "Acid_Release.cfg");
		config = new Configuration(configFile);
		// Loading right after the Configuration is built is what replaces the static defaults with
		// the values from the file.
		loadConfig();
	}

	private static void loadConfig() {
		try {
			config.load();

			String cat = "acid_ball";
			config.addCustomCategoryComment(cat,
				"Acid Ball - A-rank Acid Release\n" +
				"Charged projectile that explodes into acid puddles on impact.\n" +
				"Hold to charge up to 3 levels for larger explosions.");

			// getInt clamps the stored value to the given range, so a file value of 2000 reads
			// back as 1200.
			acidBall_cooldownTicks = config.getInt("CooldownTicks", cat, 60, 0, 1200,
				"Cooldown after casting in ticks (20 ticks = 1 second). Default: 60 (3s)");
			// getFloat yields a float that is widened into this double field, so stored chakra
			// values keep only float precision.
			acidBall_chakraBase = config.getFloat("ChakraBase", cat, 300.0F, 0.0F, 5000.0F,
				"Base chakra cost at charge 0. Default: 300");
			acidBall_chakraPerCharge = config.getFloat("ChakraPerCharge", cat, 150.0F, 0.0F, 2000.0F,
				"Additional chakra cost per charge level. Default: 150");
			acidBall_baseSpeed = config.getFloat("BaseSpeed", cat, 2.5F, 0.5F, 10.0F,
				"Projectile base speed. Default: 2.5");
			acidBall_speedPerCharge = config.getFloat("SpeedPerCharge", cat, 0.15F, 0.0F, 1.0F,
				"Additional speed per charge level. Default: 0.15");
			acidBall_baseDamage = config.getFloat("BaseDamage", cat, 8.0F, 0.0F, 100.0F,
				"Direct hit damage at charge 0. Default: 8.0");
			acidBall_damagePerCharge = config.getFloat("DamagePerCharge", cat, 2.0F, 0.0F, 20.0F,
				"Additional damage per charge level. Default: 2.0");
			acidBall_basePower = config.getFloat("BasePower", cat, 0.1F, 0.0F, 1.0F,
				"Minimum charge power (controls charge-up start). Default: 0.1");
			// The MaxPower floor of 1.0 equals the BasePower ceiling, so the maximum can never be
			// configured below the base.
			acidBall_maxPower = config.getFloat("MaxPower", cat, 3.5F, 1.0F, 10.0F,
				"Maximum charge power (maps to charge level 3). Default: 3.5");
			acidBall_powerupDelay = config.getFloat("PowerupDelayTicks", cat, 25.0F, 1.0F, 200.0F,
				"Ticks per charge level increase. Default: 25 (1.25s per level)");

			// The key CooldownTicks can be reused because each category holds its own set of
			// properties.
			cat = "acid_clones";
			config.addCustomCategoryComment(cat,
				"Acid Clones - B-rank Acid Release\n" +
				"Summons fast, fragile clones that rush enemies and explode on contact.\n" +
				"Each clone explodes into acid puddles when it hits or expires.");

			acidClones_cooldownTicks = config.getInt("CooldownTicks", cat, 200, 0, 2400,
				"Cooldown after casting in ticks. Default: 200 (10s)");
			acidClones_chakraCost = config.getFloat("ChakraCost", cat, 600.0F, 0.0F, 5000.0F,
				"Total chakra cost for all clones. Default: 600");
			// Clamped to 1 through 8, so at least one clone is always configured.
			acidClones_cloneCount = config.getInt("CloneCount", cat, 4, 1, 8,
				"Number of clones summoned. Default: 4");
			acidClones_spawnRadius = config.getFloat("SpawnRadius", cat, 1.8F, 0.5F, 5.0F,
				"Radius of the circle clones spawn around the player. Default: 1.8");

			cat = "acid_platform";
			config.addCustomCategoryComment(cat,
				"Acid Platform (Acid Armor Mode) - C-rank Acid Release\n" +
				"Toggle ability - activate to coat skin in acid.\n" +
				"Grants Resistance I and Speed I while active.\n" +
				"Attackers who hit the user receive the Corrosive effect.");

			acidPlatform_cooldownTicks = config.getInt("CooldownTicks", cat, 100, 0, 1200,
				"Cooldown on toggle in ticks. Default: 100 (5s)");
			acidPlatform_chakraBurnPerSecond = config.getFloat("ChakraBurnPerSecond", cat, 12.0F, 0.0F, 500.0F,
				"Chakra drained every second while active. Default: 12.0");
			acidPlatform_corrosiveDurationTicks = config.getInt("CorrosiveDurationTicks", cat, 100, 20, 1200,
				"Duration of Corrosive applied to attackers. Default: 100 (5s)");
			// Zero-based like Minecraft potion amplifiers, so the default of 1 is the second
			// level.
			acidPlatform_corrosiveAmplifier = config.getInt("CorrosiveAmplifier", cat, 1, 0, 9,
				"Starting Corrosive level applied to attackers (0=level I, 1=level II). Default: 1");

		} catch (Exception e) {
			// The failure is logged and swallowed. Any field not yet reached keeps its previous
			// value, which on first load is the static default.
			System.err.println("[ShinobiAddon] Error loading Acid Release config!");
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so entries and comments added by the getters are
			// persisted; an unchanged file is not rewritten.
			if (config.hasChanged()) {
				config.save();
			}
		}
	}

	public static void save() {
		if (config != null && config.hasChanged()) {
			config.save();
		}
	}

	public static Configuration getConfig() {
		return config;
	}

	public static void reload() {
		// Re-reads the file and reassigns every field. Before init there is no Configuration to
		// read, so the call is skipped.
		if (config != null) {
			loadConfig();
		}
	}
}
