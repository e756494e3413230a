package com.velralio.shinobiaddon.handler.texturehandlers;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Custom EMS & Rinnegan Texture Handler for ShinobiAddon.
 * 
 * Reads EMS and Rinnegan texture definitions from the Sharingan lineage config.
 * 
 * Lineage settings used:
 * - ems_texture: EMS form texture
 * - rinnegan_texture: Rinnegan form texture
 * - can_evolve_to_rinnegan: whether the lineage can evolve to Rinnegan
 */
public class CustomEMSTextureHandler {
    
    public static class CustomEMSPattern {
        public String playerName;
        public String playerUUID;
        public String texturePath;           // EMS texture
        public String rinneganTexturePath;   // Rinnegan texture
        public String patternName;
        public String description;
        public boolean allowOthers;
        public boolean canEvolveToRinnegan;
        
        public CustomEMSPattern(String playerName, String playerUUID, String texturePath, 
                               String rinneganTexturePath, String patternName, String description,
                               boolean allowOthers, boolean canEvolveToRinnegan) {
            this.playerName = playerName;
            this.playerUUID = playerUUID;
            this.texturePath = texturePath;
            this.rinneganTexturePath = rinneganTexturePath;
            this.patternName = patternName;
            this.description = description;
            this.allowOthers = allowOthers;
            this.canEvolveToRinnegan = canEvolveToRinnegan;
        }
        
        /**
         * Convert SharinganLineage to CustomEMSPattern for internal use.
         */
        public static CustomEMSPattern fromLineage(CustomDojutsuConfig.SharinganLineage lineage) {
            // Only the first listed UUID is kept. With none, the field is the empty string rather
            // than null, so the equals calls on playerUUID always have a receiver; player_name is
            // normalised the same way.
            String playerUUID = "";
            if (!lineage.getAllPlayerUUIDs().isEmpty()) {
                playerUUID = lineage.getAllPlayerUUIDs().get(0);
            }
            return new CustomEMSPattern(
                lineage.player_name != null ? lineage.player_name : "",
                playerUUID,
                lineage.ems_texture,
                lineage.rinnegan_texture,
                lineage.getDisplayName(),
                lineage.description,
                lineage.allow_others,
                lineage.can_evolve_to_rinnegan
            );
        }
    }
    
    // ==================== HARDCODED PATTERNS (code only) ====================
    private static final Map<String, CustomEMSPattern> HARDCODED_PATTERNS = new HashMap<String, CustomEMSPattern>() {};
    
    // Patterns loaded from the lineage config
    private static final Map<String, CustomEMSPattern> ALL_PATTERNS = new HashMap<>();
    
    public static void init() {
        reloadPatterns();
    }
    
    /**
     * Get hardcoded EMS pattern for a player (from code only).
     */
    private static CustomEMSPattern getHardcodedPattern(EntityPlayer player) {
        // Returns the first pattern that names this player or allows others. HashMap iteration
        // order is unspecified, so when several match, which one wins is not fixed.
        String playerUUID = player.func_110124_au().toString();
        for (CustomEMSPattern pattern : HARDCODED_PATTERNS.values()) {
            if (pattern.playerUUID.equalsIgnoreCase(playerUUID) || pattern.allowOthers) {
                return pattern;
            }
        }
        return null;
    }
    
    /**
     * Reload all patterns from the lineage configuration.
     */
    public static void reloadPatterns() {
        // Clear loaded patterns
        ALL_PATTERNS.clear();
        
        // The map is cleared first so lineages that were removed, or that lost their EMS texture,
        // do not linger across reloads. Entries keep the config key exactly as given, while
        // lookups in this class lowercase the id first.
        Map<String, CustomDojutsuConfig.SharinganLineage> lineages = CustomDojutsuConfig.getAllSharinganLineages();
        for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : lineages.entrySet()) {
            CustomDojutsuConfig.SharinganLineage lineage = entry.getValue();
            // Only add patterns that have EMS textures defined
            if (lineage.hasEMSTexture()) {
                // Lineages without an EMS texture are skipped, so they are absent here even if
                // they define a Rinnegan texture.
                ALL_PATTERNS.put(entry.getKey(), CustomEMSPattern.fromLineage(lineage));
            }
        }
        
        int jsonCount = ALL_PATTERNS.size();
        
        // Debug: Count Rinnegan-enabled patterns
        int rinneganCount = 0;
        int customRinneganCount = 0;
        for (CustomEMSPattern p : ALL_PATTERNS.values()) {
            if (p.canEvolveToRinnegan) rinneganCount++;
            if (p.rinneganTexturePath != null && !p.rinneganTexturePath.isEmpty()) customRinneganCount++;
        }
        
    }
    
    /**
     * Get the custom Rinnegan texture for a lineage.
     * 
     * @param lineageId The lineage identifier
     * @return Rinnegan texture path, or null if not defined
     */
    public static String getCustomRinneganTexture(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) {
            return null;
        }
        
        // First check lineage config
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        // The config value wins. The pattern map is only consulted when the lineage is missing or
        // has no Rinnegan texture, and that fallback may still return null.
        if (lineage != null && lineage.hasRinneganTexture()) {
            return lineage.rinnegan_texture;
        }
        
        // Fallback to internal patterns
        CustomEMSPattern pattern = ALL_PATTERNS.get(lineageId.toLowerCase());
        return pattern != null ? pattern.rinneganTexturePath : null;
    }
    
    /**
     * Get the custom Rinnegan texture for a player wearing a helmet.
     * 
     * @param player The player
     * @param helmet The helmet ItemStack
     * @return Rinnegan texture path, or null if not available
     */
    public static String getCustomRinneganTexture(EntityPlayer player, ItemStack helmet) {
        if (player == null || !helmet.func_77942_o()) {
            return null;
        }
        
        // First check hardcoded pattern (from code) - highest priority
        CustomEMSPattern hardcoded = getHardcodedPattern(player);
        // An empty hardcoded Rinnegan path does not count, so lookup goes on to the helmet's tag.
        if (hardcoded != null && hardcoded.rinneganTexturePath != null && !hardcoded.rinneganTexturePath.isEmpty()) {
            return hardcoded.rinneganTexturePath;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        
        // Check assigned lineage
        String lineageId = nbt.func_74779_i("custom_lineage");
        // A player who is not allowed gets null here, but this lookup leaves the helmet's tag
        // unchanged, unlike getCustomTexture.
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
            if (lineage != null && lineage.hasRinneganTexture()
                    && lineage.isPlayerAllowed(player.func_110124_au().toString())) {
                return lineage.rinnegan_texture;
            }
        }
        
        // Fallback to legacy pattern lookup
        String customPatternId = nbt.func_74779_i("custom_ems_pattern");
        if (customPatternId != null && !customPatternId.isEmpty()) {
            CustomEMSPattern pattern = ALL_PATTERNS.get(customPatternId.toLowerCase());
            if (pattern != null && pattern.rinneganTexturePath != null) {
                String playerUUID = player.func_110124_au().toString();
                CustomDojutsuConfig.SharinganLineage patternLineage = CustomDojutsuConfig.getSharinganLineage(customPatternId.toLowerCase());
                // Legacy patterns compare the stored UUID case-sensitively, while hardcoded ones
                // compare ignoring case.
                if (pattern.playerUUID.equals(playerUUID) || pattern.allowOthers ||
                        (patternLineage != null && patternLineage.isPlayerAllowed(playerUUID))) {
                    return pattern.rinneganTexturePath;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Check if a lineage has a custom Rinnegan texture defined.
     */
    public static boolean hasCustomRinneganTexture(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) {
            return false;
        }
        
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        return lineage != null && lineage.hasRinneganTexture();
    }
    
    /**
     * Check if a lineage can evolve to Rinnegan.
     * 
     * @param lineageId The lineage identifier
     * @return true if can evolve to Rinnegan
     */
    public static boolean canEvolveToRinnegan(String lineageId) {
        if (lineageId == null || lineageId.isEmpty()) {
            return true; // Default players without lineages can evolve to Rinnegan
        }
        
        return CustomDojutsuConfig.canEvolveToRinnegan(lineageId);
    }
    
    /**
     * Check if a helmet can evolve to Rinnegan based on its assigned lineage.
     * First checks hardcoded pattern, then NBT, then default.
     * 
     * @param helmet The helmet ItemStack
     * @return true if can evolve to Rinnegan (default is true)
     */
    public static boolean canHelmetEvolveToRinnegan(ItemStack helmet) {
        // A helmet without a tag may always evolve.
        if (!helmet.func_77942_o()) {
            return true;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        
        // Check hardcoded EMS pattern first
        String patternId = nbt.func_74779_i("hardcoded_ems_pattern");
        // Order is hardcoded_ems_pattern, then custom_lineage, then custom_ems_pattern. A
        // non-empty custom_lineage decides on its own, and the legacy key is not read after it. A
        // hardcoded id with no matching entry falls through rather than denying.
        if (patternId != null && !patternId.isEmpty()) {
            CustomEMSPattern hardcoded = HARDCODED_PATTERNS.get(patternId.toLowerCase());
            if (hardcoded != null) {
                return hardcoded.canEvolveToRinnegan;
            }
        }
        
        // Check new lineage first
        String lineageId = nbt.func_74779_i("custom_lineage");
        if (lineageId != null && !lineageId.isEmpty()) {
            return canEvolveToRinnegan(lineageId);
        }
        
        // Fall back to legacy pattern
        String customPatternId = nbt.func_74779_i("custom_ems_pattern");
        return canEvolveToRinnegan(customPatternId); // empty = default true
    }
    
    /**
     * Same as canHelmetEvolveToRinnegan.
     * 
     * @param helmet The helmet ItemStack
     * @return true if can evolve to Rinnegan (default is true)
     */
    public static boolean canHelmetEvolve(ItemStack helmet) {
        return canHelmetEvolveToRinnegan(helmet);
    }
    
    /**
     * Get the custom EMS texture for a player wearing a helmet.
     * Use getCustomRinneganTexture for Rinnegan texture retrieval.
     * 
     * @param player The player
     * @param helmet The helmet ItemStack
     * @return Texture path, or null if no custom texture
     */
    public static String getCustomTexture(EntityPlayer player, ItemStack helmet) {
        if (player == null || !helmet.func_77942_o()) {
            return null;
        }
        
        // First check hardcoded pattern (from code) - highest priority
        CustomEMSPattern hardcoded = getHardcodedPattern(player);
        // A matching hardcoded pattern returns its texturePath as is, even null or empty, and
        // shadows both the lineage and legacy lookups.
        if (hardcoded != null) {
            return hardcoded.texturePath;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        String playerUUID = player.func_110124_au().toString();
        
        // Check new lineage system first
        String lineageId = nbt.func_74779_i("custom_lineage");
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
            // The assignment is only stripped when the lineage exists and has an EMS texture, so
            // unknown ids stay on the helmet. The removal changes the helmet's own tag compound,
            // so it persists on the stack, and lookup then falls through to the legacy key.
            if (lineage != null && lineage.hasEMSTexture()) {
                // Check if player is allowed to use this
                if (lineage.isPlayerAllowed(playerUUID)) {
                    return lineage.ems_texture;
                }
                // If not allowed, remove the assignment
                nbt.func_82580_o("custom_lineage");
            }
        }
        
        // Fall back to legacy pattern system
        String customPatternId = nbt.func_74779_i("custom_ems_pattern");
        if (customPatternId != null && !customPatternId.isEmpty()) {
            CustomEMSPattern pattern = ALL_PATTERNS.get(customPatternId.toLowerCase());
            CustomDojutsuConfig.SharinganLineage patternLineage = CustomDojutsuConfig.getSharinganLineage(customPatternId.toLowerCase());
            if (pattern != null) {
                if (pattern.playerUUID.equals(playerUUID) || pattern.allowOthers ||
                        (patternLineage != null && patternLineage.isPlayerAllowed(playerUUID))) {
                    return pattern.texturePath;
                }
                // Same stripping rule for the legacy key: only a known pattern the player may not
                // use is removed.
                nbt.func_82580_o("custom_ems_pattern");
            }
        }
        
        return null;
    }
    
    /**
     * Assign a custom pattern to a helmet.
     * 
     * @param helmet The helmet ItemStack
     * @param lineageId The lineage ID to assign
     * @return true if successful
     */
    public static boolean assignCustomPattern(ItemStack helmet, String lineageId) {
        // The tag is created before the id is checked, so a rejected id still leaves the helmet
        // with an empty tag compound.
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }
        
        // Check if it's a lineage in the config
        if (!CustomDojutsuConfig.hasSharinganLineage(lineageId)) {
            return false;
        }
        
        // Store the lineage ID
        helmet.func_77978_p().func_74778_a("custom_lineage", lineageId.toLowerCase());
        
        // The id was stored lowercased, e.g. "MyLine" as "myline", while the existence check used
        // it as passed. A leftover custom_ems_pattern stays, but it is only read when
        // custom_lineage is empty.
        return true;
    }
    
    /**
     * Remove custom pattern from a helmet.
     */
    public static void removeCustomPattern(ItemStack helmet) {
        // Both keys are removed, since a remaining legacy key would be picked up by every fallback
        // lookup.
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o("custom_lineage");
            helmet.func_77978_p().func_82580_o("custom_ems_pattern");
        }
    }
    
    /**
     * Check if a player can use a specific pattern.
     */
    public static boolean canUsePattern(EntityPlayer player, String lineageId) {
        // Use the new SharinganLineage system
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        if (lineage == null) {
            return false;
        }
        
        String playerUUID = player.func_110124_au().toString();
        return lineage.isPlayerAllowed(playerUUID);
    }
    
    /**
     * Get the display name for a pattern.
     */
    public static String getPatternName(String lineageId) {
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        return lineage != null ? lineage.getDisplayName() : "Unknown";
    }
    
    /**
     * Get all available custom patterns for a player.
     */
    public static Map<String, CustomEMSPattern> getAvailablePatterns(EntityPlayer player) {
        // Builds a new map of fresh pattern objects on each call, so callers can change it without
        // touching ALL_PATTERNS. Only lineages with an EMS texture appear.
        Map<String, CustomEMSPattern> available = new HashMap<>();
        
        String playerUUID = player.func_110124_au().toString();
        
        // Use the new SharinganLineage system
        Map<String, CustomDojutsuConfig.SharinganLineage> lineages = 
            CustomDojutsuConfig.getSharinganLineagesForPlayer(playerUUID);
        
        for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : lineages.entrySet()) {
            CustomDojutsuConfig.SharinganLineage lineage = entry.getValue();
            
            // Only include if it has an EMS texture
            if (lineage.hasEMSTexture()) {
                available.put(entry.getKey(), CustomEMSPattern.fromLineage(lineage));
            }
        }
        
        return available;
    }
    
    /**
     * Get all patterns (for admin viewing).
     */
    public static Map<String, CustomEMSPattern> getAllPatterns() {
        // ALL_PATTERNS is added last, so on a shared key the config pattern replaces the hardcoded
        // one. The MS handler merges the other way round.
        Map<String, CustomEMSPattern> all = new HashMap<>(HARDCODED_PATTERNS);
        all.putAll(ALL_PATTERNS);
        
        return all;
    }
    
    /**
     * Check if a pattern exists.
     */
    public static boolean patternExists(String lineageId) {
        // Hardcoded ids are matched lowercased; the config check receives the id as passed.
        return HARDCODED_PATTERNS.containsKey(lineageId.toLowerCase()) || 
               CustomDojutsuConfig.hasSharinganLineage(lineageId);
    }
    
    /**
     * Get a pattern by ID.
     */
    public static CustomEMSPattern getPattern(String lineageId) {
        // Check hardcoded first
        CustomEMSPattern hardcoded = HARDCODED_PATTERNS.get(lineageId.toLowerCase());
        // Hardcoded wins here, the opposite of getAllPatterns on a key collision.
        if (hardcoded != null) {
            return hardcoded;
        }
        
        // Then config patterns
        return ALL_PATTERNS.get(lineageId.toLowerCase());
    }
    
    /**
     * Get the lineage ID stored on a helmet.
     */
    public static String getLineageFromHelmet(ItemStack helmet) {
        if (!helmet.func_77942_o()) {
            return null;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        String lineage = nbt.func_74779_i("custom_lineage");
        // The fallback returns custom_ems_pattern as read, without the empty check applied to
        // custom_lineage.
        if (lineage != null && !lineage.isEmpty()) {
            return lineage;
        }
        
        // Fall back to legacy
        return nbt.func_74779_i("custom_ems_pattern");
    }
}
