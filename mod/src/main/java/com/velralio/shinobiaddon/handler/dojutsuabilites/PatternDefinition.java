package com.velralio.shinobiaddon.handler.dojutsuabilites;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Defines Mangekyo pattern configurations
 *
 * Each pattern specifies which abilities the Mangekyo form has.
 * These abilities are available when the player is in MS/EMS state.
 *
 * Patterns can be:
 * - Built-in (Itachi, Sasuke, etc.)
 * - Registered at runtime via registerCustom
 */
public class PatternDefinition {

    // All registered patterns (keyed by lowercase ID)
    private static final Map<String, PatternDefinition> PATTERNS = new LinkedHashMap<>();

    /**
     * id is always lowercase, so get and registerCustom match it case-insensitively. emsAbilities
     * may be null or empty, and either way the MS list is used for EMS.
     */
    private final String id;                        // Unique identifier (e.g., "itachi")
    private final String displayName;               // Display name (e.g., "Itachi's Mangekyo")
    private final List<DojutsuAbility> msAbilities; // Abilities for MS state
    private final List<DojutsuAbility> emsAbilities; // Abilities for EMS state (can differ from MS)

    // Static initialization of built-in patterns
    static {
        // This runs once when the class loads, so built-ins exist before any registerCustom call
        // and can be replaced by one using the same id. List order is the slot order used by
        // getAbilityForSlot, so reordering a built-in list moves abilities between slots.
        initializeStandardPatterns();
    }

    /**
     * Initialize all standard pattern definitions
     */
    private static void initializeStandardPatterns() {
        // Itachi: Tsukuyomi, Amaterasu, Izanagi
        register(new PatternDefinition(
                "itachi",
                "Itachi's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.TSUKUYOMI,
                        DojutsuAbility.AMATERASU,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Sasuke: Amaterasu, Hinokagutsuchi, Mirror Heaven Earth
        register(new PatternDefinition(
                "sasuke",
                "Sasuke's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.AMATERASU,
                        DojutsuAbility.HINOKAGUTSUCHI,
                        DojutsuAbility.MIRROR_HEAVEN_EARTH
                )
        ));

        // Obito: Kamui, Kamui Snipe, Shackling Stakes
        register(new PatternDefinition(
                "obito",
                "Obito's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.KAMUI,
                        DojutsuAbility.KAMUI_SNIPE,
                        DojutsuAbility.SHACKLING_STAKES
                )
        ));

        // Madara: Limbo, Coercion, Izanagi
        register(new PatternDefinition(
                "madara",
                "Madara's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.LIMBO,
                        DojutsuAbility.COERCION,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Shisui: Kotoamatsukami, Shackling Stakes, Izanagi
        register(new PatternDefinition(
                "shisui",
                "Shisui's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.KOTOAMATSUKAMI,
                        DojutsuAbility.SHACKLING_STAKES,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Fugaku: Bishamonten, Shackling Stakes, Izanagi
        register(new PatternDefinition(
                "fugaku",
                "Fugaku's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.BISHAMONTEN,
                        DojutsuAbility.SHACKLING_STAKES,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Indra: Hinokagutsuchi, Coercion, Izanagi
        register(new PatternDefinition(
                "indra",
                "Indra's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.HINOKAGUTSUCHI,
                        DojutsuAbility.COERCION,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Izuna: Jikan Modoshi, Coercion, Izanagi
        register(new PatternDefinition(
                "izuna",
                "Izuna's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.JIKAN_MODOSHI,
                        DojutsuAbility.COERCION,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Rai: Raijin, Mirage Crow, Izanagi
        register(new PatternDefinition(
                "rai",
                "Rai's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.RAIJIN,
                        DojutsuAbility.MIRAGE_CROW,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Naka: Kuroyume, Mirage Crow, Izanagi
        register(new PatternDefinition(
                "naka",
                "Naka's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.KUROYUME,
                        DojutsuAbility.MIRAGE_CROW,
                        DojutsuAbility.IZANAGI
                )
        ));

        // Baru: Izanagi, Transcribe Izanagi, Shackling Stakes
        register(new PatternDefinition(
                "baru",
                "Baru's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.IZANAGI,
                        DojutsuAbility.TRANSCRIBE_IZANAGI,
                        DojutsuAbility.SHACKLING_STAKES
                )
        ));

        // Naori: Izanami, Transcribe Izanami, Shackling Stakes
        register(new PatternDefinition(
                "naori",
                "Naori's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.IZANAMI,
                        DojutsuAbility.TRANSCRIBE_IZANAMI,
                        DojutsuAbility.SHACKLING_STAKES
                )
        ));

        // Nanashi: Yachihoko, Amaterasu, Tsukuyomi
        register(new PatternDefinition(
                "nanashi",
                "Nanashi's Mangekyo",
                Arrays.asList(
                        DojutsuAbility.YACHIHOKO,
                        DojutsuAbility.AMATERASU,
                        DojutsuAbility.TSUKUYOMI
                )
        ));
    }

    /**
     * Create a pattern with same abilities for MS and EMS
     */
    public PatternDefinition(String id, String displayName, List<DojutsuAbility> msAbilities) {
        this(id, displayName, msAbilities, null);
    }

    /**
     * Create a pattern with different MS and EMS abilities
     * Use null for emsAbilities to fall back to msAbilities
     */
    public PatternDefinition(String id, String displayName,
                             List<DojutsuAbility> msAbilities, List<DojutsuAbility> emsAbilities) {
        this.id = id.toLowerCase(Locale.ROOT);
        this.displayName = displayName;
        // The MS list is copied, and a null one becomes empty. The EMS list is kept as passed, so
        // null still marks the fallback to MS.
        this.msAbilities = msAbilities != null ? new ArrayList<>(msAbilities) : new ArrayList<>();
        this.emsAbilities = emsAbilities; // null means fall back to MS
    }

    /**
     * Register a pattern definition
     */
    public static void register(PatternDefinition pattern) {
        // A pattern with the same lowercase id replaces the earlier one. LinkedHashMap keeps the
        // original position of a replaced key, so listing order does not change.
        PATTERNS.put(pattern.getId(), pattern);
    }

    /**
     * Get a pattern by ID
     * @param patternId Pattern identifier (case-insensitive)
     * @return PatternDefinition or null if not found
     */
    public static PatternDefinition get(String patternId) {
        // Null or empty ids return null without touching the map.
        if (patternId == null || patternId.isEmpty()) {
            return null;
        }
        return PATTERNS.get(patternId.toLowerCase(Locale.ROOT));
    }

    /**
     * Check if a pattern exists
     */
    public static boolean exists(String patternId) {
        return get(patternId) != null;
    }

    /**
     * Get all registered pattern IDs
     */
    public static Set<String> getAllPatternIds() {
        // This is a copy, so callers can change it without affecting the registry; its order is
        // registration order.
        return new LinkedHashSet<>(PATTERNS.keySet());
    }

    /**
     * Get all pattern definitions
     */
    public static Collection<PatternDefinition> getAllPatterns() {
        // This is a read-only view of the live registry, so it reflects later registrations.
        // Registering while iterating it can throw ConcurrentModificationException.
        return Collections.unmodifiableCollection(PATTERNS.values());
    }

    /**
     * Register a custom pattern from ability ID strings
     * @param id Pattern identifier
     * @param displayName Display name
     * @param abilityIds List of ability ID strings (e.g., "amaterasu", "tsukuyomi")
     * @param isEMS Whether these are EMS abilities (if false, sets MS)
     */
    public static void registerCustom(String id, String displayName, List<String> abilityIds, boolean isEMS) {
        // id and abilityIds must not be null. Unknown ability ids are dropped with a warning, so
        // the resulting list may be shorter or empty, and an empty EMS list behaves like no EMS
        // list.
        String lowerId = id.toLowerCase(Locale.ROOT);
        List<DojutsuAbility> abilities = new ArrayList<>();

        for (String abilityId : abilityIds) {
            DojutsuAbility ability = DojutsuAbility.fromId(abilityId);
            if (ability != null) {
                abilities.add(ability);
            } else {
                System.out.println("[PatternDefinition] Warning: Unknown ability '" + abilityId + "' for pattern " + id);
            }
        }

        // Get existing pattern or create new
        PatternDefinition existing = PATTERNS.get(lowerId);
        // Updates build a new instance rather than changing the old one, so a PatternDefinition
        // already obtained keeps its previous abilities. A null displayName keeps the existing
        // name.
        if (existing != null) {
            // Update existing pattern
            if (isEMS) {
                // Create new pattern with updated EMS abilities
                PatternDefinition updated = new PatternDefinition(
                        lowerId,
                        displayName != null ? displayName : existing.displayName,
                        existing.msAbilities,
                        abilities
                );
                PATTERNS.put(lowerId, updated);
            } else {
                // Create new pattern with updated MS abilities
                PatternDefinition updated = new PatternDefinition(
                        lowerId,
                        displayName != null ? displayName : existing.displayName,
                        abilities,
                        existing.emsAbilities
                );
                PATTERNS.put(lowerId, updated);
            }
        } else {
            // Create new pattern
            if (isEMS) {
                // If only EMS specified, use for both MS and EMS
                PATTERNS.put(lowerId, new PatternDefinition(lowerId, displayName, abilities, abilities));
            } else {
                // A new pattern takes displayName as given, even null. A new EMS-only pattern in
                // the branch above gets the same abilities for both MS and EMS.
                PATTERNS.put(lowerId, new PatternDefinition(lowerId, displayName, abilities));
            }
        }
    }

    // ===== Getters =====

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get abilities for original MS form
     */
    public List<DojutsuAbility> getMSAbilities() {
        return Collections.unmodifiableList(msAbilities);
    }

    /**
     * Get abilities for EMS form
     * Returns EMS-specific abilities if defined, otherwise returns MS abilities
     */
    public List<DojutsuAbility> getEMSAbilities() {
        // An empty EMS list also falls back, so an EMS registration whose ids were all unknown
        // shows the MS abilities.
        if (emsAbilities != null && !emsAbilities.isEmpty()) {
            return Collections.unmodifiableList(emsAbilities);
        }
        return getMSAbilities(); // Fallback to MS abilities
    }

    /**
     * Check if this pattern has its own EMS abilities
     */
    public boolean hasCustomEMSAbilities() {
        return emsAbilities != null && !emsAbilities.isEmpty();
    }

    /**
     * Get ability for a specific slot
     * @param slot slot index
     * @param isEMS true for EMS abilities, false for MS
     */
    public DojutsuAbility getAbilityForSlot(int slot, boolean isEMS) {
        List<DojutsuAbility> abilities = isEMS ? getEMSAbilities() : getMSAbilities();
        // Negative or too-large slots return null instead of throwing.
        if (slot >= 0 && slot < abilities.size()) {
            return abilities.get(slot);
        }
        return null;
    }

    /**
     * Get ability count
     */
    public int getAbilityCount(boolean isEMS) {
        // The EMS count follows the same fallback, so it equals the MS count when no custom EMS
        // list is set.
        return (isEMS ? getEMSAbilities() : getMSAbilities()).size();
    }

    /**
     * Check if this pattern has a specific ability
     */
    public boolean hasAbility(DojutsuAbility ability, boolean isEMS) {
        List<DojutsuAbility> abilities = isEMS ? getEMSAbilities() : getMSAbilities();
        return abilities.contains(ability);
    }

    /**
     * Check if this pattern has an ability by ID string
     */
    public boolean hasAbility(String abilityId, boolean isEMS) {
        DojutsuAbility ability = DojutsuAbility.fromId(abilityId);
        // Unknown ability ids give false.
        return ability != null && hasAbility(ability, isEMS);
    }

    /**
     * Get ability IDs as string list
     */
    public List<String> getAbilityIds(boolean isEMS) {
        List<String> ids = new ArrayList<>();
        for (DojutsuAbility ability : (isEMS ? getEMSAbilities() : getMSAbilities())) {
            ids.add(ability.getId());
        }
        return ids;
    }

    @Override
    public String toString() {
        // EMS ids are listed only when they differ from the MS fallback.
        return "PatternDefinition{" +
                "id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", msAbilities=" + getAbilityIds(false) +
                (hasCustomEMSAbilities() ? ", emsAbilities=" + getAbilityIds(true) : "") +
                '}';
    }
}
