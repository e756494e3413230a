/*
 * Holds the tuning numbers for four Ketsuryugan techniques as public static fields, filled from
 * shinobiaddon/Ketsuryugan_Abilities.cfg. init creates the folder and the Configuration.
 * loadConfig then reads the file and pulls each value through a Forge getter that clamps it to a
 * range and adds the key with its default when it is missing. Any exception during that pass is
 * logged, and the finally block still saves whatever changed. reload re-reads the file at runtime,
 * save writes pending changes, and getConfig returns the same shared instance.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Config for Ketsuryugan techniques: Blood Prison, Blood Transformation,
 * Exploding Human and Blood Dragon Ascension.
 *
 * All fields are static and accessed directly by the ability classes.
 */
public class KetsuryuganAbilityConfig {

    /**
     * Private shared instance, null until init; reload and save both check for null before using
     * it.
     */
    private static Configuration config;

    // ── Blood Prison Genjutsu ────────────────────────────────────────────────
    public static double bloodPrison_chakraCost;
    /**
     * None of the fields in this class have initializers, so each reads 0 until loadConfig assigns
     * it. If a getter throws, the fields after it keep their previous value, or 0 on the first
     * load.
     */
    public static int    bloodPrison_cooldown;
    public static int    bloodPrison_duration;
    public static int    bloodPrison_dotTicks;
    public static float  bloodPrison_damagePerTick;
    public static double bloodPrison_range;
    public static int    bloodPrison_damageInterval;

    // ── Blood Transformation Technique ───────────────────────────────────────
    public static double bloodTransform_activationCost;
    public static double bloodTransform_drainPerSecond;
    public static int    bloodTransform_drainInterval;
    public static int    bloodTransform_duration;
    public static int    bloodTransform_cooldown;
    public static int    bloodTransform_speedAmplifier;
    public static int    bloodTransform_strengthAmplifier;
    public static int    bloodTransform_resistanceAmplifier;
    public static int    bloodTransform_regenAmplifier;

    // ── Exploding Human Technique ─────────────────────────────────────────────
    public static int    explodingHuman_blastRadius;
    public static float  explodingHuman_blastDamage;
    public static float  explodingHuman_chakraCost;
    public static int    explodingHuman_requiredXP;
    public static int    explodingHuman_growTime;          // ticks for the blood sphere to grow
    public static int    explodingHuman_detonationBuildup; // ticks of buildup before the explosion

    // ── Blood Dragon Ascension ────────────────────────────────────────────────
    public static float bloodDragon_baseDamage;
    public static float bloodDragon_chakraCost;
    public static int   bloodDragon_requiredXP;
    /**
     * The getter range is 1..8, so 8 is both the default and the ceiling, and the config cannot
     * raise the dragon count above 8.
     */
    public static int   bloodDragon_maxCount;
    public static int   bloodDragon_powerupDelay;  // ticks to hold for maximum dragons
    public static int   bloodDragon_maxAirTicks;

    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "shinobiaddon");
        // The folder is created before the Configuration is built, so the path exists when the
        // file is first written.
        if (!configDir.exists()) configDir.mkdirs();
        config = new Configuration(new File(configDir, "Ketsuryugan_Abilities.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // Re-reads the file from disk on every call, which lets reload pick up edits made
            // while the game is running.
            config.load();

            // ── Blood Prison ──────────────────────────────────────────

            String catBloodPrison = "blood_prison";
            config.addCustomCategoryComment(catBloodPrison,
                "Blood Prison Genjutsu — custom ShinobiAddon ability (Slot 3 / V key)\n" +
                "Manipulates the victim's blood to immobilize and damage them.\n" +
                "NO EYE STRAIN — Ketsuryugan doesn't cause strain.");

            // Key names such as ChakraCost and CooldownTicks repeat in several categories; each
            // getter is scoped by its category string, so they remain separate entries. getFloat
            // returns a float, which widens into this double field.
            bloodPrison_chakraCost = config.getFloat("ChakraCost", catBloodPrison,
                300f, 0f, 5000f, "Chakra cost to cast Blood Prison.");
            bloodPrison_cooldown = config.getInt("CooldownTicks", catBloodPrison,
                400, 0, 6000, "Cooldown in ticks. Default: 400 (20 seconds).");
            bloodPrison_duration = config.getInt("ImmobilizeDurationTicks", catBloodPrison,
                200, 20, 600, "Immobilization duration in ticks. Default: 200 (10 seconds).");
            // Taken together as their descriptions state, the defaults give 8 hits of 15 damage,
            // which is 120 damage in total. At the 20-tick spacing, those 8 hits take 8 × 20 = 160
            // ticks, which fits inside the default 200-tick immobilize.
            bloodPrison_dotTicks = config.getInt("DamageTicks", catBloodPrison,
                8, 1, 30, "Number of damage ticks applied during the effect.");
            bloodPrison_damagePerTick = config.getFloat("DamagePerTick", catBloodPrison,
                15f, 0.5f, 100f, "Damage dealt per tick.");
            bloodPrison_range = config.getFloat("Range", catBloodPrison,
                30f, 5f, 100f, "Maximum range in blocks.");
            bloodPrison_damageInterval = config.getInt("DamageIntervalTicks", catBloodPrison,
                20, 5, 100, "Ticks between each damage tick. Default: 20 (1 second).");

            // ── Blood Transformation Technique ────────────────────────

            String catBloodTransform = "blood_transformation";
            config.addCustomCategoryComment(catBloodTransform,
                "Blood Transformation Technique — custom ShinobiAddon ability (Slot 2 / G key)\n" +
                "Manipulates the user's own blood to enhance combat capabilities.\n" +
                "Toggle ability — press to activate, press again to deactivate early.\n" +
                "NO EYE STRAIN — Ketsuryugan doesn't cause strain.");

            bloodTransform_activationCost = config.getFloat("ActivationChakraCost", catBloodTransform,
                200f, 0f, 5000f, "Chakra cost to activate the transformation.");
            // The drain amount and its interval are separate settings. As described, the defaults
            // drain 10 chakra per second, so the full 600-tick (30 s) duration adds 300 chakra on
            // top of the 200 chakra it costs to activate.
            bloodTransform_drainPerSecond = config.getFloat("DrainPerSecond", catBloodTransform,
                10f, 0f, 100f, "Chakra drained per second while active.");
            bloodTransform_drainInterval = config.getInt("DrainIntervalTicks", catBloodTransform,
                20, 5, 100, "Ticks between each chakra drain. Default: 20 (1 second).");
            bloodTransform_duration = config.getInt("DurationTicks", catBloodTransform,
                600, 100, 6000, "Maximum duration in ticks. Default: 600 (30 seconds).");
            bloodTransform_cooldown = config.getInt("CooldownTicks", catBloodTransform,
                900, 0, 6000, "Cooldown in ticks after deactivation. Default: 900 (45 seconds).");
            bloodTransform_speedAmplifier = config.getInt("SpeedAmplifier", catBloodTransform,
                1, 0, 10, "Speed effect amplifier. 0 = Speed I, 1 = Speed II, etc.");
            bloodTransform_strengthAmplifier = config.getInt("StrengthAmplifier", catBloodTransform,
                1, 0, 10, "Strength effect amplifier. 0 = Strength I, 1 = Strength II, etc.");
            bloodTransform_resistanceAmplifier = config.getInt("ResistanceAmplifier", catBloodTransform,
                0, 0, 10, "Resistance effect amplifier. 0 = Resistance I, 1 = Resistance II, etc.");
            bloodTransform_regenAmplifier = config.getInt("RegenerationAmplifier", catBloodTransform,
                0, 0, 10, "Regeneration effect amplifier. 0 = Regen I, 1 = Regen II, etc.");

            // ── Exploding Human Technique ─────────────────────────────

            String catExplodingHuman = "exploding_human";
            config.addCustomCategoryComment(catExplodingHuman,
                "Exploding Human Technique — backported from NarutoMod (Slot 1 / R key)\n" +
                "Marks a target with a blood seal. Detonates when they take 4+ damage or timer expires.\n" +
                "Base mod defaults: radius=8, damage=30, chakra=100, XP=1000.");

            // These defaults match the values listed in this category's comment, so an untouched
            // file keeps those numbers.
            explodingHuman_blastRadius = config.getInt("BlastRadius", catExplodingHuman,
                8, 1, 50, "Explosion radius in blocks. Base mod default: 8.");
            explodingHuman_blastDamage = config.getFloat("BlastDamage", catExplodingHuman,
                30f, 1f, 500f, "Direct damage dealt to the exploding target. Base mod default: 30.0.");
            explodingHuman_chakraCost = config.getFloat("ChakraCost", catExplodingHuman,
                100f, 0f, 5000f, "Chakra cost to mark a target. Base mod default: 100.");
            // The XP thresholds here are read with getInt and so are whole numbers, unlike the
            // float thresholds in KGConfig.
            explodingHuman_requiredXP = config.getInt("RequiredNXP", catExplodingHuman,
                1000, 0, 100000, "Minimum ninja XP to use. Base mod default: 1000 (requiredXP * 10).");
            explodingHuman_growTime = config.getInt("GrowTimeTicks", catExplodingHuman,
                100, 20, 400, "Ticks for the blood sphere to grow before detonation buildup. Base mod default: 100.");
            explodingHuman_detonationBuildup = config.getInt("DetonationBuildupTicks", catExplodingHuman,
                30, 5, 100, "Ticks of expanding effect before the explosion fires. Base mod default: 30.");

            // ── Blood Dragon Ascension ────────────────────────────────

            String catBloodDragon = "blood_dragon";
            config.addCustomCategoryComment(catBloodDragon,
                "Blood Dragon Ascension — backported from NarutoMod (Slot 4 / C key, hold to charge)\n" +
                "Hold to summon up to 8 blood dragons that home in on your target.\n" +
                "Base mod defaults: damage=8, chakra=50, XP=500, maxDragons=8, chargeTime=100 ticks.");

            bloodDragon_baseDamage = config.getFloat("BaseDamage", catBloodDragon,
                8f, 1f, 200f, "Damage per dragon head hit. Base mod default: 8.0.");
            bloodDragon_chakraCost = config.getFloat("ChakraCost", catBloodDragon,
                50f, 0f, 5000f, "Chakra cost on key release, scaled by how long you held. Base mod default: 50.");
            bloodDragon_requiredXP = config.getInt("RequiredNXP", catBloodDragon,
                500, 0, 100000, "Minimum ninja XP to use. Base mod default: 500 (requiredXP * 10).");
            bloodDragon_maxCount = config.getInt("MaxDragons", catBloodDragon,
                8, 1, 8, "Maximum number of dragons that can be active at once. Base mod default: 8.");
            // The lower bound of 10 keeps the charge time above zero. With the default, holding
            // for 100 ticks (5 s at 20 ticks per second) reaches the maximum number of dragons, as
            // the description states.
            bloodDragon_powerupDelay = config.getInt("ChargeTimeTicks", catBloodDragon,
                100, 10, 400, "Ticks to hold for maximum dragons. Base mod default: 100.");
            bloodDragon_maxAirTicks = config.getInt("MaxLifetimeTicks", catBloodDragon,
                120, 20, 600, "Ticks each dragon lives after acquiring a target before despawning. Base mod default: 120.");

        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error loading Ketsuryugan ability config!");
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, so properties created before an exception still
            // reach the file.
            if (config.hasChanged()) config.save();
        }
    }

    /**
     * Writes only when a property has been altered since the last load or save, and does nothing
     * before init.
     */
    public static void save() {
        if (config != null && config.hasChanged()) config.save();
    }

    /**
     * Returns the shared instance, or null before init.
     */
    public static Configuration getConfig() { return config; }

    /** Re-reads the config values at runtime. */
    public static void reload() {
        // loadConfig calls load again, so this re-reads the file and overwrites every field,
        // clamping edited values to their ranges.
        if (config != null) loadConfig();
    }
}
