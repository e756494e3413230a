/*
 * Loads the Dark Release settings for three techniques from a Forge configuration file into public
 * static fields that other code reads directly. Each field starts with the same value its property
 * uses as the default, so code that reads them before init still sees those defaults. init picks
 * the file under the mod configuration directory and creates the Configuration. loadConfig then
 * reads or adds each property within its range, saving after each category and again at the end
 * when anything changed. reload re-reads through the same object and save writes pending changes;
 * both do nothing until init has run.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class DarkReleaseConfig {

    /**
     * Assigned by init and reused by loadConfig, save, reload and getConfig. It stays null before
     * init.
     */
    private static Configuration config;

    // --- Inhaling Maw ---
    public static float inhalingMawBasePower = 1.0F;
    public static float inhalingMawMaxPower = 1.0F;
    /**
     * A value of 0, the default, is described in its property comment as reaching max power at
     * once.
     */
    public static float inhalingMawPowerupDelay = 0.0F;
    public static double inhalingMawAbsorptionRadius = 4.0;
    public static int inhalingMawEnergyPerJutsu = 50;
    /**
     * By the formula in the DamagePerEnergy property comment, a full default store of 10000 at
     * 0.05 per point corresponds to 500 total damage.
     */
    public static int inhalingMawMaxStoredEnergy = 10000;
    public static int inhalingMawChakraRestorePerAbsorb = 10;
    public static int inhalingMawChakraDrainAmount = 12;
    /**
     * Its property comment describes this as the minimum stored energy needed before enemies are
     * drained, not as an amount spent.
     */
    public static int inhalingMawChakraDrainEnergyCost = 50;
    public static int inhalingMawWeaknessDuration = 100;
    public static int inhalingMawWeaknessAmplifier = 2;
    public static int inhalingMawSlownessDuration = 60;
    public static int inhalingMawSlownessAmplifier = 1;

    // --- Judgment Beam ---
    public static float judgmentBasePower = 1.0F;
    public static float judgmentMaxPower = 1.0F;
    public static float judgmentPowerupDelay = 0.0F;
    public static float judgmentDamagePerEnergy = 0.05F;
    public static float judgmentMaxBeamLength = 80.0F;
    public static int judgmentGrowTimeTicks = 10;
    public static int judgmentDurationTicks = 80;
    /**
     * Its getter keeps this at 1 or more, so the interval can never be zero ticks.
     */
    public static int judgmentDamageIntervalTicks = 2;
    public static double judgmentBeamWidth = 2.5;
    public static float judgmentEntitySize = 1.5F;
    /**
     * These three flags are read with getBoolean, which has no range and adds the property as true
     * when the key is missing.
     */
    public static boolean judgmentBypassesArmor = true;
    public static boolean judgmentIsMagicDamage = true;
    public static boolean judgmentIsAbsoluteDamage = true;
    /**
     * Filled from getFloat, so after loading this double holds 0.3f widened, about 0.30000001,
     * rather than exactly the 0.3 shown here.
     */
    public static double judgmentKnockbackHorizontal = 0.3;
    public static double judgmentKnockbackVertical = 0.2;
    /**
     * Allows 0, which its property comment describes as accepting any stored energy.
     */
    public static int judgmentMinimumEnergy = 1;

    // --- Abyss Chains ---
    public static double abyssChainRange = 10.0;
    public static int abyssChainMaxTargets = 3;
    public static int abyssChainDuration = 100;
    public static int abyssChainCooldownTicks = 200;
    public static int abyssChainDrainInterval = 10;
    public static double abyssChainDrainAmount = 20.0;
    /**
     * With every default, the formula in its property comment gives (100 / 10) * 20 * 1.0 = 200
     * energy per chain, or up to 600 across the default three chains.
     */
    public static double abyssChainEnergyPerDrain = 1.0;

    /**
     * Must be called before the other methods have any effect. It makes the dynamicdojutsu folder
     * if it is absent and ties the Configuration to Dark_Release.cfg.
     */
    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        File configFile = new File(configDir, "Dark_Release.cfg");
        config = new Configuration(configFile);
        loadConfig();
    }

    /**
     * Reads the three categories in order. Each get call returns the stored value kept within its
     * minimum and maximum, or adds the property with its default. The file is saved after each
     * category once anything has changed, so properties added for earlier categories reach disk
     * even if a later step throws.
     */
    private static void loadConfig() {
        try {
            config.load();

            // ======================== Inhaling Maw ========================
            String inhalingCat = "inhaling_maw";
            config.addCustomCategoryComment(inhalingCat,
                    "Inhaling Maw - Dark Release's absorption technique.\n" +
                    "Absorbs nearby jutsu projectiles and stores their energy.\n" +
                    "Can also drain chakra from nearby enemy players.");
            // BasePower and MaxPower share the range 0.1 to 10 and are read separately, so nothing
            // here keeps MaxPower at or above BasePower.
            inhalingMawBasePower = config.getFloat("BasePower", inhalingCat, 1.0f, 0.1f, 10.0f, "Base jutsu power");
            inhalingMawMaxPower = config.getFloat("MaxPower", inhalingCat, 1.0f, 0.1f, 10.0f, "Maximum jutsu power");
            inhalingMawPowerupDelay = config.getFloat("PowerupDelay", inhalingCat, 0f, 0f, 1000f, "Ticks to reach max power from base (0 = instant)");
            inhalingMawAbsorptionRadius = config.getFloat("AbsorptionRadius", inhalingCat, 4.0f, 1.0f, 20.0f, "Radius in blocks to absorb jutsu projectiles and drain enemies");
            inhalingMawEnergyPerJutsu = config.getInt("EnergyPerJutsu", inhalingCat, 50, 1, 1000, "Energy gained per absorbed jutsu projectile");
            inhalingMawMaxStoredEnergy = config.getInt("MaxStoredEnergy", inhalingCat, 10000, 100, 100000, "Maximum energy that can be stored in the Dark Release item");
            inhalingMawChakraRestorePerAbsorb = config.getInt("ChakraRestorePerAbsorb", inhalingCat, 10, 0, 500, "Chakra restored to user per jutsu absorbed (0 to disable)");
            inhalingMawChakraDrainAmount = config.getInt("ChakraDrainAmount", inhalingCat, 12, 0, 200, "Chakra drained from each nearby enemy player per use");
            inhalingMawChakraDrainEnergyCost = config.getInt("ChakraDrainEnergyCost", inhalingCat, 50, 0, 1000, "Minimum stored energy required to drain enemy chakra");
            inhalingMawWeaknessDuration = config.getInt("WeaknessDurationTicks", inhalingCat, 100, 0, 1200, "Duration of Weakness applied to drained enemies in ticks (0 to disable)");
            inhalingMawWeaknessAmplifier = config.getInt("WeaknessAmplifier", inhalingCat, 2, 0, 4, "Weakness potion amplifier (0 = Weakness I, 2 = Weakness III)");
            inhalingMawSlownessDuration = config.getInt("SlownessDurationTicks", inhalingCat, 60, 0, 1200, "Duration of Slowness applied to drained enemies in ticks (0 to disable)");
            inhalingMawSlownessAmplifier = config.getInt("SlownessAmplifier", inhalingCat, 1, 0, 4, "Slowness potion amplifier (0 = Slowness I, 1 = Slowness II)");

            // Writes the Inhaling Maw properties before reading of the Judgment Beam category
            // begins.
            if (config.hasChanged()) config.save();

            // ======================== Judgment Beam ========================
            String judgmentCat = "judgment_beam";
            config.addCustomCategoryComment(judgmentCat,
                    "Judgment Beam - Dark Release's offensive technique.\n" +
                    "Releases all stored energy as a devastating beam.\n" +
                    "Damage scales with total stored energy.\n" +
                    "Beam grows to full length over GrowTime ticks,\n" +
                    "then deals continuous damage for Duration ticks.");
            judgmentBasePower = config.getFloat("BasePower", judgmentCat, 1.0f, 0.1f, 10.0f, "Base jutsu power");
            judgmentMaxPower = config.getFloat("MaxPower", judgmentCat, 1.0f, 0.1f, 10.0f, "Maximum jutsu power");
            judgmentPowerupDelay = config.getFloat("PowerupDelay", judgmentCat, 0f, 0f, 1000f, "Ticks to reach max power (0 = instant)");
            judgmentDamagePerEnergy = config.getFloat("DamagePerEnergy", judgmentCat, 0.05f, 0.001f, 1.0f, "Damage multiplier per stored energy point.\nTotal damage = StoredEnergy × DamagePerEnergy.\nExample: 2000 energy × 0.05 = 100 total damage");
            judgmentMaxBeamLength = config.getFloat("MaxBeamLength", judgmentCat, 80.0f, 5.0f, 200.0f, "Maximum beam length in blocks");
            judgmentGrowTimeTicks = config.getInt("GrowTimeTicks", judgmentCat, 10, 1, 100, "Ticks for beam to grow to full length");
            judgmentDurationTicks = config.getInt("DurationTicks", judgmentCat, 80, 10, 600, "How long the beam persists after fully grown (in ticks)");
            judgmentDamageIntervalTicks = config.getInt("DamageIntervalTicks", judgmentCat, 2, 1, 20, "Ticks between each damage tick (lower = more frequent hits).\nPer-tick damage = TotalDamage ÷ 10");
            judgmentBeamWidth = config.getFloat("BeamWidth", judgmentCat, 2.5f, 0.5f, 10.0f, "Width of the beam's damage hitbox in blocks");
            judgmentEntitySize = config.getFloat("EntitySize", judgmentCat, 1.5f, 0.5f, 5.0f, "Collision box size of the beam entity");
            judgmentBypassesArmor = config.getBoolean("BypassesArmor", judgmentCat, true, "Whether beam damage ignores armor");
            judgmentIsMagicDamage = config.getBoolean("IsMagicDamage", judgmentCat, true, "Whether beam damage counts as magic damage");
            judgmentIsAbsoluteDamage = config.getBoolean("IsAbsoluteDamage", judgmentCat, true, "Whether beam damage ignores all damage reduction");
            judgmentKnockbackHorizontal = config.getFloat("KnockbackHorizontal", judgmentCat, 0.3f, 0.0f, 5.0f, "Horizontal knockback strength on hit");
            judgmentKnockbackVertical = config.getFloat("KnockbackVertical", judgmentCat, 0.2f, 0.0f, 5.0f, "Vertical knockback (upward launch) on hit");
            // The minimum of 0 lets this check accept any amount of stored energy.
            judgmentMinimumEnergy = config.getInt("MinimumEnergy", judgmentCat, 1, 0, 10000, "Minimum stored energy required to fire Judgment Beam (0 = any)");

            if (config.hasChanged()) config.save();

            // ======================== Abyss Chains ========================
            String abyssCat = "abyss_chains";
            config.addCustomCategoryComment(abyssCat,
                    "Abyss Chains - Dark Release's crowd-control technique.\n" +
                    "Fires sealing chains at multiple enemies in a forward cone.\n" +
                    "Chains root targets, pull them toward the caster, and drain their chakra.\n" +
                    "Drained chakra is converted into the caster's stored energy pool.\n" +
                    "Designed as a setup jutsu to keep enemies in Inhaling Maw range.");
            // The 120-degree forward cone appears only in the property comment; this value is just
            // the search radius.
            abyssChainRange = config.getFloat("Range", abyssCat, 10.0f, 1.0f, 40.0f, "Search radius in blocks for finding targets (120 degree forward cone)");
            abyssChainMaxTargets = config.getInt("MaxTargets", abyssCat, 3, 1, 8, "Maximum number of chains spawned per cast");
            abyssChainDuration = config.getInt("DurationTicks", abyssCat, 100, 20, 600, "How long chains persist before auto-retracting (in ticks)");
            abyssChainCooldownTicks = config.getInt("CooldownTicks", abyssCat, 200, 0, 1200, "Cooldown in ticks after a successful cast (20 ticks = 1 second)");
            abyssChainDrainInterval = config.getInt("DrainIntervalTicks", abyssCat, 10, 1, 40, "Ticks between each chakra drain event per chain");
            abyssChainDrainAmount = config.getFloat("DrainAmountPerInterval", abyssCat, 20.0f, 1.0f, 500.0f, "Chakra drained from the target per drain interval");
            abyssChainEnergyPerDrain = config.getFloat("EnergyPerChakraDrained", abyssCat, 1.0f, 0.0f, 10.0f, "Energy gained per unit of chakra drained (e.g. 1.0 = direct 1:1 conversion).\nTotal energy per chain = (DurationTicks / DrainIntervalTicks) * DrainAmount * this value");

            // Third save point, covering the Abyss Chains properties just read.
            if (config.hasChanged()) config.save();

        } catch (Exception e) {
            // Fields after the failing step keep their earlier values, which before any successful
            // load are the initializer defaults.
            System.err.println("[ShinobiAddon] Error loading Dark Release config!");
            e.printStackTrace();
        } finally {
            // Runs after an exception too, so properties added before the failure are still saved.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    public static void save() {
        // Skips the write when nothing changed, and also before init, while config is still null.
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    public static Configuration getConfig() {
        // Null until init has run. Callers get the live object, so changes made through it are
        // what save writes.
        return config;
    }

    public static void reload() {
        if (config != null) {
            // Re-reads through the existing Configuration and overwrites the static fields in
            // place, so readers see new values on their next access.
            loadConfig();
        }
    }
}
