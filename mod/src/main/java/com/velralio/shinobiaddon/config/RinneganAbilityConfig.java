/*
 * Loads the tuning values for the Rinnegan abilities from a Forge Configuration file,
 * Rinnegan_Abilities.cfg, in a dynamicdojutsu folder under the mod configuration directory, and
 * stores them in public static fields that other code reads directly. init must run first: it
 * makes the folder, builds the shared Configuration and calls loadConfig. Until then save and
 * reload do nothing, getConfig returns null and every field holds its Java default of zero or
 * false. loadConfig reads each key with a default and a clamp range, writes any missing keys back,
 * and saves the file only when Forge reports a change.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Has only static members, so a single set of values is shared across the whole game process.
 */
public class RinneganAbilityConfig {

    /**
     * Forge handle shared by loadConfig, save, getConfig and reload. It is null until init assigns
     * it, which is why save and reload check for null first.
     */
    private static Configuration config;

    // ── Shinra Tensei (Almighty Push) ──────────────────────────────────────────
    public static double shinraTensei_maxPower;            // max accumulated force
    /**
     * Read with default 5 and clamped to 0..1000. Nothing in loadConfig ties it to MaxPower, which
     * may be set as low as 1.
     */
    public static double shinraTensei_minPower;            // min to fire a blast
    /**
     * If the charge rises linearly as these comments describe, the defaults take (100 - 10) / 0.1
     * = 900 ticks, or 45 seconds, to charge from StartingPower to MaxPower.
     */
    public static double shinraTensei_startingPower;       // power granted the instant you press the key
    /**
     * At the defaults a full 100-power release costs 100 * 35 = 3500 chakra, assuming the cost is
     * charged per point of power as the comment says.
     */
    public static double shinraTensei_chakraPerPower;      // chakra cost per point of power at release
    /**
     * Read through getFloat, so the stored double is the float value widened. The default 0.1f is
     * held as about 0.10000000149 and not as exactly 0.1.
     */
    public static double shinraTensei_chargeRatePerTick;   // how much power accumulates per tick held
    public static double shinraTensei_cooldownPerPower;    // ticks of cooldown added per point of power
    public static int    shinraTensei_minCooldownTicks;    // floor, even for a weak push
    /**
     * Declared float, unlike the other Shinra Tensei tuning values, because getFloat's result is
     * stored without widening. At the defaults a 100-power push deals 100 * 1.8 = 180.
     */
    public static float  shinraTensei_damageMultiplier;    // damage = power * this
    public static double shinraTensei_knockbackStrength;
    public static int    shinraTensei_invulnTicks;
    public static boolean shinraTensei_terrainDamage;
    /**
     * Clamped to 1..1000, so terrain damage can never begin at zero power.
     */
    public static int    shinraTensei_terrainThreshold;

    // ── Bansho Tenin (Universal Pull) ──────────────────────────────────────────
    public static double banshoTenin_chakraPerTick;        // per tick while the pull is held
    public static double banshoTenin_earthBlockChakra;     // one-off cost for dislodging a block
    /**
     * Clamped to 5..200 blocks, default 50.
     */
    public static double banshoTenin_maxRange;             // max reach to grab a target
    public static int    banshoTenin_cooldownTicks;

    // ── Chibaku Tensei (Deva Path) ─────────────────────────────────────────────
    public static double chibakuTensei_chakraCost;
    public static int    chibakuTensei_cooldownTicks;

    // ── Tengai Shinsei (Deva Path) ─────────────────────────────────────────────
    public static double tengaiShinsei_chakraCost;
    public static int    tengaiShinsei_cooldownTicks;
    /**
     * Clamped to 0..1, so a drop never costs more than a full summon. At the defaults it costs 0.2
     * * 5000 = 1000 chakra, assuming it scales ChakraCost as the description says.
     */
    public static double tengaiShinsei_satelliteDropCostMult;  // fraction of full cost to drop an already-summoned satellite
    public static int    tengaiShinsei_satelliteDropCooldownTicks; // cools the satellite-drop action itself
    public static int    tengaiShinsei_flightDurationTicks;

    // ── Preta Path ─────────────────────────────────────────────────────────────
    public static double pretaPath_chakraCost;
    public static int    pretaPath_cooldownTicks;
    public static int    pretaPath_shieldLifespanTicks;    // 0 = shield never auto-expires, toggled manually

    // ── Naraka Path ────────────────────────────────────────────────────────────
    public static double narakaPath_chakraCost;
    public static int    narakaPath_cooldownTicks;

    // ── Animal Path ────────────────────────────────────────────────────────────
    public static double animalPath_chakraCost;
    public static int    animalPath_cooldownTicks;

    // ── Asura Path (Pure Rinnegan) ─────────────────────────────────────────────
    public static int    asuraPath_cooldownTicks;

    // ── Outer Path ─────────────────────────────────────────────────────────────
    public static double outerPath_chakraCost;
    /**
     * Stored as a double but read through getFloat in the range 0..200. Callers compare against it
     * as a decimal value even though levels are whole numbers.
     */
    public static double outerPath_requiredNinjaLevel;
    public static int    outerPath_cooldownTicks;
    // ──────────────────────────────────────────────────────────────────────────

    public static void init(FMLPreInitializationEvent event) {
        // Resolves dynamicdojutsu under the mod configuration directory. mkdirs also creates any
        // missing parent folders, and its boolean result is ignored.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // Each call to init builds a fresh Configuration and drops the old one, so getConfig
        // afterwards returns the new object.
        config = new Configuration(new File(configDir, "Rinnegan_Abilities.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            // Reads the file from disk. Any key the get calls below ask for that the file lacks is
            // added with its default, which marks the configuration as changed so the finally
            // block writes it.
            config.load();

            // ── Shinra Tensei ─────────────────────────────────────────────────
            String catST = "shinra_tensei";
            // Sets the text Forge writes above the shinra_tensei category in the file. It does not
            // affect any value.
            config.addCustomCategoryComment(catST, "Shinra Tensei (Almighty Push) — hold to charge power, release to unleash a radial repulsion.\n"
                    + "Chakra cost and cooldown both scale with the power you charged to.");

            // getFloat clamps a value outside the given range to the nearest bound and falls back
            // to the default when the text cannot be parsed. For example, a MaxPower of 5000 in
            // the file reads as 1000.
            shinraTensei_maxPower = config.getFloat("MaxPower", catST, 100.0f, 1.0f, 1000.0f,
                    "Maximum power the charge can reach.");
            shinraTensei_minPower = config.getFloat("MinPower", catST, 5.0f, 0.0f, 1000.0f,
                    "Minimum power required for a release to actually fire.");
            shinraTensei_startingPower = config.getFloat("StartingPower", catST, 10.0f, 0.0f, 1000.0f,
                    "Power the charge starts at the instant the key is pressed.");
            shinraTensei_chakraPerPower = config.getFloat("ChakraPerPower", catST, 35.0f, 0.0f, 1000.0f,
                    "Chakra consumed per point of power on release.");
            shinraTensei_chargeRatePerTick = config.getFloat("ChargeRatePerTick", catST, 0.1f, 0.01f, 20.0f,
                    "Power gained per tick while the key is held.");
            shinraTensei_cooldownPerPower = config.getFloat("CooldownPerPower", catST, 8.0f, 0.0f, 100.0f,
                    "Cooldown ticks added per point of power. Default 8 -> a full 100-power push = 800t (40s).");
            // getInt clamps in the same way, so a negative floor in the file reads as 0 ticks.
            shinraTensei_minCooldownTicks = config.getInt("MinCooldownTicks", catST, 40, 0, 12000,
                    "A floor on the cooldown regardless of how little power was used.");
            shinraTensei_damageMultiplier = config.getFloat("DamageMultiplier", catST, 1.8f, 0.0f, 50.0f,
                    "Damage dealt = power * this.");
            shinraTensei_knockbackStrength = config.getFloat("KnockbackStrength", catST, 2.0f, 0.0f, 20.0f,
                    "Knockback strength applied to caught entities.");
            shinraTensei_invulnTicks = config.getInt("InvulnTicks", catST, 60, 0, 400,
                    "I-frames granted to the caster on release.");
            shinraTensei_terrainDamage = config.getBoolean("TerrainDamage", catST, true,
                    "Whether a strong enough push craters terrain.");
            shinraTensei_terrainThreshold = config.getInt("TerrainThreshold", catST, 20, 1, 1000,
                    "Minimum power before terrain destruction happens.");

            // ── Bansho Tenin ──────────────────────────────────────────────────
            String catBT = "bansho_tenin";
            config.addCustomCategoryComment(catBT, "Bansho Tenin (Universal Pull) — hold to drag a grabbed target or dislodged blocks toward you.");

            banshoTenin_chakraPerTick = config.getFloat("ChakraPerTick", catBT, 0.5f, 0.0f, 100.0f,
                    "Chakra drained each tick the pull is held.");
            banshoTenin_earthBlockChakra = config.getFloat("EarthBlockChakraCost", catBT, 25.0f, 0.0f, 1000.0f,
                    "One-off chakra cost to dislodge a chunk of earth (sneak + look at a block).");
            banshoTenin_maxRange = config.getFloat("MaxRange", catBT, 50.0f, 5.0f, 200.0f,
                    "Maximum reach to grab a target.");
            // Keys such as CooldownTicks and ChakraCost repeat across categories. Forge stores
            // properties per category, so each category has its own copy of these keys.
            banshoTenin_cooldownTicks = config.getInt("CooldownTicks", catBT, 200, 0, 12000,
                    "Cooldown after releasing the pull. Default 200 (10s).");

            // ── Chibaku Tensei ────────────────────────────────────────────────
            String catCT = "chibaku_tensei";
            config.addCustomCategoryComment(catCT, "Deva Path — Chibaku Tensei. A massive gravitational sphere.");
            chibakuTensei_chakraCost = config.getFloat("ChakraCost", catCT, 5000.0f, 0.0f, 100000.0f,
                    "Chakra cost to form the sphere.");
            chibakuTensei_cooldownTicks = config.getInt("CooldownTicks", catCT, 6000, 0, 72000,
                    "Cooldown in ticks. Default 6000 (5 minutes).");

            // ── Tengai Shinsei ─────────────────────────────────────────────
            String catTS = "tengai_shinsei";
            config.addCustomCategoryComment(catTS, "Deva Path — Tengai Shinsei. Sneak to cast. Summons a meteor, or drops a hovering\n"
                    + "satellite you already summoned. BOTH actions are now on a cooldown (the drop was\n"
                    + "previously free and un-throttled — that was the meteor spam).");
            tengaiShinsei_chakraCost = config.getFloat("ChakraCost", catTS, 5000.0f, 0.0f, 100000.0f,
                    "Chakra cost to summon a new meteor.");
            tengaiShinsei_cooldownTicks = config.getInt("CooldownTicks", catTS, 6000, 0, 72000,
                    "Cooldown after summoning a meteor. Default 6000 (5 minutes).");
            // getFloat rejects nothing in 0..1. A value of 0 makes dropping a satellite cost no
            // chakra.
            tengaiShinsei_satelliteDropCostMult = config.getFloat("SatelliteDropCostMultiplier", catTS, 0.2f, 0.0f, 1.0f,
                    "Fraction of the full chakra cost to drop an already-summoned hovering satellite.");
            tengaiShinsei_satelliteDropCooldownTicks = config.getInt("SatelliteDropCooldownTicks", catTS, 1200, 0, 72000,
                    "Cooldown after dropping a satellite. Default 1200 (60s). Set >0 to stop drop-spam.");
            tengaiShinsei_flightDurationTicks = config.getInt("FlightDurationTicks", catTS, 300, 0, 6000,
                    "How long the Flight effect granted on cast lasts.");

            // ── Preta Path ──────────────────────────────────────────────────────
            String catPP = "preta_path";
            config.addCustomCategoryComment(catPP, "Preta Path — chakra absorption shield.");
            pretaPath_chakraCost = config.getFloat("ChakraCost", catPP, 10.0f, 0.0f, 5000.0f,
                    "Chakra cost to raise the shield.");
            pretaPath_cooldownTicks = config.getInt("CooldownTicks", catPP, 100, 0, 12000,
                    "Cooldown after the shield goes down / is re-cast. Default 100 (5s).");
            // Zero sits at the bottom of the range and is the default, so the shield never expires
            // on a timer unless the file sets a positive value.
            pretaPath_shieldLifespanTicks = config.getInt("ShieldLifespanTicks", catPP, 0, 0, 24000,
                    "Auto-expire the shield after this many ticks. 0 = never (manual only).");

            // ── Naraka Path ─────────────────────────────────────────────────
            String catNP = "naraka_path";
            config.addCustomCategoryComment(catNP, "Naraka Path — summons the King of Hell.");
            narakaPath_chakraCost = config.getFloat("ChakraCost", catNP, 100.0f, 0.0f, 10000.0f,
                    "Chakra cost to summon the King of Hell.");
            narakaPath_cooldownTicks = config.getInt("CooldownTicks", catNP, 400, 0, 24000,
                    "Cooldown between summons. Default 400 (20s).");

            // ── Animal Path ─────────────────────────────────────────────────
            String catAP = "animal_path";
            config.addCustomCategoryComment(catAP, "Animal Path — hold to cycle a summon, release to summon/unsummon a giant beast.");
            animalPath_chakraCost = config.getFloat("ChakraCost", catAP, 200.0f, 0.0f, 10000.0f,
                    "Chakra cost per summon.");
            animalPath_cooldownTicks = config.getInt("CooldownTicks", catAP, 300, 0, 24000,
                    "Cooldown between summons. Default 300 (15s).");

            // ── Asura Path ──────────────────────────────────────────────────
            String catAsura = "asura_path";
            config.addCustomCategoryComment(catAsura, "Asura Path — equips the mechanised arm cannon + armour (pure Rinnegan only).");
            asuraPath_cooldownTicks = config.getInt("CooldownTicks", catAsura, 100, 0, 12000,
                    "Cooldown between toggling the Asura arsenal. Default 100 (5s).");

            // ── Outer Path ──────────────────────────────────────────────────
            String catOP = "outer_path";
            config.addCustomCategoryComment(catOP, "Outer Path — summons the Gedo Mazo (or the Ten Tails if all nine beasts are sealed).");
            outerPath_chakraCost = config.getFloat("ChakraCost", catOP, 2000.0f, 0.0f, 100000.0f,
                    "Chakra cost to summon.");
            // Widened from float to double, like the other getFloat values stored in double
            // fields.
            outerPath_requiredNinjaLevel = config.getFloat("RequiredNinjaLevel", catOP, 90.0f, 0.0f, 200.0f,
                    "Minimum ninja level to use Outer Path.");
            outerPath_cooldownTicks = config.getInt("CooldownTicks", catOP, 2400, 0, 72000,
                    "Cooldown between summons. Default 2400 (2 minutes).");

        } catch (Exception e) {
            // An exception stops the read at the failing key. Fields assigned before it keep their
            // new values, while later ones keep their previous values, which are zero on the first
            // load.
            System.err.println("[ShinobiAddon] Error loading Rinnegan ability config!");
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so keys added before the failure are still saved. When
            // nothing changed the file is not rewritten.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Persists edits made through the object from getConfig. It does nothing before init, or when
     * no property has changed.
     */
    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    /**
     * Returns the shared object, or null before init. Changing a property through it does not
     * update the static fields until reload runs loadConfig.
     */
    public static Configuration getConfig() {
        return config;
    }

    /** Re-reads values at runtime without a full restart. */
    public static void reload() {
        // Calls config.load again, so changes made to the file on disk replace the current field
        // values. Before init it does nothing.
        if (config != null) {
            loadConfig();
        }
    }
}
