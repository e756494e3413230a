/*
 * Keeps custom eye lineages for three dojutsu families (sharingan, byakugan, ketsuryugan) in
 * static maps keyed by lowercase ID. It loads them from a pretty-printed Custom_Dojutsu.json under
 * the mod config directory and rewrites that file whenever a lineage is saved or deleted. init
 * must run first: it fixes the file location, writes an example config if none exists, then loads
 * it, and saveConfigToDisk does nothing until then. Loading also renames one legacy ability ID and
 * saves the result straight away. Lookups lowercase their argument and return null, or permissive
 * defaults, for unknown lineages, while the legacy pattern wrappers are rebuilt on demand from the
 * same lineage maps.
 */
package com.velralio.shinobiaddon.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class CustomDojutsuConfig {

    /**
     * A single Gson instance serves every read and write. Pretty printing keeps the file readable
     * by hand, which matters because the help strings and example entries are written for people
     * editing it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Only init sets this. While it is null, saveConfigToDisk logs and returns, and loadConfig and
     * reload do nothing.
     */
    private static File configFile;

    // Store data from config
    private static Map<String, SharinganLineage> sharinganLineages = new HashMap<>();
    /**
     * Every put in this class lowercases its key and every lookup lowercases its argument, so
     * "Foo" and "foo" address the same entry in each of these maps.
     */
    private static Map<String, ByakuganLineage> byakuganLineages = new HashMap<>();
    private static Map<String, KetsuryuganLineage> ketsuryuganLineages = new HashMap<>();
    /**
     * Only loadConfig fills these ability names, and no method here changes them. saveConfigToDisk
     * writes them out only when it has to build a fresh root because the file could not be read.
     */
    private static Map<String, String> customAbilityNames = new HashMap<>();

    // ==================== JSON CONFIG STRUCTURE ====================

    public static class ConfigRoot {
        /**
         * Gson maps these field names directly to JSON keys. Renaming a field changes the file
         * format, and existing files would then no longer populate it.
         */
        public Map<String, SharinganLineage> custom_sharingan = new HashMap<>();
        public Map<String, ByakuganLineage> custom_byakugan = new HashMap<>();
        public Map<String, KetsuryuganLineage> custom_ketsuryugan = new HashMap<>();
        public Map<String, String> custom_ability_names = new HashMap<>();

        /**
         * No method in this class reads the underscore-prefixed fields. They reach disk through
         * createDefaultConfig and are carried over by saveConfigToDisk, because it re-reads the
         * file before writing.
         */
        public String _comment = "Custom Dojutsu Lineages - Define complete eye progressions here!";
        public String _sharingan_help = "Each sharingan entry defines the full progression: Tomoe -> MS -> EMS -> Rinnegan / Rinne-Tomoe / Rinne Sharingan";
        public String _byakugan_help = "Each byakugan entry defines Byakugan -> Tenseigan -> TCM progression";
        public String _byakugan_tcm_help = "tcm_armor_texture: Path to the armor texture applied to body/legs model when TCM is active. tcm_particle_color: Hex ARGB color for aura particles (e.g. 0x20E0FFFF for teal).";
        public String _texture_help = "Use built-in textures (e.g. mangekyo_itachi) or custom resource pack textures";
        public String _tomoe_help = "Tomoe textures are optional - if not specified, default tomoe textures are used";
        public String _rinnegan_help = "rinnegan_texture = Pure Rinnegan (both eyes). rinne_tomoe_texture = Rinne-Tomoe (one Rinnegan + one EMS, unique per MS pattern). rinne_sharingan_texture = Rinne Sharingan (nine-tomoe forehead eye from Ten Tails/Chakra Fruit). All three are separate forms and each needs its own texture if used.";
        public String _rinne_tomoe_help = "rinne_tomoe_abilities: First entry = V key (fixed), remaining entries = C key cycling pool. Leave empty to use default (Amenotejikara + standard Rinnegan cycle).";
        public String _abilities_help = "Use _available_abilities for Sharingan eyes, _available_byakugan_abilities for Byakugan eyes, _available_ketsuryugan_abilities for Ketsuryugan eyes";

        /**
         * These reference lists are only written to the file for editors to read. Nothing in this
         * class checks a lineage's ability lists against them.
         */
        public List<String> _available_abilities = Arrays.asList(
                "amaterasu", "tsukuyomi", "kamui", "limbo", "kotoamatsukami",
                "amenotejikara", "hinokagutsuchi", "bishamonten", "raijin", "jikan_modoshi",
                "yachihoko", "kuroyume", "mirage_crow", "coercion", "mirror_heaven_earth",
                "shackling_stakes", "izanagi", "izanami", "susanoo", "kamui_snipe"
        );

        public List<String> _available_byakugan_abilities = Arrays.asList(
                "byakugan_vision", "vacuum_palm", "eight_trigrams_64_palms", "kaiten"
        );

        public List<String> _available_ketsuryugan_abilities = Arrays.asList(
                "exploding_human", "blood_transformation", "blood_prison", "blood_dragon"
        );

        public List<String> _available_rinnegan_abilities = Arrays.asList(
                "shinra_tensei", "bansho_tenin", "preta_path", "animal_path",
                "naraka_path", "outer_path", "deva_path"
        );

        public List<String> _available_susanoo_colors = Arrays.asList(
                "red", "blue", "green", "purple", "orange", "yellow", "gold", "black", "white", "pink"
        );

        public List<String> _builtin_ms_patterns = Arrays.asList(
                "itachi", "sasuke", "madara", "obito", "shisui", "izuna", "indra", "fugaku",
                "baru", "naori", "rai", "naka", "nanashi"
        );
    }

    /**
     * Describes one sharingan lineage exactly as stored in JSON. A null field means the key was
     * absent, and every has* helper treats an empty string the same as null.
     */
    public static class SharinganLineage {
        public String display_name;
        public String player_name;
        /**
         * Both the single player_uuid and the player_uuids list grant access; getAllPlayerUUIDs
         * merges them.
         */
        public String player_uuid;
        public List<String> player_uuids;
        /**
         * When true, isPlayerAllowed accepts every caller, even a null UUID, without consulting
         * either UUID field.
         */
        public boolean allow_others = false;
        public String description;
        public String tomoe_1_texture;
        public String tomoe_2_texture;
        public String tomoe_3_texture;
        public String ms_texture;
        public List<String> ms_abilities;
        public String ems_texture;
        public List<String> ems_abilities;
        public String rinnegan_texture;
        public List<String> rinnegan_abilities;
        public String rinne_tomoe_texture;
        public List<String> rinne_tomoe_abilities;
        /** Nine-tomoe Rinne Sharingan form, separate from the Rinnegan and Rinne-Tomoe forms. */
        public String rinne_sharingan_texture;
        public List<String> rinne_sharingan_abilities;
        /**
         * These defaults survive when a key is missing from the JSON, because Gson builds the
         * object through the implicit no-argument constructor before filling the keys that are
         * present.
         */
        public boolean can_evolve_to_rinnegan = true;
        public boolean can_evolve_to_ms = true;
        /**
         * This flag only takes effect when can_evolve_to_ms is false; see hasMSRandomFallback.
         */
        public boolean ms_random_fallback = false;
        public boolean can_evolve_to_ems = true;
        /**
         * A free-form colour name, returned unchanged by getSusanooColor. It is not checked
         * against _available_susanoo_colors.
         */
        public String susanoo_color;

        public String getDisplayName() {
            // Both a null and an empty display name fall back to the fixed label.
            return (display_name != null && !display_name.isEmpty()) ? display_name : "Custom Sharingan";
        }

        public List<String> getAllPlayerUUIDs() {
            // Builds a fresh list on each call: player_uuid first (skipped if null or empty), then
            // each player_uuids entry not already present. The duplicate check is case-sensitive,
            // so player_uuid "a" with player_uuids ["a","b","a"] gives ["a","b"], while "A" and
            // "a" would both stay.
            List<String> uuids = new ArrayList<>();
            if (player_uuid != null && !player_uuid.isEmpty()) uuids.add(player_uuid);
            if (player_uuids != null) {
                for (String uuid : player_uuids) {
                    if (!uuids.contains(uuid)) uuids.add(uuid);
                }
            }
            return uuids;
        }

        public boolean isPlayerAllowed(String uuid) {
            // allow_others is checked before the null test, so an open lineage accepts a null UUID
            // and a closed one rejects it. Matching ignores case in both directions.
            if (allow_others) return true;
            if (uuid == null) return false;
            String lowerUUID = uuid.toLowerCase();
            for (String allowed : getAllPlayerUUIDs()) {
                if (allowed.equalsIgnoreCase(lowerUUID)) return true;
            }
            return false;
        }

        public Set<String> getMSAbilities() {
            // Skips null entries, empty entries and any casing of "susanoo", lowercases the rest,
            // and keeps first-seen order without duplicates. For example,
            // ["Amaterasu","susanoo","amaterasu",""] yields [amaterasu].
            Set<String> abilities = new LinkedHashSet<>();
            if (ms_abilities != null) {
                for (String ability : ms_abilities) {
                    if (ability != null && !ability.isEmpty() && !ability.equalsIgnoreCase("susanoo")) {
                        abilities.add(ability.toLowerCase());
                    }
                }
            }
            return abilities;
        }

        public Set<String> getEMSAbilities() {
            // Filters exactly like getMSAbilities, so the "susanoo" entry in the example config's
            // ems_abilities never appears in this set.
            Set<String> abilities = new LinkedHashSet<>();
            if (ems_abilities != null) {
                for (String ability : ems_abilities) {
                    if (ability != null && !ability.isEmpty() && !ability.equalsIgnoreCase("susanoo")) {
                        abilities.add(ability.toLowerCase());
                    }
                }
            }
            return abilities;
        }

        public Set<String> getRinneganAbilities() {
            // Unlike the MS and EMS getters, this one does not remove "susanoo"; it only drops
            // null and empty entries before lowercasing and de-duplicating.
            Set<String> abilities = new LinkedHashSet<>();
            if (rinnegan_abilities != null) {
                for (String ability : rinnegan_abilities) {
                    if (ability != null && !ability.isEmpty()) {
                        abilities.add(ability.toLowerCase());
                    }
                }
            }
            return abilities;
        }

        public Set<String> getRinneTomoeAbilities() {
            // Keeps list order, which matters because the help text gives the first
            // rinne_tomoe_abilities entry its own fixed role.
            Set<String> abilities = new LinkedHashSet<>();
            if (rinne_tomoe_abilities != null) {
                for (String ability : rinne_tomoe_abilities) {
                    if (ability != null && !ability.isEmpty()) {
                        abilities.add(ability.toLowerCase());
                    }
                }
            }
            return abilities;
        }

        public Set<String> getRinneSharinganAbilities() {
            Set<String> abilities = new LinkedHashSet<>();
            if (rinne_sharingan_abilities != null) {
                for (String ability : rinne_sharingan_abilities) {
                    if (ability != null && !ability.isEmpty()) {
                        abilities.add(ability.toLowerCase());
                    }
                }
            }
            return abilities;
        }

        public boolean hasRinneganAbilities() {
            // Treats the list as unset when it is null, has no entries, or holds exactly one empty
            // string. So [""] counts as unset, while ["", ""] counts as set.
            return rinnegan_abilities != null && !rinnegan_abilities.isEmpty()
                    && !(rinnegan_abilities.size() == 1 && rinnegan_abilities.get(0).isEmpty());
        }

        public boolean hasRinneTomoeAbilities() {
            return rinne_tomoe_abilities != null && !rinne_tomoe_abilities.isEmpty()
                    && !(rinne_tomoe_abilities.size() == 1 && rinne_tomoe_abilities.get(0).isEmpty());
        }

        public boolean hasRinneSharinganAbilities() {
            return rinne_sharingan_abilities != null && !rinne_sharingan_abilities.isEmpty()
                    && !(rinne_sharingan_abilities.size() == 1 && rinne_sharingan_abilities.get(0).isEmpty());
        }

        public boolean hasRinneSharinganTexture() {
            return rinne_sharingan_texture != null && !rinne_sharingan_texture.isEmpty();
        }

        /**
         * An empty string counts as unset, which is how the example config leaves all three tomoe
         * textures blank.
         */
        public boolean hasTomoe1Texture() { return tomoe_1_texture != null && !tomoe_1_texture.isEmpty(); }
        public boolean hasTomoe2Texture() { return tomoe_2_texture != null && !tomoe_2_texture.isEmpty(); }
        public boolean hasTomoe3Texture() { return tomoe_3_texture != null && !tomoe_3_texture.isEmpty(); }

        public String getTomoeTexture(int tomoeLevel) {
            // Valid levels are 1 to 3. Any other level, or an unset texture for that level,
            // returns null rather than an empty string.
            switch (tomoeLevel) {
                case 1: return hasTomoe1Texture() ? tomoe_1_texture : null;
                case 2: return hasTomoe2Texture() ? tomoe_2_texture : null;
                case 3: return hasTomoe3Texture() ? tomoe_3_texture : null;
                default: return null;
            }
        }

        public boolean hasAnyTomoeTexture() {
            return hasTomoe1Texture() || hasTomoe2Texture() || hasTomoe3Texture();
        }

        public boolean hasMSTexture() { return ms_texture != null && !ms_texture.isEmpty(); }
        public boolean hasEMSTexture() { return ems_texture != null && !ems_texture.isEmpty(); }
        public boolean hasRinneganTexture() { return rinnegan_texture != null && !rinnegan_texture.isEmpty(); }
        public boolean hasRinneTomoeTexture() { return rinne_tomoe_texture != null && !rinne_tomoe_texture.isEmpty(); }

        /**
         * These accessors return the raw flags. The static helpers of the same name also return
         * true when the lineage ID is unknown.
         */
        public boolean canEvolveToMS() { return can_evolve_to_ms; }
        public boolean canEvolveToEMS() { return can_evolve_to_ems; }
        public boolean canEvolveToRinnegan() { return can_evolve_to_rinnegan; }
    }

    // Store a sharingan lineage and write to disk
    public static void saveSharinganLineage(String id, SharinganLineage lineage) {
        // The key is lowercased to match lookups, and any entry under the same lowercased ID is
        // replaced. The whole file is rewritten on every call.
        sharinganLineages.put(id.toLowerCase(), lineage);
        saveConfigToDisk();
    }

    // Store a byakugan lineage and write to disk
    public static void saveByakuganLineage(String id, ByakuganLineage lineage) {
        byakuganLineages.put(id.toLowerCase(), lineage);
        saveConfigToDisk();
    }

    // Store a ketsuryugan lineage and write to disk
    public static void saveKetsuryuganLineage(String id, KetsuryuganLineage lineage) {
        ketsuryuganLineages.put(id.toLowerCase(), lineage);
        saveConfigToDisk();
    }

    // Remove a sharingan lineage from memory and disk
    public static void deleteSharinganLineage(String id) {
        // Removing an ID that is not present still rewrites the file.
        sharinganLineages.remove(id.toLowerCase());
        saveConfigToDisk();
    }

    // Remove a byakugan lineage from memory and disk
    public static void deleteByakuganLineage(String id) {
        byakuganLineages.remove(id.toLowerCase());
        saveConfigToDisk();
    }

    // Remove a ketsuryugan lineage from memory and disk
    public static void deleteKetsuryuganLineage(String id) {
        ketsuryuganLineages.remove(id.toLowerCase());
        saveConfigToDisk();
    }

    // Serialise all in-memory lineages back to the JSON config file
    public static void saveConfigToDisk() {
        // Without init there is no path to write to. The in-memory change made by the caller
        // stays, but nothing reaches disk.
        if (configFile == null) {
            System.err.println("[CustomDojutsu] saveConfigToDisk called before init \u2014 skipping.");
            return;
        }
        // Re-read the existing config to preserve comment/help fields
        ConfigRoot root = null;
        // Reading first keeps the help strings, reference lists and custom_ability_names exactly
        // as they are on disk, because only the three lineage maps are overwritten below.
        if (configFile.exists()) {
            try (Reader r = new FileReader(configFile)) {
                // Gson returns null for an empty file. That case, a missing file and any read or
                // parse failure all fall through to a fresh root.
                root = GSON.fromJson(r, ConfigRoot.class);
            } catch (Exception e) {
                System.err.println("[CustomDojutsu] Could not read existing config before save: " + e.getMessage());
            }
        }
        if (root == null) {
            root = new ConfigRoot();
            // Only this fallback path writes the in-memory ability names. A fresh root also brings
            // the built-in default help strings and lists.
            root.custom_ability_names = new HashMap<>(customAbilityNames);
        }
        // The maps are copied so the root does not alias the static maps. The lineage objects
        // inside are the same instances as in memory.
        root.custom_sharingan = new HashMap<>(sharinganLineages);
        root.custom_byakugan = new HashMap<>(byakuganLineages);
        root.custom_ketsuryugan = new HashMap<>(ketsuryuganLineages);
        // IO errors are logged and not rethrown, so the caller's in-memory change stays whether or
        // not the write succeeded.
        try (Writer w = new FileWriter(configFile)) {
            GSON.toJson(root, w);
            System.out.println("[CustomDojutsu] Config saved to disk: " + configFile.getAbsolutePath());
        } catch (IOException e) {
            System.err.println("[CustomDojutsu] Failed to save config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Describes one byakugan lineage as stored in JSON. It follows the same UUID and allow_others
     * rules as SharinganLineage, but has a single ability list and no filtering getter.
     */
    public static class ByakuganLineage {
        public String display_name;
        public String player_name;
        public String player_uuid;
        public List<String> player_uuids;
        public boolean allow_others = false;
        public String description;
        public String byakugan_texture;
        public List<String> abilities;
        public String tenseigan_texture;
        public String tcm_texture;
        /** Optional armor texture for the body/legs model while TCM is active. */
        public String tcm_armor_texture;
        /** Optional TCM aura particle color, as a hex ARGB string. */
        public String tcm_particle_color;
        /**
         * Like the sharingan flags, these default to true when the key is missing from the JSON.
         */
        public boolean can_evolve_to_tenseigan = true;
        public boolean can_evolve_to_tcm = true;

        public String getDisplayName() {
            return (display_name != null && !display_name.isEmpty()) ? display_name : "Custom Byakugan";
        }

        public List<String> getAllPlayerUUIDs() {
            // Merges the two UUID sources the same way as SharinganLineage.getAllPlayerUUIDs, with
            // player_uuid first and case-sensitive de-duplication.
            List<String> uuids = new ArrayList<>();
            if (player_uuid != null && !player_uuid.isEmpty()) uuids.add(player_uuid);
            if (player_uuids != null) {
                for (String uuid : player_uuids) {
                    if (!uuids.contains(uuid)) uuids.add(uuid);
                }
            }
            return uuids;
        }

        public boolean isPlayerAllowed(String uuid) {
            // An open lineage accepts any caller, including a null UUID; otherwise the UUID must
            // match a merged entry, ignoring case.
            if (allow_others) return true;
            if (uuid == null) return false;
            String lowerUUID = uuid.toLowerCase();
            for (String allowed : getAllPlayerUUIDs()) {
                if (allowed.equalsIgnoreCase(lowerUUID)) return true;
            }
            return false;
        }

        /**
         * Each has* test maps an empty string to unset, so the static texture getters return null
         * for it.
         */
        public boolean hasByakuganTexture() { return byakugan_texture != null && !byakugan_texture.isEmpty(); }
        public boolean hasTenseiganTexture() { return tenseigan_texture != null && !tenseigan_texture.isEmpty(); }
        public boolean hasTCMTexture() { return tcm_texture != null && !tcm_texture.isEmpty(); }
        public boolean canEvolveToTenseigan() { return can_evolve_to_tenseigan; }
        public boolean canEvolveToTCM() { return can_evolve_to_tcm; }
    }

    /**
     * Describes one ketsuryugan lineage: a single texture and ability list, with the same UUID
     * rules as the other two lineage types.
     */
    public static class KetsuryuganLineage {
        public String display_name;
        public String player_name;
        public String player_uuid;
        public List<String> player_uuids;
        public boolean allow_others = false;
        public String description;
        public String ketsuryugan_texture;
        public List<String> abilities;

        public String getDisplayName() {
            return (display_name != null && !display_name.isEmpty()) ? display_name : "Custom Ketsuryugan";
        }

        public List<String> getAllPlayerUUIDs() {
            // Builds the same merged, order-preserving UUID list as the other lineage types.
            List<String> uuids = new ArrayList<>();
            if (player_uuid != null && !player_uuid.isEmpty()) uuids.add(player_uuid);
            if (player_uuids != null) {
                for (String uuid : player_uuids) {
                    if (!uuids.contains(uuid)) uuids.add(uuid);
                }
            }
            return uuids;
        }

        public boolean isPlayerAllowed(String uuid) {
            // Applies the same open-lineage short-circuit and case-insensitive match as the other
            // two isPlayerAllowed methods.
            if (allow_others) return true;
            if (uuid == null) return false;
            String lowerUUID = uuid.toLowerCase();
            for (String allowed : getAllPlayerUUIDs()) {
                if (allowed.equalsIgnoreCase(lowerUUID)) return true;
            }
            return false;
        }

        public boolean hasTexture() { return ketsuryugan_texture != null && !ketsuryugan_texture.isEmpty(); }

        public Set<String> getAbilities() {
            // Lowercases and de-duplicates in first-seen order. Unlike the SharinganLineage
            // getters it applies no filter, so an empty string in the list is kept as an ability
            // ID.
            Set<String> abilitySet = new LinkedHashSet<>();
            if (abilities != null) {
                for (String ability : abilities) {
                    abilitySet.add(ability.toLowerCase());
                }
            }
            return abilitySet;
        }
    }

    // ==================== INITIALIZATION ====================

    public static void init(FMLPreInitializationEvent event) {
        // The directory is created if missing; the mkdirs result is not checked, and a write
        // failure later is logged by the method doing the write.
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) configDir.mkdirs();

        // Assigned before any read or write, which is the precondition saveConfigToDisk checks.
        configFile = new File(configDir, "Custom_Dojutsu.json");

        // The example file is written only when no file exists, so a file edited by the user is
        // never replaced here.
        if (!configFile.exists()) {
            createDefaultConfig();
        }

        // Even a freshly written example file is loaded through this path, so its lineages enter
        // memory exactly as a user's file would.
        loadConfig();
    }

    private static void loadConfig() {
        // Before init, or after the file has been deleted, the maps keep their current contents.
        if (configFile == null || !configFile.exists()) {
            System.out.println("[CustomDojutsu] Config file not found, using defaults");
            return;
        }

        // Set inside the try but acted on after it, so the reader is already closed when
        // saveConfigToDisk reopens the same file for writing.
        boolean migrated = false;
        try (Reader reader = new FileReader(configFile)) {
            // A parse failure jumps to the catch before any map is cleared, leaving the previous
            // data in place. An empty file yields null and likewise changes nothing.
            ConfigRoot config = GSON.fromJson(reader, ConfigRoot.class);
            if (config != null) {
                // Load sharingan lineages
                sharinganLineages.clear();
                if (config.custom_sharingan != null) {
                    for (Map.Entry<String, SharinganLineage> entry : config.custom_sharingan.entrySet()) {
                        // Lowercasing merges keys that differ only in case; whichever comes later
                        // in the parsed map's iteration order wins.
                        sharinganLineages.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }

                // Load byakugan lineages
                byakuganLineages.clear();
                if (config.custom_byakugan != null) {
                    for (Map.Entry<String, ByakuganLineage> entry : config.custom_byakugan.entrySet()) {
                        byakuganLineages.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }

                // Load ketsuryugan lineages
                ketsuryuganLineages.clear();
                if (config.custom_ketsuryugan != null) {
                    for (Map.Entry<String, KetsuryuganLineage> entry : config.custom_ketsuryugan.entrySet()) {
                        ketsuryuganLineages.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }

                // Load custom ability names
                customAbilityNames.clear();
                if (config.custom_ability_names != null) {
                    for (Map.Entry<String, String> entry : config.custom_ability_names.entrySet()) {
                        // Only keys are lowercased; the display names are stored exactly as
                        // written.
                        customAbilityNames.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }

                // Rename legacy ability IDs (64_palms -> eight_trigrams_64_palms).
                migrated = migrateLegacyAbilityIds();

            }
        } catch (Exception e) {
            System.err.println("[CustomDojutsu] Failed to load config: " + e.getMessage());
            e.printStackTrace();
        }

        // Saving here persists the renamed IDs, so the migration does not have to run again on the
        // next load.
        if (migrated) {
            System.out.println("[CustomDojutsu] Migrated legacy ability IDs (e.g. \"64_palms\" -> "
                    + "\"eight_trigrams_64_palms\") in one or more lineages; saving fix to disk.");
            saveConfigToDisk();
        }
    }

    /**
     * Rewrites legacy ability IDs to their current ID across every loaded lineage.
     * Returns true if anything changed (caller should persist).
     * Covers {@code "64_palms"} -> {@code "eight_trigrams_64_palms"}.
     */
    private static boolean migrateLegacyAbilityIds() {
        boolean changed = false;
        for (SharinganLineage lin : sharinganLineages.values()) {
            // Uses |= rather than || so every list of every lineage is visited; a short-circuit
            // would stop migrating after the first change.
            changed |= migrateAbilityList(lin.ms_abilities);
            changed |= migrateAbilityList(lin.ems_abilities);
            changed |= migrateAbilityList(lin.rinnegan_abilities);
            changed |= migrateAbilityList(lin.rinne_tomoe_abilities);
            changed |= migrateAbilityList(lin.rinne_sharingan_abilities);
        }
        for (ByakuganLineage lin : byakuganLineages.values()) {
            changed |= migrateAbilityList(lin.abilities);
        }
        for (KetsuryuganLineage lin : ketsuryuganLineages.values()) {
            changed |= migrateAbilityList(lin.abilities);
        }
        return changed;
    }

    private static boolean migrateAbilityList(List<String> abilities) {
        // Edits the list in place, so the list must support set and remove; the lists Gson
        // deserialises do. A null list means the key was absent and counts as unchanged.
        if (abilities == null) return false;
        boolean changed = false;
        for (int i = 0; i < abilities.size(); i++) {
            // The legacy ID matches in any case, and the replacement is always written in
            // lowercase.
            if ("64_palms".equalsIgnoreCase(abilities.get(i))) {
                // If the new ID is already present in this list, drop the legacy entry instead of
                // duplicating it; otherwise just rename it in place.
                if (abilities.stream().anyMatch(given -> "eight_trigrams_64_palms".equalsIgnoreCase(given))) {
                    // The new ID is already in the list, so the legacy entry is dropped rather
                    // than duplicated.
                    abilities.remove(i);
                    // Stepping back re-examines the element that slid into index i. Example:
                    // ["64_palms","64_palms","eight_trigrams_64_palms"] removes index 0, rechecks
                    // index 0 and removes again, leaving ["eight_trigrams_64_palms"]; without the
                    // step back the second legacy entry would be skipped.
                    i--;
                } else {
                    // Renaming in place keeps the entry's position, which matters in lists such as
                    // rinne_tomoe_abilities where the first entry has a fixed role.
                    abilities.set(i, "eight_trigrams_64_palms");
                }
                changed = true;
            }
        }
        return changed;
    }

    private static void createDefaultConfig() {
        // A fresh ConfigRoot already carries the help strings and reference lists, so only the
        // three example lineages need to be added.
        ConfigRoot defaultConfig = new ConfigRoot();

        SharinganLineage exampleSharingan = new SharinganLineage();
        exampleSharingan.display_name = "Example Custom Sharingan";
        exampleSharingan.player_name = "YourUsername";
        exampleSharingan.player_uuid = "your-uuid-here";
        // With allow_others false, each example lineage accepts only a player whose UUID equals
        // the string set just above.
        exampleSharingan.allow_others = false;
        exampleSharingan.description = "An example custom Sharingan lineage - edit or delete this!";
        // Empty strings count as unset through hasTomoe1Texture and its siblings, so these fields
        // show editors the key names without supplying a texture.
        exampleSharingan.tomoe_1_texture = "";
        exampleSharingan.tomoe_2_texture = "";
        exampleSharingan.tomoe_3_texture = "";
        exampleSharingan.ms_texture = "dynamicdojutsu:textures/dynamic/ms/mangekyo_itachi.png";
        exampleSharingan.ms_abilities = Arrays.asList("amaterasu", "tsukuyomi");
        exampleSharingan.ems_texture = "dynamicdojutsu:textures/dynamic/ems/ems_itachi.png";
        // The "susanoo" entry stays in the file, but getEMSAbilities leaves it out of the returned
        // set.
        exampleSharingan.ems_abilities = Arrays.asList("amaterasu", "tsukuyomi", "hinokagutsuchi", "susanoo");
        exampleSharingan.rinnegan_texture = "dynamicdojutsu:textures/dynamic/rinnegan/rinnegan_activated.png";
        exampleSharingan.rinnegan_abilities = Arrays.asList("shinra_tensei", "bansho_tenin", "preta_path");
        exampleSharingan.rinne_tomoe_texture = "dynamicdojutsu:textures/dynamic/rinnegan/rinnetomoe_itachi.png";
        exampleSharingan.rinne_tomoe_abilities = Arrays.asList("amenotejikara", "shinra_tensei", "bansho_tenin", "preta_path");
        exampleSharingan.rinne_sharingan_texture = "dynamicdojutsu:textures/dynamic/rinnegan/rinne_sharingan.png";
        exampleSharingan.can_evolve_to_rinnegan = true;
        exampleSharingan.can_evolve_to_ms = true;
        exampleSharingan.can_evolve_to_ems = true;
        exampleSharingan.susanoo_color = "red";

        // Example keys are already lowercase, matching how loadConfig will store them.
        defaultConfig.custom_sharingan.put("example_sharingan", exampleSharingan);

        ByakuganLineage exampleByakugan = new ByakuganLineage();
        exampleByakugan.display_name = "Example Custom Byakugan";
        exampleByakugan.player_name = "YourUsername";
        exampleByakugan.player_uuid = "your-uuid-here";
        exampleByakugan.allow_others = false;
        exampleByakugan.description = "An example custom Byakugan lineage - edit or delete this!";
        exampleByakugan.byakugan_texture = "";
        exampleByakugan.tenseigan_texture = "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_activated.png";
        exampleByakugan.tcm_texture = "dynamicdojutsu:textures/dynamic/tenseigan/tcm_activated.png";
        exampleByakugan.tcm_armor_texture = "dynamicdojutsu:textures/models/armor/tenseigan_chakramode.png";
        // Stored as the raw string; nothing in this class parses it into a number.
        exampleByakugan.tcm_particle_color = "0x20E0FFFF"; // Teal
        exampleByakugan.can_evolve_to_tenseigan = true;
        exampleByakugan.can_evolve_to_tcm = true;

        defaultConfig.custom_byakugan.put("example_byakugan", exampleByakugan);

        KetsuryuganLineage exampleKetsuryugan = new KetsuryuganLineage();
        exampleKetsuryugan.display_name = "Example Custom Ketsuryugan";
        exampleKetsuryugan.player_name = "YourUsername";
        exampleKetsuryugan.player_uuid = "your-uuid-here";
        exampleKetsuryugan.allow_others = false;
        exampleKetsuryugan.description = "An example custom Ketsuryugan lineage - edit or delete this!";
        exampleKetsuryugan.ketsuryugan_texture = "";
        exampleKetsuryugan.abilities = Arrays.asList("exploding_human", "blood_dragon");

        defaultConfig.custom_ketsuryugan.put("example_ketsuryugan", exampleKetsuryugan);

        // Writes the file directly without touching the static maps; the loadConfig call in init
        // then brings these examples into memory. If the write fails, loadConfig finds no file and
        // the maps stay as they were.
        try (Writer writer = new FileWriter(configFile)) {
            GSON.toJson(defaultConfig, writer);
            System.out.println("[CustomDojutsu] Created default config at: " + configFile.getAbsolutePath());
        } catch (IOException e) {
            System.err.println("[CustomDojutsu] Failed to create default config: " + e.getMessage());
        }
    }

    public static void reload() {
        // Reloading clears and refills the maps from disk, so edits made in the file replace
        // memory. Before init this does nothing.
        if (configFile != null && configFile.exists()) {
            loadConfig();
            System.out.println("[CustomDojutsu] Config reloaded");
        }
    }

    // ==================== LOOKUP METHODS ====================

    // ---- Sharingan Lineages ----

    public static SharinganLineage getSharinganLineage(String lineageId) {
        // A null ID returns null rather than throwing; any other ID is lowercased to match the
        // stored keys.
        if (lineageId == null) return null;
        return sharinganLineages.get(lineageId.toLowerCase());
    }

    public static Map<String, SharinganLineage> getAllSharinganLineages() {
        // Returns a copy of the map, so callers cannot add or remove entries. The lineage objects
        // inside are shared and can still be mutated.
        return new HashMap<>(sharinganLineages);
    }

    public static boolean hasSharinganLineage(String lineageId) {
        if (lineageId == null) return false;
        return sharinganLineages.containsKey(lineageId.toLowerCase());
    }

    public static String getLineageIdFromHelmet(ItemStack helmet) {
        // Returns null when the stack fails the first check; otherwise it reads the string under
        // custom_lineage from the stack's NBTTagCompound, and an empty value also becomes null.
        if (!helmet.func_77942_o()) return null;
        net.minecraft.nbt.NBTTagCompound nbt = helmet.func_77978_p();
        String lineage = nbt.func_74779_i("custom_lineage");
        return (lineage != null && !lineage.isEmpty()) ? lineage : null;
    }

    public static boolean hasMSRandomFallback(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        if (lineage == null) return false;
        // True only when MS evolution is disabled and the fallback flag is set. For example,
        // can_evolve_to_ms=false with ms_random_fallback=true gives true, while
        // can_evolve_to_ms=true gives false whatever the flag says.
        return !lineage.can_evolve_to_ms && lineage.ms_random_fallback;
    }

    public static String getSharinganLineageForPlayer(String playerUUID) {
        if (playerUUID == null) return null;
        for (Map.Entry<String, SharinganLineage> entry : sharinganLineages.entrySet()) {
            SharinganLineage lineage = entry.getValue();
            // Open lineages are skipped, so this returns only a lineage whose UUID lists name the
            // player. When several match, HashMap iteration order decides which one is returned.
            if (lineage.allow_others || !(lineage.isPlayerAllowed(playerUUID))) continue;
            return entry.getKey();
        }
        return null;
    }

    /**
     * Client-side: apply the full set of lineages sent by the server.
     * Replaces whatever was previously in memory so the client stays in sync.
     */
    public static void applyClientSyncFull(
            Map<String, SharinganLineage> sharingan,
            Map<String, ByakuganLineage> byakugan,
            Map<String, KetsuryuganLineage> ketsuryugan) {
        // Each map is cleared before refilling, so lineages the server no longer sends disappear.
        // Keys are lowercased as in loadConfig. The custom ability names are left as they were.
        sharinganLineages.clear();
        if (sharingan != null) sharingan.forEach((k, v) -> sharinganLineages.put(k.toLowerCase(), v));
        byakuganLineages.clear();
        if (byakugan != null) byakugan.forEach((k, v) -> byakuganLineages.put(k.toLowerCase(), v));
        ketsuryuganLineages.clear();
        if (ketsuryugan != null) ketsuryugan.forEach((k, v) -> ketsuryuganLineages.put(k.toLowerCase(), v));
        // Runs only after all three maps have been replaced, so the registry reload happens
        // against the synced lineages rather than the previous ones.
        EMSAbilityRegistry.loadFromConfig();
        System.out.println("[CustomDojutsu] Client synced " + sharinganLineages.size() +
                " sharingan, " + byakuganLineages.size() + " byakugan, " +
                ketsuryuganLineages.size() + " ketsuryugan lineages from server");
    }

    public static Map<String, SharinganLineage> getSharinganLineagesForPlayer(String playerUUID) {
        // Unlike getSharinganLineageForPlayer, this includes open lineages. With a null UUID only
        // open lineages are returned.
        Map<String, SharinganLineage> available = new HashMap<>();
        for (Map.Entry<String, SharinganLineage> entry : sharinganLineages.entrySet()) {
            if (entry.getValue().isPlayerAllowed(playerUUID)) {
                available.put(entry.getKey(), entry.getValue());
            }
        }
        return available;
    }

    // ---- Byakugan Lineages ----

    public static ByakuganLineage getByakuganLineage(String lineageId) {
        if (lineageId == null) return null;
        return byakuganLineages.get(lineageId.toLowerCase());
    }

    public static Map<String, ByakuganLineage> getAllByakuganLineages() {
        return new HashMap<>(byakuganLineages);
    }

    public static boolean hasByakuganLineage(String lineageId) {
        if (lineageId == null) return false;
        return byakuganLineages.containsKey(lineageId.toLowerCase());
    }

    public static String getByakuganLineageForPlayer(String playerUUID) {
        // Unlike the sharingan version, this does not skip open lineages. It returns the first
        // lineage in HashMap order that accepts the player, which may be an allow_others one.
        if (playerUUID == null) return null;
        for (Map.Entry<String, ByakuganLineage> entry : byakuganLineages.entrySet()) {
            if (entry.getValue().isPlayerAllowed(playerUUID)) return entry.getKey();
        }
        return null;
    }

    public static Map<String, ByakuganLineage> getByakuganLineagesForPlayer(String playerUUID) {
        // Collects every byakugan lineage that accepts the UUID, open ones included. With a null
        // UUID only open lineages are returned.
        Map<String, ByakuganLineage> available = new HashMap<>();
        for (Map.Entry<String, ByakuganLineage> entry : byakuganLineages.entrySet()) {
            if (entry.getValue().isPlayerAllowed(playerUUID)) {
                available.put(entry.getKey(), entry.getValue());
            }
        }
        return available;
    }

    // ---- Ketsuryugan Lineages ----

    public static KetsuryuganLineage getKetsuryuganLineage(String lineageId) {
        if (lineageId == null) return null;
        return ketsuryuganLineages.get(lineageId.toLowerCase());
    }

    public static Map<String, KetsuryuganLineage> getAllKetsuryuganLineages() {
        return new HashMap<>(ketsuryuganLineages);
    }

    public static boolean hasKetsuryuganLineage(String lineageId) {
        if (lineageId == null) return false;
        return ketsuryuganLineages.containsKey(lineageId.toLowerCase());
    }

    public static String getKetsuryuganLineageForPlayer(String playerUUID) {
        if (playerUUID == null) return null;
        for (Map.Entry<String, KetsuryuganLineage> entry : ketsuryuganLineages.entrySet()) {
            // Like the byakugan version, this returns the first accepting lineage in HashMap
            // order, and open lineages count.
            if (entry.getValue().isPlayerAllowed(playerUUID)) return entry.getKey();
        }
        return null;
    }

    // ---- Custom ability names ----

    public static String getCustomAbilityName(String abilityId) {
        if (abilityId == null) return null;
        // Returns null when no custom name is configured, so callers can fall back to their own
        // name for the ability.
        return customAbilityNames.get(abilityId.toLowerCase());
    }

    public static Map<String, String> getAllCustomAbilityNames() {
        return new HashMap<>(customAbilityNames);
    }

    // ---- Texture convenience methods (Sharingan) ----

    public static String getTomoeTexture(String lineageId, int tomoeLevel) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        // Returns null both for an unknown lineage and for an unset or out-of-range tomoe level.
        return (lineage != null) ? lineage.getTomoeTexture(tomoeLevel) : null;
    }

    public static boolean hasCustomTomoeTextures(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return lineage != null && lineage.hasAnyTomoeTexture();
    }

    public static String getMSTexture(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        // The has* check turns an empty string into null, so callers only need to test for null.
        return (lineage != null && lineage.hasMSTexture()) ? lineage.ms_texture : null;
    }

    public static String getEMSTexture(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return (lineage != null && lineage.hasEMSTexture()) ? lineage.ems_texture : null;
    }

    public static String getRinneganTexture(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return (lineage != null && lineage.hasRinneganTexture()) ? lineage.rinnegan_texture : null;
    }

    public static String getRinneTomoeTexture(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return (lineage != null && lineage.hasRinneTomoeTexture()) ? lineage.rinne_tomoe_texture : null;
    }

    public static String getRinneSharinganTexture(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return (lineage != null && lineage.hasRinneSharinganTexture()) ? lineage.rinne_sharingan_texture : null;
    }

    // ---- Texture convenience methods (Byakugan) ----

    public static String getByakuganTexture(String lineageId) {
        ByakuganLineage lineage = getByakuganLineage(lineageId);
        return (lineage != null && lineage.hasByakuganTexture()) ? lineage.byakugan_texture : null;
    }

    public static String getTenseiganTexture(String lineageId) {
        ByakuganLineage lineage = getByakuganLineage(lineageId);
        return (lineage != null && lineage.hasTenseiganTexture()) ? lineage.tenseigan_texture : null;
    }

    public static String getTCMTexture(String lineageId) {
        ByakuganLineage lineage = getByakuganLineage(lineageId);
        return (lineage != null && lineage.hasTCMTexture()) ? lineage.tcm_texture : null;
    }

    // ---- Evolution convenience methods ----

    public static boolean canEvolveToRinnegan(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        // An unknown or null ID allows evolution; only a lineage that exists with the flag set to
        // false blocks it. The four helpers below follow the same rule.
        return lineage == null || lineage.can_evolve_to_rinnegan;
    }

    public static boolean canEvolveToMS(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return lineage == null || lineage.can_evolve_to_ms;
    }

    public static boolean canEvolveToEMS(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        return lineage == null || lineage.can_evolve_to_ems;
    }

    public static boolean canEvolveToTenseigan(String lineageId) {
        ByakuganLineage lineage = getByakuganLineage(lineageId);
        return lineage == null || lineage.can_evolve_to_tenseigan;
    }

    public static boolean canEvolveToTCM(String lineageId) {
        ByakuganLineage lineage = getByakuganLineage(lineageId);
        return lineage == null || lineage.can_evolve_to_tcm;
    }

    public static String getSusanooColor(String lineageId) {
        SharinganLineage lineage = getSharinganLineage(lineageId);
        // The raw field is returned without an empty check, so an empty string comes back as is.
        return (lineage != null) ? lineage.susanoo_color : null;
    }

    // ---- Count methods ----

    public static int getSharinganLineageCount() { return sharinganLineages.size(); }
    public static int getByakuganLineageCount() { return byakuganLineages.size(); }
    public static int getKetsuryuganLineageCount() { return ketsuryuganLineages.size(); }

    // ==================== LEGACY COMPATIBILITY CLASSES ====================

    /**
     * Compatibility wrapper: EMS pattern config backed by sharingan lineage data.
     */
    public static class EMSPatternConfig {
        public String player_name;
        public String player_uuid;
        public List<String> player_uuids;
        public String texture_path;
        public String rinnegan_texture;
        public String pattern_name;
        public String description;
        public boolean allow_others = false;
        public boolean can_evolve_to_rinnegan = true;
        public List<String> abilities;
        public String susanoo_color;

        /**
         * Copies field references, so player_uuids and abilities are the lineage's own list
         * objects. abilities is the unfiltered ems_abilities list, which can still contain
         * "susanoo".
         */
        public static EMSPatternConfig fromLineage(SharinganLineage lineage) {
            EMSPatternConfig config = new EMSPatternConfig();
            config.player_name = lineage.player_name;
            config.player_uuid = lineage.player_uuid;
            config.player_uuids = lineage.player_uuids;
            config.texture_path = lineage.ems_texture;
            config.rinnegan_texture = lineage.rinnegan_texture;
            config.pattern_name = lineage.display_name;
            config.description = lineage.description;
            config.allow_others = lineage.allow_others;
            config.can_evolve_to_rinnegan = lineage.can_evolve_to_rinnegan;
            config.abilities = lineage.ems_abilities;
            config.susanoo_color = lineage.susanoo_color;
            return config;
        }
    }

    /**
     * Compatibility wrapper: MS pattern config backed by sharingan lineage data.
     */
    public static class MSPatternConfig {
        public String display_name;
        public String texture;
        public String texture_path;
        public String ems_texture;
        public List<String> player_uuids;
        public List<String> abilities;
        public String susanoo_color;
        public boolean can_evolve_to_ems = true;
        public boolean can_evolve_to_rinnegan = true;

        public static MSPatternConfig fromLineage(SharinganLineage lineage) {
            // texture and texture_path both hold ms_texture. player_uuids is a newly built merged
            // list, while abilities is the lineage's raw ms_abilities list.
            MSPatternConfig config = new MSPatternConfig();
            config.display_name = lineage.display_name;
            config.texture = lineage.ms_texture;
            config.texture_path = lineage.ms_texture;
            config.ems_texture = lineage.ems_texture;
            config.player_uuids = lineage.getAllPlayerUUIDs();
            config.abilities = lineage.ms_abilities;
            config.susanoo_color = lineage.susanoo_color;
            config.can_evolve_to_ems = lineage.can_evolve_to_ems;
            config.can_evolve_to_rinnegan = lineage.can_evolve_to_rinnegan;
            return config;
        }
    }

    /**
     * Compatibility wrapper: Tenseigan pattern config backed by byakugan lineage data.
     */
    public static class TenseiganPatternConfig {
        public String display_name;
        public String texture;
        public String texture_path;
        public String tcm_texture;
        public List<String> player_uuids;
        public String player_name;
        public String player_uuid;
        public String pattern_name;
        public String description;
        public boolean allow_others = false;

        public static TenseiganPatternConfig fromLineage(ByakuganLineage lineage) {
            // Both display_name and pattern_name come from the lineage's display_name, and both
            // texture fields come from tenseigan_texture. player_uuids is a newly built merged
            // list.
            TenseiganPatternConfig config = new TenseiganPatternConfig();
            config.display_name = lineage.display_name;
            config.texture = lineage.tenseigan_texture;
            config.texture_path = lineage.tenseigan_texture;
            config.tcm_texture = lineage.tcm_texture;
            config.player_uuids = lineage.getAllPlayerUUIDs();
            config.player_name = lineage.player_name;
            config.player_uuid = lineage.player_uuid;
            config.pattern_name = lineage.display_name;
            config.description = lineage.description;
            config.allow_others = lineage.allow_others;
            return config;
        }

        public String getDisplayName() {
            // Objects built by fromLineage have the same value in both name fields, so this
            // returns "Unknown" whenever the lineage's display_name is null or empty.
            if (display_name != null && !display_name.isEmpty()) return display_name;
            if (pattern_name != null && !pattern_name.isEmpty()) return pattern_name;
            return "Unknown";
        }

        public String getTexturePath() {
            // As with the name, both texture fields hold the same value after fromLineage, so the
            // second branch matters only for objects filled in some other way.
            if (texture != null && !texture.isEmpty()) return texture;
            if (texture_path != null && !texture_path.isEmpty()) return texture_path;
            return null;
        }
    }

    // ==================== LEGACY EMS PATTERN METHODS ====================

    public static EMSPatternConfig getEMSPattern(String patternId) {
        // Builds a new wrapper on every call, with no caching. It returns null when no sharingan
        // lineage has the ID.
        SharinganLineage lineage = getSharinganLineage(patternId);
        return (lineage != null) ? EMSPatternConfig.fromLineage(lineage) : null;
    }

    public static Map<String, EMSPatternConfig> getAllEMSPatterns() {
        Map<String, EMSPatternConfig> patterns = new HashMap<>();
        // Wraps every sharingan lineage under its lowercased key, so every sharingan lineage also
        // counts as an EMS pattern.
        for (Map.Entry<String, SharinganLineage> entry : sharinganLineages.entrySet()) {
            patterns.put(entry.getKey(), EMSPatternConfig.fromLineage(entry.getValue()));
        }
        return patterns;
    }

    public static Map<String, EMSPatternConfig> getEMSPatterns() {
        // Simply returns the result of getAllEMSPatterns.
        return getAllEMSPatterns();
    }

    public static boolean hasEMSPattern(String patternId) {
        // Existence is the same test as for a sharingan lineage; hasMSPattern below uses the same
        // test.
        return hasSharinganLineage(patternId);
    }

    // ==================== LEGACY MS PATTERN METHODS ====================

    public static MSPatternConfig getMSPattern(String patternId) {
        SharinganLineage lineage = getSharinganLineage(patternId);
        return (lineage != null) ? MSPatternConfig.fromLineage(lineage) : null;
    }

    public static Map<String, MSPatternConfig> getAllMSPatterns() {
        Map<String, MSPatternConfig> patterns = new HashMap<>();
        for (Map.Entry<String, SharinganLineage> entry : sharinganLineages.entrySet()) {
            // Each entry is wrapped anew on every call, so changing a returned wrapper's fields
            // does not touch the stored map. The lists it shares with the lineage are the
            // exception.
            patterns.put(entry.getKey(), MSPatternConfig.fromLineage(entry.getValue()));
        }
        return patterns;
    }

    public static Map<String, MSPatternConfig> getMSPatterns() {
        return getAllMSPatterns();
    }

    public static boolean hasMSPattern(String patternId) {
        return hasSharinganLineage(patternId);
    }

    // ==================== LEGACY TENSEIGAN PATTERN METHODS ====================

    public static TenseiganPatternConfig getTenseiganPattern(String patternId) {
        // Returns null when no byakugan lineage has this ID; otherwise it returns a fresh wrapper.
        ByakuganLineage lineage = getByakuganLineage(patternId);
        return (lineage != null) ? TenseiganPatternConfig.fromLineage(lineage) : null;
    }

    public static Map<String, TenseiganPatternConfig> getTenseiganPatterns() {
        Map<String, TenseiganPatternConfig> patterns = new HashMap<>();
        // Every byakugan lineage appears as a Tenseigan pattern, even one whose tenseigan_texture
        // is unset.
        for (Map.Entry<String, ByakuganLineage> entry : byakuganLineages.entrySet()) {
            patterns.put(entry.getKey(), TenseiganPatternConfig.fromLineage(entry.getValue()));
        }
        return patterns;
    }

    public static boolean hasTenseiganPattern(String patternId) {
        // Existence is the same test as for a byakugan lineage.
        return hasByakuganLineage(patternId);
    }
}
