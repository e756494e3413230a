package com.velralio.shinobiaddon.handler.texturehandlers;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Custom MS Texture Handler for ShinobiAddon.
 * Reads MS pattern config from the Sharingan lineage config.
 * 
 * Hardcoded patterns (from code) take priority over config patterns.
 */
public class CustomMSTextureHandler {
    
    // Standard patterns
    private static final Set<String> STANDARD_PATTERNS = new HashSet<>(Arrays.asList(
        "itachi", "sasuke", "madara", "obito", "shisui", "izuna", "indra",
        "fugaku", "baru", "naori", "rai", "naka", "nanashi"
    ));
    
    /**
     * Holds both the MS and the EMS texture, so one entry covers the pattern before and after
     * evolving.
     */
    public static class CustomMSPattern {
        public String playerName;
        public String playerUUID;
        public String msTexturePath;
        public String emsTexturePath;
        public String patternName;
        public String description;
        public boolean allowOthers;
        public boolean canEvolveToEMS;
        public boolean canEvolveToRinnegan;
        public String susanooColor;
        
        public CustomMSPattern(String playerName, String playerUUID, String msTexturePath, String emsTexturePath,
                              String patternName, String description, boolean allowOthers, boolean canEvolveToEMS,
                              boolean canEvolveToRinnegan, String susanooColor) {
            this.playerName = playerName;
            this.playerUUID = playerUUID;
            this.msTexturePath = msTexturePath;
            this.emsTexturePath = emsTexturePath;
            this.patternName = patternName;
            this.description = description;
            this.allowOthers = allowOthers;
            this.canEvolveToEMS = canEvolveToEMS;
            this.canEvolveToRinnegan = canEvolveToRinnegan;
            this.susanooColor = susanooColor;
        }
        
        /**
         * Convert SharinganLineage to CustomMSPattern for internal use.
         */
        public static CustomMSPattern fromLineage(CustomDojutsuConfig.SharinganLineage lineage) {
            // Only the first listed UUID is kept. With none, the field is the empty string rather
            // than null, and player_name is normalised the same way.
            String playerUUID = "";
            if (!lineage.getAllPlayerUUIDs().isEmpty()) {
                playerUUID = lineage.getAllPlayerUUIDs().get(0);
            }
            return new CustomMSPattern(
                lineage.player_name != null ? lineage.player_name : "",
                playerUUID,
                lineage.ms_texture,
                lineage.ems_texture,
                lineage.getDisplayName(),
                lineage.description,
                lineage.allow_others,
                lineage.can_evolve_to_ems,
                lineage.can_evolve_to_rinnegan,
                lineage.susanoo_color
            );
        }
    }
    
    
    // ==================== HARDCODED PATTERNS (code only) ====================
    private static final Map<String, CustomMSPattern> HARDCODED_PATTERNS = new HashMap<String, CustomMSPattern>() {};
    
    // Patterns loaded from the lineage config
    private static final Map<String, CustomMSPattern> ALL_PATTERNS = new HashMap<>();
    
    public static void init() {
        reloadPatterns();
    }
    
    /**
     * Reload patterns from the lineage config.
     */
    public static void reloadPatterns() {
        // Clear loaded patterns
        ALL_PATTERNS.clear();
        
        Map<String, CustomDojutsuConfig.SharinganLineage> lineages = CustomDojutsuConfig.getAllSharinganLineages();
        for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : lineages.entrySet()) {
            CustomDojutsuConfig.SharinganLineage lineage = entry.getValue();
            // Only lineages with an MS texture are cached, so an EMS-only lineage is in the config
            // but not here.
            if (lineage.hasMSTexture()) {
                ALL_PATTERNS.put(entry.getKey(), CustomMSPattern.fromLineage(lineage));
            }
        }
    }
    
    /**
     * Refresh the pattern cache.
     */
    public static void refreshPatternCache() {
        reloadPatterns();
    }
    
    /**
     * Get hardcoded pattern for a player (from code only).
     */
    private static CustomMSPattern getHardcodedPattern(EntityPlayer player) {
        String playerUUID = player.func_110124_au().toString();
        for (CustomMSPattern pattern : HARDCODED_PATTERNS.values()) {
            // Returns the first match in unspecified HashMap order; allowOthers makes a pattern
            // match any player.
            if (pattern.playerUUID.equalsIgnoreCase(playerUUID) || pattern.allowOthers) {
                return pattern;
            }
        }
        return null;
    }
    
    /**
     * Get hardcoded pattern ID for a player.
     */
    private static String getHardcodedPatternId(EntityPlayer player) {
        String playerUUID = player.func_110124_au().toString();
        for (Map.Entry<String, CustomMSPattern> entry : HARDCODED_PATTERNS.entrySet()) {
            // Matches by UUID only and ignores allowOthers, unlike getHardcodedPattern.
            if (entry.getValue().playerUUID.equalsIgnoreCase(playerUUID)) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * Get the custom texture for a player wearing a helmet.
     * Returns null if no custom texture is assigned or applicable.
     * 
     * @param player The player wearing the helmet
     * @param helmet The helmet ItemStack
     * @return Resource location path of custom texture, or null
     */
    public static String getCustomTexture(EntityPlayer player, ItemStack helmet) {
        // A helmet with no tag compound returns null before the hardcoded check, so even a
        // hardcoded pattern needs the helmet to carry some tag.
        if (player == null || helmet.func_190926_b()) {
            return null;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        if (nbt == null) {
            return null;
        }
        
        // First check hardcoded pattern (from code) - highest priority
        CustomMSPattern hardcoded = getHardcodedPattern(player);
        // An empty hardcoded MS path falls through to the helmet's lineage.
        if (hardcoded != null && hardcoded.msTexturePath != null && !hardcoded.msTexturePath.isEmpty()) {
            return hardcoded.msTexturePath;
        }
        
        String playerUUID = player.func_110124_au().toString();
        
        // Check assigned lineage
        String lineageId = nbt.func_74779_i("custom_lineage");
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
            // A disallowed player has custom_lineage removed from the helmet's own tag, but only
            // when the lineage exists and has an MS texture. There is no legacy key fallback here.
            if (lineage != null && lineage.hasMSTexture()) {
                // Check if player is allowed to use this
                if (lineage.isPlayerAllowed(playerUUID)) {
                    return lineage.ms_texture;
                }
                // If not allowed, remove the assignment
                nbt.func_82580_o("custom_lineage");
            }
        }

        return null;
    }
    
    /**
     * Get the EMS texture path for a custom MS pattern.
     * 
     * @param lineageId Pattern ID
     * @return EMS texture path, or null if no EMS defined
     */
    public static String getEMSTextureForPattern(String lineageId) {
        if (lineageId == null) {
            return null;
        }
        
        // Hardcoded patterns first
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        // A hardcoded pattern with an empty EMS path falls through to the config.
        if (hardcoded != null && hardcoded.emsTexturePath != null && !hardcoded.emsTexturePath.isEmpty()) {
            return hardcoded.emsTexturePath;
        }
        
        // Then check the lineage config
        return CustomDojutsuConfig.getEMSTexture(lineageId);
    }
    
    /**
     * Check if a pattern is a custom/special pattern (not one of the standard 13).
     * 
     * @param patternId Pattern ID to check
     * @return true if it's a custom pattern
     */
    public static boolean isCustomPattern(String patternId) {
        if (patternId == null || patternId.isEmpty()) {
            return false;
        }
        String lower = patternId.toLowerCase();
        // Hardcoded ids always count as custom, but a config lineage named like a standard pattern
        // does not. For example, "itachi" in the config gives false, while "itachi_v2" gives true
        // if the config has it.
        return HARDCODED_PATTERNS.containsKey(lower) ||
               (!STANDARD_PATTERNS.contains(lower) && CustomDojutsuConfig.hasSharinganLineage(lower));
    }
    
    /**
     * Check if a lineage can evolve to EMS.
     * Returns true when no lineage is given.
     * 
     * @param lineageId Lineage identifier
     * @return true if can evolve to EMS
     */
    public static boolean canEvolveToEMS(String lineageId) {
        // Only null gets the default true. An empty id is passed on to the config lookup, unlike
        // the EMS handler, where empty also means true.
        if (lineageId == null) {
            return true;
        }
        
        // Check hardcoded first
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.canEvolveToEMS;
        }
        
        // Check lineage config
        return CustomDojutsuConfig.canEvolveToEMS(lineageId);
    }
    
    /**
     * Check if a lineage can evolve to Rinnegan.
     * Returns true when no lineage is given.
     * 
     * @param lineageId Lineage identifier
     * @return true if can evolve to Rinnegan
     */
    public static boolean canEvolveToRinnegan(String lineageId) {
        if (lineageId == null) {
            return true;
        }
        
        // Check hardcoded first
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.canEvolveToRinnegan;
        }
        
        // Check lineage config
        return CustomDojutsuConfig.canEvolveToRinnegan(lineageId);
    }
    
    /**
     * Get the Susanoo color for a lineage.
     * 
     * @param lineageId Lineage identifier
     * @return Susanoo color string, or null
     */
    public static String getSusanooColor(String lineageId) {
        if (lineageId == null) {
            return null;
        }
        
        // Check hardcoded first
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        // A hardcoded pattern returns its color even when null, and the config is then not
        // consulted.
        if (hardcoded != null) {
            return hardcoded.susanooColor;
        }
        
        // Check lineage config
        return CustomDojutsuConfig.getSusanooColor(lineageId);
    }
    
    /**
     * Get display name for a pattern.
     * 
     * @param patternId Pattern ID
     * @return Display name
     */
    public static String getPatternName(String patternId) {
        if (patternId == null || patternId.isEmpty()) {
            return "Unknown";
        }
        
        // Check hardcoded patterns
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(patternId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded.patternName;
        }
        
        // Check lineage config
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(patternId);
        // The config lookup uses the id as passed. The last fallback formats the id, e.g. "SASUKE"
        // becomes "Sasuke Mangekyo".
        if (lineage != null) {
            return lineage.getDisplayName();
        }
        
        // Fallback - format the pattern ID
        return capitalizeFirst(patternId) + " Mangekyo";
    }
    
    /**
     * Get all available MS pattern IDs (standard + custom).
     * 
     * @return Set of all pattern IDs
     */
    public static Set<String> getAllAvailablePatterns() {
        // Duplicates collapse, but config keys are added as given, so a config "Itachi" would sit
        // beside the standard "itachi".
        Set<String> all = new HashSet<>(STANDARD_PATTERNS);
        all.addAll(HARDCODED_PATTERNS.keySet());
        all.addAll(CustomDojutsuConfig.getAllSharinganLineages().keySet());
        return all;
    }
    
    /**
     * Get all custom patterns (hardcoded + config).
     * 
     * @return Map of all custom patterns
     */
    public static Map<String, CustomMSPattern> getAllPatterns() {
        // HARDCODED_PATTERNS is added last, so it wins on a shared key.
        Map<String, CustomMSPattern> all = new HashMap<>(ALL_PATTERNS);
        all.putAll(HARDCODED_PATTERNS);
        return all;
    }
    
    /**
     * Check if a pattern exists.
     * 
     * @param patternId Pattern ID
     * @return true if pattern exists
     */
    public static boolean patternExists(String patternId) {
        return HARDCODED_PATTERNS.containsKey(patternId.toLowerCase()) ||
               CustomDojutsuConfig.hasSharinganLineage(patternId);
    }
    
    /**
     * Get pattern by ID.
     * 
     * @param patternId Pattern ID
     * @return CustomMSPattern or null
     */
    public static CustomMSPattern getPattern(String patternId) {
        // Check hardcoded first
        CustomMSPattern hardcoded = HARDCODED_PATTERNS.get(patternId.toLowerCase());
        if (hardcoded != null) {
            return hardcoded;
        }
        
        return ALL_PATTERNS.get(patternId.toLowerCase());
    }
    
    /**
     * Get MS abilities for a lineage.
     * 
     * @param lineageId Lineage identifier
     * @return Set of MS ability IDs
     */
    public static Set<String> getMSAbilities(String lineageId) {
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        // An unknown lineage gets a new empty set on each call, so callers never share it.
        if (lineage != null) {
            return lineage.getMSAbilities();
        }
        
        // Return empty set for unknown lineages
        return new LinkedHashSet<>();
    }
    
    /**
     * Get EMS abilities for a lineage.
     * 
     * @param lineageId Lineage identifier
     * @return Set of EMS ability IDs
     */
    public static Set<String> getEMSAbilities(String lineageId) {
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        if (lineage != null) {
            return lineage.getEMSAbilities();
        }
        
        // Return empty set for unknown lineages
        return new LinkedHashSet<>();
    }
    
    /**
     * Get the lineage ID stored on a helmet.
     * 
     * @param helmet Helmet ItemStack
     * @return Lineage ID or null
     */
    public static String getLineageFromHelmet(ItemStack helmet) {
        if (helmet.func_190926_b() || !helmet.func_77942_o()) {
            return null;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        String lineage = nbt.func_74779_i("custom_lineage");
        // An empty value becomes null. Unlike the EMS handler, the legacy custom_ems_pattern key
        // is not read.
        return lineage != null && !lineage.isEmpty() ? lineage : null;
    }
    
    /**
     * Get available lineages for a specific player.
     * 
     * @param player The player
     * @return Map of available lineages
     */
    public static Map<String, CustomDojutsuConfig.SharinganLineage> getAvailableLineages(EntityPlayer player) {
        String playerUUID = player.func_110124_au().toString();
        return CustomDojutsuConfig.getSharinganLineagesForPlayer(playerUUID);
    }
    
    // ==================== Helper Methods ====================
    
    private static String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // The rest of the string is lowercased too, e.g. "naKA" becomes "Naka".
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
