package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * KETSURYUGAN ABILITY CONFIG
 * ==========================
 * Central config for ShinobiAddon's custom Ketsuryugan abilities.
 *
 * Ketsuryugan assignments:
 *   Slot 1 (R key) — Exploding Human Technique
 *   Slot 2 (G key) — Blood Transformation
 *   Slot 3 (V key) — Blood Prison Genjutsu
 *   Slot 4 (C key) — Blood Dragon Ascension
 */
public class KetsuryuganAbilityConfig {

    /**
     * The public fields have no initializers. They read 0 or 0.0 until init has run loadConfig
     * once, and this stays null until init. save, reload and getConfig all depend on that.
     */
    private static Configuration config;

    // ============================================================
    //  SLOT 3 — Blood Prison Genjutsu
    // ============================================================

    /** Chakra cost to cast Blood Prison. */
    public static double bloodPrison_chakraCost;

    /** Cooldown in ticks. Default: 400 (20 seconds). */
    public static int bloodPrison_cooldown;

    /** How long the victim is immobilized in ticks. Default: 200 (10 seconds). */
    public static int bloodPrison_duration;

    /**
     * Number of damage ticks applied during the Blood Prison.
     * Default: 8.
     */
    public static int bloodPrison_dotTicks;

    /** Damage dealt per tick. Default: 15.0. */
    public static float bloodPrison_damagePerTick;

    /** Maximum range in blocks. Default: 30. */
    public static double bloodPrison_range;

    /** Ticks between each damage tick. Default: 20 (1 second). */
    public static int bloodPrison_damageInterval;

    // ============================================================
    //  SLOT 2 — Blood Transformation
    // ============================================================

    /** Chakra cost to activate the transformation. Default: 200. */
    public static double bloodTransform_activationCost;

    /** Chakra drained per second while the transformation is active. Default: 10. */
    public static double bloodTransform_drainPerSecond;

    /**
     * How often (in ticks) the chakra drain is applied.
     * Default: 20 (1 second).
     */
    public static int bloodTransform_drainInterval;

    /** Duration in ticks. Default: 600 (30 seconds). */
    public static int bloodTransform_duration;

    /** Cooldown after deactivation in ticks. Default: 900 (45 seconds). */
    public static int bloodTransform_cooldown;

    /** Speed amplifier (0 = Speed I, 1 = Speed II, 2 = Speed III). Default: 1. */
    public static int bloodTransform_speedAmplifier;

    /** Strength amplifier (0 = Strength I, 1 = Strength II, 2 = Strength III). Default: 1. */
    public static int bloodTransform_strengthAmplifier;

    /** Resistance amplifier (0 = Resistance I, 1 = Resistance II). Default: 0. */
    public static int bloodTransform_resistanceAmplifier;

    /** Regeneration amplifier (0 = Regen I, 1 = Regen II). Default: 0. */
    public static int bloodTransform_regenAmplifier;

    // ============================================================
    //  SLOT 1 — Exploding Human Technique
    //  Base mod defaults: radius=8, damage=30, chakra=100, XP=1000
    // ============================================================

    /** Explosion radius in blocks. Base mod default: 8. */
    public static int explodingHuman_blastRadius;

    /** Direct damage dealt to the exploding target. Base mod default: 30.0. */
    public static float explodingHuman_blastDamage;

    /** Chakra cost to mark a target. Base mod default: 100. */
    public static float explodingHuman_chakraCost;

    /** Minimum ninja XP to use. Base mod default: 1000 (requiredXP * 10). */
    public static int explodingHuman_requiredXP;

    /** Ticks the blood sphere grows before detonation buildup. Base mod default: 100. */
    public static int explodingHuman_growTime;

    /** Ticks of expanding effect before the explosion fires. Base mod default: 30. */
    public static int explodingHuman_detonationBuildup;

    /** Maximum range in blocks to mark a target. Default: 30. */
    public static double explodingHuman_range;

    // ============================================================
    //  SLOT 4 — Blood Dragon Ascension
    //  Base mod defaults: damage=8, chakra=50, XP=500, maxDragons=8, chargeTime=100
    // ============================================================

    /** Damage per dragon head hit. Base mod default: 8.0. */
    public static float bloodDragon_baseDamage;

    /** Chakra cost on key release, scaled by how long you held. Base mod default: 50. */
    public static float bloodDragon_chakraCost;

    /** Minimum ninja XP to use. Base mod default: 500 (requiredXP * 10). */
    public static int bloodDragon_requiredXP;

    /** Maximum number of dragons active at once. Base mod default: 8. */
    public static int bloodDragon_maxCount;

    /** Ticks to hold for maximum dragons. Base mod default: 100. */
    public static int bloodDragon_powerupDelay;

    /**
     * Ticks each dragon lives after acquiring a target before despawning.
     * Base mod default: 120.
     */
    public static int bloodDragon_maxAirTicks;

    // ============================================================
    //  INIT / LOAD
    // ============================================================

    public static void init(FMLPreInitializationEvent event) {
        // This creates the dynamicdojutsu folder that KGConfig's file also lives in.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) configDir.mkdirs();

        config = new Configuration(new File(configDir, "Ketsuryugan_Abilities.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // The explicit load() lets reload pick up edits made on disk. At init it reads the
            // file a second time, right after the constructor did.
            config.load();

            // ── SLOT 3: Blood Prison Genjutsu ──────────────────────────────────
            String catBloodPrison = "blood_prison";
            config.addCustomCategoryComment(catBloodPrison,
                "Blood Prison Genjutsu — custom ShinobiAddon ability (Slot 3 / V key)\n" +
                "Manipulates the victim's blood to immobilize and damage them.\n" +
                "NO EYE STRAIN — Ketsuryugan doesn't cause strain.");

            bloodPrison_chakraCost = config.getFloat(
                "ChakraCost", catBloodPrison, 300.0f, 0.0f, 5000.0f,
                "Chakra cost to cast Blood Prison.");

            bloodPrison_cooldown = config.getInt(
                "CooldownTicks", catBloodPrison, 400, 0, 6000,
                "Cooldown in ticks. Default: 400 (20 seconds).");

            // Defaults give 8 damage ticks x 20 = 160 ticks, inside the 200-tick hold. Nothing
            // here ties the three values together: at their maxima 30 x 100 = 3000 ticks, while
            // the duration is capped at 600.
            bloodPrison_duration = config.getInt(
                "ImmobilizeDurationTicks", catBloodPrison, 200, 20, 600,
                "Immobilization duration in ticks. Default: 200 (10 seconds).");

            bloodPrison_dotTicks = config.getInt(
                "DamageTicks", catBloodPrison, 8, 1, 30,
                "Number of damage ticks applied during the effect.");

            // With defaults that is 8 x 15 = 120 damage per cast.
            bloodPrison_damagePerTick = config.getFloat(
                "DamagePerTick", catBloodPrison, 15.0f, 0.5f, 100.0f,
                "Damage dealt per tick.");

            // Read as a float and widened into the double field.
            bloodPrison_range = config.getFloat(
                "Range", catBloodPrison, 30.0f, 5.0f, 100.0f,
                "Maximum range in blocks.");

            bloodPrison_damageInterval = config.getInt(
                "DamageIntervalTicks", catBloodPrison, 20, 5, 100,
                "Ticks between each damage tick. Default: 20 (1 second).");

            // ── SLOT 2: Blood Transformation Technique ─────────────────────────
            String catBloodTransform = "blood_transformation";
            config.addCustomCategoryComment(catBloodTransform,
                "Blood Transformation Technique — custom ShinobiAddon ability (Slot 2 / G key)\n" +
                "Manipulates the user's own blood to enhance combat capabilities.\n" +
                "Toggle ability — press to activate, press again to deactivate early.\n" +
                "NO EYE STRAIN — Ketsuryugan doesn't cause strain.");

            bloodTransform_activationCost = config.getFloat(
                "ActivationChakraCost", catBloodTransform, 200.0f, 0.0f, 5000.0f,
                "Chakra cost to activate the transformation.");

            // With defaults over the full 600 ticks, the cost is 200 to activate plus 30 s x 10 =
            // 300 drained, 500 chakra in all.
            bloodTransform_drainPerSecond = config.getFloat(
                "DrainPerSecond", catBloodTransform, 10.0f, 0.0f, 100.0f,
                "Chakra drained per second while active.");

            bloodTransform_drainInterval = config.getInt(
                "DrainIntervalTicks", catBloodTransform, 20, 5, 100,
                "Ticks between each chakra drain. Default: 20 (1 second).");

            bloodTransform_duration = config.getInt(
                "DurationTicks", catBloodTransform, 600, 100, 6000,
                "Maximum duration in ticks. Default: 600 (30 seconds).");

            bloodTransform_cooldown = config.getInt(
                "CooldownTicks", catBloodTransform, 900, 0, 6000,
                "Cooldown in ticks after deactivation. Default: 900 (45 seconds).");

            // Amplifiers use Minecraft's 0-based potion levels. The 0..10 range allows up to level
            // XI.
            bloodTransform_speedAmplifier = config.getInt(
                "SpeedAmplifier", catBloodTransform, 1, 0, 10,
                "Speed effect amplifier. 0 = Speed I, 1 = Speed II, etc.");

            bloodTransform_strengthAmplifier = config.getInt(
                "StrengthAmplifier", catBloodTransform, 1, 0, 10,
                "Strength effect amplifier. 0 = Strength I, 1 = Strength II, etc.");

            bloodTransform_resistanceAmplifier = config.getInt(
                "ResistanceAmplifier", catBloodTransform, 0, 0, 10,
                "Resistance effect amplifier. 0 = Resistance I, 1 = Resistance II, etc.");

            bloodTransform_regenAmplifier = config.getInt(
                "RegenerationAmplifier", catBloodTransform, 0, 0, 10,
                "Regeneration effect amplifier. 0 = Regen I, 1 = Regen II, etc.");

            // ── SLOT 1: Exploding Human Technique ──────────────────────────────
            String catExplodingHuman = "exploding_human";
            config.addCustomCategoryComment(catExplodingHuman,
                "Exploding Human Technique — backported from NarutoMod (Slot 1 / R key)\n" +
                "Marks a target with a blood seal. Detonates when they take 4+ damage or timer expires.\n" +
                "Base mod defaults: radius=8, damage=30, chakra=100, XP=1000.");

            explodingHuman_blastRadius = config.getInt(
                "BlastRadius", catExplodingHuman, 8, 1, 50,
                "Explosion radius in blocks. Base mod default: 8.");

            explodingHuman_blastDamage = config.getFloat(
                "BlastDamage", catExplodingHuman, 30.0f, 1.0f, 500.0f,
                "Direct damage dealt to the exploding target. Base mod default: 30.0.");

            // "ChakraCost" and "CooldownTicks" recur in several categories. Each category keeps
            // its own separate entry, so renaming a category orphans the old values in the file.
            explodingHuman_chakraCost = config.getFloat(
                "ChakraCost", catExplodingHuman, 100.0f, 0.0f, 5000.0f,
                "Chakra cost to mark a target. Base mod default: 100.");

            explodingHuman_requiredXP = config.getInt(
                "RequiredNXP", catExplodingHuman, 1000, 0, 100000,
                "Minimum ninja XP to use. Base mod default: 1000 (requiredXP * 10).");

            // Grow time and buildup run one after the other. The defaults give 100 + 30 = 130
            // ticks (6.5 s) from mark to blast when the timer runs out.
            explodingHuman_growTime = config.getInt(
                "GrowTimeTicks", catExplodingHuman, 100, 20, 400,
                "Ticks for the blood sphere to grow before detonation buildup. Base mod default: 100.");

            explodingHuman_detonationBuildup = config.getInt(
                "DetonationBuildupTicks", catExplodingHuman, 30, 5, 100,
                "Ticks of expanding effect before the explosion fires. Base mod default: 30.");

            explodingHuman_range = config.getFloat(
                "Range", catExplodingHuman, 30.0f, 5.0f, 100.0f,
                "Maximum range in blocks to mark a target.");

            // ── SLOT 4: Blood Dragon Ascension ─────────────────────────────────
            String catBloodDragon = "blood_dragon";
            config.addCustomCategoryComment(catBloodDragon,
                "Blood Dragon Ascension — backported from NarutoMod (Slot 4 / C key, hold to charge)\n" +
                "Hold to summon up to 8 blood dragons that home in on your target.\n" +
                "Base mod defaults: damage=8, chakra=50, XP=500, maxDragons=8, chargeTime=100 ticks.");

            bloodDragon_baseDamage = config.getFloat(
                "BaseDamage", catBloodDragon, 8.0f, 1.0f, 200.0f,
                "Damage per dragon head hit. Base mod default: 8.0.");

            bloodDragon_chakraCost = config.getFloat(
                "ChakraCost", catBloodDragon, 50.0f, 0.0f, 5000.0f,
                "Chakra cost on key release, scaled by how long you held. Base mod default: 50.");

            bloodDragon_requiredXP = config.getInt(
                "RequiredNXP", catBloodDragon, 500, 0, 100000,
                "Minimum ninja XP to use. Base mod default: 500 (requiredXP * 10).");

            // The range is 1..8, so the file can lower the count but never raise it above 8,
            // matching the "up to 8" category text.
            bloodDragon_maxCount = config.getInt(
                "MaxDragons", catBloodDragon, 8, 1, 8,
                "Maximum number of dragons that can be active at once. Base mod default: 8.");

            // The default of 100 ticks is a 5 second hold.
            bloodDragon_powerupDelay = config.getInt(
                "ChargeTimeTicks", catBloodDragon, 100, 10, 400,
                "Ticks to hold for maximum dragons. Base mod default: 100.");

            bloodDragon_maxAirTicks = config.getInt(
                "MaxLifetimeTicks", catBloodDragon, 120, 20, 600,
                "Ticks each dragon lives after acquiring a target before despawning. Base mod default: 120.");

        } catch (Exception e) {
            // Any exception stops reading at the failing key. Fields before it take new values,
            // and those after keep their previous values, which are zero on the first load. The
            // exception is not rethrown, so pre-init carries on.
            System.err.println("[ShinobiAddon] Error loading Ketsuryugan ability config!");
            e.printStackTrace();
        } finally {
            // This sits in finally so keys created before an error are still written back. config
            // cannot be null here, since init assigns it first and reload checks it.
            if (config.hasChanged()) config.save();
        }
    }

    /** Save config immediately. */
    public static void save() {
        // The null check lets save be called before init without error. An unchanged config is not
        // rewritten.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /** Returns the underlying Forge Configuration object. */
    public static Configuration getConfig() {
        // This returns the live instance, or null before init. Edits through it reach the file
        // only on save(), and reach these fields only on reload().
        return config;
    }

    /** Reload from disk. */
    public static void reload() {
        // Unlike KGConfig.reload, this re-reads the file, because loadConfig calls config.load().
        if (config != null) {
            loadConfig();
        }
    }
}
