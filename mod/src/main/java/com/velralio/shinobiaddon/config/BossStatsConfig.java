/*
 * Holds the stats and drop chances for each boss NPC in public static fields, and fills them from
 * a Forge config file. init is called with the pre-initialization event; it opens the file under
 * the mod configuration directory and runs loadConfig. loadConfig reads one category per boss with
 * getFloat, which writes any missing entry with its default and bounds each value to a range. The
 * fields start at those same defaults, so code that reads them before init sees the stock numbers.
 * reload re-reads the same file and overwrites the fields, and does nothing until init has created
 * the Configuration.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class BossStatsConfig {

    /**
     * Shared by init, loadConfig and reload. It stays null until init runs, and the null check in
     * reload relies on that. It is public, so other code reaches this same instance rather than
     * opening its own copy of the file.
     */
    public static Configuration config;

    // Chino - Last Survivor of the Chinoike Clan
    public static double chinoHealth = 300.0;
    /**
     * These starting values match the defaults loadConfig passes to getFloat for the
     * chino_chinoike category, so they only matter before init runs. After that they hold the
     * file's values, each bounded to its entry's range.
     */
    public static double chinoChakra = 3000.0;
    public static double chinoDamage = 8.0;
    public static double chinoSpeed = 0.32;
    public static double chinoArmor = 4.0;

    // Default Uchiha - Uchiha Warrior
    public static double uchihaHealth = 350.0;
    /**
     * Starting values for the default_uchiha category. The three drop chances in this group are
     * read from that category as DropChance, IzanagiScrollDropChance and IzanamiScrollDropChance,
     * each bounded to 0.0 to 1.0.
     */
    public static double uchihaChakra = 2500.0;
    public static double uchihaDamage = 12.0;
    public static double uchihaSpeed = 0.27;
    public static double uchihaArmor = 7.0;
    public static double uchihaArmorToughness = 1.0;
    public static float uchihaDropChance = 0.25F;
    public static float defaultUchihaIzanagiDropChance = 0.10F;
    public static float defaultUchihaIzanamiDropChance = 0.10F;
    /**
     * Although declared with the default Uchiha group, this is read from its own
     * itachi_dynamic_drop category at the very end of loadConfig.
     */
    public static float itachiDynamicDropChance = 0.30F;

    // Fugaku - Head of the Uchiha Clan
    public static double fugakuHealth = 500.0;
    /**
     * Stats are doubles filled from getFloat's float result. So a file value of 0.29 arrives as
     * the nearest float widened to double, not as exactly 0.29.
     */
    public static double fugakuChakra = 3500.0;
    public static double fugakuDamage = 14.0;
    public static double fugakuSpeed = 0.29;
    public static double fugakuArmor = 9.0;
    public static double fugakuArmorToughness = 2.0;
    public static float fugakuDropChance = 0.45F;

    // Indra Otsutsuki - Eldest Son of the Sage of Six Paths, Pioneer of Ninjutsu
    public static double indraHealth = 3000.0;
    /**
     * Indra's defaults are the largest here except Madara's health, but all still sit inside the
     * ranges loadConfig allows: armor 0 to 100, toughness 0 to 20, chakra 100 to 1000000.
     */
    public static double indraChakra = 12000.0;
    public static double indraDamage = 26.0;
    public static double indraSpeed = 0.34;
    public static double indraArmor = 20.0;
    public static double indraArmorToughness = 9.0;
    public static float indraDropChance = 0.25F;

    // Izuna Uchiha - Madara's younger brother, Adaptive AI Boss
    public static double izunaHealth = 500.0;
    /**
     * Starting values for izuna_uchiha, replaced by loadConfig with the file's values after
     * bounding.
     */
    public static double izunaChakra = 4000.0;
    public static double izunaDamage = 15.0;
    public static double izunaSpeed = 0.30;
    public static double izunaArmor = 10.0;
    public static double izunaArmorToughness = 2.0;
    public static float izunaDropChance = 0.35F;

    // Madara Uchiha - The Legendary Uchiha, Adaptive Phase Boss
    public static double madaraHealth = 5000.0;
    /**
     * Madara's group reads two drop chances, MSDropChance and CellsDropChance, in place of the
     * single DropChance key the other bosses use.
     */
    public static double madaraChakra = 8000.0;
    public static double madaraDamage = 20.0;
    public static double madaraSpeed = 0.35;
    public static double madaraArmor = 15.0;
    public static double madaraArmorToughness = 5.0;
    public static float madaraMSDropChance = 0.45F;      // Chance to drop Mangekyo on death
    public static float madaraCellsDropChance = 0.25F;   // Chance to drop Hashirama Cells on death

    // Nanashi Uchiha - Custom Uchiha Boss
    public static double nanashiHealth = 400.0;
    /**
     * Starting values for nanashi_uchiha; they use the same key names and ranges as the other
     * Uchiha categories, and only the defaults differ.
     */
    public static double nanashiChakra = 3000.0;
    public static double nanashiDamage = 12.0;
    public static double nanashiSpeed = 0.28;
    public static double nanashiArmor = 8.0;
    public static double nanashiArmorToughness = 1.0;
    public static float nanashiDropChance = 0.45F;  // Chance to drop Mangekyo on death

    // Naori Uchiha - Creator of Izanami, Genjutsu Specialist
    public static double naoriHealth = 400.0;
    /**
     * Starting values for naori_uchiha, overwritten by loadConfig once init has run.
     */
    public static double naoriChakra = 3200.0;
    public static double naoriDamage = 11.0;
    public static double naoriSpeed = 0.30;
    public static double naoriArmor = 7.0;
    public static double naoriArmorToughness = 1.0;
    public static float naoriDropChance = 0.30F;  // Chance to drop Mangekyo on death

    // Neji Hyuga - Hyuga Clan Prodigy, Gentle Fist Master
    public static double nejiHealth = 400.0;
    /**
     * Neji's group has no armor toughness field, and loadConfig writes no ArmorToughness key into
     * the neji_hyuga category.
     */
    public static double nejiChakra = 3500.0;
    public static double nejiDamage = 12.0;
    public static double nejiSpeed = 0.38;  // Faster than average - taijutsu specialist
    public static double nejiArmor = 8.0;
    public static float nejiDropChance = 0.35F;  // Chance to drop Byakugan on death

    // Sasuke Uchiha - Last Loyal Uchiha, Amaterasu User
    public static double sasukeHealth = 550.0;
    /**
     * Starting values for sasuke_uchiha, overwritten by loadConfig once init has run.
     */
    public static double sasukeChakra = 4000.0;
    public static double sasukeDamage = 14.0;
    public static double sasukeSpeed = 0.32;
    public static double sasukeArmor = 10.0;
    public static double sasukeArmorToughness = 2.0;
    public static float sasukeDropChance = 0.30F;  // Chance to drop Mangekyo on death

    // Shisui Uchiha - Body Flicker Master, Kotoamatsukami User
    public static double shisuiHealth = 450.0;
    /**
     * Starting values for shisui_uchiha, overwritten by loadConfig once init has run.
     */
    public static double shisuiChakra = 3500.0;
    public static double shisuiDamage = 13.0;
    public static double shisuiSpeed = 0.31;  // Mobility comes from Body Flicker, not raw speed
    public static double shisuiArmor = 8.0;
    public static double shisuiArmorToughness = 1.0;
    public static float shisuiDropChance = 0.30F;  // Chance to drop Mangekyo on death

    // Rai Uchiha - Pure Katon (fire) specialist, Izanagi user.
    // Chakra is tuned high enough to pay Izanagi's cost (MSAbilityConfig izanagi.ChakraCost).
    public static double raiHealth = 480.0;
    /**
     * The Chakra entry only enforces its 100 to 1000000 range. A file value below any ability cost
     * is accepted as is, because nothing in this class compares the two.
     */
    public static double raiChakra = 4500.0;
    public static double raiDamage = 13.0;
    public static double raiSpeed = 0.30;
    public static double raiArmor = 8.0;
    public static double raiArmorToughness = 1.0;
    public static float raiDropChance = 0.30F;  // Chance to drop Mangekyo on death
    /**
     * Stored under the key IzanagiScrollDropChance in rai_uchiha. The same key in default_uchiha,
     * naka_uchiha and baru_uchiha is a separate entry, because getFloat looks keys up within the
     * named category.
     */
    public static float raiIzanagiScrollDropChance = 0.15F;

    // Naka Uchiha - generic named Uchiha, Katon toolkit + Izanagi (rewrites a lethal hit).
    // No Susanoo in kit. Chakra tuned so Izanagi can be triggered (MSAbilityConfig izanagi.ChakraCost).
    public static double nakaHealth = 480.0;
    /**
     * Same defaults as the Rai group, but read from naka_uchiha, so each can be retuned in the
     * file without affecting the other.
     */
    public static double nakaChakra = 4500.0;
    public static double nakaDamage = 13.0;
    public static double nakaSpeed = 0.30;
    public static double nakaArmor = 8.0;
    public static double nakaArmorToughness = 1.0;
    public static float nakaDropChance = 0.30F;
    public static float nakaIzanagiScrollDropChance = 0.15F;

    // Baru Uchiha - the native Izanagi character. Katon toolkit + Izanagi, no Susanoo.
    // Chakra tuned so Izanagi can be triggered (MSAbilityConfig izanagi.ChakraCost).
    public static double baruHealth = 480.0;
    /**
     * Same defaults as the Rai and Naka groups, read from baru_uchiha; a change to one of the
     * three categories leaves the other two as they are.
     */
    public static double baruChakra = 4500.0;
    public static double baruDamage = 13.0;
    public static double baruSpeed = 0.30;
    public static double baruArmor = 8.0;
    public static double baruArmorToughness = 1.0;
    public static float baruDropChance = 0.30F;
    public static float baruIzanagiScrollDropChance = 0.15F;

    /**
     * Must run before reload can do anything, since it creates the Configuration that reload
     * checks for null. The Forge Configuration constructor given a file reads it if it exists, and
     * loadConfig then pulls every field from what was read.
     */
    public static void init(FMLPreInitializationEvent event) {
        // The relative path puts the file in a dynamicdojutsu subfolder of the directory Forge
        // supplies for mod configs.
        File cfgFile = new File(event.getModConfigurationDirectory(), "dynamicdojutsu/Boss_Stats_Config.cfg");
        // Each call replaces the shared instance, so a second init drops the earlier Configuration
        // and any unsaved state in it.
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * Runs the same steps for each of the fifteen categories in turn: set the category comment,
     * read each entry with getFloat, then save if anything changed. getFloat creates a missing
     * entry with its default and stores its comment with range and default. It returns the stored
     * value clamped between min and max; a value that cannot be parsed as a float yields the
     * default.
     */
    private static void loadConfig() {
        // Chino - Last Survivor of the Chinoike Clan
        String chinoCat = "chino_chinoike";
        // The category comment is kept by the Configuration and written above the category when
        // the file is saved. It holds no values and does not change what getFloat returns.
        config.addCustomCategoryComment(chinoCat, "Stats for Chino Chinoike — Last Survivor of the Chinoike Clan.\n"
                + "Default values reflect a skilled but non-legendary level boss.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.32");
        // Worked example: a file value of Health=0 comes back as 1.0, the lower bound, and 250000
        // comes back as 100000. A missing Health entry is created as 300 and returned as 300.
        chinoHealth = config.getFloat("Health", chinoCat, 300.0F, 1.0F, 100000.0F,
                "Max health. Default: 300");
        chinoChakra = config.getFloat("Chakra", chinoCat, 3000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3000");
        chinoDamage = config.getFloat("Damage", chinoCat, 8.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 8");
        // Speed is clamped to 0.1 to 2.0 no matter what the 0.25 to 0.45 guidance in the category
        // comment says. So a file value of 0.05 is read as 0.1 and 3.0 as 2.0.
        chinoSpeed = config.getFloat("Speed", chinoCat, 0.32F, 0.1F, 2.0F,
                "Movement speed. Default: 0.32");
        chinoArmor = config.getFloat("Armor", chinoCat, 4.0F, 0.0F, 100.0F,
                "Armor value. Default: 4");

        // Saving after each category writes the entries added so far before the next category is
        // read. When nothing was added or changed, hasChanged is false and the file is left
        // untouched, so a normal start with a complete file does not rewrite it.
        if (config.hasChanged()) {
            config.save();
        }

        // Default Uchiha - Uchiha Warrior
        String uchihaCat = "default_uchiha";
        // This category fills the generic warrior's stats and its three drop chances. The pattern
        // names in the comment text are only text; this method does not choose among them.
        config.addCustomCategoryComment(uchihaCat, "Stats for the generic Uchiha Warrior NPC — can roll Baru, Rai, Naka, or Obito patterns.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.27\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.25 (25%)");
        uchihaHealth = config.getFloat("Health", uchihaCat, 350.0F, 1.0F, 100000.0F,
                "Max health. Default: 350");
        uchihaChakra = config.getFloat("Chakra", uchihaCat, 2500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 2500");
        uchihaDamage = config.getFloat("Damage", uchihaCat, 12.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 12");
        uchihaSpeed = config.getFloat("Speed", uchihaCat, 0.27F, 0.1F, 2.0F,
                "Movement speed. Default: 0.27");
        uchihaArmor = config.getFloat("Armor", uchihaCat, 7.0F, 0.0F, 100.0F,
                "Armor value. Default: 7");
        uchihaArmorToughness = config.getFloat("ArmorToughness", uchihaCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        // Drop chances are clamped to 0.0 to 1.0, so a file value of 1.5 becomes 1.0 and -0.2
        // becomes 0.0. getFloat returns a float, which these float fields take without widening.
        uchihaDropChance = config.getFloat("DropChance", uchihaCat, 0.25F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.25");
        // IzanagiScrollDropChance and IzanamiScrollDropChance are separate entries, each clamped
        // on its own. Nothing here limits their sum with DropChance, so all three can be 1.0 at
        // once.
        defaultUchihaIzanagiDropChance = config.getFloat("IzanagiScrollDropChance", uchihaCat, 0.10F, 0.0F, 1.0F,
                "Chance to drop Izanagi Scroll on death (0.0-1.0). Default: 0.10 (10%)");
        defaultUchihaIzanamiDropChance = config.getFloat("IzanamiScrollDropChance", uchihaCat, 0.10F, 0.0F, 1.0F,
                "Chance to drop Izanami Scroll on death (0.0-1.0). Default: 0.10 (10%)");

        // Writes the default_uchiha entries if any were added or changed, before Fugaku's category
        // is read.
        if (config.hasChanged()) {
            config.save();
        }

        // Fugaku - Head of the Uchiha Clan
        String fugakuCat = "fugaku_uchiha";
        config.addCustomCategoryComment(fugakuCat, "Stats for Fugaku Uchiha — Head of the Uchiha Clan.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.29\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.45 (45%)");
        // Fugaku's entries use the same key names and ranges as the other Uchiha categories; only
        // the defaults passed here differ.
        fugakuHealth = config.getFloat("Health", fugakuCat, 500.0F, 1.0F, 100000.0F,
                "Max health. Default: 500");
        fugakuChakra = config.getFloat("Chakra", fugakuCat, 3500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3500");
        fugakuDamage = config.getFloat("Damage", fugakuCat, 14.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 14");
        fugakuSpeed = config.getFloat("Speed", fugakuCat, 0.29F, 0.1F, 2.0F,
                "Movement speed. Default: 0.29");
        fugakuArmor = config.getFloat("Armor", fugakuCat, 9.0F, 0.0F, 100.0F,
                "Armor value. Default: 9");
        fugakuArmorToughness = config.getFloat("ArmorToughness", fugakuCat, 2.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 2");
        // A value of 0.45 here is returned unchanged, since it lies inside 0.0 to 1.0.
        fugakuDropChance = config.getFloat("DropChance", fugakuCat, 0.45F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.45");

        if (config.hasChanged()) {
            config.save();
        }

        // Indra Otsutsuki
        String indraCat = "indra_otsutsuki";
        // Indra's category follows the same steps as the Uchiha ones, with higher defaults passed
        // to each getFloat.
        config.addCustomCategoryComment(indraCat, "Stats for Indra Otsutsuki — Eldest Son of the Sage of Six Paths, Pioneer of Ninjutsu.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.34\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.25 (25%)");
        indraHealth = config.getFloat("Health", indraCat, 3000.0F, 1.0F, 100000.0F,
                "Max health. Default: 3000");
        indraChakra = config.getFloat("Chakra", indraCat, 12000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 12000");
        indraDamage = config.getFloat("Damage", indraCat, 26.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 26");
        indraSpeed = config.getFloat("Speed", indraCat, 0.34F, 0.1F, 2.0F,
                "Movement speed. Default: 0.34");
        indraArmor = config.getFloat("Armor", indraCat, 20.0F, 0.0F, 100.0F,
                "Armor value. Default: 20");
        // ArmorToughness allows 0 to 20, so a file value of 25 is read as 20 and Indra's default
        // of 9 leaves room above it.
        indraArmorToughness = config.getFloat("ArmorToughness", indraCat, 9.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 9");
        indraDropChance = config.getFloat("DropChance", indraCat, 0.25F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.25");

        if (config.hasChanged()) {
            config.save();
        }

        // Izuna Uchiha
        String izunaCat = "izuna_uchiha";
        // Izuna's entries use the same keys and bounds as Fugaku's, with their own defaults.
        config.addCustomCategoryComment(izunaCat, "Stats for Izuna Uchiha — Madara's Younger Brother, Adaptive AI Boss.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.30\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.35 (35%)");
        izunaHealth = config.getFloat("Health", izunaCat, 500.0F, 1.0F, 100000.0F,
                "Max health. Default: 500");
        izunaChakra = config.getFloat("Chakra", izunaCat, 4000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 4000");
        izunaDamage = config.getFloat("Damage", izunaCat, 15.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 15");
        izunaSpeed = config.getFloat("Speed", izunaCat, 0.30F, 0.1F, 2.0F,
                "Movement speed. Default: 0.30");
        izunaArmor = config.getFloat("Armor", izunaCat, 10.0F, 0.0F, 100.0F,
                "Armor value. Default: 10");
        izunaArmorToughness = config.getFloat("ArmorToughness", izunaCat, 2.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 2");
        izunaDropChance = config.getFloat("DropChance", izunaCat, 0.35F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.35");

        if (config.hasChanged()) {
            config.save();
        }

        // Madara Uchiha
        String madaraCat = "madara_uchiha";
        // Madara's category comment describes two drop chances, matching the two drop entries read
        // below.
        config.addCustomCategoryComment(madaraCat, "Stats for Madara Uchiha — The Legendary Uchiha, Adaptive Phase Boss.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.35\n"
                + "MS drop chance: chance to drop Mangekyo on death. Default: 0.45 (45%)\n"
                + "Cells drop chance: chance to drop Hashirama Cells on death. Default: 0.25 (25%)");
        madaraHealth = config.getFloat("Health", madaraCat, 5000.0F, 1.0F, 100000.0F,
                "Max health. Default: 5000");
        madaraChakra = config.getFloat("Chakra", madaraCat, 8000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 8000");
        // The entry text mentions a phase multiplier, but this method stores only the base value
        // and applies no multiplier.
        madaraDamage = config.getFloat("Damage", madaraCat, 20.0F, 1.0F, 10000.0F,
                "Base melee attack damage (scales with phase multiplier). Default: 20");
        madaraSpeed = config.getFloat("Speed", madaraCat, 0.35F, 0.1F, 2.0F,
                "Movement speed. Default: 0.35");
        madaraArmor = config.getFloat("Armor", madaraCat, 15.0F, 0.0F, 100.0F,
                "Armor value. Default: 15");
        madaraArmorToughness = config.getFloat("ArmorToughness", madaraCat, 5.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 5");
        // Each of the two drop entries is clamped to 0.0 to 1.0 on its own. Nothing ties them
        // together, so both can be 1.0 at once.
        madaraMSDropChance = config.getFloat("MSDropChance", madaraCat, 0.45F, 0.0F, 1.0F,
                "Chance to drop Mangekyo Sharingan on death (0.0-1.0). Default: 0.45");
        madaraCellsDropChance = config.getFloat("CellsDropChance", madaraCat, 0.25F, 0.0F, 1.0F,
                "Chance to drop Hashirama Cells on death (0.0-1.0). Default: 0.25");

        if (config.hasChanged()) {
            config.save();
        }

        // Nanashi Uchiha
        String nanashiCat = "nanashi_uchiha";
        // Nanashi's category reads seven entries, the same set as Fugaku's.
        config.addCustomCategoryComment(nanashiCat, "Stats for Nanashi Uchiha — Custom Uchiha Boss.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.28\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.45 (45%)");
        nanashiHealth = config.getFloat("Health", nanashiCat, 400.0F, 1.0F, 100000.0F,
                "Max health. Default: 400");
        nanashiChakra = config.getFloat("Chakra", nanashiCat, 3000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3000");
        nanashiDamage = config.getFloat("Damage", nanashiCat, 12.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 12");
        nanashiSpeed = config.getFloat("Speed", nanashiCat, 0.28F, 0.1F, 2.0F,
                "Movement speed. Default: 0.28");
        nanashiArmor = config.getFloat("Armor", nanashiCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        nanashiArmorToughness = config.getFloat("ArmorToughness", nanashiCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        nanashiDropChance = config.getFloat("DropChance", nanashiCat, 0.45F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.45");

        if (config.hasChanged()) {
            config.save();
        }

        // Naori Uchiha - Genjutsu specialist
        String naoriCat = "naori_uchiha";
        config.addCustomCategoryComment(naoriCat, "Stats for Naori Uchiha — Creator of Izanami, Genjutsu Specialist.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.30\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        // Naori's entries follow the same keys and bounds as the other Uchiha categories, with
        // Naori's defaults.
        naoriHealth = config.getFloat("Health", naoriCat, 400.0F, 1.0F, 100000.0F,
                "Max health. Default: 400");
        naoriChakra = config.getFloat("Chakra", naoriCat, 3200.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3200");
        naoriDamage = config.getFloat("Damage", naoriCat, 11.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 11");
        naoriSpeed = config.getFloat("Speed", naoriCat, 0.30F, 0.1F, 2.0F,
                "Movement speed. Default: 0.30");
        naoriArmor = config.getFloat("Armor", naoriCat, 7.0F, 0.0F, 100.0F,
                "Armor value. Default: 7");
        naoriArmorToughness = config.getFloat("ArmorToughness", naoriCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        naoriDropChance = config.getFloat("DropChance", naoriCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

        if (config.hasChanged()) {
            config.save();
        }

        // Neji Hyuga - Fast melee boss (taijutsu specialist)
        String nejiCat = "neji_hyuga";
        // The category comment gives Neji's faster default speed. The Speed entry below is still
        // clamped to the shared 0.1 to 2.0 range.
        config.addCustomCategoryComment(nejiCat, "Stats for Neji Hyuga — Hyuga Clan Prodigy, Gentle Fist Master.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.38 (fast - taijutsu specialist)\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.35 (35%)");
        nejiHealth = config.getFloat("Health", nejiCat, 400.0F, 1.0F, 100000.0F,
                "Max health. Default: 400");
        nejiChakra = config.getFloat("Chakra", nejiCat, 3500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3500");
        nejiDamage = config.getFloat("Damage", nejiCat, 12.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 12");
        nejiSpeed = config.getFloat("Speed", nejiCat, 0.38F, 0.1F, 2.0F,
                "Movement speed. Default: 0.38");
        nejiArmor = config.getFloat("Armor", nejiCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        // No ArmorToughness entry follows, so Neji's category ends after this DropChance read and
        // nejiArmor is the last stat it sets.
        nejiDropChance = config.getFloat("DropChance", nejiCat, 0.35F, 0.0F, 1.0F,
                "Chance to drop Byakugan on death (0.0-1.0). Default: 0.35");

        if (config.hasChanged()) {
            config.save();
        }

        // Sasuke Uchiha - Amaterasu user
        String sasukeCat = "sasuke_uchiha";
        // Sasuke's category uses the same seven keys and bounds as Fugaku's, with Sasuke's
        // defaults.
        config.addCustomCategoryComment(sasukeCat, "Stats for Sasuke Uchiha — Last Loyal Uchiha, Amaterasu User.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.32\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        sasukeHealth = config.getFloat("Health", sasukeCat, 550.0F, 1.0F, 100000.0F,
                "Max health. Default: 550");
        sasukeChakra = config.getFloat("Chakra", sasukeCat, 4000.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 4000");
        sasukeDamage = config.getFloat("Damage", sasukeCat, 14.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 14");
        sasukeSpeed = config.getFloat("Speed", sasukeCat, 0.32F, 0.1F, 2.0F,
                "Movement speed. Default: 0.32");
        sasukeArmor = config.getFloat("Armor", sasukeCat, 10.0F, 0.0F, 100.0F,
                "Armor value. Default: 10");
        sasukeArmorToughness = config.getFloat("ArmorToughness", sasukeCat, 2.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 2");
        sasukeDropChance = config.getFloat("DropChance", sasukeCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

        if (config.hasChanged()) {
            config.save();
        }

        // Shisui Uchiha - Kotoamatsukami user, Body Flicker master
        String shisuiCat = "shisui_uchiha";
        // Shisui's category reads the same seven keys, with Shisui's defaults.
        config.addCustomCategoryComment(shisuiCat, "Stats for Shisui Uchiha — Body Flicker Master, Kotoamatsukami User.\n"
                + "Speed: typical range 0.25 (slow) to 0.45 (very fast). Default: 0.31 (mobility comes from Body Flicker, not raw speed)\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        shisuiHealth = config.getFloat("Health", shisuiCat, 450.0F, 1.0F, 100000.0F,
                "Max health. Default: 450");
        shisuiChakra = config.getFloat("Chakra", shisuiCat, 3500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 3500");
        shisuiDamage = config.getFloat("Damage", shisuiCat, 13.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 13");
        shisuiSpeed = config.getFloat("Speed", shisuiCat, 0.31F, 0.1F, 2.0F,
                "Movement speed. Default: 0.31");
        shisuiArmor = config.getFloat("Armor", shisuiCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        shisuiArmorToughness = config.getFloat("ArmorToughness", shisuiCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        shisuiDropChance = config.getFloat("DropChance", shisuiCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");

        if (config.hasChanged()) {
            config.save();
        }

        // Rai Uchiha - pure Katon, Izanagi user
        String raiCat = "rai_uchiha";
        // Rai, Naka and Baru each read eight entries: the seven shared Uchiha keys plus
        // IzanagiScrollDropChance.
        config.addCustomCategoryComment(raiCat, "Stats for Rai Uchiha — pure Katon specialist, Izanagi user (rewrites a lethal hit, twice per fight).\n"
                + "Chakra is high on purpose: Izanagi costs MSAbilityConfig 'izanagi.ChakraCost' per activation.\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        raiHealth = config.getFloat("Health", raiCat, 480.0F, 1.0F, 100000.0F,
                "Max health. Default: 480");
        // Chakra is clamped only to 100 to 1000000, so a file value of 50 is read as 100 and 4500
        // is returned unchanged.
        raiChakra = config.getFloat("Chakra", raiCat, 4500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 4500");
        raiDamage = config.getFloat("Damage", raiCat, 13.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 13");
        raiSpeed = config.getFloat("Speed", raiCat, 0.30F, 0.1F, 2.0F,
                "Movement speed. Default: 0.30");
        raiArmor = config.getFloat("Armor", raiCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        raiArmorToughness = config.getFloat("ArmorToughness", raiCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        raiDropChance = config.getFloat("DropChance", raiCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");
        // Read after the Mangekyo drop chance, under a key name that also appears in
        // default_uchiha, naka_uchiha and baru_uchiha, each a separate entry.
        raiIzanagiScrollDropChance = config.getFloat("IzanagiScrollDropChance", raiCat, 0.15F, 0.0F, 1.0F,
                "Chance to drop an Izanagi Scroll on death. Default: 0.15");

        if (config.hasChanged()) {
            config.save();
        }

        // Naka Uchiha - Katon + Izanagi, no Susanoo
        String nakaCat = "naka_uchiha";
        // Naka's category mirrors Rai's keys and defaults exactly, under its own category name.
        config.addCustomCategoryComment(nakaCat, "Stats for Naka Uchiha — generic named Uchiha, Katon toolkit + Izanagi (rewrites a lethal hit, twice per fight). No Susanoo.\n"
                + "Chakra is high on purpose: Izanagi costs MSAbilityConfig 'izanagi.ChakraCost' per activation.\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        nakaHealth = config.getFloat("Health", nakaCat, 480.0F, 1.0F, 100000.0F,
                "Max health. Default: 480");
        nakaChakra = config.getFloat("Chakra", nakaCat, 4500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 4500");
        nakaDamage = config.getFloat("Damage", nakaCat, 13.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 13");
        nakaSpeed = config.getFloat("Speed", nakaCat, 0.30F, 0.1F, 2.0F,
                "Movement speed. Default: 0.30");
        nakaArmor = config.getFloat("Armor", nakaCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        nakaArmorToughness = config.getFloat("ArmorToughness", nakaCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        nakaDropChance = config.getFloat("DropChance", nakaCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");
        nakaIzanagiScrollDropChance = config.getFloat("IzanagiScrollDropChance", nakaCat, 0.15F, 0.0F, 1.0F,
                "Chance to drop an Izanagi Scroll on death. Default: 0.15");

        if (config.hasChanged()) {
            config.save();
        }

        // Baru Uchiha - native Izanagi, no Susanoo
        String baruCat = "baru_uchiha";
        // Baru's category mirrors Rai's and Naka's keys and defaults, under its own category name.
        config.addCustomCategoryComment(baruCat, "Stats for Baru Uchiha — the native Izanagi character. Katon toolkit + Izanagi (rewrites a lethal hit, twice per fight). No Susanoo.\n"
                + "Chakra is high on purpose: Izanagi costs MSAbilityConfig 'izanagi.ChakraCost' per activation.\n"
                + "Drop chance: 0.0 = never, 1.0 = always. Default: 0.30 (30%)");
        baruHealth = config.getFloat("Health", baruCat, 480.0F, 1.0F, 100000.0F,
                "Max health. Default: 480");
        baruChakra = config.getFloat("Chakra", baruCat, 4500.0F, 100.0F, 1000000.0F,
                "Max chakra pool. Default: 4500");
        baruDamage = config.getFloat("Damage", baruCat, 13.0F, 1.0F, 10000.0F,
                "Base melee attack damage. Default: 13");
        baruSpeed = config.getFloat("Speed", baruCat, 0.30F, 0.1F, 2.0F,
                "Movement speed. Default: 0.30");
        baruArmor = config.getFloat("Armor", baruCat, 8.0F, 0.0F, 100.0F,
                "Armor value. Default: 8");
        baruArmorToughness = config.getFloat("ArmorToughness", baruCat, 1.0F, 0.0F, 20.0F,
                "Armor toughness. Default: 1");
        baruDropChance = config.getFloat("DropChance", baruCat, 0.30F, 0.0F, 1.0F,
                "Chance to drop Mangekyo on death (0.0-1.0). Default: 0.30");
        baruIzanagiScrollDropChance = config.getFloat("IzanagiScrollDropChance", baruCat, 0.15F, 0.0F, 1.0F,
                "Chance to drop an Izanagi Scroll on death. Default: 0.15");

        if (config.hasChanged()) {
            config.save();
        }

        // Itachi Dynamic Drop - Controls how often Itachi (boss) drops the Dynamic Sharingan
        String itachiDropCat = "itachi_dynamic_drop";
        // Read last, into its own category. The condition on DojutsuDistributionMode in the
        // comment text is not checked here; the value is read regardless of that mode.
        config.addCustomCategoryComment(itachiDropCat, "Controls the drop chance of the Dynamic Sharingan (Itachi pattern) from the Itachi boss.\n"
                + "Only applies when DojutsuDistributionMode is not 'BASE'.\n"
                + "0.0 = never drops, 1.0 = always drops.");
        // The default passed is 0.30, equal to the field's starting value, so a missing entry is
        // written and returned as 0.30.
        itachiDynamicDropChance = config.getFloat("ItachiDynamicDropChance", itachiDropCat, 0.30F, 0.0F, 1.0F,
                "Chance that Itachi drops a Dynamic Sharingan (Itachi Mangekyo pattern) on death. Default: 0.10 (10%)");

        // The final save writes the Itachi entry if it was just created or changed.
        if (config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Re-reads the file into the same Configuration instance, then runs loadConfig again,
     * reassigning every field from what the file now holds.
     */
    public static void reload() {
        // Guards against a reload before init, when config is still null. In that case every field
        // keeps its current value.
        if (config != null) {
            // load re-reads the file into the existing instance, so edits made on disk since
            // startup are picked up.
            config.load();
            // loadConfig may also save, so entries deleted from the file since the last load are
            // recreated with their defaults and written back.
            loadConfig();
        }
    }
}
