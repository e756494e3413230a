/*
 * Reads the Byakugan ability settings from a Forge configuration file into public static fields
 * that other code reads directly. init builds the file path under the mod configuration directory
 * and creates the Configuration. loadConfig then reads or adds each property in four categories,
 * keeps each numeric value within its stated range, and writes the file back when anything was
 * added or altered. reload repeats that read through the same Configuration object, and save
 * writes pending changes; both do nothing until init has run. Until the first load succeeds, every
 * static field keeps the Java default of zero.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class ByakuganAbilityConfig {

    /**
     * Set by init and then reused by reload, save and getConfig. It is null before init, which is
     * why save and reload check it first.
     */
    private static Configuration config;

    // Byakugan Vision Settings
    public static double byakuganVision_activationCost;
    /**
     * The three FOV settings are each clamped only to their own range in loadConfig and are never
     * compared with each other, so MinFOV 120 with MaxFOV 100 loads exactly as written.
     */
    public static float byakuganVision_defaultFOV;
    public static float byakuganVision_minFOV;
    public static float byakuganVision_maxFOV;

    // Eight Trigrams 64/128 Palms Settings
    public static double eightTrigrams_activationCost;
    public static int eightTrigrams_baseCooldown;
    public static int eightTrigrams_stanceDuration;
    public static int eightTrigrams_extendedDuration;
    /**
     * Declared double but filled by getFloat, so it holds a float widened to double. Whole numbers
     * such as the default 20 come through unchanged.
     */
    public static double eightTrigrams_maxTargetDistance;
    public static double eightTrigrams_baseChakraDrain;
    public static float eightTrigrams_baseDamageBonus;
    public static float eightTrigrams_extendedDamageMultiplier;

    // Finisher and debuff settings
    public static float eightTrigrams_64PalmsFinisherDamage;
    public static double eightTrigrams_64PalmsChakraDrain;
    public static float eightTrigrams_128PalmsFinisherDamage;
    public static double eightTrigrams_128PalmsChakraDrain;
    public static int eightTrigrams_64PalmsDebuffDuration;
    public static int eightTrigrams_128PalmsDebuffDuration;
    /**
     * Its getter keeps it between 0 and 1, and the property comment describes 0.5 as a 50% shorter
     * cooldown.
     */
    public static float eightTrigrams_128PalmsCooldownReduction;

    // Kaiten Settings
    public static double kaiten_activationCost;        // Initial chakra on activation
    public static double kaiten_drainPerSecond;          // Drain per second while active
    public static int kaiten_baseCooldown;               // Base cooldown ticks after deactivation
    /**
     * By the formula written into the Kaiten category comment, 100 active ticks at the default of
     * 2 add 200 ticks to the 600-tick base, giving 800.
     */
    public static int kaiten_cooldownPerTickActive;      // Additional cooldown per tick of active time
    /**
     * By the formula in its property comment, 120 active ticks at the default of 60 give 120 / 60
     * + 1 = 3.
     */
    public static int kaiten_hungerLossDivisor;          // Hunger loss divisor

    // Vacuum Palm Settings
    public static double vacuumPalm_chakraCost;
    public static float vacuumPalm_baseDamage;
    public static double vacuumPalm_maxRange;
    /**
     * At the default of 2.5 blocks per tick, the default 20-block MaxRange works out to 8 ticks of
     * travel.
     */
    public static double vacuumPalm_projectileSpeed;
    public static double vacuumPalm_projectileWidth;
    public static float vacuumPalm_knockbackStrength;
    public static double vacuumPalm_chakraDrain;       // Chakra point disruption
    public static int vacuumPalm_cooldown;             // Cooldown in ticks
    public static int vacuumPalm_slownessDuration;     // Slowness effect duration in ticks
    public static int vacuumPalm_slownessAmplifier;    // Slowness amplifier (0 = level I)
    public static int vacuumPalm_nauseaDuration;       // Nausea duration in ticks

    /**
     * Must run before reload, save or getConfig do anything useful. It creates the dynamicdojutsu
     * folder when needed and replaces any earlier Configuration with a new one for the same file.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");

        if (!configDir.exists()) {
            // Also creates any missing parent folders, so the configuration file has a place to be
            // written.
            configDir.mkdirs();
        }

        File configFile = new File(configDir, "Byakugan_Abilities.cfg");
        // Every later get and save call goes to Byakugan_Abilities.cfg in that folder.
        config = new Configuration(configFile);

        loadConfig();
    }

    /**
     * Each get call returns the stored value, or adds the property with its default when the key
     * is absent, and marks the configuration changed in that case. Numeric getters keep the result
     * within the given minimum and maximum, so an out-of-range hand edit is used at the nearest
     * bound.
     */
    private static void loadConfig() {
        try {
            // Reads from disk, so a call made through reload starts from whatever the file holds
            // at that moment.
            config.load();

            // ==================== Byakugan Vision ====================
            String catByakuganVision = "byakugan_vision";
            // Category comments are written into the file above that category's properties and do
            // not affect any value.
            config.addCustomCategoryComment(catByakuganVision,
                    "Byakugan Vision - Enhanced perception ability\n" +
                    "Provides white/golden overlay with inverted colors, entity detection,\n" +
                    "glowing effect on entities, and enhanced FOV.\n" +
                    "Toggle ability. Ongoing chakra drain while Byakugan/Tenseigan is active\n" +
                    "is configured separately in dynamicdojutsu.cfg (Byakugan/Tenseigan drain settings).");

            // The key ActivationChakraCost is reused in other categories but stays separate,
            // because each property is looked up within its own category.
            byakuganVision_activationCost = config.getFloat("ActivationChakraCost", catByakuganVision, 100f, 0f, 5000f,
                    "Minimum chakra required to activate Byakugan Vision (not consumed, just required)");

            byakuganVision_defaultFOV = config.getFloat("DefaultFOV", catByakuganVision, 110f, 70f, 180f,
                    "Default field of view when Byakugan Vision is active. Vanilla is ~70");

            byakuganVision_minFOV = config.getFloat("MinFOV", catByakuganVision, 70f, 30f, 180f,
                    "Minimum FOV that can be set for Byakugan Vision");

            byakuganVision_maxFOV = config.getFloat("MaxFOV", catByakuganVision, 150f, 70f, 180f,
                    "Maximum FOV that can be set for Byakugan Vision (near 360-degree vision)");

            // ==================== Eight Trigrams 64/128 Palms ====================
            String catEightTrigrams = "eight_trigrams_64_palms";
            config.addCustomCategoryComment(catEightTrigrams,
                    "Eight Trigrams 64/128 Palms - Progressive strike combo system\n" +
                    "Stage 1: 0-64 strikes (Normal power)\n" +
                    "Stage 2: 64-128 strikes (Extended mode with multiplied damage)\n" +
                    "Each strike drains target chakra and deals bonus damage.\n" +
                    "Milestones at 2, 4, 8, 16, 32, 64, 80, 96, 112, 128 strikes apply special effects.");

            eightTrigrams_activationCost = config.getFloat("ActivationChakraCost", catEightTrigrams, 50f, 0f, 1000f,
                    "Chakra cost to activate the stance");

            eightTrigrams_baseCooldown = config.getInt("BaseCooldownTicks", catEightTrigrams, 1200, 0, 12000,
                    "Base cooldown in ticks after completing combo. Default: 1200 (60 seconds)");

            // The minimum of 100 ticks means the stance length cannot be configured to zero.
            eightTrigrams_stanceDuration = config.getInt("StanceDurationTicks", catEightTrigrams, 600, 100, 2400,
                    "Duration of stance for 0-64 strikes in ticks. Default: 600 (30 seconds)");

            eightTrigrams_extendedDuration = config.getInt("ExtendedDurationTicks", catEightTrigrams, 400, 100, 1200,
                    "Additional duration added when extending to 128 Palms. Default: 400 (20 seconds)");

            eightTrigrams_maxTargetDistance = config.getFloat("MaxTargetDistance", catEightTrigrams, 20f, 5f, 50f,
                    "Maximum range to detect and lock onto a target");

            eightTrigrams_baseChakraDrain = config.getFloat("BaseChakraDrainPerHit", catEightTrigrams, 5f, 0f, 50f,
                    "Base chakra drained from target per strike (scales with combo count)");

            eightTrigrams_baseDamageBonus = config.getFloat("BaseDamageBonus", catEightTrigrams, 0.5f, 0f, 10f,
                    "Base bonus damage per strike (scales with combo count)");

            eightTrigrams_extendedDamageMultiplier = config.getFloat("ExtendedDamageMultiplier", catEightTrigrams, 2.5f, 1f, 10f,
                    "Damage multiplier for strikes 65-128 in extended mode");

            // 64 Palms specific
            eightTrigrams_64PalmsFinisherDamage = config.getFloat("64PalmsFinisherDamage", catEightTrigrams, 25f, 0f, 200f,
                    "Bonus damage dealt on the 64th strike finisher");

            eightTrigrams_64PalmsChakraDrain = config.getFloat("64PalmsChakraDrain", catEightTrigrams, 150f, 0f, 1000f,
                    "Chakra drained from target on 64th strike finisher");

            // 128 Palms specific
            eightTrigrams_128PalmsFinisherDamage = config.getFloat("128PalmsFinisherDamage", catEightTrigrams, 75f, 0f, 500f,
                    "Massive bonus damage dealt on the 128th strike finisher");

            eightTrigrams_128PalmsChakraDrain = config.getFloat("128PalmsChakraDrain", catEightTrigrams, 1000f, 0f, 5000f,
                    "Chakra drained from target on 128th strike (drains everything)");

            eightTrigrams_64PalmsDebuffDuration = config.getInt("64PalmsDebuffDurationTicks", catEightTrigrams, 300, 0, 1200,
                    "Duration of debuffs applied on 64th strike. Default: 300 (15 seconds)");

            eightTrigrams_128PalmsDebuffDuration = config.getInt("128PalmsDebuffDurationTicks", catEightTrigrams, 600, 0, 2400,
                    "Duration of debuffs applied on 128th strike. Default: 600 (30 seconds)");

            eightTrigrams_128PalmsCooldownReduction = config.getFloat("128PalmsCooldownReduction", catEightTrigrams, 0.5f, 0f, 1f,
                    "Cooldown reduction multiplier for completing 128 Palms. 0.5 = 50% reduced cooldown");

            // ==================== Kaiten ====================
            String catKaiten = "kaiten";
            config.addCustomCategoryComment(catKaiten,
                    "Kaiten (Eight Trigrams Palms Revolving Heaven) - Defensive spinning technique\n" +
                    "PRESS & HOLD mechanic - player spins as long as key is held.\n" +
                    "Creates a protective chakra dome that deflects attacks.\n" +
                    "Player cannot move while active (position locked).\n" +
                    "Cooldown scales with usage time: BaseCooldown + (TicksActive * CooldownPerTick)");

            kaiten_activationCost = config.getFloat("ActivationChakraCost", catKaiten, 350f, 0f, 5000f,
                    "Initial chakra cost to activate Kaiten");

            kaiten_drainPerSecond = config.getFloat("DrainPerSecond", catKaiten, 10f, 0f, 100f,
                    "Chakra drained per second while spinning");

            kaiten_baseCooldown = config.getInt("BaseCooldownTicks", catKaiten, 600, 0, 6000,
                    "Base cooldown in ticks after deactivation. Default: 600 (30 seconds)");

            // Capped at 10, so 200 active ticks can add at most 2000 ticks on top of the base
            // cooldown.
            kaiten_cooldownPerTickActive = config.getInt("CooldownPerTickActive", catKaiten, 2, 0, 10,
                    "Additional cooldown ticks added per tick of active time. Formula: BaseCooldown + (TicksActive * this)");

            // The minimum of 10 keeps this divisor above zero for the division described in its
            // comment.
            kaiten_hungerLossDivisor = config.getInt("HungerLossDivisor", catKaiten, 60, 10, 200,
                    "Divisor for hunger loss calculation. Lower = more hunger lost. Formula: TicksActive / this + 1");

            // ==================== Vacuum Palm ====================
            String catVacuumPalm = "vacuum_palm";
            config.addCustomCategoryComment(catVacuumPalm,
                    "Vacuum Palm (Eight Trigrams Vacuum Palm) - Ranged Gentle Fist technique\n" +
                    "Releases a high-speed compressed air bullet that damages and knocks back targets.\n" +
                    "50% of damage bypasses armor (internal Gentle Fist damage).\n" +
                    "Disrupts chakra points (drains target chakra on hit).\n" +
                    "Applies debuffs on hit (slowness, nausea).");

            vacuumPalm_chakraCost = config.getFloat("ChakraCost", catVacuumPalm, 150f, 0f, 2000f,
                    "Chakra cost to use Vacuum Palm");

            // The minimum is 1 rather than 0, so this setting cannot switch the damage off
            // entirely.
            vacuumPalm_baseDamage = config.getFloat("BaseDamage", catVacuumPalm, 50f, 1f, 200f,
                    "Base damage dealt (50% bypasses armor, 50% normal)");

            vacuumPalm_maxRange = config.getFloat("MaxRange", catVacuumPalm, 20f, 5f, 100f,
                    "Maximum range in blocks before projectile expires");

            vacuumPalm_projectileSpeed = config.getFloat("ProjectileSpeed", catVacuumPalm, 2.5f, 0.5f, 10f,
                    "Projectile speed in blocks per tick");

            vacuumPalm_projectileWidth = config.getFloat("ProjectileWidth", catVacuumPalm, 1.5f, 0.5f, 5f,
                    "Hit detection radius around projectile");

            vacuumPalm_knockbackStrength = config.getFloat("KnockbackStrength", catVacuumPalm, 2.5f, 0f, 10f,
                    "Knockback multiplier applied to hit targets");

            vacuumPalm_chakraDrain = config.getFloat("ChakraDrain", catVacuumPalm, 50f, 0f, 500f,
                    "Chakra drained from hit player targets (chakra point disruption)");

            vacuumPalm_cooldown = config.getInt("CooldownTicks", catVacuumPalm, 80, 0, 1200,
                    "Cooldown in ticks. Default: 80 (4 seconds)");

            vacuumPalm_slownessDuration = config.getInt("SlownessDurationTicks", catVacuumPalm, 60, 0, 600,
                    "Duration of Slowness debuff in ticks. Default: 60 (3 seconds)");

            vacuumPalm_slownessAmplifier = config.getInt("SlownessAmplifier", catVacuumPalm, 1, 0, 10,
                    "Slowness amplifier. 0 = Slowness I, 1 = Slowness II, etc.");

            vacuumPalm_nauseaDuration = config.getInt("NauseaDurationTicks", catVacuumPalm, 100, 0, 600,
                    "Duration of Nausea debuff in ticks. Default: 100 (5 seconds)");

        } catch (Exception e) {
            // A failure stops reading at that point. Fields not yet assigned keep their previous
            // values, which are zero on the first load.
            System.err.println("[ShinobiAddon] Error loading Byakugan ability config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so properties added before the failure are still
            // written to the file.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    public static void save() {
        // Writes only when something changed, and skips the write entirely before init, while
        // config is still null.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    public static Configuration getConfig() {
        // Null until init has run. Callers get the live object, so changes made through it are
        // what save later writes.
        return config;
    }

    public static void reload() {
        if (config != null) {
            // Re-reads through the existing Configuration without rebuilding the path. Fields are
            // overwritten in place, so readers see new values on their next access.
            loadConfig();
        }
    }
}
