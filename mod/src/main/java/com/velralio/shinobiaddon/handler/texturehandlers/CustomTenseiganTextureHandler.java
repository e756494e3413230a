/*
 * Picks Tenseigan texture paths, chakra-mode armor textures and particle colors for a player's
 * helmet by checking three sources in order: a built-in pattern matched to the player, the lineage
 * id stored on the helmet under custom_lineage, and a pattern id stored under
 * custom_tenseigan_pattern. Built-in patterns sit in HARDCODED_PATTERNS, and config-derived ones
 * are cached in ALL_PATTERNS, which init or reloadPatterns must fill before lookups there find
 * anything. Access checks compare the player's UUID string with a pattern's owner, its allowOthers
 * flag or the lineage's isPlayerAllowed. assignCustomPattern writes the helmet ids, and the
 * getters read them back, with getCustomTexture removing an id whose check fails.
 */
package com.velralio.shinobiaddon.handler.texturehandlers;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class CustomTenseiganTextureHandler {

    /**
     * One texture set with its owner and sharing flag; built-in patterns are declared this way and
     * config lineages are converted into it by fromLineage.
     */
    public static class CustomTenseiganPattern {
        public String playerName;
        public String playerUUID;
        public String texturePath;
        public String tcmTexturePath;
        public String tcmArmorTexture;
        /**
         * The value -1 means no custom color, and the color getters then fall back to the lineage
         * or to fixed defaults.
         */
        public int particleColor;
        public String patternName;
        public String description;
        /**
         * When true, any player may use the pattern regardless of playerUUID; every access check
         * in this class ORs this flag with the owner match.
         */
        public boolean allowOthers;

        public CustomTenseiganPattern(String playerName, String playerUUID,
                                      String texturePath, String tcmTexturePath,
                                      String tcmArmorTexture, int particleColor,
                                      String patternName, String description,
                                      boolean allowOthers) {
            this.playerName = playerName;
            this.playerUUID = playerUUID;
            this.texturePath = texturePath;
            this.tcmTexturePath = tcmTexturePath;
            this.tcmArmorTexture = tcmArmorTexture;
            this.particleColor = particleColor;
            this.patternName = patternName;
            this.description = description;
            this.allowOthers = allowOthers;
        }

        /**
         * Shorter form for patterns without a chakra-mode armor texture: it passes null for that
         * path and -1 so the particle color counts as unset.
         */
        public CustomTenseiganPattern(String playerName, String playerUUID,
                                      String texturePath, String tcmTexturePath,
                                      String patternName, String description,
                                      boolean allowOthers) {
            this(playerName, playerUUID, texturePath, tcmTexturePath,
                    null, -1, patternName, description, allowOthers);
        }

        /**
         * Builds a pattern from a config lineage, taking the first UUID from getAllPlayerUUIDs as
         * owner or "" when the list is empty, and "" for a null player_name, so owner comparisons
         * never meet a null field.
         */
        public static CustomTenseiganPattern fromLineage(CustomDojutsuConfig.ByakuganLineage lineage) {
            String playerUUID = "";
            if (!lineage.getAllPlayerUUIDs().isEmpty()) {
                playerUUID = lineage.getAllPlayerUUIDs().get(0);
            }

            int particleColor = -1;
            // The color string is hex with an optional 0x or # prefix; for example "#FF00FF"
            // becomes "FF00FF" and parses to 16711935. The Long parse and int cast let eight-digit
            // values such as "80FFFFFF" fit, giving -2130706433.
            if (lineage.tcm_particle_color != null && !lineage.tcm_particle_color.isEmpty()) {
                try {
                    String colorStr = lineage.tcm_particle_color.replace("0x", "").replace("#", "");
                    particleColor = (int) Long.parseLong(colorStr, 16);
                } catch (NumberFormatException e) {
                    particleColor = -1;
                }
            }

            return new CustomTenseiganPattern(
                    lineage.player_name != null ? lineage.player_name : "",
                    playerUUID,
                    lineage.tenseigan_texture,
                    lineage.tcm_texture,
                    lineage.tcm_armor_texture,
                    particleColor,
                    lineage.getDisplayName(),
                    lineage.description,
                    lineage.allow_others
            );
        }
    }

    /**
     * Checked before any config lineage in every lookup, so an entry here overrides a config
     * lineage with the same key.
     */
    private static final Map<String, CustomTenseiganPattern> HARDCODED_PATTERNS = new HashMap<String, CustomTenseiganPattern>() {{
    }};

    /**
     * Keyed by the config map's keys as given, while every lookup lowercases the id first, so a
     * config entry is only found here when its key is already lower case.
     */
    private static final Map<String, CustomTenseiganPattern> ALL_PATTERNS = new HashMap<>();

    public static void init() {
        reloadPatterns();
    }

    /**
     * Clearing first means lineages removed from the config disappear after a reload; only
     * lineages with a Tenseigan texture become patterns.
     */
    public static void reloadPatterns() {
        ALL_PATTERNS.clear();

        Map<String, CustomDojutsuConfig.ByakuganLineage> lineages = CustomDojutsuConfig.getAllByakuganLineages();
        for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> entry : lineages.entrySet()) {
            CustomDojutsuConfig.ByakuganLineage lineage = entry.getValue();
            if (lineage.hasTenseiganTexture()) {
                ALL_PATTERNS.put(entry.getKey(), CustomTenseiganPattern.fromLineage(lineage));
            }
        }

        int tcmCount = 0;
        for (CustomTenseiganPattern pattern : getAllPatterns().values()) {
            if (pattern.tcmTexturePath != null && !pattern.tcmTexturePath.isEmpty()) {
                tcmCount++;
            }
        }
    }

    /**
     * Returns the first built-in pattern owned by this player or open to all. HashMap order is not
     * defined, so with several matches the pick depends on map iteration.
     */
    private static CustomTenseiganPattern getHardcodedPattern(EntityPlayer player) {
        String playerUUID = player.func_110124_au().toString();

        for (CustomTenseiganPattern pattern : HARDCODED_PATTERNS.values()) {
            if (pattern.playerUUID.equalsIgnoreCase(playerUUID) || pattern.allowOthers) {
                return pattern;
            }
        }
        return null;
    }

    private static String getHardcodedPatternId(EntityPlayer player) {
        String playerUUID = player.func_110124_au().toString();

        for (Map.Entry<String, CustomTenseiganPattern> entry : HARDCODED_PATTERNS.entrySet()) {
            CustomTenseiganPattern pattern = entry.getValue();
            if (pattern.playerUUID.equalsIgnoreCase(playerUUID)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Resolution order is built-in pattern for the player, then the helmet's custom_lineage, then
     * its custom_tenseigan_pattern; when holdingTCM is set the chakra-mode path wins at each step
     * where one exists, otherwise the plain texture is used. Returns null when nothing applies or
     * the helmet has no tag.
     */
    public static String getCustomTexture(EntityPlayer player, ItemStack helmet, boolean holdingTCM) {
        if (player == null || !helmet.func_77942_o()) return null;
        NBTTagCompound nbt = helmet.func_77978_p();
        String playerUUID = player.func_110124_au().toString();

        // A built-in match short-circuits the helmet ids entirely, so a player with one always
        // sees it, whatever pattern the helmet carries.
        CustomTenseiganPattern hardcoded = getHardcodedPattern(player);
        if (hardcoded != null) {
            if (holdingTCM && hardcoded.tcmTexturePath != null && !hardcoded.tcmTexturePath.isEmpty()) {
                return hardcoded.tcmTexturePath;
            }
            return hardcoded.texturePath;
        }

        String lineageId = nbt.func_74779_i("custom_lineage");
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
            // When the lineage allows the player but has neither usable texture, control falls
            // through to the custom_tenseigan_pattern check below.
            if (lineage != null) {
                if (lineage.isPlayerAllowed(playerUUID)) {
                    if (holdingTCM && lineage.hasTCMTexture()) {
                        return lineage.tcm_texture;
                    } else if (lineage.hasTenseiganTexture()) {
                        return lineage.tenseigan_texture;
                    }
                } else {
                    // The player is no longer allowed, so custom_lineage is passed to func_82580_o
                    // and later calls for this helmet skip this branch.
                    nbt.func_82580_o("custom_lineage");
                }
            }
        }

        String customPatternId = nbt.func_74779_i("custom_tenseigan_pattern");
        if (customPatternId != null && !customPatternId.isEmpty()) {
            // The stored id is lowercased to match built-in keys, as assignCustomPattern stores it
            // lowercased.
            CustomTenseiganPattern hardcodedById = HARDCODED_PATTERNS.get(customPatternId.toLowerCase());
            if (hardcodedById != null && (hardcodedById.playerUUID.equalsIgnoreCase(playerUUID) || hardcodedById.allowOthers)) {
                if (holdingTCM && hardcodedById.tcmTexturePath != null) {
                    return hardcodedById.tcmTexturePath;
                }
                return hardcodedById.texturePath;
            }

            CustomTenseiganPattern pattern = ALL_PATTERNS.get(customPatternId.toLowerCase());
            if (pattern != null) {
                CustomDojutsuConfig.ByakuganLineage patternLineage = CustomDojutsuConfig.getByakuganLineage(customPatternId.toLowerCase());
                // Config patterns match the owner case-sensitively, unlike built-in ones, but the
                // lineage's isPlayerAllowed gives a second route for players listed on it.
                if (pattern.playerUUID.equals(playerUUID) || pattern.allowOthers ||
                        (patternLineage != null && patternLineage.isPlayerAllowed(playerUUID))) {
                    if (holdingTCM && pattern.tcmTexturePath != null) {
                        return pattern.tcmTexturePath;
                    }
                    return pattern.texturePath;
                } else {
                    // The failed check passes custom_tenseigan_pattern to func_82580_o, so that
                    // helmet stops resolving to this pattern.
                    nbt.func_82580_o("custom_tenseigan_pattern");
                }
            }
        }
        return null;
    }

    /**
     * Same source order as getCustomTexture but returns only chakra-mode paths and never touches
     * the helmet tag when access fails; a source without a TCM path lets the search continue to
     * the next one.
     */
    public static String getTCMTexture(EntityPlayer player, ItemStack helmet) {
        if (player == null || !helmet.func_77942_o()) return null;
        NBTTagCompound nbt = helmet.func_77978_p();
        String playerUUID = player.func_110124_au().toString();

        CustomTenseiganPattern hardcoded = getHardcodedPattern(player);
        if (hardcoded != null && hardcoded.tcmTexturePath != null && !hardcoded.tcmTexturePath.isEmpty()) {
            return hardcoded.tcmTexturePath;
        }

        String lineageId = nbt.func_74779_i("custom_lineage");
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
            if (lineage != null && lineage.hasTCMTexture() && lineage.isPlayerAllowed(playerUUID)) {
                return lineage.tcm_texture;
            }
        }

        String customPatternId = nbt.func_74779_i("custom_tenseigan_pattern");
        if (customPatternId != null && !customPatternId.isEmpty()) {
            CustomTenseiganPattern hardcodedById = HARDCODED_PATTERNS.get(customPatternId.toLowerCase());
            if (hardcodedById != null && hardcodedById.tcmTexturePath != null &&
                    (hardcodedById.playerUUID.equalsIgnoreCase(playerUUID) || hardcodedById.allowOthers)) {
                return hardcodedById.tcmTexturePath;
            }

            CustomTenseiganPattern pattern = ALL_PATTERNS.get(customPatternId.toLowerCase());
            CustomDojutsuConfig.ByakuganLineage patternLineage = CustomDojutsuConfig.getByakuganLineage(customPatternId.toLowerCase());
            if (pattern != null && pattern.tcmTexturePath != null &&
                    (pattern.playerUUID.equals(playerUUID) || pattern.allowOthers ||
                            (patternLineage != null && patternLineage.isPlayerAllowed(playerUUID)))) {
                return pattern.tcmTexturePath;
            }
        }
        return null;
    }

    /**
     * Creates an empty tag when the helmet has none, then stores the lowercased id: built-in ids
     * go under custom_tenseigan_pattern, config lineages under custom_lineage. Returns false,
     * storing nothing, when neither source knows the id.
     */
    public static boolean assignCustomPattern(ItemStack helmet, String lineageId) {
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }

        if (HARDCODED_PATTERNS.containsKey(lineageId.toLowerCase())) {
            helmet.func_77978_p().func_74778_a("custom_tenseigan_pattern", lineageId.toLowerCase());
            return true;
        }

        if (!CustomDojutsuConfig.hasByakuganLineage(lineageId)) {
            return false;
        }

        helmet.func_77978_p().func_74778_a("custom_lineage", lineageId.toLowerCase());
        return true;
    }

    /**
     * Both keys are cleared, since getLineageFromHelmet falls back from one to the other.
     */
    public static void removeCustomPattern(ItemStack helmet) {
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o("custom_lineage");
            helmet.func_77978_p().func_82580_o("custom_tenseigan_pattern");
        }
    }

    /**
     * A built-in id decides access on its own without consulting the config; an id found in
     * neither source is refused.
     */
    public static boolean canUsePattern(EntityPlayer player, String lineageId) {
        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.playerUUID.equalsIgnoreCase(player.func_110124_au().toString()) ||
                    hardcoded.allowOthers;
        }

        CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
        if (lineage == null) return false;

        return lineage.isPlayerAllowed(player.func_110124_au().toString());
    }

    /**
     * Returns "Unknown" when the id is in neither source.
     */
    public static String getPatternName(String lineageId) {
        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.patternName;
        }

        CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
        return lineage != null ? lineage.getDisplayName() : "Unknown";
    }

    /**
     * Built-in patterns are added first, and a config lineage is skipped when its key is already
     * present, so built-in entries win on duplicates. Config entries are rebuilt with fromLineage
     * on each call rather than taken from ALL_PATTERNS.
     */
    public static Map<String, CustomTenseiganPattern> getAvailablePatterns(EntityPlayer player) {
        Map<String, CustomTenseiganPattern> available = new HashMap<>();
        String playerUUID = player.func_110124_au().toString();

        for (Map.Entry<String, CustomTenseiganPattern> entry : HARDCODED_PATTERNS.entrySet()) {
            CustomTenseiganPattern pattern = entry.getValue();
            if (pattern.playerUUID.equalsIgnoreCase(playerUUID) || pattern.allowOthers) {
                available.put(entry.getKey(), pattern);
            }
        }

        Map<String, CustomDojutsuConfig.ByakuganLineage> lineages =
                CustomDojutsuConfig.getByakuganLineagesForPlayer(playerUUID);
        for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> entry : lineages.entrySet()) {
            CustomDojutsuConfig.ByakuganLineage lineage = entry.getValue();
            if (lineage.hasTenseiganTexture() && !available.containsKey(entry.getKey())) {
                available.put(entry.getKey(), CustomTenseiganPattern.fromLineage(lineage));
            }
        }

        return available;
    }

    /**
     * Returns a new map each call; putAll after the copy lets built-in entries replace config
     * entries with the same key, and callers may change the result without touching the cached
     * maps.
     */
    public static Map<String, CustomTenseiganPattern> getAllPatterns() {
        Map<String, CustomTenseiganPattern> all = new HashMap<>(ALL_PATTERNS);
        all.putAll(HARDCODED_PATTERNS);
        return all;
    }

    /**
     * The built-in check lowercases the id while the config check gets it as given.
     */
    public static boolean patternExists(String lineageId) {
        return HARDCODED_PATTERNS.containsKey(lineageId.toLowerCase()) ||
                CustomDojutsuConfig.hasByakuganLineage(lineageId);
    }

    public static CustomTenseiganPattern getPattern(String lineageId) {
        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded;
        }
        return ALL_PATTERNS.get(lineageId.toLowerCase());
    }

    /**
     * custom_lineage is preferred, and custom_tenseigan_pattern is used only when the former is
     * empty or missing, so a helmet carrying both reports the lineage id.
     */
    public static String getLineageFromHelmet(ItemStack helmet) {
        if (!helmet.func_77942_o()) return null;
        NBTTagCompound nbt = helmet.func_77978_p();

        String lineage = nbt.func_74779_i("custom_lineage");
        if (lineage != null && !lineage.isEmpty()) {
            return lineage;
        }

        String old = nbt.func_74779_i("custom_tenseigan_pattern");
        if (old != null && !old.isEmpty()) {
            return old;
        }

        return null;
    }

    /**
     * A built-in pattern with this id decides the answer even when a config lineage has the same
     * id.
     */
    public static boolean hasTCMTexture(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) return false;

        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.tcmTexturePath != null && !hardcoded.tcmTexturePath.isEmpty();
        }

        CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
        return lineage != null && lineage.hasTCMTexture();
    }

    /**
     * Unlike hasTCMTexture, a built-in pattern without an armor path falls through to the config
     * lineage of the same id.
     */
    public static String getTCMArmorTexture(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) return null;

        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null && hardcoded.tcmArmorTexture != null && !hardcoded.tcmArmorTexture.isEmpty()) {
            return hardcoded.tcmArmorTexture;
        }

        CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
        if (lineage != null && lineage.tcm_armor_texture != null && !lineage.tcm_armor_texture.isEmpty()) {
            return lineage.tcm_armor_texture;
        }

        return null;
    }

    /**
     * Passing a null player skips the built-in step in the main overload, so only the helmet's
     * stored id and the defaults are used.
     */
    public static String getTCMArmorTextureFromHelmet(ItemStack helmet, boolean isGolden) {
        return getTCMArmorTextureFromHelmet(null, helmet, isGolden);
    }

    /**
     * Order is the player's built-in armor texture, then the armor texture of the helmet's stored
     * id, then a fixed path chosen by isGolden, so the result is never null.
     */
    public static String getTCMArmorTextureFromHelmet(EntityPlayer player, ItemStack helmet, boolean isGolden) {
        if (player != null) {
            CustomTenseiganPattern hardcoded = getHardcodedPattern(player);
            if (hardcoded != null && hardcoded.tcmArmorTexture != null && !hardcoded.tcmArmorTexture.isEmpty()) {
                return hardcoded.tcmArmorTexture;
            }
        }

        String lineageId = getLineageFromHelmet(helmet);
        if (lineageId != null) {
            String customTexture = getTCMArmorTexture(lineageId);
            if (customTexture != null) {
                return customTexture;
            }
        }

        if (isGolden) {
            return "dynamicdojutsu:textures/models/armor/tenseigan_chakramode_golden.png";
        } else {
            return "narutomod:textures/tenseigan_chakramode.png";
        }
    }

    /**
     * A built-in pattern only answers when its color is set; otherwise the config lineage's string
     * is parsed with the same rules as fromLineage, and -1 means no custom color.
     */
    public static int getTCMParticleColor(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) return -1;

        CustomTenseiganPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null && hardcoded.particleColor != -1) {
            return hardcoded.particleColor;
        }

        CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
        if (lineage != null && lineage.tcm_particle_color != null && !lineage.tcm_particle_color.isEmpty()) {
            try {
                String colorStr = lineage.tcm_particle_color.replace("0x", "").replace("#", "");
                return (int) Long.parseLong(colorStr, 16);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        return -1;
    }

    public static int getTCMParticleColorFromHelmet(ItemStack helmet, boolean isGolden) {
        return getTCMParticleColorFromHelmet(null, helmet, isGolden);
    }

    /**
     * Same order as getTCMArmorTextureFromHelmet: built-in pattern of the player, then the
     * helmet's stored id, then a fixed color chosen by isGolden, so -1 is never returned.
     */
    public static int getTCMParticleColorFromHelmet(EntityPlayer player, ItemStack helmet, boolean isGolden) {
        if (player != null) {
            CustomTenseiganPattern hardcoded = getHardcodedPattern(player);
            if (hardcoded != null && hardcoded.particleColor != -1) {
                return hardcoded.particleColor;
            }
        }

        String lineageId = getLineageFromHelmet(helmet);
        if (lineageId != null) {
            int customColor = getTCMParticleColor(lineageId);
            if (customColor != -1) {
                return customColor;
            }
        }

        if (isGolden) {
            return 0x20FFD700;
        } else {
            return 0x20B5FFF5;
        }
    }

    /**
     * Same value as getLineageFromHelmet, including the preference for custom_lineage.
     */
    public static String getCustomPatternId(ItemStack helmet) {
        return getLineageFromHelmet(helmet);
    }

    public static boolean hasCustomPattern(ItemStack helmet) {
        String lineage = getLineageFromHelmet(helmet);
        return lineage != null && !lineage.isEmpty();
    }

    /**
     * java.util.UUID.toString gives the lowercase hyphenated form; built-in owners are matched
     * ignoring case, and the config lookup receives that string as is.
     */
    public static String getPatternForUUID(UUID uuid) {
        if (uuid == null) return null;
        String uuidStr = uuid.toString();

        for (Map.Entry<String, CustomTenseiganPattern> entry : HARDCODED_PATTERNS.entrySet()) {
            if (entry.getValue().playerUUID.equalsIgnoreCase(uuidStr)) {
                return entry.getKey();
            }
        }

        return CustomDojutsuConfig.getByakuganLineageForPlayer(uuidStr);
    }

    /**
     * Same search as the UUID overload, but the given string reaches the config lookup unchanged,
     * so its case is whatever the caller passed.
     */
    public static String getPatternForUUID(String uuid) {
        if (uuid == null) return null;

        for (Map.Entry<String, CustomTenseiganPattern> entry : HARDCODED_PATTERNS.entrySet()) {
            if (entry.getValue().playerUUID.equalsIgnoreCase(uuid)) {
                return entry.getKey();
            }
        }

        return CustomDojutsuConfig.getByakuganLineageForPlayer(uuid);
    }

    public static boolean isHardcodedPattern(String patternId) {
        return HARDCODED_PATTERNS.containsKey(patternId.toLowerCase());
    }

    /**
     * True only for ids the config knows that no built-in pattern shadows, matching the priority
     * the getters use.
     */
    public static boolean isConfigPattern(String patternId) {
        return CustomDojutsuConfig.hasByakuganLineage(patternId) &&
                !HARDCODED_PATTERNS.containsKey(patternId.toLowerCase());
    }
}
