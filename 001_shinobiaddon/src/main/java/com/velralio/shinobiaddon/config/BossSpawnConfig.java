package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * All configurable values come from one file: config/shinobiaddon/Boss_Spawn_Config.cfg
 *
 * SYSTEMS
 * ───────
 * 1. VANILLA BIOME SPAWNING
 *    Common/semi-rare NPCs spawn naturally via Minecraft's own engine,
 *    weighted against the other entries in each biome's creature list.
 *    NPCs: Medical Ninja, Default Uchiha, Neji, Chino, Nanashi, Naori
 *
 * 2. TICK-BASED SPAWNING
 *    Rare/legendary bosses are checked every SpawnCheckInterval ticks. Each
 *    type has its own rarity (1-in-N). A world cap and a cooldown limit
 *    how many can appear.
 *    NPCs: Fugaku, Sasuke, Shisui, Izuna, Madara, Indra
 *
 * RARITY FORMULA
 * ──────────────
 *   avg_real_minutes = rarity × (SpawnCheckInterval / 1200)
 *   With defaults:
 *     rarity  600 → ~10 hrs  (Fugaku, Sasuke, Shisui)
 *     rarity 2000 → ~33 hrs  (Izuna)
 *     rarity 5000 → ~83 hrs  (Madara, Indra)
 */
public class BossSpawnConfig {

    /**
     * This stays null until init runs. Until then reload does nothing, and loadConfig must not be
     * called.
     */
    public static Configuration config;

    // Master toggle for all natural NPC spawning (vanilla-biome and tick-based).
    public static boolean enableBossSpawning = true;

    // Medical Ninja is a trader.
    public static boolean enableTraderSpawning = true;

    // Vanilla biome spawn weights
    // Weight relative to other entries in the biome's creature list.
    // Vanilla cow = 8, sheep = 12.
    // Our NPCs use weight 1-3 so they are rarer.
    public static int medicalNinjaSpawnWeight   = 2;
    // Wild (non-village) spawning weight. Set to 0 to restrict Medical Ninja
    // to village biomes only.
    public static int medicalNinjaWildWeight    = 1;
    public static int defaultUchihaSpawnWeight  = 3;
    public static int nejiSpawnWeight           = 1;
    public static int chinoSpawnWeight          = 1;
    public static int nanashiSpawnWeight        = 1;
    public static int naoriSpawnWeight          = 1;

    // Minimum blocks away from a player before a vanilla-spawned NPC can appear.
    public static int minVanillaSpawnDistFromPlayer = 24;

    // Tick-based spawn system
    // Ticks between spawn checks. 1200 = 1 real minute.
    // Scale rarity proportionally if you change this.
    public static int bossSpawnCheckInterval = 1200;

    // Max legendary bosses spawned in one check cycle.
    public static int maxSpawnsPerCycle = 2;

    // Minimum ticks before the same boss type can spawn again. 72000 = 1 real hour.
    public static int spawnCooldownTicks = 72000;

    // Tick-based boss rarities
    // 1-in-N per check cycle. Expected real minutes = rarity × (interval / 1200).
    public static int fugakuSpawnRarity = 600;
    public static int sasukeSpawnRarity = 600;
    public static int shisuiSpawnRarity = 600;
    public static int izunaSpawnRarity  = 2000;
    public static int madaraSpawnRarity = 5000;
    public static int indraSpawnRarity  = 5000;

    // World caps — apply to BOTH naturally spawned and tick-spawned NPCs.
    // Maximum of each type allowed in the loaded world simultaneously.
    // Set to 0 to disable spawning of that NPC type entirely.
    public static int maxMedicalNinja  = 3;
    public static int maxDefaultUchiha = 4;
    public static int maxNeji          = 2;
    public static int maxChino         = 2;
    public static int maxNanashi       = 2;
    public static int maxNaori         = 2;
    public static int maxFugaku        = 1;
    public static int maxSasuke        = 2;
    public static int maxShisui        = 2;
    public static int maxIzuna         = 1;
    public static int maxMadara        = 1;
    public static int maxIndra         = 1;

    // Initialisation
    public static void init(FMLPreInitializationEvent event) {
        // Resolves to config/shinobiaddon/Boss_Spawn_Config.cfg under the mod configuration
        // directory passed in by the event.
        File cfgFile = new File(event.getModConfigurationDirectory(),
                "shinobiaddon/Boss_Spawn_Config.cfg");
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * Each field is read from the file in order. The defaults passed here must match the field
     * initialisers, or the fallback after an error will differ from a fresh file.
     */
    private static void loadConfig() {
        try {
            // Reads the existing file into memory. The getters below create any entry missing from
            // it, using its default.
            config.load();

            // master toggles
            String masterCat = "master";
            config.addCustomCategoryComment(masterCat, "Global on/off toggles.");
            enableBossSpawning = config.getBoolean(
                "EnableBossSpawning", masterCat, true,
                "Enable all natural NPC spawning (both vanilla-biome and tick-based).");
            enableTraderSpawning = config.getBoolean(
                "EnableTraderSpawning", masterCat, true,
                "Enable Medical Ninja trader spawning specifically.");

            // vanilla biome spawns
            String vanCat = "vanilla_spawn";
            config.addCustomCategoryComment(vanCat,
                "Settings for zero-overhead biome-list spawning.\n" +
                "These NPCs spawn naturally via Minecraft's own engine:\n" +
                "  Medical Ninja, Default Uchiha, Neji, Chino, Nanashi, Naori\n\n" +
                "spawn_weight: relative to other entries in each biome's creature list.\n" +
                "  Vanilla cows = 8, sheep = 12. Our entries use 1-3 so they are rarer.\n" +
                "  Set to 0 to disable natural spawning for that NPC type entirely.\n\n" +
                "min_spawn_dist_from_player: NPCs won't appear within this many blocks\n" +
                "  of any online player.");

            // The key and category strings are the names stored in the file. Renaming one orphans
            // the user's value, and the default is written back under the new name.
            medicalNinjaSpawnWeight  = config.getInt("MedicalNinjaWeight",  vanCat, 2, 0, 100,
                "Village biomes (plains, desert, savanna, taiga, forest). " +
                "Also appears in all biomes at MedicalNinjaWildWeight.");
            medicalNinjaWildWeight   = config.getInt("MedicalNinjaWildWeight", vanCat, 1, 0, 100,
                "Weight for Medical Ninja in non-village biomes (wild spawning). " +
                "Set to 0 to restrict to village biomes only.");
            defaultUchihaSpawnWeight = config.getInt("DefaultUchihaWeight",   vanCat, 3, 0, 100, "All biomes.");
            nejiSpawnWeight          = config.getInt("NejiWeight",            vanCat, 1, 0, 100, "All biomes.");
            chinoSpawnWeight         = config.getInt("ChinoWeight",           vanCat, 1, 0, 100, "All biomes.");
            nanashiSpawnWeight       = config.getInt("NanashiWeight",         vanCat, 1, 0, 100, "All biomes.");
            naoriSpawnWeight         = config.getInt("NaoriWeight",           vanCat, 1, 0, 100, "All biomes.");
            minVanillaSpawnDistFromPlayer = config.getInt("MinSpawnDistFromPlayer", vanCat, 24, 0, 256,
                "Minimum blocks away from any player before a vanilla-spawned NPC may appear.");

            // tick-based spawns
            String tickCat = "tick_spawn";
            config.addCustomCategoryComment(tickCat,
                "Settings for the tick-based spawner used by rare/legendary bosses:\n" +
                "  Fugaku, Sasuke, Shisui, Izuna, Madara, Indra\n\n" +
                "These use a tick-based approach to guarantee a hard global world cap.\n\n" +
                "avg_minutes = rarity × (SpawnCheckInterval / 1200)\n" +
                "  With default interval 1200 (1 real minute):\n" +
                "    rarity  600 → ~10 hrs  (Fugaku/Sasuke/Shisui)\n" +
                "    rarity 2000 → ~33 hrs  (Izuna)\n" +
                "    rarity 5000 → ~83 hrs  (Madara/Indra)");
            // Forge clamps the read value into the given range. Here that is 200 to 72000 ticks,
            // i.e. 10 seconds to 1 hour between checks. Doubling the interval to 2400 turns rarity
            // 600 into about 1200 minutes, or 20 hours.
            bossSpawnCheckInterval    = config.getInt("SpawnCheckInterval",   tickCat, 1200, 200, 72000,
                "Ticks between spawn checks. 1200 = 1 real minute.\n" +
                "Scale rarity proportionally if you change this.");
            maxSpawnsPerCycle         = config.getInt("MaxSpawnsPerCycle",    tickCat, 2,    1,   10,
                "Max legendary bosses that can spawn in one check cycle across all players.");
            // The upper bound 1728000 is 24 × 72000, one day. A value of 0 allows the same type
            // again on the next check.
            spawnCooldownTicks        = config.getInt("SpawnCooldownTicks",   tickCat, 72000, 0,  1728000,
                "Minimum ticks before the same boss type can spawn again.\n" +
                "72000 = 1 hour. Prevents back-to-back Madara spawns.");

            String rarCat = "boss_rarity";
            config.addCustomCategoryComment(rarCat,
                "1-in-N chance per tick-system check for each legendary boss.\n" +
                "Lower = more common. See tick_spawn for the expected-time formula.");
            // The minimum of 1 means a 1-in-1 chance, so that boss is rolled successfully on every
            // check, limited only by the cap, cooldown and MaxSpawnsPerCycle.
            fugakuSpawnRarity = config.getInt("FugakuRarity", rarCat, 600,  1, 100000, "Fugaku Uchiha");
            sasukeSpawnRarity = config.getInt("SasukeRarity", rarCat, 600,  1, 100000, "Sasuke Uchiha");
            shisuiSpawnRarity = config.getInt("ShisuiRarity", rarCat, 600,  1, 100000, "Shisui Uchiha");
            izunaSpawnRarity  = config.getInt("IzunaRarity",  rarCat, 2000, 1, 100000, "Izuna Uchiha");
            madaraSpawnRarity = config.getInt("MadaraRarity", rarCat, 5000, 1, 100000, "Madara Uchiha — legendary");
            indraSpawnRarity  = config.getInt("IndraRarity",  rarCat, 5000, 1, 100000, "Indra Otsutsuki — legendary");

            // world caps
            String capCat = "world_caps";
            config.addCustomCategoryComment(capCat,
                "Maximum of each NPC type allowed in the loaded world simultaneously.\n" +
                "Applies to BOTH the vanilla-biome and tick-based systems.\n" +
                "Set to 0 to effectively disable natural spawning of that type.");
            // An empty comment leaves only the range and default in the file; the category comment
            // above explains these entries.
            maxMedicalNinja  = config.getInt("MaxMedicalNinja",  capCat, 3, 0, 1000, "");
            maxDefaultUchiha = config.getInt("MaxDefaultUchiha", capCat, 4, 0, 1000, "");
            maxNeji          = config.getInt("MaxNeji",          capCat, 2, 0, 1000, "");
            maxChino         = config.getInt("MaxChino",         capCat, 2, 0, 1000, "");
            maxNanashi       = config.getInt("MaxNanashi",       capCat, 2, 0, 1000, "");
            maxNaori         = config.getInt("MaxNaori",         capCat, 2, 0, 1000, "");
            maxFugaku        = config.getInt("MaxFugaku",        capCat, 1, 0, 1000, "");
            maxSasuke        = config.getInt("MaxSasuke",        capCat, 2, 0, 1000, "");
            maxShisui        = config.getInt("MaxShisui",        capCat, 2, 0, 1000, "");
            maxIzuna         = config.getInt("MaxIzuna",         capCat, 1, 0, 1000, "");
            maxMadara        = config.getInt("MaxMadara",        capCat, 1, 0, 1000, "");
            maxIndra         = config.getInt("MaxIndra",         capCat, 1, 0, 1000, "");

        } catch (Exception e) {
            // A failed load is only logged. Fields not yet reached keep their previous values: the
            // field initialisers on first load, the last loaded values on reload.
            System.err.println("[ShinobiAddon] Error loading boss spawn config: " + e.getMessage());
        } finally {
            // This runs even after an exception, so entries read before the failure still reach
            // disk. It writes only when a getter added a missing key or altered an entry, so an
            // unchanged file is left untouched.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * Rereads the same file into the static fields. Callers that copied a value earlier keep the
     * old copy.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
