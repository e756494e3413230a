/*
 * Loads the tuning values for the Mangekyo-tier eye abilities from one Forge configuration file
 * into public static fields that ability code reads directly. init builds a Configuration for a
 * file in the mod config directory and calls loadConfig. loadConfig reads the file, then for each
 * ability sets a category comment and reads every key with a default and an allowed range. After
 * each ability's section it writes the file back if any key was added or altered. reload reruns
 * loadConfig on the same Configuration, so it has an effect only after init. Until init runs,
 * every field holds Java's zero value (0, 0.0 or false).
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for all Mangekyo (MS/EMS) specific abilities.
 */
public class MSAbilityConfig {
	
	/**
	 * The one handle that init creates and that loadConfig and reload reuse. It stays null until
	 * init runs, and reload checks for that null to decide whether there is anything to re-read.
	 */
	private static Configuration config;
	
	// Amenotejikara (Sasuke MS - Space-Time Jutsu)
	public static double amenotejikara_chakraCost;
	/**
	 * The strain is an int from 0 to 100. Both cooldowns are ticks from 0 to 6000, so at most 5
	 * minutes at 20 ticks per second.
	 */
	public static int amenotejikara_eyeStrain;
	public static int amenotejikara_cooldown;
	public static int amenotejikara_emsCooldown;
	/**
	 * Like every double field in this class, this is filled from a float getter, so it carries
	 * float precision. A value such as 40.5 is exact, but 0.1 would read back as about
	 * 0.100000001.
	 */
	public static double amenotejikara_maxRange;
	
	// Bishamonten (Fugaku MS - Genjutsu AoE)
	public static double bishamonten_chakraCost;
	/**
	 * Each EMS field is read from its own key with its own range, so no rule forces it to beat its
	 * MS partner. By default the EMS cost is 800 against 1000.
	 */
	public static double bishamonten_emsChakraCost;
	public static int bishamonten_eyeStrain;
	public static int bishamonten_cooldown;
	public static int bishamonten_emsCooldown;
	/**
	 * Radii are in blocks, with both bounded to 5..100. The defaults give 30 for EMS against 20
	 * for MS, so the EMS area is 2.25 times larger on a flat plane.
	 */
	public static double bishamonten_radius;
	public static double bishamonten_emsRadius;
	public static int bishamonten_duration;
	public static int bishamonten_emsDuration;
	
	// Coercion Sharingan (Direct Genjutsu)
	public static double coercion_chakraCost;
	/**
	 * Coercion keeps separate MS and EMS values for cost, cooldown, base duration and range. The
	 * four resistance floats below sit in the same file category.
	 */
	public static double coercion_emsChakraCost;
	public static int coercion_eyeStrain;
	public static int coercion_cooldown;
	public static int coercion_emsCooldown;
	public static int coercion_duration;
	public static int coercion_emsDuration;
	public static double coercion_range;
	public static double coercion_emsRange;
	/**
	 * The keys describe these as duration multipliers by target class. With the defaults, a
	 * 120-tick MS cast against a Mangekyo user (0.35) comes to 42 ticks, about 2.1 seconds.
	 */
	public static float coercion_resistanceNormal;
	public static float coercion_resistanceSharingan;
	public static float coercion_resistanceMangekyo;
	/**
	 * Only this multiplier may be set to 0.0. The Normal one may go up to 2.0, which would double
	 * a duration, and the Sharingan and Mangekyo ones are floored at 0.1.
	 */
	public static float coercion_resistanceEMS;
	
	// Hinokagutsuchi (Indra MS - Black Fire Projectile)
	public static double hinokagutsuchi_chakraCost;
	/**
	 * Hinokagutsuchi reads no range or radius. Its values are cost, strain, cooldown, damage
	 * multiplier and projectile speed, each with an EMS twin.
	 */
	public static double hinokagutsuchi_emsChakraCost;
	public static int hinokagutsuchi_eyeStrain;
	public static int hinokagutsuchi_cooldown;
	public static int hinokagutsuchi_emsCooldown;
	/**
	 * Damage multipliers are floats from 0.5 to 20. By their key text, 3.0 turns a base of 10
	 * damage into 30.
	 */
	public static float hinokagutsuchi_damageMultiplier;
	public static float hinokagutsuchi_emsDamageMultiplier;
	public static double hinokagutsuchi_speed;
	public static double hinokagutsuchi_emsSpeed;
	
	// Amaterasu (Itachi MS - Black Flames)
	public static double amaterasu_activationCost;
	/**
	 * Amaterasu separates a one-time activation charge from a drain per shot. The MS defaults fire
	 * every 5 ticks at 5 chakra, which is 20 chakra per second. The EMS defaults fire every 3
	 * ticks at 3 chakra, which also comes to 20 per second.
	 */
	public static double amaterasu_emsActivationCost;
	public static double amaterasu_chakraPerTick;
	public static double amaterasu_emsChakraPerTick;
	public static int amaterasu_activationStrain;
	public static int amaterasu_tickStrain;
	public static double amaterasu_range;
	public static double amaterasu_emsRange;
	public static int amaterasu_flameDuration;
	/**
	 * A fire interval has a floor of 1 tick, so holding the key fires at most one shot per tick.
	 * At the MS default of 5, that is 4 shots per second.
	 */
	public static int amaterasu_fireInterval;
	public static int amaterasu_emsFireInterval;
	/**
	 * Clamped to 1.0..5.0, so by its key text borrowed eyes never pay less than the owner. At 1.5,
	 * a 100-chakra activation becomes 150.
	 */
	public static double amaterasu_nonOwnerMultiplier;
	/**
	 * A single int from 1 to 50 with no EMS variant. The ability code decides how it turns into
	 * damage.
	 */
	public static int amaterasu_amplifier;
	
	// Tsukuyomi (Itachi MS - Ultimate Genjutsu)
	public static double tsukuyomi_chakraCost;
	/**
	 * Tsukuyomi has the most settings of any ability here. They cover cost, strain, cooldowns,
	 * base, minimum and maximum durations, ranges, a breakout switch, chakra drain, effect
	 * amplifiers and damage over time.
	 */
	public static double tsukuyomi_emsChakraCost;
	public static int tsukuyomi_eyeStrain;
	public static int tsukuyomi_cooldown;
	public static int tsukuyomi_emsCooldown;
	public static int tsukuyomi_duration;
	public static int tsukuyomi_emsDuration;
	/**
	 * These bound a duration after resistance is applied. The min key accepts 20..1200 ticks and
	 * the max key accepts 600..12000 ticks.
	 */
	public static int tsukuyomi_minDuration;
	public static int tsukuyomi_maxDuration;
	public static double tsukuyomi_range;
	public static double tsukuyomi_emsRange;
	/**
	 * Read with getBoolean, which takes no range. Anything the file holds comes back only as true
	 * or false.
	 */
	public static boolean tsukuyomi_breakoutEnabled;
	/**
	 * These are fractions from 0 to 1 of the target's chakra. 0.75 is a sum of powers of two, so
	 * it widens to double exactly. 0.90f widens to about 0.8999999762.
	 */
	public static double tsukuyomi_chakraDrain;
	public static double tsukuyomi_emsChakraDrain;
	/**
	 * Ints from 0 to 255. Minecraft potion amplifiers count from zero, so a stored 10 is effect
	 * level 11.
	 */
	public static int tsukuyomi_weaknessAmp;
	public static int tsukuyomi_emsWeaknessAmp;
	public static int tsukuyomi_nauseaAmp;
	public static int tsukuyomi_emsNauseaAmp;
	/**
	 * With the MS defaults, 2.0 damage every 40 ticks is 1 damage per second. Over the full
	 * 600-tick base duration that makes 15 hits and 30 damage.
	 */
	public static float tsukuyomi_dotDamage;
	public static float tsukuyomi_emsDotDamage;
	public static int tsukuyomi_dotInterval;
	
	// Izanagi (Forbidden Death Reversal)
	public static double izanagi_chakraCost;
	/**
	 * Izanagi reads only a cost and a window length of 20..1200 ticks. It has no EMS variant, no
	 * cooldown and no strain key.
	 */
	public static int izanagi_duration;
	
	// Izanami (Forbidden Infinite Loop Genjutsu)
	public static double izanami_chakraCost;
	/**
	 * Izanami reads no EMS values. Its duration key accepts 200..12000 ticks, the widest duration
	 * range in the class apart from Amenominaka's return time.
	 */
	public static int izanami_duration;
	public static double izanami_range;
	/**
	 * An int from 1 to 10. At the default of 2, a countered Izanagi turns the 1800-tick base into
	 * 3600 ticks, three minutes.
	 */
	public static int izanami_counterMultiplier;
	
	// Kamui (Obito MS - Space-Time Ninjutsu)
	public static double kamui_intangibleChakraPerTick;
	/**
	 * Intangibility is paid per tick. At the MS default of 1.0, the full 600-tick cap costs 600
	 * chakra. EMS at 0.5 per tick for its full 800 ticks costs 400.
	 */
	public static double kamui_emsIntangibleChakraPerTick;
	public static int kamui_maxIntangibleTicks;
	public static int kamui_emsMaxIntangibleTicks;
	/**
	 * By its key text, the flat damage is scaled by warp progress from 0 to 1. 40 at half charge
	 * gives 20, and a full charge gives the whole 40.
	 */
	public static float kamui_partialWarpDamage;
	public static float kamui_emsPartialWarpDamage;
	public static double kamui_teleportChakraPerTick;
	public static double kamui_emsTeleportChakraPerTick;
	public static double kamui_teleportRange;
	public static double kamui_emsTeleportRange;
	/**
	 * A float from 0.1 to 5.0. By its key text a higher value charges the warp faster, and the EMS
	 * default of 1.5 is half again the MS speed.
	 */
	public static double kamui_warpSpeedMult;
	public static double kamui_emsWarpSpeedMult;
	public static int kamui_eyeStrain;
	/**
	 * A fraction from 0 to 1, stored next to explicit EMS cooldown ticks. As a multiplier, 0.6
	 * turns a 600-tick cooldown into 360, and 1.0 would leave it unchanged.
	 */
	public static double kamui_emsCooldownReduction;
	public static int kamui_teleportCooldown;
	public static int kamui_emsTeleportCooldown;
	public static int kamui_intangibleCooldown;
	public static int kamui_emsIntangibleCooldown;
	
	// Kotoamatsukami (Shisui MS - Ultimate Mind Control Genjutsu)
	public static double kotoamatsukami_chakraCost;
	/**
	 * Kotoamatsukami cooldowns may reach 72000 ticks, an hour. Most abilities here cap cooldowns
	 * at 6000 or 12000.
	 */
	public static double kotoamatsukami_emsChakraCost;
	public static int kotoamatsukami_eyeStrain;
	public static int kotoamatsukami_cooldown;
	public static int kotoamatsukami_emsCooldown;
	public static int kotoamatsukami_hypnosisDuration;
	public static int kotoamatsukami_emsHypnosisDuration;
	public static double kotoamatsukami_range;
	public static double kotoamatsukami_emsRange;
	/**
	 * All three drain values are fractions of the victim's maximum pool. Take a 1000-chakra pool
	 * with the default initial drain of 0 and floor of 0.5. At a rate of 0.25 the trance would
	 * take 250 per second and stop at 500 after 2 seconds.
	 */
	public static double kotoamatsukami_initialDrainPercent;
	public static double kotoamatsukami_drainFloorPercent;
	public static double kotoamatsukami_drainRatePercentPerSecond;
	/**
	 * Read with getBoolean, like Tsukuyomi's switch, but from this ability's own category. The two
	 * can be set independently.
	 */
	public static boolean kotoamatsukami_breakoutEnabled;
	
	// Kuroyume (Naka MS - Water Drowning)
	public static double kuroyume_chakraCost;
	/**
	 * Kuroyume takes a percentage of max HP on each damage tick. It also has the same base,
	 * minimum and maximum duration trio as Tsukuyomi, with tighter bounds.
	 */
	public static double kuroyume_emsChakraCost;
	public static int kuroyume_eyeStrain;
	public static int kuroyume_cooldown;
	public static int kuroyume_emsCooldown;
	public static int kuroyume_duration;
	public static int kuroyume_emsDuration;
	/**
	 * The min key accepts 20..600 ticks and the max key accepts 600..6000. At the defaults, the
	 * 800-tick MS base already sits between the 100 minimum and the 1800 cap.
	 */
	public static int kuroyume_minDuration;
	public static int kuroyume_maxDuration;
	public static double kuroyume_range;
	public static double kuroyume_emsRange;
	/**
	 * A fraction of max HP per tick. At the MS default of 0.15, a target with 20 max health loses
	 * 3 per tick and dies on the seventh tick, which deals the 21st point.
	 */
	public static float kuroyume_damagePercent;
	public static float kuroyume_emsDamagePercent;
	
	// Limbo Clone (Madara MS)
	public static double limbo_chakraCost;
	/**
	 * Unlike most abilities here, the EMS cost defaults higher than the MS cost (1200 against
	 * 800). The EMS clone-count key defaults to two clones where MS spawns one.
	 */
	public static double limbo_emsChakraCost;
	public static int limbo_eyeStrain;
	public static int limbo_cloneCount;
	public static int limbo_emsCloneCount;
	/**
	 * Only EMS clones get stat multipliers. At 1.75, a clone with a base of 10 damage would deal
	 * 17.5, and 40 health would become 70.
	 */
	public static float limbo_emsDamageMultiplier;
	public static float limbo_emsHealthMultiplier;
	
	// Mirage Crow (Demonic Illusion)
	public static double mirageCrow_chakraCost;
	/**
	 * Mirage Crow values are all flat numbers: costs, cooldowns, invisibility time in ticks from
	 * 20 to 1200, and crow counts.
	 */
	public static double mirageCrow_emsChakraCost;
	public static int mirageCrow_eyeStrain;
	public static int mirageCrow_cooldown;
	public static int mirageCrow_emsCooldown;
	public static int mirageCrow_duration;
	public static int mirageCrow_emsDuration;
	/**
	 * Crow counts are ints from 5 to 100, so a cast always spawns at least five crows.
	 */
	public static int mirageCrow_crowCount;
	public static int mirageCrow_emsCrowCount;
	
	// Mirror Heaven and Earth Change (Demonic Illusion)
	public static double mirrorHeaven_chakraCost;
	/**
	 * Mirror Heaven has no range or duration of its own. Its floats set reflection strength
	 * relative to the reflected genjutsu.
	 */
	public static double mirrorHeaven_emsChakraCost;
	public static int mirrorHeaven_eyeStrain;
	public static int mirrorHeaven_cooldown;
	public static int mirrorHeaven_emsCooldown;
	/**
	 * A float from 0.1 to 5.0. By the key text, EMS at 1.5 turns a reflected 200-tick genjutsu
	 * into 300 ticks.
	 */
	public static float mirrorHeaven_reflectionMultiplier;
	public static float mirrorHeaven_emsReflectionMultiplier;
	/**
	 * The bonus per level may be 0..2 and the penalty per level 0..1. The penalty key in the file
	 * is PowerDisadvantagePenalty, even though this field is named Deduction.
	 */
	public static float mirrorHeaven_powerAdvantageBonus;
	public static float mirrorHeaven_powerDisadvantageDeduction;
	
	// Raijin Kosen (Rai MS - Lightning Jutsu)
	public static double raijin_chainChakraCost;
	/**
	 * Raijin keeps separate chakra and strain values for its two modes. Both modes share one pair
	 * of cooldowns.
	 */
	public static double raijin_emsChainChakraCost;
	public static double raijin_chainRange;
	public static double raijin_emsChainRange;
	/**
	 * Chain target caps are ints from 1 to 50, so a chain always hits at least one target.
	 */
	public static int raijin_chainMaxTargets;
	public static int raijin_emsChainMaxTargets;
	public static float raijin_chainDamageMult;
	public static float raijin_emsChainDamageMult;
	public static int raijin_chainEyeStrain;
	public static double raijin_focusedChakraCost;
	public static double raijin_emsFocusedChakraCost;
	/**
	 * Floats from 0.01 to 1.0 of max HP. A 40-HP target takes 10 from the MS default of 0.25 and
	 * 14 from the EMS default of 0.35.
	 */
	public static float raijin_focusedDamagePercent;
	public static float raijin_emsFocusedDamagePercent;
	public static int raijin_focusedEyeStrain;
	/**
	 * These are the only cooldowns Raijin reads, and they apply to chain and focused use alike.
	 * They are capped at 2400 ticks, two minutes.
	 */
	public static int raijin_cooldown;
	public static int raijin_emsCooldown;
	
	// Shackling Stakes (Demonic Illusion)
	public static double shacklingStakes_chakraCost;
	/**
	 * Shackling Stakes reads cost, strain, cooldowns, immobilize time, damage-tick counts, damage
	 * per tick, range and a damage interval.
	 */
	public static double shacklingStakes_emsChakraCost;
	public static int shacklingStakes_eyeStrain;
	public static int shacklingStakes_cooldown;
	public static int shacklingStakes_emsCooldown;
	public static int shacklingStakes_duration;
	public static int shacklingStakes_emsDuration;
	/**
	 * By its key text, total damage is ticks times damage. MS defaults give 4 × 3 = 12, and EMS
	 * defaults give 6 × 4 = 24.
	 */
	public static int shacklingStakes_dotTicks;
	public static int shacklingStakes_emsDotTicks;
	/**
	 * Floats with a floor of 0.5, so every damage tick deals some damage.
	 */
	public static float shacklingStakes_damagePerTick;
	public static float shacklingStakes_emsDamagePerTick;
	public static double shacklingStakes_range;
	public static double shacklingStakes_emsRange;
	/**
	 * A single interval with no EMS variant. At the default of 20 ticks, the four MS damage ticks
	 * are spread a second apart.
	 */
	public static int shacklingStakes_damageInterval;
	
	// Time Rewind (Izuna MS - Temporal Jutsu)
	public static double timeRewind_chakraCost;
	/**
	 * Time Rewind cooldowns have a floor of 600 ticks, 30 seconds. Most other abilities accept a
	 * cooldown of 0.
	 */
	public static double timeRewind_emsChakraCost;
	public static int timeRewind_eyeStrain;
	public static int timeRewind_cooldown;
	public static int timeRewind_emsCooldown;
	/**
	 * Rewind lengths are whole seconds, not ticks, from 3 to 60. Multiply by 20 for ticks, so the
	 * EMS default of 25 seconds is 500 ticks.
	 */
	public static int timeRewind_rewindSeconds;
	public static int timeRewind_emsRewindSeconds;
	public static int timeRewind_minRewindSeconds;
	/**
	 * A fraction of missing HP. With the EMS default of 0.5, a player at 6 of 20 HP regains 7 and
	 * ends at 13. The MS default of 0 restores nothing.
	 */
	public static float timeRewind_healthRestore;
	public static float timeRewind_emsHealthRestore;
	
	// Transcribe Izanagi (Baru unique MS)
	public static double transcribeIzanagi_chakraCost;
	/**
	 * Each transcribe ability reads only cost, cooldown and range, with no EMS variant and no
	 * strain key.
	 */
	public static int transcribeIzanagi_cooldown;
	public static double transcribeIzanagi_range;
	
	// Transcribe Izanami (Naori unique MS)
	public static double transcribeIzanami_chakraCost;
	/**
	 * Same defaults and ranges as the Izanagi transcription above, but read from its own category,
	 * so the two can be tuned separately.
	 */
	public static int transcribeIzanami_cooldown;
	public static double transcribeIzanami_range;
	
	// Yachihoko (Nanashi MS - Chakra Draining Genjutsu)
	public static double yachihoko_chakraCost;
	/**
	 * Yachihoko has the widest set of EMS-only values here: weakness duration and amplifier, and
	 * mob damage. It also has flat transfer amounts for both tiers.
	 */
	public static double yachihoko_emsChakraCost;
	public static int yachihoko_eyeStrain;
	public static int yachihoko_cooldown;
	public static int yachihoko_emsCooldown;
	public static double yachihoko_radius;
	public static double yachihoko_emsRadius;
	/**
	 * By the key texts, with 1000 target chakra and the EMS defaults, a drain of 1.5 describes
	 * 1500 drained. An absorption of 0.5 then gives the caster 750.
	 */
	public static double yachihoko_absorptionRate;
	public static double yachihoko_emsAbsorptionRate;
	public static double yachihoko_drainMultiplier;
	public static double yachihoko_emsDrainMultiplier;
	/**
	 * Duration is ticks from 0 to 2400. The amplifier is 0..10 and counts from zero, so the
	 * default of 2 is Weakness III.
	 */
	public static int yachihoko_emsWeaknessDuration;
	public static int yachihoko_emsWeaknessAmplifier;
	public static float yachihoko_emsMobDamagePercent;
	/**
	 * Flat chakra amounts from 0 to 10000, not fractions. They do not scale with either pool's
	 * size.
	 */
	public static float yachihoko_transferAmount;
	public static float yachihoko_emsTransferAmount;

	// Amenominaka (Kaguya Rinne Sharingan)
	public static double amenominaka_range;
	public static double amenominaka_chakraCost;
	public static int amenominaka_cooldown;
	/**
	 * An int from 40 to 72000. Transported players stay at least 2 seconds and at most an hour.
	 */
	public static int amenominaka_returnTicks;

	// Susanoo (Giant Chakra Avatar)
	public static double susanoo_activationChakra;
	/**
	 * Chakra drain is per second, while every other timed value here is in ticks. The default of
	 * 20 per second equals 1 per tick, or 600 over a 30-second use.
	 */
	public static double susanoo_chakraPerSecond;
	public static int susanoo_activationStrain;
	/**
	 * Strain is added every strainInterval ticks, which can be 20..600. The defaults add 3 every
	 * 100 ticks, which is 36 strain per minute.
	 */
	public static int susanoo_strainPerInterval;
	public static int susanoo_strainInterval;
	public static int susanoo_cooldown;
	public static int susanoo_emsCooldown;
	// Strain multipliers per stage (1-10)
	public static int susanoo_strainMultiplierStage1; // skeleton ribcage
	/**
	 * Stage multipliers are ints from 1 to 10. Their keys are named after the stage shape, not the
	 * stage number.
	 */
	public static int susanoo_strainMultiplierStage2; // skeleton full body
	public static int susanoo_strainMultiplierStage3; // clothed, without legs
	
	/**
	 * Must run before any field is read. Calling it again replaces the Configuration with a new
	 * one and reloads every field from the file.
	 */
	public static void init(FMLPreInitializationEvent event) {
		// The relative path includes a subfolder, so the file lives in a dynamicdojutsu folder
		// inside the directory Forge supplies.
		File configFile = new File(event.getModConfigurationDirectory(), "dynamicdojutsu/Sharingan_Abilities.cfg");
		config = new Configuration(configFile);
		// Storing config before this call matters, because loadConfig and reload both use the
		// static field rather than a parameter.
		loadConfig();
	}
	
	/**
	 * Reads each ability's keys in a fixed order. Each get call returns the stored value, or adds
	 * the key with its default, range and description if it is missing. On a first run, or when
	 * new keys appear, the configuration is marked changed, and the hasChanged checks then write
	 * it to disk.
	 */
	private static void loadConfig() {
		// Re-reads the file from disk. Without it, a call through reload would only read values
		// already held in memory.
		config.load();
		
		// === AMENOTEJIKARA ===
		String catAmenotejikara = "amenotejikara";
		// The category string groups keys in the file. Renaming it would orphan existing entries,
		// and every key in it would fall back to its default.
		config.addCustomCategoryComment(catAmenotejikara, 
				"Amenotejikara - Space-Time swap jutsu (Sasuke's ability)\n" +
				"Allows swapping positions with targets or teleporting to locations");
		
		// getFloat takes key, category, default, min and max, then the description written above
		// the entry. The float it returns widens into the double field.
		amenotejikara_chakraCost = config.getFloat("ChakraCost", catAmenotejikara, 50.0f, 0.0f, 1000.0f, 
			"Chakra cost per use");
		// Key names only need to be unique within a category. Many sections reuse EyeStrain,
		// ChakraCost and CooldownTicks without clashing.
		amenotejikara_eyeStrain = config.getInt("EyeStrain", catAmenotejikara, 10, 0, 100, 
			"Eye strain applied per use (EMS users are immune)");
		// At 20 ticks per second, the upper bound of 6000 ticks allows up to 5 minutes.
		amenotejikara_cooldown = config.getInt("CooldownTicks", catAmenotejikara, 160, 0, 6000, 
			"Cooldown in ticks (20 ticks = 1 second). Default: 160 (8 seconds)");
		amenotejikara_emsCooldown = config.getInt("EMSCooldownTicks", catAmenotejikara, 80, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 80 (4 seconds)");
		// The only ability here with a minimum range of 5 and a maximum of 200 blocks. There is no
		// EMS range for it.
		amenotejikara_maxRange = config.getFloat("MaxRange", catAmenotejikara, 40.0f, 5.0f, 200.0f, 
			"Maximum range in blocks");
		
		// Writes the file only when this section added or altered something, so an unchanged file
		// is not rewritten here.
		if (config.hasChanged()) config.save();
		
		// === BISHAMONTEN ===
		String catBishamonten = "bishamonten";
		config.addCustomCategoryComment(catBishamonten,
				"Bishamonten - Fugaku's Mangekyo ability\n" +
				"Team-based AoE genjutsu that protects allies and forces enemies to fight each other\n" +
				"EMS version has larger radius, longer duration, affects mobs, and reduced costs");
		
		// The MS and EMS costs share the 0..5000 range, so a server owner can set either higher
		// than the other.
		bishamonten_chakraCost = config.getFloat("ChakraCost", catBishamonten, 1000.0f, 0.0f, 5000.0f,
			"Chakra cost for MS version");
		bishamonten_emsChakraCost = config.getFloat("EMSChakraCost", catBishamonten, 800.0f, 0.0f, 5000.0f,
			"Chakra cost for EMS version (20% reduced by default)");
		bishamonten_eyeStrain = config.getInt("EyeStrain", catBishamonten, 20, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		// The cooldown range goes up to 12000 ticks, 10 minutes, wider than Amenotejikara's 6000.
		bishamonten_cooldown = config.getInt("CooldownTicks", catBishamonten, 2400, 0, 12000,
			"Cooldown in ticks for MS. Default: 2400 (2 minutes)");
		bishamonten_emsCooldown = config.getInt("EMSCooldownTicks", catBishamonten, 1200, 0, 12000,
			"Cooldown for EMS users in ticks. Default: 1200 (1 minute)");
		bishamonten_radius = config.getFloat("Radius", catBishamonten, 20.0f, 5.0f, 100.0f,
			"Effect radius in blocks for MS version");
		bishamonten_emsRadius = config.getFloat("EMSRadius", catBishamonten, 30.0f, 5.0f, 100.0f,
			"Effect radius in blocks for EMS version (50% larger by default)");
		// Durations have a floor of 20 ticks, so a cast always lasts at least one second.
		bishamonten_duration = config.getInt("DurationTicks", catBishamonten, 400, 20, 6000,
			"Genjutsu duration in ticks for MS. Default: 400 (20 seconds)");
		bishamonten_emsDuration = config.getInt("EMSDurationTicks", catBishamonten, 600, 20, 6000,
			"Genjutsu duration in ticks for EMS. Default: 600 (30 seconds)");
		
		// Each section ends with the same conditional save. New keys for one ability are written
		// even if a later section's read runs into trouble.
		if (config.hasChanged()) config.save();
		
		// === COERCION SHARINGAN ===
		String catCoercion = "coercion_sharingan";
		config.addCustomCategoryComment(catCoercion,
				"Coercion Sharingan - Direct genjutsu\n" +
				"Traps target in place and blinds them. Requires direct eye contact.\n" +
				"Duration is reduced based on target's dojutsu resistance.");
		
		// This is where the coercion_sharingan category begins. The resistance keys further down
		// land in the same category.
		coercion_chakraCost = config.getFloat("ChakraCost", catCoercion, 200.0f, 0.0f, 2000.0f,
			"Chakra cost for MS version");
		coercion_emsChakraCost = config.getFloat("EMSChakraCost", catCoercion, 150.0f, 0.0f, 2000.0f,
			"Chakra cost for EMS version");
		coercion_eyeStrain = config.getInt("EyeStrain", catCoercion, 8, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		coercion_cooldown = config.getInt("CooldownTicks", catCoercion, 400, 0, 6000,
			"Cooldown in ticks for MS. Default: 400 (20 seconds)");
		coercion_emsCooldown = config.getInt("EMSCooldownTicks", catCoercion, 200, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 200 (10 seconds)");
		// Base durations are in ticks from 20 to 1200. Resistance scaling is applied to these
		// values.
		coercion_duration = config.getInt("DurationTicks", catCoercion, 120, 20, 1200,
			"Base genjutsu duration for MS. Default: 120 (6 seconds)");
		coercion_emsDuration = config.getInt("EMSDurationTicks", catCoercion, 200, 20, 1200,
			"Base genjutsu duration for EMS. Default: 200 (10 seconds)");
		coercion_range = config.getFloat("Range", catCoercion, 15.0f, 5.0f, 100.0f,
			"Maximum range in blocks for MS");
		coercion_emsRange = config.getFloat("EMSRange", catCoercion, 25.0f, 5.0f, 100.0f,
			"Maximum range in blocks for EMS");
		
		// Saves before the resistance keys are read. The later check at the end of the resistance
		// block catches any resistance keys added on a first run.
		if (config.hasChanged()) config.save();
		
		// === RESISTANCE FACTORS ===
		coercion_resistanceNormal = config.getFloat("ResistanceNormal", catCoercion, 1.0f, 0.1f, 2.0f,
			"Duration multiplier for normal players/mobs (1.0 = full duration)");
		// Each resistance key has its own bounds. This one caps at 1.0, so a Sharingan user never
		// gets more than the base duration.
		coercion_resistanceSharingan = config.getFloat("ResistanceSharingan", catCoercion, 0.5f, 0.1f, 1.0f,
			"Duration multiplier for Sharingan users (0.5 = half duration)");
		coercion_resistanceMangekyo = config.getFloat("ResistanceMangekyo", catCoercion, 0.35f, 0.1f, 1.0f,
			"Duration multiplier for Mangekyo users (0.35 = 35% duration)");
		// The floor of 0.0 is what lets this setting remove the effect on EMS users entirely.
		coercion_resistanceEMS = config.getFloat("ResistanceEMS", catCoercion, 0.2f, 0.0f, 1.0f,
			"Duration multiplier for EMS users (0.2 = 20% duration, near immunity)");
		
		// Persists any resistance keys that were just added to the coercion category.
		if (config.hasChanged()) config.save();
		
		// === HINOKAGUTSUCHI ===
		String catHinokagutsuchi = "hinokagutsuchi";
		config.addCustomCategoryComment(catHinokagutsuchi,
				"Hinokagutsuchi - Blaze Release: Kagutsuchi (Indra's ability)\n" +
				"Manipulates Amaterasu flames into a devastating black fireball projectile");
		
		hinokagutsuchi_chakraCost = config.getFloat("ChakraCost", catHinokagutsuchi, 800.0f, 0.0f, 5000.0f,
			"Chakra cost for MS version");
		hinokagutsuchi_emsChakraCost = config.getFloat("EMSChakraCost", catHinokagutsuchi, 600.0f, 0.0f, 5000.0f,
			"Chakra cost for EMS version");
		hinokagutsuchi_eyeStrain = config.getInt("EyeStrain", catHinokagutsuchi, 25, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		hinokagutsuchi_cooldown = config.getInt("CooldownTicks", catHinokagutsuchi, 100, 0, 1200,
			"Cooldown in ticks for MS. Default: 100 (5 seconds)");
		hinokagutsuchi_emsCooldown = config.getInt("EMSCooldownTicks", catHinokagutsuchi, 50, 0, 1200,
			"Cooldown for EMS users in ticks. Default: 50 (2.5 seconds)");
		// The maximum of 20 allows up to twenty times base damage. The minimum of 0.5 still lets a
		// setting halve it.
		hinokagutsuchi_damageMultiplier = config.getFloat("DamageMultiplier", catHinokagutsuchi, 3.0f, 0.5f, 20.0f,
			"Damage multiplier for MS version (3.0 = 300% damage)");
		hinokagutsuchi_emsDamageMultiplier = config.getFloat("EMSDamageMultiplier", catHinokagutsuchi, 4.5f, 0.5f, 20.0f,
			"Damage multiplier for EMS version (4.5 = 450% damage)");
		// Speeds are read as floats and stored as doubles, bounded to 0.5..10 for both tiers.
		hinokagutsuchi_speed = config.getFloat("ProjectileSpeed", catHinokagutsuchi, 1.5f, 0.5f, 10.0f,
			"Projectile speed for MS version");
		hinokagutsuchi_emsSpeed = config.getFloat("EMSProjectileSpeed", catHinokagutsuchi, 2.0f, 0.5f, 10.0f,
			"Projectile speed for EMS version (faster)");
		
		if (config.hasChanged()) config.save();
		
		// === AMATERASU ===
		String catAmaterasu = "amaterasu";
		config.addCustomCategoryComment(catAmaterasu,
				"Amaterasu - Itachi's Mangekyo ability\n" +
				"Black flames that burn anything. Hold key to continuously fire.\n" +
				"Sneak + activate to extinguish flames in an area.");
		
		// The activation cost is paid once per use. The ChakraPerTick keys below set the ongoing
		// drain.
		amaterasu_activationCost = config.getFloat("ActivationChakraCost", catAmaterasu, 100.0f, 0.0f, 2000.0f,
			"Chakra cost to activate Amaterasu (MS)");
		amaterasu_emsActivationCost = config.getFloat("EMSActivationChakraCost", catAmaterasu, 60.0f, 0.0f, 2000.0f,
			"Chakra cost to activate Amaterasu (EMS)");
		// Charged per fire tick, so the cost per second depends on the interval keys read a few
		// lines below.
		amaterasu_chakraPerTick = config.getFloat("ChakraPerTick", catAmaterasu, 5.0f, 0.0f, 100.0f,
			"Chakra drained per fire tick while holding (MS)");
		amaterasu_emsChakraPerTick = config.getFloat("EMSChakraPerTick", catAmaterasu, 3.0f, 0.0f, 100.0f,
			"Chakra drained per fire tick while holding (EMS)");
		// Both strain values are ints. Activation strain may reach 100, but strain per tick is
		// capped at 20.
		amaterasu_activationStrain = config.getInt("ActivationStrain", catAmaterasu, 1, 0, 100,
			"Eye strain on activation (EMS users are immune)");
		// At the maximum of 20 per tick and the MS interval of 5, holding for one second adds 80
		// strain.
		amaterasu_tickStrain = config.getInt("TickStrain", catAmaterasu, 1, 0, 20,
			"Eye strain per fire tick while holding (EMS users are immune)");
		amaterasu_range = config.getFloat("Range", catAmaterasu, 50.0f, 10.0f, 200.0f,
			"Maximum range in blocks (MS)");
		amaterasu_emsRange = config.getFloat("EMSRange", catAmaterasu, 75.0f, 10.0f, 200.0f,
			"Maximum range in blocks (EMS)");
		amaterasu_flameDuration = config.getInt("FlameDurationTicks", catAmaterasu, 10000, 100, 12000,
			"How long flames burn in ticks (MS). Default: 2400 (120 seconds)");
		// The bounds of 1 and 40 mean between one shot per tick and one shot every two seconds.
		amaterasu_fireInterval = config.getInt("FireIntervalTicks", catAmaterasu, 5, 1, 40,
			"Ticks between each flame shot while holding (MS). Lower = faster. Default: 5");
		amaterasu_emsFireInterval = config.getInt("EMSFireIntervalTicks", catAmaterasu, 3, 1, 40,
			"Ticks between each flame shot while holding (EMS). Lower = faster. Default: 3");
		// The floor of 1.0 means the multiplier can only keep or raise the cost, never lower it.
		amaterasu_nonOwnerMultiplier = config.getFloat("NonOwnerChakraMultiplier", catAmaterasu, 1.5f, 1.0f, 5.0f,
			"Chakra cost multiplier when using borrowed eyes");
		// Read as an int from 1 to 50, with no EMS variant.
		amaterasu_amplifier = config.getInt("Amplifier", catAmaterasu, 15, 1, 50,
			"How much damage it will do.");
		
		if (config.hasChanged()) config.save();
		
		// === TSUKUYOMI ===
		String catTsukuyomi = "tsukuyomi";
		config.addCustomCategoryComment(catTsukuyomi,
				"Tsukuyomi - Itachi's ultimate genjutsu\n" +
				"Traps target in an endless nightmare. Requires direct eye contact.\n" +
				"UNBREAKABLE - Cannot be reflected by Mirror Heaven and Earth.\n" +
				"Only the caster can release the target.");
		
		// Tsukuyomi costs may go up to 10000, the highest chakra bound used in this class.
		tsukuyomi_chakraCost = config.getFloat("ChakraCost", catTsukuyomi, 2500.0f, 0.0f, 10000.0f,
			"Chakra cost for MS version");
		tsukuyomi_emsChakraCost = config.getFloat("EMSChakraCost", catTsukuyomi, 2000.0f, 0.0f, 10000.0f,
			"Chakra cost for EMS version");
		tsukuyomi_eyeStrain = config.getInt("EyeStrain", catTsukuyomi, 35, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		tsukuyomi_cooldown = config.getInt("CooldownTicks", catTsukuyomi, 2400, 0, 12000,
			"Cooldown in ticks for MS. Default: 2400 (2 minutes)");
		tsukuyomi_emsCooldown = config.getInt("EMSCooldownTicks", catTsukuyomi, 1200, 0, 12000,
			"Cooldown for EMS users in ticks. Default: 1200 (1 minute)");
		// Base durations have a floor of 100 ticks, 5 seconds, before resistance is applied.
		tsukuyomi_duration = config.getInt("BaseDurationTicks", catTsukuyomi, 600, 100, 6000,
			"Base genjutsu duration for MS. Default: 600 (30 seconds)");
		tsukuyomi_emsDuration = config.getInt("EMSBaseDurationTicks", catTsukuyomi, 900, 100, 6000,
			"Base genjutsu duration for EMS. Default: 900 (45 seconds)");
		// The min and max keys have independent ranges, so each can be tuned without regard to the
		// other.
		tsukuyomi_minDuration = config.getInt("MinDurationTicks", catTsukuyomi, 200, 20, 1200,
			"Minimum duration after resistance calculation. Default: 200 (10 seconds)");
		tsukuyomi_maxDuration = config.getInt("MaxDurationTicks", catTsukuyomi, 2400, 600, 12000,
			"Maximum duration cap. Default: 2400 (2 minutes)");
		tsukuyomi_range = config.getFloat("Range", catTsukuyomi, 20.0f, 5.0f, 100.0f,
			"Maximum range in blocks for MS (requires eye contact)");
		tsukuyomi_emsRange = config.getFloat("EMSRange", catTsukuyomi, 30.0f, 5.0f, 100.0f,
			"Maximum range in blocks for EMS");
		// getBoolean takes no range arguments, only key, category, default and description.
		tsukuyomi_breakoutEnabled = config.getBoolean("BreakoutEnabled", catTsukuyomi, true,
			"If true, the target can attempt the genjutsu breakout minigame to escape early. If false, Tsukuyomi is truly unbreakable and only ends when its duration expires.");
		// Fractions from 0 to 1. A value of 0 would leave the target's chakra untouched.
		tsukuyomi_chakraDrain = config.getFloat("TargetChakraDrain", catTsukuyomi, 0.75f, 0.0f, 1.0f,
			"Percentage of target's chakra to drain (MS). 0.75 = 75%");
		tsukuyomi_emsChakraDrain = config.getFloat("EMSTargetChakraDrain", catTsukuyomi, 0.90f, 0.0f, 1.0f,
			"Percentage of target's chakra to drain (EMS). 0.90 = 90%");
		tsukuyomi_weaknessAmp = config.getInt("WeaknessAmplifier", catTsukuyomi, 10, 0, 255,
			"Weakness effect amplifier for MS");
		tsukuyomi_emsWeaknessAmp = config.getInt("EMSWeaknessAmplifier", catTsukuyomi, 15, 0, 255,
			"Weakness effect amplifier for EMS");
		tsukuyomi_nauseaAmp = config.getInt("NauseaAmplifier", catTsukuyomi, 5, 0, 255,
			"Nausea effect amplifier for MS");
		tsukuyomi_emsNauseaAmp = config.getInt("EMSNauseaAmplifier", catTsukuyomi, 10, 0, 255,
			"Nausea effect amplifier for EMS");
		// Per its key text, 0 turns the damage off, so the floor of 0.0 matters here.
		tsukuyomi_dotDamage = config.getFloat("DotDamagePerTick", catTsukuyomi, 2.0f, 0.0f, 50.0f,
			"Damage dealt per interval while trapped in Tsukuyomi (MS). 0 = disabled");
		tsukuyomi_emsDotDamage = config.getFloat("EMSDotDamagePerTick", catTsukuyomi, 3.0f, 0.0f, 50.0f,
			"Damage dealt per interval while trapped in Tsukuyomi (EMS). 0 = disabled");
		// The interval has a floor of 5 ticks. At the MS default of 2.0 damage, the fastest
		// setting would deal 8 damage per second.
		tsukuyomi_dotInterval = config.getInt("DotIntervalTicks", catTsukuyomi, 40, 5, 200,
			"Ticks between each damage tick. Default: 40 (2 seconds)");
		
		if (config.hasChanged()) config.save();
		
		// === IZANAGI ===
		String catIzanagi = "izanagi";
		config.addCustomCategoryComment(catIzanagi,
				"Izanagi - Forbidden Reality Rewriting Technique\n" +
				"Activates a window where death will be undone.\n" +
				"WARNING: If triggered, permanently sacrifices one eye.\n" +
				"If the window expires without death, the eye is spared.");
		
		// Izanagi costs are bounded to 0..10000, with no EMS discount.
		izanagi_chakraCost = config.getFloat("ChakraCost", catIzanagi, 2000.0f, 0.0f, 10000.0f,
			"Chakra cost to activate Izanagi");
		izanagi_duration = config.getInt("DurationTicks", catIzanagi, 200, 20, 1200,
			"Duration of Izanagi window in ticks. Default: 200 (10 seconds)");
		
		if (config.hasChanged()) config.save();
		
		// === IZANAMI ===
		String catIzanami = "izanami";
		config.addCustomCategoryComment(catIzanami,
				"Izanami - Forbidden Infinite Loop Genjutsu\n" +
				"Traps target in infinite loop until they accept fate (stand still).\n" +
				"WARNING: Caster's eye is sacrificed when target breaks free.\n" +
				"COUNTERS IZANAGI: If target has active Izanagi, it is nullified and duration is multiplied.");
		
		izanami_chakraCost = config.getFloat("ChakraCost", catIzanami, 1500.0f, 0.0f, 10000.0f,
			"Chakra cost to cast Izanami");
		// The duration floor of 200 ticks means the loop always lasts at least 10 seconds before
		// any multiplier.
		izanami_duration = config.getInt("DurationTicks", catIzanami, 1800, 200, 12000,
			"Base duration of Izanami in ticks. Default: 1800 (1 minute 30 seconds)");
		izanami_range = config.getFloat("Range", catIzanami, 15.0f, 5.0f, 100.0f,
			"Maximum range in blocks (requires eye contact)");
		// Read with getInt, so only whole multiples are possible. A value of 1 leaves the duration
		// unchanged.
		izanami_counterMultiplier = config.getInt("IzanagiCounterMultiplier", catIzanami, 2, 1, 10,
			"Duration multiplier when countering an active Izanagi. Default: 2 (double duration)");
		
		if (config.hasChanged()) config.save();
		
		// === KAMUI ===
		String catKamui = "kamui";
		config.addCustomCategoryComment(catKamui,
				"Kamui - Obito's Space-Time Ninjutsu\n" +
				"Two modes:\n" +
				"  Hold: Intangibility - Pass through blocks, fly\n" +
				"  Sneak+Hold: Teleportation - Charge to warp target to Kamui dimension\n" +
				"Partial warps deal damage based on charge progress.");
		
		// Intangibility drain is per tick, so the cost per second is 20 times the stored value.
		kamui_intangibleChakraPerTick = config.getFloat("IntangibleChakraPerTick", catKamui, 1.0f, 0.0f, 50.0f,
			"Chakra consumed per tick while intangible (MS)");
		kamui_emsIntangibleChakraPerTick = config.getFloat("EMSIntangibleChakraPerTick", catKamui, 0.5f, 0.0f, 50.0f,
			"Chakra consumed per tick while intangible (EMS)");
		kamui_maxIntangibleTicks = config.getInt("MaxIntangibleTicks", catKamui, 600, 100, 6000,
			"Maximum duration of intangibility in ticks (MS). Default: 600 (30 seconds)");
		kamui_emsMaxIntangibleTicks = config.getInt("EMSMaxIntangibleTicks", catKamui, 800, 100, 6000,
			"Maximum duration of intangibility in ticks (EMS). Default: 800 (40 seconds)");
		// The floor of 1.0 ensures a partial warp always has some base damage to scale.
		kamui_partialWarpDamage = config.getFloat("PartialWarpDamage", catKamui, 40.0f, 1.0f, 500.0f,
			"Flat base damage for partial Kamui warp (MS). Scaled by warp progress 0-1. Default: 40");
		kamui_emsPartialWarpDamage = config.getFloat("EMSPartialWarpDamage", catKamui, 60.0f, 1.0f, 500.0f,
			"Flat base damage for partial Kamui warp (EMS). Default: 60");
		kamui_teleportChakraPerTick = config.getFloat("TeleportChakraPerTick", catKamui, 20.0f, 0.0f, 200.0f,
			"Chakra consumed per tick while charging teleport (MS)");
		kamui_emsTeleportChakraPerTick = config.getFloat("EMSTeleportChakraPerTick", catKamui, 12.0f, 0.0f, 200.0f,
			"Chakra consumed per tick while charging teleport (EMS)");
		kamui_teleportRange = config.getFloat("TeleportRange", catKamui, 100.0f, 10.0f, 500.0f,
			"Maximum teleport range in blocks (MS)");
		kamui_emsTeleportRange = config.getFloat("EMSTeleportRange", catKamui, 150.0f, 10.0f, 500.0f,
			"Maximum teleport range in blocks (EMS)");
		// Bounded to 0.1..5.0. At the minimum of 0.1, charging takes ten times as long as at 1.0.
		kamui_warpSpeedMult = config.getFloat("WarpSpeedMultiplier", catKamui, 1.0f, 0.1f, 5.0f,
			"Warp charge speed multiplier (MS). Higher = faster full warp");
		kamui_emsWarpSpeedMult = config.getFloat("EMSWarpSpeedMultiplier", catKamui, 1.5f, 0.1f, 5.0f,
			"Warp charge speed multiplier (EMS). Higher = faster full warp");
		kamui_eyeStrain = config.getInt("EyeStrain", catKamui, 5, 0, 100,
			"Base eye strain per use (EMS users are immune)");
		// At 0.0 this multiplier would cut a cooldown to nothing. At 1.0 it would leave it
		// unchanged.
		kamui_emsCooldownReduction = config.getFloat("EMSCooldownReduction", catKamui, 0.6f, 0.0f, 1.0f,
			"Cooldown multiplier for EMS (0.6 = 40% reduced cooldown)");
		// Teleport and intangibility keep separate cooldown pairs, and each pair has its own upper
		// bound.
		kamui_teleportCooldown = config.getInt("TeleportCooldownTicks", catKamui, 600, 0, 12000,
			"Cooldown after using Kamui teleport/warp (MS). Default: 600 (30 seconds)");
		kamui_emsTeleportCooldown = config.getInt("EMSTeleportCooldownTicks", catKamui, 300, 0, 12000,
			"Cooldown after using Kamui teleport/warp (EMS). Default: 300 (15 seconds)");
		kamui_intangibleCooldown = config.getInt("IntangibleCooldownTicks", catKamui, 200, 0, 6000,
			"Cooldown after intangibility ends (MS). Default: 200 (10 seconds)");
		kamui_emsIntangibleCooldown = config.getInt("EMSIntangibleCooldownTicks", catKamui, 100, 0, 6000,
			"Cooldown after intangibility ends (EMS). Default: 100 (5 seconds)");
		
		if (config.hasChanged()) config.save();
		
		// === KOTOAMATSUKAMI ===
		String catKotoamatsukami = "kotoamatsukami";
		config.addCustomCategoryComment(catKotoamatsukami,
				"Kotoamatsukami - Shisui's ultimate mind control genjutsu\n" +
				"Forces target to gaze at the heavens, draining all chakra and leaving them in a trance.\n" +
				"UNBREAKABLE - Cannot be reflected by Mirror Heaven and Earth Change.\n" +
				"The victim doesn't even know they're being controlled.");
		
		kotoamatsukami_chakraCost = config.getFloat("ChakraCost", catKotoamatsukami, 2000.0f, 0.0f, 10000.0f,
			"Chakra cost for MS version");
		kotoamatsukami_emsChakraCost = config.getFloat("EMSChakraCost", catKotoamatsukami, 1400.0f, 0.0f, 10000.0f,
			"Chakra cost for EMS version");
		kotoamatsukami_eyeStrain = config.getInt("EyeStrain", catKotoamatsukami, 30, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		// The cooldown bound of 72000 ticks allows up to an hour.
		kotoamatsukami_cooldown = config.getInt("CooldownTicks", catKotoamatsukami, 3600, 0, 72000,
			"Cooldown in ticks for MS. Default: 3600 (3 minutes)");
		kotoamatsukami_emsCooldown = config.getInt("EMSCooldownTicks", catKotoamatsukami, 1800, 0, 72000,
			"Cooldown for EMS users in ticks. Default: 1800 (1.5 minutes)");
		kotoamatsukami_hypnosisDuration = config.getInt("HypnosisDurationTicks", catKotoamatsukami, 600, 100, 6000,
			"Duration of forced sky-gazing hypnosis for MS. Default: 600 (30 seconds)");
		kotoamatsukami_emsHypnosisDuration = config.getInt("EMSHypnosisDurationTicks", catKotoamatsukami, 900, 100, 6000,
			"Duration of forced sky-gazing hypnosis for EMS. Default: 900 (45 seconds)");
		kotoamatsukami_range = config.getFloat("Range", catKotoamatsukami, 20.0f, 5.0f, 100.0f,
			"Maximum range in blocks for MS (requires eye contact)");
		kotoamatsukami_emsRange = config.getFloat("EMSRange", catKotoamatsukami, 30.0f, 5.0f, 100.0f,
			"Maximum range in blocks for EMS");
		kotoamatsukami_breakoutEnabled = config.getBoolean("BreakoutEnabled", catKotoamatsukami, true,
			"If true, the target can attempt the genjutsu breakout minigame to escape early. If false, Kotoamatsukami is truly unbreakable and only ends when its duration expires.");
		kotoamatsukami_initialDrainPercent = config.getFloat("InitialChakraDrainPercent", catKotoamatsukami, 0.0f, 0.0f, 1.0f,
			"Fraction of the victim's chakra drained INSTANTLY on cast. Default 0.0 \u2014 the drain now bleeds quickly over time during the trance instead, so breaking out early saves chakra.");
		// A floor of 0.0 would let the trance drain the whole pool. A floor of 1.0 would stop it
		// before it takes anything.
		kotoamatsukami_drainFloorPercent = config.getFloat("DrainFloorPercent", catKotoamatsukami, 0.5f, 0.0f, 1.0f,
			"The trance drains the victim's chakra down to this fraction of their MAX pool and then stops \u2014 it can never take them below it. Same for player and NPC casts. Default: 0.5 (50%)");
		// A rate of 0 would mean no chakra is lost over time, leaving only the initial drain.
		kotoamatsukami_drainRatePercentPerSecond = config.getFloat("DrainRatePercentPerSecond", catKotoamatsukami, 0.12f, 0.0f, 1.0f,
			"How fast the trance bleeds chakra, as a fraction of the victim's max pool per second. Default: 0.12 (reaches the 50% floor in about four seconds if they don't break out).");
		
		if (config.hasChanged()) config.save();
		
		// === KUROYUME ===
		String catKuroyume = "kuroyume";
		config.addCustomCategoryComment(catKuroyume,
				"Kuroyume (Black Dream) - Naka's Mangekyo genjutsu\n" +
				"Traps target in a drowning nightmare, dealing damage over time.\n" +
				"CAN be broken by Mirror Heaven and Earth Change (unlike Tsukuyomi/Kotoamatsukami).");
		
		kuroyume_chakraCost = config.getFloat("ChakraCost", catKuroyume, 750.0f, 0.0f, 5000.0f,
			"Chakra cost for MS version");
		kuroyume_emsChakraCost = config.getFloat("EMSChakraCost", catKuroyume, 500.0f, 0.0f, 5000.0f,
			"Chakra cost for EMS version");
		kuroyume_eyeStrain = config.getInt("EyeStrain", catKuroyume, 12, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		kuroyume_cooldown = config.getInt("CooldownTicks", catKuroyume, 400, 0, 6000,
			"Cooldown in ticks for MS. Default: 400 (20 seconds)");
		kuroyume_emsCooldown = config.getInt("EMSCooldownTicks", catKuroyume, 200, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 200 (10 seconds)");
		// Base durations are 100..6000 ticks. The EMS default of 1200 ticks is one minute.
		kuroyume_duration = config.getInt("BaseDurationTicks", catKuroyume, 800, 100, 6000,
			"Base genjutsu duration for MS. Default: 800 (40 seconds)");
		kuroyume_emsDuration = config.getInt("EMSBaseDurationTicks", catKuroyume, 1200, 100, 6000,
			"Base genjutsu duration for EMS. Default: 1200 (60 seconds)");
		kuroyume_minDuration = config.getInt("MinDurationTicks", catKuroyume, 100, 20, 600,
			"Minimum duration after resistance calculation. Default: 100 (5 seconds)");
		kuroyume_maxDuration = config.getInt("MaxDurationTicks", catKuroyume, 1800, 600, 6000,
			"Maximum duration cap. Default: 1800 (90 seconds)");
		kuroyume_range = config.getFloat("Range", catKuroyume, 15.0f, 5.0f, 100.0f,
			"Maximum range in blocks for MS (requires eye contact)");
		kuroyume_emsRange = config.getFloat("EMSRange", catKuroyume, 22.0f, 5.0f, 100.0f,
			"Maximum range in blocks for EMS");
		// Percent keys range from 0 to 1. At 1.0, one damage tick would equal the target's whole
		// max HP.
		kuroyume_damagePercent = config.getFloat("DamagePercentPerTick", catKuroyume, 0.15f, 0.0f, 1.0f,
			"Percentage of max HP dealt per damage tick (MS). 0.15 = 15%");
		kuroyume_emsDamagePercent = config.getFloat("EMSDamagePercentPerTick", catKuroyume, 0.22f, 0.0f, 1.0f,
			"Percentage of max HP dealt per damage tick (EMS). 0.22 = 22%");
		
		if (config.hasChanged()) config.save();
		
		// === LIMBO CLONE ===
		String catLimbo = "limbo_clone";
		config.addCustomCategoryComment(catLimbo,
				"Limbo Clone - Madara's Mangekyo ability\n" +
				"Creates invisible clones from the Limbo dimension that attack enemies.\n" +
				"EMS version spawns more clones with enhanced stats.");
		
		limbo_chakraCost = config.getFloat("ChakraCost", catLimbo, 800.0f, 0.0f, 5000.0f,
			"Chakra cost for MS version (1 clone)");
		limbo_emsChakraCost = config.getFloat("EMSChakraCost", catLimbo, 1200.0f, 0.0f, 5000.0f,
			"Chakra cost for EMS version (multiple clones)");
		limbo_eyeStrain = config.getInt("EyeStrain", catLimbo, 18, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		// Clone counts are ints from 1 to 4, so even the MS version always spawns at least one
		// clone.
		limbo_cloneCount = config.getInt("CloneCount", catLimbo, 1, 1, 4,
			"Number of clones spawned for MS users");
		limbo_emsCloneCount = config.getInt("EMSCloneCount", catLimbo, 2, 1, 4,
			"Number of clones spawned for EMS users");
		// The floor of 0.5 allows EMS clones to be set weaker than normal.
		limbo_emsDamageMultiplier = config.getFloat("EMSDamageMultiplier", catLimbo, 1.75f, 0.5f, 5.0f,
			"Damage multiplier for EMS clones. 1.75 = 75% more damage");
		limbo_emsHealthMultiplier = config.getFloat("EMSHealthMultiplier", catLimbo, 1.75f, 0.5f, 5.0f,
			"Health multiplier for EMS clones. 1.75 = 75% more health");
		
		if (config.hasChanged()) config.save();
		
		// === MIRAGE CROW ===
		String catMirageCrow = "mirage_crow";
		config.addCustomCategoryComment(catMirageCrow,
				"Demonic Illusion: Mirage Crow\n" +
				"Creates a swarm of crows as a distraction while the user becomes invisible.\n" +
				"When the illusion ends, the crows scatter.");
		
		mirageCrow_chakraCost = config.getFloat("ChakraCost", catMirageCrow, 150.0f, 0.0f, 2000.0f,
			"Chakra cost for MS version");
		mirageCrow_emsChakraCost = config.getFloat("EMSChakraCost", catMirageCrow, 100.0f, 0.0f, 2000.0f,
			"Chakra cost for EMS version");
		mirageCrow_eyeStrain = config.getInt("EyeStrain", catMirageCrow, 5, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		mirageCrow_cooldown = config.getInt("CooldownTicks", catMirageCrow, 600, 0, 6000,
			"Cooldown in ticks for MS. Default: 600 (30 seconds)");
		mirageCrow_emsCooldown = config.getInt("EMSCooldownTicks", catMirageCrow, 300, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 300 (15 seconds)");
		mirageCrow_duration = config.getInt("DurationTicks", catMirageCrow, 120, 20, 1200,
			"Invisibility duration for MS. Default: 120 (6 seconds)");
		mirageCrow_emsDuration = config.getInt("EMSDurationTicks", catMirageCrow, 200, 20, 1200,
			"Invisibility duration for EMS. Default: 200 (10 seconds)");
		mirageCrow_crowCount = config.getInt("CrowCount", catMirageCrow, 20, 5, 100,
			"Number of crows spawned for MS");
		mirageCrow_emsCrowCount = config.getInt("EMSCrowCount", catMirageCrow, 25, 5, 100,
			"Number of crows spawned for EMS");
		
		if (config.hasChanged()) config.save();
		
		// === MIRROR HEAVEN AND EARTH CHANGE ===
		String catMirrorHeaven = "mirror_heaven_earth";
		config.addCustomCategoryComment(catMirrorHeaven,
				"Demonic Illusion: Mirror Heaven and Earth Change\n" +
				"A genjutsu reversal technique that breaks free and reflects genjutsu back at the caster.\n" +
				"Effectiveness scales with the power difference between user and attacker.\n" +
				"NOTE: Tsukuyomi and Kotoamatsukami CANNOT be reflected (they are unbreakable).");
		
		mirrorHeaven_chakraCost = config.getFloat("ChakraCost", catMirrorHeaven, 300.0f, 0.0f, 3000.0f,
			"Chakra cost for MS version");
		mirrorHeaven_emsChakraCost = config.getFloat("EMSChakraCost", catMirrorHeaven, 200.0f, 0.0f, 3000.0f,
			"Chakra cost for EMS version");
		mirrorHeaven_eyeStrain = config.getInt("EyeStrain", catMirrorHeaven, 12, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		mirrorHeaven_cooldown = config.getInt("CooldownTicks", catMirrorHeaven, 900, 0, 6000,
			"Cooldown in ticks for MS. Default: 900 (45 seconds)");
		mirrorHeaven_emsCooldown = config.getInt("EMSCooldownTicks", catMirrorHeaven, 400, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 400 (20 seconds)");
		// Reflection multipliers are floats from 0.1 to 5.0 for both tiers.
		mirrorHeaven_reflectionMultiplier = config.getFloat("ReflectionMultiplier", catMirrorHeaven, 1.0f, 0.1f, 5.0f,
			"Base reflection duration multiplier for MS. 1.0 = 100% of original duration");
		mirrorHeaven_emsReflectionMultiplier = config.getFloat("EMSReflectionMultiplier", catMirrorHeaven, 1.5f, 0.1f, 5.0f,
			"Base reflection duration multiplier for EMS. 1.5 = 150% of original duration");
		// Bounded to 0..2 per level. A bonus of 0 removes any reward for being stronger.
		mirrorHeaven_powerAdvantageBonus = config.getFloat("PowerAdvantageBonus", catMirrorHeaven, 0.5f, 0.0f, 2.0f,
			"Bonus multiplier per dojutsu power level advantage. 0.5 = +50% per level stronger");
		// Only the key name PowerDisadvantagePenalty appears in the file, not the field name.
		mirrorHeaven_powerDisadvantageDeduction = config.getFloat("PowerDisadvantagePenalty", catMirrorHeaven, 0.3f, 0.0f, 1.0f,
			"Penalty multiplier per dojutsu power level disadvantage. 0.3 = -30% per level weaker (min 30% reflection)");
		
		if (config.hasChanged()) config.save();
		
		// === RAIJIN KOSEN (Rai Mangekyo) ===
		String catRaijin = "raijin_kosen";
		config.addCustomCategoryComment(catRaijin,
				"Raijin Kosen (Thunder God's Light) - Rai's Mangekyo ability\n" +
				"A devastating lightning attack with two modes:\n" +
				"  Normal: Chain Lightning - hits multiple targets in sequence\n" +
				"  Sneaking: Focused Strike - massive single-target % HP damage");
		
		raijin_chainChakraCost = config.getFloat("ChainChakraCost", catRaijin, 800.0f, 0.0f, 5000.0f,
			"Chakra cost for Chain Lightning mode (MS)");
		raijin_emsChainChakraCost = config.getFloat("EMSChainChakraCost", catRaijin, 550.0f, 0.0f, 5000.0f,
			"Chakra cost for Chain Lightning mode (EMS)");
		raijin_chainRange = config.getFloat("ChainRange", catRaijin, 25.0f, 5.0f, 100.0f,
			"Maximum range for Chain Lightning initial target (MS)");
		raijin_emsChainRange = config.getFloat("EMSChainRange", catRaijin, 35.0f, 5.0f, 100.0f,
			"Maximum range for Chain Lightning initial target (EMS)");
		// Both chain target caps share the 1..50 range.
		raijin_chainMaxTargets = config.getInt("ChainMaxTargets", catRaijin, 15, 1, 50,
			"Maximum number of targets Chain Lightning can hit (MS)");
		raijin_emsChainMaxTargets = config.getInt("EMSChainMaxTargets", catRaijin, 20, 1, 50,
			"Maximum number of targets Chain Lightning can hit (EMS)");
		raijin_chainDamageMult = config.getFloat("ChainDamageMultiplier", catRaijin, 1.0f, 0.1f, 5.0f,
			"Damage multiplier for Chain Lightning (MS). 1.0 = 100%");
		raijin_emsChainDamageMult = config.getFloat("EMSChainDamageMultiplier", catRaijin, 1.25f, 0.1f, 5.0f,
			"Damage multiplier for Chain Lightning (EMS). 1.25 = 125%");
		raijin_chainEyeStrain = config.getInt("ChainEyeStrain", catRaijin, 10, 0, 100,
			"Eye strain for Chain Lightning (EMS users immune)");
		
		raijin_focusedChakraCost = config.getFloat("FocusedChakraCost", catRaijin, 1000.0f, 0.0f, 5000.0f,
			"Chakra cost for Focused Strike mode (MS)");
		raijin_emsFocusedChakraCost = config.getFloat("EMSFocusedChakraCost", catRaijin, 700.0f, 0.0f, 5000.0f,
			"Chakra cost for Focused Strike mode (EMS)");
		// The floor of 0.01 keeps Focused Strike from being set to zero damage.
		raijin_focusedDamagePercent = config.getFloat("FocusedDamagePercent", catRaijin, 0.25f, 0.01f, 1.0f,
			"Percentage of target's max HP dealt by Focused Strike (MS). 0.25 = 25%");
		raijin_emsFocusedDamagePercent = config.getFloat("EMSFocusedDamagePercent", catRaijin, 0.35f, 0.01f, 1.0f,
			"Percentage of target's max HP dealt by Focused Strike (EMS). 0.35 = 35%");
		raijin_focusedEyeStrain = config.getInt("FocusedEyeStrain", catRaijin, 15, 0, 100,
			"Eye strain for Focused Strike (EMS users immune)");
		
		// This shared cooldown range caps at 2400 ticks for both modes.
		raijin_cooldown = config.getInt("CooldownTicks", catRaijin, 200, 0, 2400,
			"Cooldown in ticks for MS. Default: 200 (10 seconds)");
		raijin_emsCooldown = config.getInt("EMSCooldownTicks", catRaijin, 100, 0, 2400,
			"Cooldown for EMS users in ticks. Default: 100 (5 seconds)");
		
		if (config.hasChanged()) config.save();
		
		// === SHACKLING STAKES ===
		String catShacklingStakes = "shackling_stakes";
		config.addCustomCategoryComment(catShacklingStakes,
				"Demonic Illusion: Shackling Stakes Technique\n" +
				"A torture genjutsu that immobilizes the victim while inflicting\n" +
				"illusory pain that manifests as real damage over time.\n" +
				"Sharingan users have resistance to the effect.");
		
		shacklingStakes_chakraCost = config.getFloat("ChakraCost", catShacklingStakes, 250.0f, 0.0f, 3000.0f,
			"Chakra cost for MS version");
		shacklingStakes_emsChakraCost = config.getFloat("EMSChakraCost", catShacklingStakes, 175.0f, 0.0f, 3000.0f,
			"Chakra cost for EMS version");
		shacklingStakes_eyeStrain = config.getInt("EyeStrain", catShacklingStakes, 10, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		shacklingStakes_cooldown = config.getInt("CooldownTicks", catShacklingStakes, 500, 0, 6000,
			"Cooldown in ticks for MS. Default: 500 (25 seconds)");
		shacklingStakes_emsCooldown = config.getInt("EMSCooldownTicks", catShacklingStakes, 240, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 240 (12 seconds)");
		shacklingStakes_duration = config.getInt("ImmobilizeDurationTicks", catShacklingStakes, 60, 20, 600,
			"Immobilization duration for MS. Default: 60 (3 seconds)");
		shacklingStakes_emsDuration = config.getInt("EMSImmobilizeDurationTicks", catShacklingStakes, 100, 20, 600,
			"Immobilization duration for EMS. Default: 100 (5 seconds)");
		// Counts of damage ticks are ints from 1 to 20.
		shacklingStakes_dotTicks = config.getInt("DamageTicks", catShacklingStakes, 4, 1, 20,
			"Number of damage ticks for MS");
		shacklingStakes_emsDotTicks = config.getInt("EMSDamageTicks", catShacklingStakes, 6, 1, 20,
			"Number of damage ticks for EMS");
		// The floor of 0.5 per tick means the minimum total is 0.5 times the tick count.
		shacklingStakes_damagePerTick = config.getFloat("DamagePerTick", catShacklingStakes, 3.0f, 0.5f, 50.0f,
			"Damage dealt per tick (MS). Total damage = ticks * damage");
		shacklingStakes_emsDamagePerTick = config.getFloat("EMSDamagePerTick", catShacklingStakes, 4.0f, 0.5f, 50.0f,
			"Damage dealt per tick (EMS). Total damage = ticks * damage");
		shacklingStakes_range = config.getFloat("Range", catShacklingStakes, 12.0f, 5.0f, 100.0f,
			"Maximum range in blocks for MS");
		shacklingStakes_emsRange = config.getFloat("EMSRange", catShacklingStakes, 20.0f, 5.0f, 100.0f,
			"Maximum range in blocks for EMS");
		// Ticks between damage ticks, from 5 to 100.
		shacklingStakes_damageInterval = config.getInt("DamageIntervalTicks", catShacklingStakes, 20, 5, 100,
			"Ticks between each damage tick. Default: 20 (1 second)");
		
		if (config.hasChanged()) config.save();
		
		// === TIME REWIND (JIKAN MODOSHI) ===
		String catTimeRewind = "time_rewind";
		config.addCustomCategoryComment(catTimeRewind,
				"Jikan Modoshi (Time Rewind) - Izuna's Mangekyo ability\n" +
				"Rewinds the user's personal timeline by several seconds.\n" +
				"EXTREMELY POWERFUL - cooldowns are intentionally high.\n" +
				"Being able to reverse time is essentially a second life in combat.");
		
		timeRewind_chakraCost = config.getFloat("ChakraCost", catTimeRewind, 3000.0f, 0.0f, 10000.0f,
			"Chakra cost for MS version");
		timeRewind_emsChakraCost = config.getFloat("EMSChakraCost", catTimeRewind, 2000.0f, 0.0f, 10000.0f,
			"Chakra cost for EMS version");
		timeRewind_eyeStrain = config.getInt("EyeStrain", catTimeRewind, 30, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		// The floor of 600 ticks keeps this cooldown at or above 30 seconds for both tiers.
		timeRewind_cooldown = config.getInt("CooldownTicks", catTimeRewind, 3600, 600, 72000,
			"Cooldown in ticks for MS. Default: 3600 (3 minutes). INTENTIONALLY HIGH.");
		timeRewind_emsCooldown = config.getInt("EMSCooldownTicks", catTimeRewind, 2400, 600, 72000,
			"Cooldown for EMS users in ticks. Default: 2400 (2 minutes). STILL HIGH.");
		// These values are seconds. Any code that needs ticks must multiply by 20.
		timeRewind_rewindSeconds = config.getInt("RewindSeconds", catTimeRewind, 15, 3, 60,
			"How many seconds to rewind for MS");
		timeRewind_emsRewindSeconds = config.getInt("EMSRewindSeconds", catTimeRewind, 25, 3, 60,
			"How many seconds to rewind for EMS");
		// Bounded to 1..30 seconds. The default of 5 sits below the 15-second MS default.
		timeRewind_minRewindSeconds = config.getInt("MinRewindSeconds", catTimeRewind, 5, 1, 30,
			"Minimum rewind seconds (for one-eyed users). Default: 5");
		// The MS default of 0.0 means the rewind restores no health.
		timeRewind_healthRestore = config.getFloat("HealthRestorePercent", catTimeRewind, 0.0f, 0.0f, 1.0f,
			"Percentage of missing HP restored after rewind (MS). 0.0 = none");
		timeRewind_emsHealthRestore = config.getFloat("EMSHealthRestorePercent", catTimeRewind, 0.5f, 0.0f, 1.0f,
			"Percentage of missing HP restored after rewind (EMS). 0.5 = 50%");
		
		if (config.hasChanged()) config.save();
		
		// === TRANSCRIBE IZANAGI (BARU) ===
		String catTranscribeIzanagi = "transcribe_izanagi";
		config.addCustomCategoryComment(catTranscribeIzanagi,
				"Transcribe Izanagi - Baru's unique Mangekyo ability\n" +
				"Allows Baru to create an Izanagi Scroll for another player.\n" +
				"The target must have Mangekyo active and be looking at Baru.\n");
		
		transcribeIzanagi_chakraCost = config.getFloat("ChakraCost", catTranscribeIzanagi, 500.0f, 0.0f, 5000.0f,
			"Chakra cost to transcribe Izanagi into a scroll");
		// The cooldown may reach 72000 ticks. The default of 6000 ticks is 5 minutes.
		transcribeIzanagi_cooldown = config.getInt("CooldownTicks", catTranscribeIzanagi, 6000, 0, 72000,
			"Cooldown in ticks. Default: 6000 (5 minutes)");
		transcribeIzanagi_range = config.getFloat("Range", catTranscribeIzanagi, 10.0f, 3.0f, 50.0f,
			"Maximum range in blocks (requires eye contact)");
		
		if (config.hasChanged()) config.save();
		
		// === TRANSCRIBE IZANAMI (NAORI) ===
		String catTranscribeIzanami = "transcribe_izanami";
		config.addCustomCategoryComment(catTranscribeIzanami,
				"Transcribe Izanami - Naori's unique Mangekyo ability\n" +
				"Allows Naori to create an Izanami Scroll for another player.\n" +
				"The target must have Mangekyo active and be looking at Naori.\n" +
				"NO EYE STRAIN - Naori invented this technique herself.");
		
		transcribeIzanami_chakraCost = config.getFloat("ChakraCost", catTranscribeIzanami, 500.0f, 0.0f, 5000.0f,
			"Chakra cost to transcribe Izanami into a scroll");
		transcribeIzanami_cooldown = config.getInt("CooldownTicks", catTranscribeIzanami, 6000, 0, 72000,
			"Cooldown in ticks. Default: 6000 (5 minutes)");
		// Range is bounded to 3..50 blocks, a tighter range than the other eye-contact abilities.
		transcribeIzanami_range = config.getFloat("Range", catTranscribeIzanami, 10.0f, 3.0f, 50.0f,
			"Maximum range in blocks (requires eye contact)");
		
		if (config.hasChanged()) config.save();
		
		// === YACHIHOKO (NANASHI MS) ===
		String catYachihoko = "yachihoko";
		config.addCustomCategoryComment(catYachihoko,
				"Yachihoko - Nanashi's Mangekyo ability\n" +
				"A powerful chakra-draining genjutsu that absorbs chakra from all enemies in range.\n" +
				"MS: Drains player chakra only\n" +
				"EMS: Also affects mobs (deals damage), applies Weakness, and overdrains chakra");
		
		yachihoko_chakraCost = config.getFloat("ChakraCost", catYachihoko, 1500.0f, 0.0f, 10000.0f,
			"Chakra cost for MS version");
		yachihoko_emsChakraCost = config.getFloat("EMSChakraCost", catYachihoko, 1000.0f, 0.0f, 10000.0f,
			"Chakra cost for EMS version");
		yachihoko_eyeStrain = config.getInt("EyeStrain", catYachihoko, 15, 0, 100,
			"Eye strain applied per use (EMS users are immune)");
		yachihoko_cooldown = config.getInt("CooldownTicks", catYachihoko, 2400, 0, 72000,
			"Cooldown in ticks for MS. Default: 2400 (2 minutes)");
		yachihoko_emsCooldown = config.getInt("EMSCooldownTicks", catYachihoko, 1200, 0, 72000,
			"Cooldown for EMS users in ticks. Default: 1200 (1 minute)");
		yachihoko_radius = config.getFloat("Radius", catYachihoko, 45.0f, 5.0f, 200.0f,
			"Effect radius in blocks for MS");
		yachihoko_emsRadius = config.getFloat("EMSRadius", catYachihoko, 60.0f, 5.0f, 200.0f,
			"Effect radius in blocks for EMS");
		// Absorption rates are fractions from 0 to 1 of what was drained.
		yachihoko_absorptionRate = config.getFloat("AbsorptionRate", catYachihoko, 0.30f, 0.0f, 1.0f,
			"Percentage of drained chakra absorbed by caster (MS). 0.30 = 30%");
		yachihoko_emsAbsorptionRate = config.getFloat("EMSAbsorptionRate", catYachihoko, 0.50f, 0.0f, 1.0f,
			"Percentage of drained chakra absorbed by caster (EMS). 0.50 = 50%");
		yachihoko_drainMultiplier = config.getFloat("DrainMultiplier", catYachihoko, 1.0f, 0.1f, 5.0f,
			"How much of target's chakra to drain (MS). 1.0 = 100%");
		// Bounded to 0.1..5.0, so a drain can be set up to five times the target's chakra.
		yachihoko_emsDrainMultiplier = config.getFloat("EMSDrainMultiplier", catYachihoko, 1.5f, 0.1f, 5.0f,
			"How much of target's chakra to drain (EMS). 1.5 = 150% (overdrain)");
		yachihoko_emsWeaknessDuration = config.getInt("EMSWeaknessDurationTicks", catYachihoko, 400, 0, 2400,
			"Duration of Weakness debuff applied by EMS version. Default: 400 (20 seconds)");
		// Read as an int from 0 to 10. The amplifier counts from zero.
		yachihoko_emsWeaknessAmplifier = config.getInt("EMSWeaknessAmplifier", catYachihoko, 2, 0, 10,
			"Amplifier for Weakness debuff (EMS). 2 = Weakness III");
		yachihoko_emsMobDamagePercent = config.getFloat("EMSMobDamagePercent", catYachihoko, 0.15f, 0.0f, 1.0f,
			"Percentage of mob's max HP dealt as damage (EMS only). 0.15 = 15%");
		// Flat transfer values from 0 to 10000 for both tiers.
		yachihoko_transferAmount = config.getFloat("TransferAmount", catYachihoko, 1000.0f, 0.0f, 10000.0f,
			"Flat chakra amount transferred to ally per use (MS). Default: 1000");
		yachihoko_emsTransferAmount = config.getFloat("EMSTransferAmount", catYachihoko, 2000.0f, 0.0f, 10000.0f,
			"Flat chakra amount transferred to ally per use (EMS). Default: 2000");
		
		if (config.hasChanged()) config.save();

		// === AMENOMINAKA (KAGUYA RINNE SHARINGAN) ===
		String catAmenominaka = "amenominaka";
		config.addCustomCategoryComment(catAmenominaka,
				"Amenominaka - Kaguya's Rinne Sharingan ability\n" +
				"Shifts the caster and all nearby players to a random personal dimension.\n" +
				"Players are automatically returned after returnTicks.");

		// The radius of players swept along, in blocks, from 5 to 100.
		amenominaka_range = config.getFloat("Range", catAmenominaka, 20.0f, 5.0f, 100.0f,
			"Radius in blocks of players swept into the dimension shift. Default: 20");
		amenominaka_chakraCost = config.getFloat("ChakraCost", catAmenominaka, 2000.0f, 0.0f, 10000.0f,
			"Chakra cost to activate Amenominaka. Default: 2000");
		amenominaka_cooldown = config.getInt("CooldownTicks", catAmenominaka, 200, 0, 12000,
			"Cooldown in ticks. Default: 200 (10 seconds)");
		// The upper bound of 72000 allows players to stay away for up to an hour.
		amenominaka_returnTicks = config.getInt("ReturnTicks", catAmenominaka, 600, 40, 72000,
			"How long transported players stay before auto-return in ticks. Default: 600 (30 seconds)");

		if (config.hasChanged()) config.save();

		// === SUSANOO ===
		String catSusanoo = "susanoo";
		config.addCustomCategoryComment(catSusanoo,
				"Susanoo - Giant chakra avatar\n" +
				"The ultimate Mangekyo ability");
		
		susanoo_activationChakra = config.getFloat("ActivationChakraCost", catSusanoo, 500.0f, 0.0f, 5000.0f,
			"Chakra cost to activate Susanoo");
		// Per-second drain from 0 to 200. At the maximum of 200 that is 10 chakra per tick.
		susanoo_chakraPerSecond = config.getFloat("ChakraPerSecond", catSusanoo, 20.0f, 0.0f, 200.0f,
			"Chakra drained per second while active");
		susanoo_activationStrain = config.getInt("ActivationStrain", catSusanoo, 6, 0, 50,
			"Eye strain on activation (EMS users are immune)");
		// Strain added each interval, from 0 to 20. A value of 0 adds no periodic strain.
		susanoo_strainPerInterval = config.getInt("StrainPerInterval", catSusanoo, 3, 0, 20,
			"Eye strain applied periodically while active (EMS users are immune)");
		// The floor of 20 ticks means strain is added at most once per second.
		susanoo_strainInterval = config.getInt("StrainIntervalTicks", catSusanoo, 100, 20, 600,
			"How often strain is applied in ticks. Default: 100 (5 seconds)");
		susanoo_cooldown = config.getInt("CooldownTicks", catSusanoo, 600, 0, 6000,
			"Cooldown after deactivation in ticks. Default: 600 (30 seconds)");
		susanoo_emsCooldown = config.getInt("EMSCooldownTicks", catSusanoo, 300, 0, 6000,
			"Cooldown for EMS users in ticks. Default: 300 (15 seconds)");
		// All three multipliers are ints from 1 to 10. The defaults are 1, 2 and 3, rising with
		// the stage.
		susanoo_strainMultiplierStage1 = config.getInt("StrainMultiplierSkeletonRibcage", catSusanoo, 1, 1, 10,
			"Strain multiplier for skeleton ribcage stage (default: 1x)");
		susanoo_strainMultiplierStage2 = config.getInt("StrainMultiplierSkeletonFullBody", catSusanoo, 2, 1, 10,
			"Strain multiplier for skeleton full body stage (default: 2x)");
		susanoo_strainMultiplierStage3 = config.getInt("StrainMultiplierClothed", catSusanoo, 3, 1, 10,
			"Strain multiplier for clothed (no legs) stage (default: 3x)");
		
		// The final save covers the Susanoo keys, the last section read.
		if (config.hasChanged()) config.save();
	}
	
	/**
	 * Re-reads the same file through the existing Configuration and refreshes every field in
	 * place. Code that copied a value into its own field keeps the old value.
	 */
	public static void reload() {
		// Before init, config is null, so this check makes reload do nothing rather than call load
		// on a missing handle.
		if (config != null) {
			// Reruns the whole load, including the conditional saves, so any keys missing from an
			// edited file are written back with their defaults.
			loadConfig();
		}
	}
}
