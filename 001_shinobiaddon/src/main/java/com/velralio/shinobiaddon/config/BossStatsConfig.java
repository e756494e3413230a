/*
 * Loads per-boss combat stats and drop chances from a Forge Configuration file into public static
 * fields that other code reads directly. init must run first: it builds the Configuration on
 * shinobiaddon/Boss_Stats_Config.cfg under the mod config directory and hands off to loadConfig.
 * loadConfig walks one category per boss in a fixed order, reads each key with its default and
 * allowed range into the matching field, and saves the file after a category whenever the
 * Configuration reports a change. Until init runs, the fields keep their initializer values, which
 * match the defaults passed to getFloat. reload repeats loadConfig, but only once config has been
 * set.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Central config for all boss stats.
 * All values are loaded from Boss_Stats_Config.cfg and shared across the mod.
 */
public class BossStatsConfig {

	/**
	 * Stays null until init runs; reload checks it so that calling reload before init leaves every
	 * field at its initializer value.
	 */
	public static Configuration config;

	// ── Chino Chinoike ────────────────────────────────────────────────────────
	public static double chinoHealth = 300.0;
	/**
	 * Chakra pool size; the loader accepts 100 to 1000000, so a boss always gets at least 100 even
	 * if the file says less.
	 */
	public static double chinoChakra = 3000.0;
	public static double chinoDamage = 8.0;
	/**
	 * Movement speed; the loader clamps it to 0.1..2.0, and the category comment gives 0.25 to
	 * 0.45 as the usual band.
	 */
	public static double chinoSpeed = 0.32;
	public static double chinoArmor = 4.0;

	// ── Default Uchiha ────────────────────────────────────────────────────────
	public static double uchihaHealth = 350.0;
	public static double uchihaChakra = 2500.0;
	public static double uchihaDamage = 12.0;
	public static double uchihaSpeed = 0.27;
	public static double uchihaArmor = 7.0;
	public static double uchihaArmorToughness = 1.0;
	/**
	 * Drop chances are float fractions in 0..1, so 0.25 here is the 25% named in the category
	 * comment; getFloat returns float, so these fields take the value with no widening.
	 */
	public static float uchihaDropChance = 0.25f;
	public static float defaultUchihaIzanagiDropChance = 0.10f;
	/**
	 * Izanagi and Izanami scroll chances are read from their own keys, separate from the Mangekyo
	 * DropChance in the same category.
	 */
	public static float defaultUchihaIzanamiDropChance = 0.10f;

// ── Fugaku Uchiha ────────────────────────────────────────────────────────
	public static double fugakuHealth = 500.0;
	public static double fugakuChakra = 3500.0;
	public static double fugakuDamage = 14.0;
	public static double fugakuSpeed = 0.29;
	public static double fugakuArmor = 9.0;
	public static double fugakuArmorToughness = 2.0;
	/**
	 * Fugaku's drop chance is capped at 1.0 by the loader like every other DropChance key, so 0.45
	 * is a plain 45%.
	 */
	public static float fugakuDropChance = 0.45f;

	// ── Indra Otsutsuki ───────────────────────────────────────────────────────
	public static double indraHealth = 600.0;
	public static double indraChakra = 5000.0;
	public static double indraDamage = 16.0;
	public static double indraSpeed = 0.32;
	public static double indraArmor = 12.0;
	/**
	 * Armor toughness is read with a 0..20 range, narrower than the 0..100 allowed for Armor.
	 */
	public static double indraArmorToughness = 3.0;
	public static float indraDropChance = 0.25f;
	// Itachi Dynamic Sharingan drop chance. Only active when DojutsuDistributionMode != BASE.
	public static float itachiDynamicDropChance = 0.30f;

	// ── Izuna Uchiha ─────────────────────────────────────────────────────────
	public static double izunaHealth = 500.0;
	public static double izunaChakra = 4000.0;
	public static double izunaDamage = 15.0;
	public static double izunaSpeed = 0.30;
	public static double izunaArmor = 10.0;
	public static double izunaArmorToughness = 2.0;
	public static float izunaDropChance = 0.35f;

	// ── Madara Uchiha ─────────────────────────────────────────────────────────
	public static double madaraHealth = 1000.0;
	public static double madaraChakra = 8000.0;
	public static double madaraDamage = 20.0;
	public static double madaraSpeed = 0.35;
	public static double madaraArmor = 15.0;
	public static double madaraArmorToughness = 5.0;
	public static float madaraMSDropChance = 0.45f;
	/**
	 * Madara is the only boss with two drop fields, loaded from the separate keys MSDropChance and
	 * CellsDropChance rather than DropChance.
	 */
	public static float madaraCellsDropChance = 0.25f;

	// ── Nanashi Uchiha ────────────────────────────────────────────────────────
	public static double nanashiHealth = 400.0;
	public static double nanashiChakra = 3000.0;
	public static double nanashiDamage = 12.0;
	public static double nanashiSpeed = 0.28;
	public static double nanashiArmor = 8.0;
	public static double nanashiArmorToughness = 1.0;
	public static float nanashiDropChance = 0.45f;

	// ── Naori Uchiha ──────────────────────────────────────────────────────────
	public static double naoriHealth = 400.0;
	public static double naoriChakra = 3200.0;
	public static double naoriDamage = 11.0;
	public static double naoriSpeed = 0.30;
	public static double naoriArmor = 7.0;
	public static double naoriArmorToughness = 1.0;
	public static float naoriDropChance = 0.30f;

	// ── Neji Hyuga ───────────────────────────────────────────────────────────
	public static double nejiHealth = 400.0;
	public static double nejiChakra = 3500.0;
	public static double nejiDamage = 12.0;
	public static double nejiSpeed = 0.38; // fast — taijutsu specialist
	public static double nejiArmor = 8.0;
	/**
	 * Neji has no armor toughness field, and his category has no ArmorToughness key.
	 */
	public static float nejiDropChance = 0.35f;

// ── Sasuke Uchiha ────────────────────────────────────────────────────────
	public static double sasukeHealth = 550.0;
	public static double sasukeChakra = 4000.0;
	public static double sasukeDamage = 14.0;
	public static double sasukeSpeed = 0.32;
	public static double sasukeArmor = 10.0;
	public static double sasukeArmorToughness = 2.0;
	public static float sasukeDropChance = 0.30f;

	// ── Shisui Uchiha ─────────────────────────────────────────────────────────
	public static double shisuiHealth = 450.0;
	public static double shisuiChakra = 3500.0;
	public static double shisuiDamage = 13.0;
	public static double shisuiSpeed = 0.38; // fastest Uchiha NPC
	public static double shisuiArmor = 8.0;
	public static double shisuiArmorToughness = 1.0;
	public static float shisuiDropChance = 0.30f;

	/**
	 * Expects the pre-initialization event because the file path is built from its mod
	 * configuration directory.
	 */
	public static void init(FMLPreInitializationEvent event) {
		// The path is relative to the mod config directory, so the file lands in a shinobiaddon
		// subfolder there.
		File cfgFile = new File(event.getModConfigurationDirectory(), "shinobiaddon/Boss_Stats_Config.cfg");
		// Constructing the Forge Configuration reads the file right away if it exists, so the
		// getFloat calls that follow see the values already on disk.
		config = new Configuration(cfgFile);
		// Must come after config is assigned; loadConfig dereferences config on its first line and
		// would throw if config were still null.
		loadConfig();
	}

	/**
	 * Every double field is filled from getFloat, which returns a float that Java widens to
	 * double, so stored values carry float precision: 0.32f widens to about 0.3199999928, not
	 * exactly 0.32. Category name strings are the section headers in the file; renaming one makes
	 * the loader look in a fresh section and fall back to defaults, leaving the old values
	 * untouched under the old name.
	 */
	private static void loadConfig() {
		String chinoCat = "chino_chinoike";
		// Category comments are written into the file above each section when it is saved; the
		// text here is informational only and does not limit any value.
		config.addCustomCategoryComment(chinoCat,
				"Stats for Chino Chinoike \u2014 Last Survivor of the Chinoike Clan.\n"
						+ "Default values reflect a skilled but non-legendary level boss.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.32");

		// Forge getFloat returns the stored value clamped into the given min..max range and
		// creates the key with the default if it is missing. For example, Health = 0 in the file
		// comes back as 1, and Speed = 5.0 comes back as 2.0. The last argument becomes the
		// comment written beside the key.
		chinoHealth = config.getFloat("Health", chinoCat, 300f, 1f, 100000f, "Max health. Default: 300");
		chinoChakra = config.getFloat("Chakra", chinoCat, 3000f, 100f, 1000000f, "Max chakra pool. Default: 3000");
		chinoDamage = config.getFloat("Damage", chinoCat, 8f, 1f, 10000f, "Base melee attack damage. Default: 8");
		chinoSpeed = config.getFloat("Speed", chinoCat, 0.32f, 0.1f, 2.0f, "Movement speed. Default: 0.32");
		chinoArmor = config.getFloat("Armor", chinoCat, 4f, 0f, 100f, "Armor value. Default: 4");

		// hasChanged is true when this pass added keys or comments that were not yet in the file,
		// such as on a first run or after a new key was introduced, so an up-to-date file is not
		// rewritten.
		if (config.hasChanged()) {
			config.save();
		}

		// The same key names (Health, Chakra, Damage and so on) are reused in every category; they
		// do not clash because each lookup is scoped by the category string.
		String uchihaCat = "default_uchiha";
		config.addCustomCategoryComment(uchihaCat,
				"Stats for the generic Uchiha Warrior NPC \u2014 can roll Baru, Rai, Naka, or Obito patterns.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.27\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.25 (25%)");

		// Same bounds pattern as the Chino block: health 1..100000, chakra 100..1000000, damage
		// 1..10000, speed 0.1..2.0, armor 0..100.
		uchihaHealth = config.getFloat("Health", uchihaCat, 350f, 1f, 100000f, "Max health. Default: 350");
		uchihaChakra = config.getFloat("Chakra", uchihaCat, 2500f, 100f, 1000000f, "Max chakra pool. Default: 2500");
		uchihaDamage = config.getFloat("Damage", uchihaCat, 12f, 1f, 10000f, "Base melee attack damage. Default: 12");
		uchihaSpeed = config.getFloat("Speed", uchihaCat, 0.27f, 0.1f, 2.0f, "Movement speed. Default: 0.27");
		uchihaArmor = config.getFloat("Armor", uchihaCat, 7f, 0f, 100f, "Armor value. Default: 7");
		uchihaArmorToughness = config.getFloat("ArmorToughness", uchihaCat, 1f, 0f, 20f,
				"Armor toughness. Default: 1");
		// Read as a float in 0..1 and stored straight into a float field; a value of 1.5 in the
		// file is clamped to 1.0.
		uchihaDropChance = config.getFloat("DropChance", uchihaCat, 0.25f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.25");
		defaultUchihaIzanagiDropChance = config.getFloat("IzanagiScrollDropChance", uchihaCat, 0.10f, 0f, 1f,
				"Chance to drop Izanagi Scroll on death (0.0-1.0). Default: 0.10 (10%)");
		defaultUchihaIzanamiDropChance = config.getFloat("IzanamiScrollDropChance", uchihaCat, 0.10f, 0f, 1f,
				"Chance to drop Izanami Scroll on death (0.0-1.0). Default: 0.10 (10%)");

		// Saving after each category rather than once at the end means the file is brought up to
		// date section by section as this method proceeds.
		if (config.hasChanged()) {
			config.save();
		}

		String fugakuCat = "fugaku_uchiha";
		config.addCustomCategoryComment(fugakuCat,
				"Stats for Fugaku Uchiha \u2014 Head of the Uchiha Clan.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.29\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.45 (45%)");

		// Fugaku's block mirrors the default Uchiha one with its own defaults, minus the two
		// scroll keys.
		fugakuHealth = config.getFloat("Health", fugakuCat, 500f, 1f, 100000f, "Max health. Default: 500");
		fugakuChakra = config.getFloat("Chakra", fugakuCat, 3500f, 100f, 1000000f, "Max chakra pool. Default: 3500");
		fugakuDamage = config.getFloat("Damage", fugakuCat, 14f, 1f, 10000f, "Base melee attack damage. Default: 14");
		fugakuSpeed = config.getFloat("Speed", fugakuCat, 0.29f, 0.1f, 2.0f, "Movement speed. Default: 0.29");
		fugakuArmor = config.getFloat("Armor", fugakuCat, 9f, 0f, 100f, "Armor value. Default: 9");
		fugakuArmorToughness = config.getFloat("ArmorToughness", fugakuCat, 2f, 0f, 20f,
				"Armor toughness. Default: 2");
		fugakuDropChance = config.getFloat("DropChance", fugakuCat, 0.45f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.45");

		if (config.hasChanged()) {
			config.save();
		}

		String indraCat = "indra_otsutsuki";
		config.addCustomCategoryComment(indraCat,
				"Stats for Indra Otsutsuki \u2014 Eldest Son of the Sage of Six Paths, Pioneer of Ninjutsu.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.32\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.25 (25%)");

		// Indra's defaults sit between Fugaku and Madara in health, chakra, damage, armor and
		// toughness.
		indraHealth = config.getFloat("Health", indraCat, 600f, 1f, 100000f, "Max health. Default: 600");
		indraChakra = config.getFloat("Chakra", indraCat, 5000f, 100f, 1000000f, "Max chakra pool. Default: 5000");
		indraDamage = config.getFloat("Damage", indraCat, 16f, 1f, 10000f, "Base melee attack damage. Default: 16");
		indraSpeed = config.getFloat("Speed", indraCat, 0.32f, 0.1f, 2.0f, "Movement speed. Default: 0.32");
		indraArmor = config.getFloat("Armor", indraCat, 12f, 0f, 100f, "Armor value. Default: 12");
		indraArmorToughness = config.getFloat("ArmorToughness", indraCat, 3f, 0f, 20f,
				"Armor toughness. Default: 3");
		indraDropChance = config.getFloat("DropChance", indraCat, 0.25f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.25");

		if (config.hasChanged()) {
			config.save();
		}

		String izunaCat = "izuna_uchiha";
		config.addCustomCategoryComment(izunaCat,
				"Stats for Izuna Uchiha \u2014 Madara's Younger Brother, Adaptive AI Boss.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.30\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.35 (35%)");

		izunaHealth = config.getFloat("Health", izunaCat, 500f, 1f, 100000f, "Max health. Default: 500");
		izunaChakra = config.getFloat("Chakra", izunaCat, 4000f, 100f, 1000000f, "Max chakra pool. Default: 4000");
		izunaDamage = config.getFloat("Damage", izunaCat, 15f, 1f, 10000f, "Base melee attack damage. Default: 15");
		izunaSpeed = config.getFloat("Speed", izunaCat, 0.30f, 0.1f, 2.0f, "Movement speed. Default: 0.30");
		izunaArmor = config.getFloat("Armor", izunaCat, 10f, 0f, 100f, "Armor value. Default: 10");
		izunaArmorToughness = config.getFloat("ArmorToughness", izunaCat, 2f, 0f, 20f,
				"Armor toughness. Default: 2");
		izunaDropChance = config.getFloat("DropChance", izunaCat, 0.35f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.35");

		if (config.hasChanged()) {
			config.save();
		}

		// Madara's category comment spells out both drop chances, because this section holds two
		// independent drop keys.
		String madaraCat = "madara_uchiha";
		config.addCustomCategoryComment(madaraCat,
				"Stats for Madara Uchiha \u2014 The Legendary Uchiha, Adaptive Phase Boss.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.35\n"
						+ "MS drop chance: chance to drop Mangekyo on death. Default: 0.45 (45%)\n"
						+ "Cells drop chance: chance to drop Hashirama Cells on death. Default: 0.25 (25%)");

		madaraHealth = config.getFloat("Health", madaraCat, 1000f, 1f, 100000f, "Max health. Default: 1000");
		madaraChakra = config.getFloat("Chakra", madaraCat, 8000f, 100f, 1000000f, "Max chakra pool. Default: 8000");
		// Only the base damage is read here; the phase multiplier named in the key's comment is
		// applied elsewhere, not in this class.
		madaraDamage = config.getFloat("Damage", madaraCat, 20f, 1f, 10000f,
				"Base melee attack damage (scales with phase multiplier). Default: 20");
		madaraSpeed = config.getFloat("Speed", madaraCat, 0.35f, 0.1f, 2.0f, "Movement speed. Default: 0.35");
		madaraArmor = config.getFloat("Armor", madaraCat, 15f, 0f, 100f, "Armor value. Default: 15");
		madaraArmorToughness = config.getFloat("ArmorToughness", madaraCat, 5f, 0f, 20f,
				"Armor toughness. Default: 5");
		// The key is MSDropChance, not DropChance, so a DropChance entry written by hand under
		// madara_uchiha would not be read by this code.
		madaraMSDropChance = config.getFloat("MSDropChance", madaraCat, 0.45f, 0f, 1f,
				"Chance to drop Mangekyo Sharingan on death (0.0-1.0). Default: 0.45");
		// Cells chance is read separately with the same 0..1 range; the two chances are not tied
		// together here, so both may be set to 1.0.
		madaraCellsDropChance = config.getFloat("CellsDropChance", madaraCat, 0.25f, 0f, 1f,
				"Chance to drop Hashirama Cells on death (0.0-1.0). Default: 0.25");

		if (config.hasChanged()) {
			config.save();
		}

		// Nanashi shares the default Uchiha speed band and the same bound ranges as the other
		// Uchiha bosses.
		String nanashiCat = "nanashi_uchiha";
		config.addCustomCategoryComment(nanashiCat,
				"Stats for Nanashi Uchiha \u2014 Custom Uchiha Boss.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.28\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.45 (45%)");

		nanashiHealth = config.getFloat("Health", nanashiCat, 400f, 1f, 100000f, "Max health. Default: 400");
		nanashiChakra = config.getFloat("Chakra", nanashiCat, 3000f, 100f, 1000000f, "Max chakra pool. Default: 3000");
		nanashiDamage = config.getFloat("Damage", nanashiCat, 12f, 1f, 10000f, "Base melee attack damage. Default: 12");
		nanashiSpeed = config.getFloat("Speed", nanashiCat, 0.28f, 0.1f, 2.0f, "Movement speed. Default: 0.28");
		nanashiArmor = config.getFloat("Armor", nanashiCat, 8f, 0f, 100f, "Armor value. Default: 8");
		nanashiArmorToughness = config.getFloat("ArmorToughness", nanashiCat, 1f, 0f, 20f,
				"Armor toughness. Default: 1");
		nanashiDropChance = config.getFloat("DropChance", nanashiCat, 0.45f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.45");

		if (config.hasChanged()) {
			config.save();
		}

		// Naori's category follows the standard seven-key Uchiha layout.
		String naoriCat = "naori_uchiha";
		config.addCustomCategoryComment(naoriCat,
				"Stats for Naori Uchiha \u2014 Creator of Izanami, Genjutsu Specialist.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.30\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");

		naoriHealth = config.getFloat("Health", naoriCat, 400f, 1f, 100000f, "Max health. Default: 400");
		naoriChakra = config.getFloat("Chakra", naoriCat, 3200f, 100f, 1000000f, "Max chakra pool. Default: 3200");
		naoriDamage = config.getFloat("Damage", naoriCat, 11f, 1f, 10000f,
				"Base melee attack damage. Default: 11");
		naoriSpeed = config.getFloat("Speed", naoriCat, 0.30f, 0.1f, 2.0f, "Movement speed. Default: 0.30");
		naoriArmor = config.getFloat("Armor", naoriCat, 7f, 0f, 100f, "Armor value. Default: 7");
		naoriArmorToughness = config.getFloat("ArmorToughness", naoriCat, 1f, 0f, 20f,
				"Armor toughness. Default: 1");
		naoriDropChance = config.getFloat("DropChance", naoriCat, 0.30f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

		if (config.hasChanged()) {
			config.save();
		}

		// Neji's section reads six keys instead of seven: there is no ArmorToughness lookup,
		// matching the missing field.
		String nejiCat = "neji_hyuga";
		config.addCustomCategoryComment(nejiCat,
				"Stats for Neji Hyuga \u2014 Hyuga Clan Prodigy, Gentle Fist Master.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.38 (fast - taijutsu specialist)\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.35 (35%)");

		nejiHealth = config.getFloat("Health", nejiCat, 400f, 1f, 100000f, "Max health. Default: 400");
		nejiChakra = config.getFloat("Chakra", nejiCat, 3500f, 100f, 1000000f, "Max chakra pool. Default: 3500");
		nejiDamage = config.getFloat("Damage", nejiCat, 12f, 1f, 10000f,
				"Base melee attack damage. Default: 12");
		nejiSpeed = config.getFloat("Speed", nejiCat, 0.38f, 0.1f, 2.0f, "Movement speed. Default: 0.38");
		nejiArmor = config.getFloat("Armor", nejiCat, 8f, 0f, 100f, "Armor value. Default: 8");
		// Unlike the Uchiha sections, this DropChance key governs a Byakugan drop, according to
		// its comment text.
		nejiDropChance = config.getFloat("DropChance", nejiCat, 0.35f, 0f, 1f,
				"Chance to drop Byakugan on death (0.0-1.0). Default: 0.35");

		if (config.hasChanged()) {
			config.save();
		}

		// Sasuke's section uses the same seven-key layout and bounds as the other Uchiha bosses.
		String sasukeCat = "sasuke_uchiha";
		config.addCustomCategoryComment(sasukeCat,
				"Stats for Sasuke Uchiha \u2014 Last Loyal Uchiha, Amaterasu User.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.32\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");

		sasukeHealth = config.getFloat("Health", sasukeCat, 550f, 1f, 100000f, "Max health. Default: 550");
		sasukeChakra = config.getFloat("Chakra", sasukeCat, 4000f, 100f, 1000000f, "Max chakra pool. Default: 4000");
		sasukeDamage = config.getFloat("Damage", sasukeCat, 14f, 1f, 10000f,
				"Base melee attack damage. Default: 14");
		sasukeSpeed = config.getFloat("Speed", sasukeCat, 0.32f, 0.1f, 2.0f, "Movement speed. Default: 0.32");
		sasukeArmor = config.getFloat("Armor", sasukeCat, 10f, 0f, 100f, "Armor value. Default: 10");
		sasukeArmorToughness = config.getFloat("ArmorToughness", sasukeCat, 2f, 0f, 20f,
				"Armor toughness. Default: 2");
		sasukeDropChance = config.getFloat("DropChance", sasukeCat, 0.30f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

		if (config.hasChanged()) {
			config.save();
		}

		// Shisui's default speed of 0.38 equals Neji's, the highest default among the sections
		// read here.
		String shisuiCat = "shisui_uchiha";
		config.addCustomCategoryComment(shisuiCat,
				"Stats for Shisui Uchiha \u2014 Body Flicker Master, Kotoamatsukami User.\n"
						+ "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.38 (fastest Uchiha NPC)\n"
						+ "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");

		shisuiHealth = config.getFloat("Health", shisuiCat, 450f, 1f, 100000f, "Max health. Default: 450");
		shisuiChakra = config.getFloat("Chakra", shisuiCat, 3500f, 100f, 1000000f, "Max chakra pool. Default: 3500");
		shisuiDamage = config.getFloat("Damage", shisuiCat, 13f, 1f, 10000f,
				"Base melee attack damage. Default: 13");
		shisuiSpeed = config.getFloat("Speed", shisuiCat, 0.38f, 0.1f, 2.0f, "Movement speed. Default: 0.38");
		shisuiArmor = config.getFloat("Armor", shisuiCat, 8f, 0f, 100f, "Armor value. Default: 8");
		shisuiArmorToughness = config.getFloat("ArmorToughness", shisuiCat, 1f, 0f, 20f,
				"Armor toughness. Default: 1");
		shisuiDropChance = config.getFloat("DropChance", shisuiCat, 0.30f, 0f, 1f,
				"Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

		if (config.hasChanged()) {
			config.save();
		}

		// The Itachi drop lives in its own category holding a single key; there are no Itachi
		// health or damage entries in this file.
		String itachiDropCat = "itachi_dynamic_drop";
		config.addCustomCategoryComment(itachiDropCat,
				"Controls the drop chance of the Dynamic Sharingan (Itachi pattern) from the Itachi boss.\n"
						+ "Only applies when DojutsuDistributionMode is not 'BASE'.\n"
						+ "0.0 = never drops, 1.0 = always drops.");
		// Read with a 0..1 range under the key ItachiDynamicDropChance; the mode check described
		// in the category comment is made by the code that uses this field, not here.
		itachiDynamicDropChance = config.getFloat("ItachiDynamicDropChance", itachiDropCat, 0.30f, 0f, 1f,
				"Chance that Itachi drops a Dynamic Sharingan (Itachi Mangekyo pattern) on death. Default: 0.10 (10%)");
		// This is the last save check, so on a first run the file is complete once this block
		// finishes.
		if (config.hasChanged()) {
			config.save();
		}
	}

	/**
	 * Calls loadConfig on the existing Configuration object without calling config.load(), so the
	 * values come from whatever that object currently holds. If init has not run, the call does
	 * nothing.
	 */
	public static void reload() {
		if (config != null)
			loadConfig();
	}
}
