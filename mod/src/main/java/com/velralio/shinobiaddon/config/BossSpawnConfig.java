package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Configuration for the mod's ninja NPCs.
 *
 * Spawning is split into two independent systems:
 *
 * 1. VANILLA-STYLE BIOME SPAWNING
 *    Common NPCs (Medical Ninja, Default Uchiha, Neji, Chino, Nanashi, Naori) spawn through
 *    each biome's spawn list, so Minecraft's own engine handles spawn sampling.
 *    Configure weights via *SpawnWeight (0 = disabled).
 *
 * 2. TICK-BASED SPAWNING
 *    Rare bosses (Fugaku, Sasuke, Shisui, Izuna, Madara, Indra) use a tick-based spawner so a
 *    hard global world cap can be enforced.
 *
 * Intervals and cooldowns are in ticks (72000 = 1 real hour); the max* values are hard
 * ceilings of each NPC type loaded in the world at once.
 */
public class BossSpawnConfig {

    /**
     * Null until init() runs; reload() relies on that check.
     */
    public static Configuration config;

    // ================================================
    // MASTER TOGGLE
    // ================================================
    public static boolean enableBossSpawning = true;
    
    // Independent Toggles for Traders
    public static boolean enableTraderSpawning = true;
    public static boolean enableTaijutsuVendorSpawning = true;

    // ================================================
    // VANILLA-STYLE BIOME SPAWN WEIGHTS
    // 0 = disabled. Higher = more common.
    // ================================================
    // Medical ninja spawning has split weights so village and wild biomes can tune independently.
    public static int medicalNinjaSpawnWeight   = 2;  // village biomes (plains, desert, savanna, taiga, forest)
    /**
     * A wild weight of 0 limits the NPC to village biomes.
     */
    public static int medicalNinjaWildWeight    = 1;  // all other biomes (wild spawning)
    // Taijutsu scroll vendor uses the same village/wild split as the medical ninja above.
    public static int taijutsuVendorSpawnWeight = 2;  // village biomes
    public static int taijutsuVendorWildWeight  = 1;  // all other biomes (wild spawning)
    public static int defaultUchihaSpawnWeight  = 2;  // all biomes
    public static int nejiSpawnWeight           = 1;  // all biomes
    public static int chinoSpawnWeight          = 1;  // all biomes
    public static int nanashiSpawnWeight        = 1;  // all biomes
    public static int naoriSpawnWeight          = 1;  // all biomes
    
    // Minimum distance an NPC must be from any player (blocks) before auto-spawning.
    // Prevents NPCs from popping in visibly next to players.
    public static int minVanillaSpawnDistFromPlayer = 24;

    // Minimum distance, in blocks, kept between two NPCs of the SAME type, so identical NPCs
    // don't clump in one area. Keep it well below normal exploration range so they stay easy to find.
    public static int commonNpcMinSeparation = 350;

    // ================================================
    // TICK-BASED SPAWNER SETTINGS (rare bosses only)
    // These are checked every `bossSpawnCheckInterval` ticks.
    // Expected time-to-spawn per boss = rarity * (bossSpawnCheckInterval / 1200) minutes.
    // With interval=1200 (1 real minute) and rarity=600 → ~10 hrs.
    // ================================================

    // How many ticks between spawn checks. 1200 = 1 real minute between rolls.
    // Lower = more frequent rolls. Scale your rarity values proportionally if you change this.
    public static int bossSpawnCheckInterval = 1200;

    // How many legendary bosses (Fugaku, Sasuke, etc.) can spawn per check cycle across all players.
    public static int maxSpawnsPerCycle = 1;

    // Minimum ticks before the same boss type can spawn again.
    // 72000 = 1 real hour. This prevents back-to-back spawns of the same boss.
    public static int spawnCooldownTicks = 72000;

    // Minimum blocks that separate two bosses of the same type (Sasuke/Shisui only, since those
    // allow 2 in the world). Stops both copies spawning near the same player.
    public static int bossMinSeparation = 600;

    // Spawn rarity: 1-in-N chance per check cycle.
    // Lower number = spawns more often. These values give roughly the timing noted above.
    public static int fugakuSpawnRarity = 600;    // ~10 hrs
    public static int sasukeSpawnRarity = 600;    // ~10 hrs
    public static int shisuiSpawnRarity = 600;    // ~10 hrs
    
    /**
     * These three carry no timing note. At the default interval, rarity 600 gives the same ~10 hrs
     * as Fugaku.
     */
    public static int raiSpawnRarity = 600; 
    public static int nakaSpawnRarity = 600; 
    public static int baruSpawnRarity = 600; 
    
    public static int izunaSpawnRarity  = 2000;   // ~33 hrs
    public static int madaraSpawnRarity = 5000;   // ~83 hrs — legendary
    public static int indraSpawnRarity  = 5000;   // ~83 hrs — legendary

    // ================================================
    // TICK-BASED SQUAD / BATTLE SPAWNER (genin groups)
    //   - Peaceful squads of 3 genin from one village.
    //   - Rarer 3-vs-3 rival village battles.
    // Checked every SquadCheckInterval ticks for each online player. The rival-battle roll is checked
    // FIRST each cycle, so it isn't starved out by the more common peaceful-squad roll.
    // ================================================
    // Master switch for this whole system.
    public static boolean enableGeninSquadSpawning = true;

    // How many ticks between spawn checks. 1200 = 1 real minute.
    public static int geninSquadCheckInterval = 1200;

    // Rarity: 1-in-N chance per player per check cycle. Lower = spawns more often.
    public static int geninSquadRarity = 28;    // peaceful 3-genin squad
    /**
     * Rolled before the squad roll each cycle. At one check a minute that is about 100 minutes per
     * player for a battle against about 28 for a squad.
     */
    public static int geninBattleRarity = 100;  // 3-vs-3 rival village battle

    /**
     * Cooldowns are world-wide, not per player: 4500 ticks = 3.75 min, 9000 = 7.5 min.
     */
    public static int geninSquadCooldownTicks = 4500;    // min ticks between two peaceful-squad spawns
    public static int geninBattleCooldownTicks = 9000;   // min ticks between two rival-battle spawns

    // Minimum / maximum distance (blocks) from the triggering player where a squad/battle may spawn.
    public static int geninSquadMinDist = 20;
    /**
     * Distances are blocks from the triggering player; the 20..48 default band keeps spawns off
     * the player yet nearby.
     */
    public static int geninSquadMaxDist = 48;

    // Loose overall cap on genin spawned by this system (all squads and battles combined).
    public static int maxGeninFromSquadSpawner = 30;

    // Whether a genin squad/battle side can ALSO spawn a jonin leader (counted against the shared
    // maxJoninFromSpawners budget below, together with the solo-wandering jonin).
    public static boolean enableJoninSquadLeaders    = true;  // master switch
    /**
     * A probability in 0.0-1.0, not a 1-in-N rarity like the other rolls.
     */
    public static double  joninSquadLeaderChance     = 0.15;  // 15% chance per rolled genin squad/battle side

    // ================================================
    // TICK-BASED SQUAD SPAWNER (CHUNIN groups) — same shape as the genin system above, just rarer
    // ================================================
    // Master switch for this whole system.
    public static boolean enableChuninSquadSpawning = true;

    // How many ticks between spawn checks. 1200 = 1 real minute.
    public static int chuninSquadCheckInterval = 1200;

    // Rarity: 1-in-N chance per player per check cycle.
    public static int chuninSquadRarity = 65;
    /**
     * At the default interval, about 65 minutes per player for a squad and 220 for a battle.
     */
    public static int chuninBattleRarity = 220;

    // Cooldowns (ticks) between two chunin group spawns of each kind anywhere in the world.
    public static int chuninSquadCooldownTicks  = 6500;
    /**
     * 6500 ticks ≈ 5.4 min, 13000 ≈ 10.8 min.
     */
    public static int chuninBattleCooldownTicks = 13000;

    // Spawn distance band + loose overall cap, same role as the genin system's equivalents above.
    public static int chuninSquadMinDist = 20;
    public static int chuninSquadMaxDist = 48;

    /**
     * Lower than the genin cap of 30, matching the rarer chunin rolls.
     */
    public static int maxChuninFromSquadSpawner = 16;

    // ================================================
    // TICK-BASED SOLO CHUNIN/JONIN SPAWNER (wandering lone ninja) — chunin and up only, no genin.
    // ================================================
    // Master switch for lone wandering chunin spawns.
    public static boolean enableChuninSoloSpawning = true;
    public static int chuninSoloCheckInterval = 1200; // 1 real minute
    /**
     * About 18 minutes per player at one check a minute; the 2200-tick cooldown is about 1.8 min.
     */
    public static int chuninSoloRarity = 18;
    // Ticks between two solo chunin spawns anywhere in the world.
    public static int chuninSoloCooldownTicks = 2200;

    // Master switch for lone wandering jonin spawns.
    public static boolean enableJoninSoloSpawning = true;
    public static int joninSoloCheckInterval = 1200;  // 1 real minute
    /**
     * About 55 minutes per player at one check a minute; the 4500-tick cooldown is 3.75 min.
     */
    public static int joninSoloRarity = 55;
    // Ticks between two solo jonin spawns anywhere in the world.
    public static int joninSoloCooldownTicks = 4500;
    // The single cap shared by BOTH jonin sources (this solo roll AND the genin
    // squad/battle leader roll).
    public static int maxJoninFromSpawners = 8;

    // ================================================
    // SCRIPTED UCHIHA BRAWL EVENT (Rai, Naka, Baru, Naori vs Sharingan hunter jonin)
    // A rare free-for-all; only one runs at a time.
    // Also force-spawnable on demand with /brawlevent.
    // ================================================
    // Master switch for the NATURAL rare spawn. (The /brawlevent command always works regardless.)
    public static boolean enableBrawlEvent = true;

    // How many ticks between rolls. 600 = 30 real seconds.
    public static int brawlEventCheckInterval = 600;

    // Rarity: 1-in-N chance per player per check cycle once eligible.
    public static int brawlEventRarity = 900;

    // Minimum ticks between two brawl events. 24000 = 20 real minutes.
    public static int brawlEventCooldownTicks = 24000;

    // How many Sharingan jonin spawn on the hunter side.
    public static int brawlJoninCount = 4;

    // If no player is within 120 blocks of the fight for this many ticks, the survivors
    // slip away and the event ends. 3600 = 3 real minutes.
    public static int brawlDespawnIfNoPlayerTicks = 3600;

    // ================================================
    // HARD WORLD CAPS — maximum simultaneously loaded in the world.
    // Applies to BOTH vanilla-biome spawning AND tick-based spawning combined.
    // Set to 0 to effectively disable natural spawning of that NPC type.
    // ================================================
    public static int maxMedicalNinja   = 3;   // Trader
    /**
     * Caps count NPCs loaded at the same time, not spawns over time, so a killed or unloaded NPC
     * frees its slot.
     */
    public static int maxTaijutsuVendor = 3;   // Taijutsu Scroll Vendor
    public static int maxDefaultUchiha  = 3;   // Default Uchiha
    public static int maxNeji           = 2;
    public static int maxChino          = 2;
    public static int maxNanashi        = 2;
    public static int maxNaori          = 2;
    public static int maxFugaku         = 1;   // only 1 at a time
    public static int maxSasuke         = 2;
    public static int maxShisui         = 2;
    public static int maxRai            = 2;
    public static int maxNaka           = 2;
    public static int maxBaru           = 2;
    public static int maxIzuna          = 1;   // only 1 at a time
    /**
     * Setting either legendary cap to 0 stops its natural spawning, whatever its rarity.
     */
    public static int maxMadara         = 1;   // Legendary — only 1 in the entire world
    public static int maxIndra          = 1;   // Legendary — only 1 in the entire world

    // ================================================
    // INITIALIZATION
    // ================================================
    public static void init(FMLPreInitializationEvent event) {
        // Resolves under the Forge config directory in a dynamicdojutsu subfolder. Changing the
        // folder or file name leaves existing files unread, and every value falls back to its
        // default.
        File cfgFile = new File(
            event.getModConfigurationDirectory(),
            "dynamicdojutsu/Boss_Spawn_Config.cfg"
        );
        // Each init() call replaces any earlier Configuration; reload() reuses this instance.
        config = new Configuration(cfgFile);
        loadConfig();
    }

    /**
     * Reads every setting into the static fields and adds defaults for missing keys. An exception
     * ends the try block early: fields read before the failure take file values, later ones keep
     * what they already held (initializer or previous load). The finally block runs either way.
     */
    private static void loadConfig() {
        // Tracked on its own so the file is rewritten after the legacy category is dropped,
        // whatever hasChanged() reports.
        boolean removedLegacyCategory = false;
        try {
            config.load();
            
            // Wipe the old category from the file if it exists to clean up old configs
            if (config.hasCategory("boss_spawn_settings")) {
                // The whole old category goes, values included; nothing in it carries over to the
                // new keys, so players who tuned it are back on defaults.
                config.removeCategory(config.getCategory("boss_spawn_settings"));
                removedLegacyCategory = true;
            }

            // Category names are part of the file layout; renaming one leaves its stored values
            // unread.
            final String masterCat = "master";
            config.addCustomCategoryComment(masterCat, "Global on/off toggles.");

            // The master switch and the two vendor switches are separate keys in one category;
            // each vendor key covers only its own NPC.
            enableBossSpawning    = config.getBoolean("EnableBossSpawning",    masterCat, true,
                "Enable all natural NPC spawning (both vanilla-biome and tick-based).");

            enableTraderSpawning = config.getBoolean("EnableTraderSpawning", masterCat, true,
                "Enable Medical Ninja trader spawning specifically.");

            enableTaijutsuVendorSpawning = config.getBoolean("EnableTaijutsuVendorSpawning", masterCat, true,
                "Enable Taijutsu Scroll Vendor spawning specifically.");

            // ---- Vanilla biome spawn weights ----
            final String vanCat = "vanilla_spawn";
            // Weights are relative to each biome's creature list. Against a cow at 8, a weight of
            // 1 is an eighth as likely per pick.
            config.addCustomCategoryComment(vanCat,
                "Settings for zero-overhead biome-list spawning.\n" +
                "These NPCs spawn naturally via Minecraft's own engine:\n" +
                "  Medical Ninja, Default Uchiha, Neji, Chino, Nanashi, Naori\n\n" +
                "spawn_weight: relative to other entries in each biome's creature list.\n" +
                "  Vanilla cows = 8, sheep = 12. Our entries use 1-3 so they are rarer.\n" +
                "  Set to 0 to disable natural spawning for that NPC type entirely.\n\n" +
                "min_spawn_dist_from_player: NPCs won't appear within this many blocks\n" +
                "  of any online player.");

            // getInt keeps each value within its min..max. The default passed here should match
            // the field initializer, so a field holds the same value before loading as after
            // loading a fresh file.
            medicalNinjaSpawnWeight = config.getInt("MedicalNinjaWeight", vanCat, 2, 0, 100,
                "Village biomes (plains, desert, savanna, taiga, forest). Also appears in all biomes at MedicalNinjaWildWeight.");
            medicalNinjaWildWeight  = config.getInt("MedicalNinjaWildWeight",  vanCat, 1, 0, 100,
                "Weight for Medical Ninja in non-village biomes (wild spawning). Set to 0 to restrict to village biomes only.");
            taijutsuVendorSpawnWeight = config.getInt("TaijutsuVendorWeight", vanCat, 2, 0, 100,
                "Village biomes (plains, desert, savanna, taiga, forest). Also appears in all biomes at TaijutsuVendorWildWeight.");
            taijutsuVendorWildWeight  = config.getInt("TaijutsuVendorWildWeight",  vanCat, 1, 0, 100,
                "Weight for the Taijutsu Scroll Vendor in non-village biomes (wild spawning). Set to 0 to restrict to village biomes only.");
            defaultUchihaSpawnWeight  = config.getInt("DefaultUchihaWeight", vanCat, 2, 0, 100,
                "All biomes. Slightly more common than the named NPCs below since it's the generic Uchiha.");
            nejiSpawnWeight           = config.getInt("NejiWeight",    vanCat, 1, 0, 100, "All biomes.");
            chinoSpawnWeight          = config.getInt("ChinoWeight",   vanCat, 1, 0, 100, "All biomes.");
            nanashiSpawnWeight        = config.getInt("NanashiWeight", vanCat, 1, 0, 100, "All biomes.");
            naoriSpawnWeight          = config.getInt("NaoriWeight",   vanCat, 1, 0, 100, "All biomes.");

            minVanillaSpawnDistFromPlayer = config.getInt("MinSpawnDistFromPlayer", vanCat, 24, 0, 256,
                "Minimum blocks away from any player before a vanilla-spawned NPC may appear.");
            commonNpcMinSeparation = config.getInt("CommonNpcMinSeparation", vanCat, 350, 0, 5000,
                "Minimum blocks between two NPCs of the SAME type. Prevents clumping without\n" +
                "making them hard to find — keep this well below normal exploration range.");

            // ---- Tick-based boss spawning ----
            final String tickCat = "tick_spawn";
            config.addCustomCategoryComment(tickCat,
                "Settings for the tick-based spawner used by rare/legendary bosses:\n" +
                "  Fugaku, Sasuke, Shisui, Izuna, Madara, Indra\n\n" +
                "These use a tick-based approach to guarantee a hard global world cap.\n\n" +
                "avg_minutes = rarity × (SpawnCheckInterval / 1200)\n" +
                "  With default interval 1200 (1 real minute):\n" +
                "    rarity  600 → ~10 hrs  (Fugaku/Sasuke/Shisui)\n" +
                "    rarity 2000 → ~33 hrs  (Izuna)\n" +
                "    rarity 5000 → ~83 hrs  (Madara/Indra)");

            // Stored under SpawnCheckInterval, not the field name. Renaming a key makes existing
            // files fall back to the default for it. The 200..72000 range means checks run at most
            // every 10 s and at least once an hour.
            bossSpawnCheckInterval = config.getInt("SpawnCheckInterval", tickCat, 1200, 200, 72000,
                "Ticks between spawn checks. 1200 = 1 real minute.\n" +
                "Scale rarity proportionally if you change this.");
            maxSpawnsPerCycle      = config.getInt("MaxSpawnsPerCycle", tickCat, 1, 1, 10,
                "Max legendary bosses that can spawn in one check cycle across all players.");
            // The upper bound of 1728000 ticks is 24 real hours; 0 means no minimum wait.
            spawnCooldownTicks     = config.getInt("SpawnCooldownTicks", tickCat, 72000, 0, 1728000,
                "Minimum ticks before the same boss type can spawn again.\n" +
                "72000 = 1 hour. Prevents back-to-back Madara spawns.");
            bossMinSeparation      = config.getInt("BossMinSeparation", tickCat, 600, 0, 10000,
                "Minimum blocks between two legendary bosses of the SAME type (only relevant\n" +
                "for Sasuke/Shisui, which allow 2 in the world). Prevents both copies spawning\n" +
                "near the same player.");

            final String rarCat = "boss_rarity";
            config.addCustomCategoryComment(rarCat,
                "1-in-N chance per tick-system check for each legendary boss.\n" +
                "Lower = more common. See tick_spawn for the expected-time formula.");

            // Rarity bounds start at 1 so a 1-in-N roll never has N = 0. At the default interval
            // the top value, 100000, is about 1667 hours.
            fugakuSpawnRarity = config.getInt("FugakuRarity", rarCat, 600,  1, 100000, "Fugaku Uchiha");
            sasukeSpawnRarity = config.getInt("SasukeRarity", rarCat, 600,  1, 100000, "Sasuke Uchiha");
            shisuiSpawnRarity = config.getInt("ShisuiRarity", rarCat, 600,  1, 100000, "Shisui Uchiha");
            
            raiSpawnRarity = config.getInt("RaiRarity", rarCat, 600,  1, 100000, "Rai Uchiha");
            nakaSpawnRarity = config.getInt("NakaRarity", rarCat, 600,  1, 100000, "Naka Uchiha");
            baruSpawnRarity = config.getInt("BaruRarity", rarCat, 600,  1, 100000, "Baru Uchiha");
            
            izunaSpawnRarity  = config.getInt("IzunaRarity", rarCat, 2000, 1, 100000, "Izuna Uchiha");
            madaraSpawnRarity = config.getInt("MadaraRarity", rarCat, 5000, 1, 100000, "Madara Uchiha — legendary");
            indraSpawnRarity  = config.getInt("IndraRarity", rarCat, 5000, 1, 100000, "Indra Otsutsuki — legendary");

            // ---- Genin squad/battle spawner ----
            final String squadCat = "genin_squad";
            config.addCustomCategoryComment(squadCat,
                "Tick-based spawner for genin group encounters:\n" +
                "  Peaceful squads of 3 (one village) and rarer 3-vs-3 rival village battles.\n\n" +
                "Checked every SquadCheckInterval ticks, once per online player. The rival battle\n" +
                "roll is checked first each cycle so it isn't starved out by the more common\n" +
                "peaceful-squad roll.");

            enableGeninSquadSpawning   = config.getBoolean("EnableGeninSquadSpawning", squadCat, true,
                "Enable genin squad/battle spawning entirely.");
            geninSquadCheckInterval    = config.getInt("SquadCheckInterval", squadCat, 1200, 200, 72000,
                "Ticks between checks. 1200 = 1 real minute.");
            geninSquadRarity           = config.getInt("SquadRarity", squadCat, 28, 1, 100000,
                "1-in-N chance per check per player for a peaceful 3-genin squad.");
            geninBattleRarity          = config.getInt("BattleRarity", squadCat, 100, 1, 100000,
                "1-in-N chance per check per player for a 3-vs-3 rival village battle.");
            geninSquadCooldownTicks    = config.getInt("SquadCooldownTicks", squadCat, 4500, 0, 1728000,
                "Minimum ticks between two peaceful-squad spawns anywhere in the world.");
            geninBattleCooldownTicks   = config.getInt("BattleCooldownTicks", squadCat, 9000, 0, 1728000,
                "Minimum ticks between two rival-battle spawns anywhere in the world.");
            // Min and max are read independently. The spawn band only makes sense while
            // SquadMinDist is at most SquadMaxDist.
            geninSquadMinDist          = config.getInt("SquadMinDist", squadCat, 20, 0, 256,
                "Minimum blocks from the triggering player that a squad/battle may appear.");
            geninSquadMaxDist          = config.getInt("SquadMaxDist", squadCat, 48, 1, 256,
                "Maximum blocks from the triggering player that a squad/battle may appear.");
            maxGeninFromSquadSpawner   = config.getInt("MaxGeninFromSquadSpawner", squadCat, 30, 0, 1000,
                "Loose overall cap on genin spawned by this system (all squads/battles combined).");
            enableJoninSquadLeaders    = config.getBoolean("EnableJoninSquadLeaders", squadCat, true,
                "Whether a genin squad/battle side can also spawn a jonin as its leader.");
            // Stored as a double with bounds 0.0-1.0; 0.15 means about 3 in 20 rolled sides get a
            // leader.
            joninSquadLeaderChance     = config.get(squadCat, "JoninSquadLeaderChance", 0.15,
                "Chance (0.0-1.0) that a genin squad/battle side also gets a jonin leader.",
                0.0, 1.0).getDouble();

            // ---- Chunin squad/battle spawner ----
            final String chuninSquadCat = "chunin_squad";
            config.addCustomCategoryComment(chuninSquadCat,
                "Tick-based spawner for chunin group encounters — same shape as the genin squad\n" +
                "system above, just rarer and tougher. No jonin leaders here (those only lead genin).");

            enableChuninSquadSpawning   = config.getBoolean("EnableChuninSquadSpawning", chuninSquadCat, true,
                "Enable chunin squad/battle spawning entirely.");
            chuninSquadCheckInterval    = config.getInt("SquadCheckInterval", chuninSquadCat, 1200, 200, 72000,
                "Ticks between checks. 1200 = 1 real minute.");
            chuninSquadRarity           = config.getInt("SquadRarity", chuninSquadCat, 65, 1, 100000,
                "1-in-N chance per check per player for a peaceful 3-chunin squad.");
            chuninBattleRarity          = config.getInt("BattleRarity", chuninSquadCat, 220, 1, 100000,
                "1-in-N chance per check per player for a 3-vs-3 rival village battle.");
            chuninSquadCooldownTicks    = config.getInt("SquadCooldownTicks", chuninSquadCat, 6500, 0, 1728000,
                "Minimum ticks between two peaceful-squad spawns anywhere in the world.");
            chuninBattleCooldownTicks   = config.getInt("BattleCooldownTicks", chuninSquadCat, 13000, 0, 1728000,
                "Minimum ticks between two rival-battle spawns anywhere in the world.");
            chuninSquadMinDist          = config.getInt("SquadMinDist", chuninSquadCat, 20, 0, 256,
                "Minimum blocks from the triggering player that a squad/battle may appear.");
            chuninSquadMaxDist          = config.getInt("SquadMaxDist", chuninSquadCat, 48, 1, 256,
                "Maximum blocks from the triggering player that a squad/battle may appear.");
            maxChuninFromSquadSpawner   = config.getInt("MaxChuninFromSquadSpawner", chuninSquadCat, 16, 0, 1000,
                "Loose overall cap on chunin spawned by this system (all squads/battles combined).");

            // ---- Solo chunin/jonin wandering spawner ----
            final String soloCat = "solo_wandering";
            config.addCustomCategoryComment(soloCat,
                "Lone ninja wandering spawns — chunin and up only, genin never wander alone.\n" +
                "Same tick-based check/rarity/cooldown shape as the squad systems above.");

            enableChuninSoloSpawning = config.getBoolean("EnableChuninSoloSpawning", soloCat, true,
                "Enable lone wandering chunin spawns.");
            chuninSoloCheckInterval  = config.getInt("ChuninSoloCheckInterval", soloCat, 1200, 200, 72000,
                "Ticks between checks. 1200 = 1 real minute.");
            chuninSoloRarity         = config.getInt("ChuninSoloRarity", soloCat, 18, 1, 100000,
                "1-in-N chance per check per player for a lone wandering chunin.");
            chuninSoloCooldownTicks  = config.getInt("ChuninSoloCooldownTicks", soloCat, 2200, 0, 1728000,
                "Minimum ticks between two solo chunin spawns anywhere in the world.");
            enableJoninSoloSpawning  = config.getBoolean("EnableJoninSoloSpawning", soloCat, true,
                "Enable lone wandering jonin spawns.");
            joninSoloCheckInterval   = config.getInt("JoninSoloCheckInterval", soloCat, 1200, 200, 72000,
                "Ticks between checks. 1200 = 1 real minute.");
            joninSoloRarity          = config.getInt("JoninSoloRarity", soloCat, 55, 1, 100000,
                "1-in-N chance per check per player for a lone wandering jonin.");
            joninSoloCooldownTicks   = config.getInt("JoninSoloCooldownTicks", soloCat, 4500, 0, 1728000,
                "Minimum ticks between two solo jonin spawns anywhere in the world.");
            // One budget for both jonin sources. Squad leaders can use up slots that solo jonin
            // would otherwise take, and the reverse.
            maxJoninFromSpawners     = config.getInt("MaxJoninFromSpawners", soloCat, 8, 0, 1000,
                "Loose overall cap on jonin spawned by these systems (solo wandering + genin squad leaders).");

            // ---- Uchiha brawl event ----
            final String brawlCat = "uchiha_brawl_event";
            config.addCustomCategoryComment(brawlCat,
                "A rare free-for-all: Rai, Naka, Baru and Naori vs a squad of Sharingan jonin, all\n" +
                "fighting each other. Only one runs at a time. Also spawnable on demand with /brawlevent.");
            enableBrawlEvent          = config.getBoolean("EnableBrawlEvent", brawlCat, true,
                "Master switch for the natural rare spawn (the /brawlevent command always works).");
            brawlEventCheckInterval   = config.getInt("CheckInterval", brawlCat, 600, 200, 72000,
                "Ticks between spawn rolls. 600 = 30 seconds.");
            // Worked example at defaults: 900 rolls × 30 s = 27000 s, about 7.5 hours expected per
            // player, before the cooldown and one-at-a-time rule.
            brawlEventRarity          = config.getInt("Rarity", brawlCat, 900, 1, 100000,
                "1-in-N chance per check per player once eligible (interval + cooldown passed, none active).");
            brawlEventCooldownTicks   = config.getInt("CooldownTicks", brawlCat, 24000, 0, 1728000,
                "Minimum ticks between two brawl events. 24000 = 20 real minutes.");
            // Limited to 1..12 hunters.
            brawlJoninCount            = config.getInt("JoninCount", brawlCat, 4, 1, 12,
                "How many Sharingan jonin spawn on the hunter side.");
            // At least 200 ticks (10 s); the default 3600 is 3 minutes.
            brawlDespawnIfNoPlayerTicks = config.getInt("DespawnIfNoPlayerTicks", brawlCat, 3600, 200, 72000,
                "If no player is within 120 blocks for this long, the survivors slip away and the event ends.");

            // ---- Hard world caps ----
            final String capCat = "world_caps";
            config.addCustomCategoryComment(capCat,
                "Maximum of each NPC type allowed in the loaded world simultaneously.\n" +
                "Applies to BOTH the vanilla-biome and tick-based systems.\n" +
                "Set to 0 to effectively disable natural spawning of that type.");

            // Empty comment strings leave these keys bare in the file; the category comment above
            // covers them all.
            maxMedicalNinja   = config.getInt("MaxMedicalNinja",   capCat, 3, 0, 1000, "");
            maxTaijutsuVendor = config.getInt("MaxTaijutsuVendor", capCat, 3, 0, 1000, "");
            maxDefaultUchiha  = config.getInt("MaxDefaultUchiha",  capCat, 3, 0, 1000, "");
            maxNeji           = config.getInt("MaxNeji",           capCat, 2, 0, 1000, "");
            maxChino          = config.getInt("MaxChino",          capCat, 2, 0, 1000, "");
            maxNanashi        = config.getInt("MaxNanashi",        capCat, 2, 0, 1000, "");
            maxNaori          = config.getInt("MaxNaori",          capCat, 2, 0, 1000, "");
            maxFugaku         = config.getInt("MaxFugaku",         capCat, 1, 0, 1000, "");
            maxSasuke         = config.getInt("MaxSasuke",         capCat, 2, 0, 1000, "");
            maxShisui         = config.getInt("MaxShisui",         capCat, 2, 0, 1000, "");
            maxRai            = config.getInt("MaxRai",            capCat, 2, 0, 1000, "");
            maxNaka           = config.getInt("MaxNaka",           capCat, 2, 0, 1000, "");
            maxBaru           = config.getInt("MaxBaru",           capCat, 2, 0, 1000, "");
            maxIzuna          = config.getInt("MaxIzuna",          capCat, 1, 0, 1000, "");
            maxMadara         = config.getInt("MaxMadara",         capCat, 1, 0, 1000, "");
            maxIndra          = config.getInt("MaxIndra",          capCat, 1, 0, 1000, "");

        } catch (Exception e) {
            // Only logged. Loading never throws to the caller, so init() and reload() cannot tell
            // a failed read from a successful one.
            System.err.println("[ShinobiAddon] Error loading boss spawn config: " + e.getMessage());
        } finally {
            // Saving writes back any defaults just added for missing keys, so the file lists every
            // setting after the first run. This also runs after a caught exception, saving
            // whatever the Configuration holds at that point.
            if (config.hasChanged() || removedLegacyCategory) {
                config.save();
            }
        }
    }

    /**
     * Re-reads the same file in place. Before init() there is no Configuration and this does
     * nothing.
     */
    public static void reload() {
        if (config != null) loadConfig();
    }
}
