/*
 * Lists the eye color choices. Each has an id used in lookups and texture names, a display name,
 * an RGB swatch color, and a flag that separates the byakugan preset from the standard ones.
 * fromId maps stored ids back to constants, and the default getters supply fallbacks. The two
 * preset-array methods give the GUI the ordered lists it lays out as swatches.
 */
package com.velralio.shinobiaddon.eyecolor;

/**
 * Defines available eye color presets for cosmetic customization.
 * <p>
 * Standard presets and a byakugan-only preset share one texture path scheme.
 */
public enum EyeColorPreset {
    // id, displayName, color(RGB hex for UI swatch), isByakuganOnly

    AMBER("amber", "Amber", 0xD4A017, false),
    BLACK("black", "Black", 0x2C2C2C, false),
    BLUE("blue", "Blue", 0x4A90D9, false),
    BROWN("brown", "Brown", 0x8B5E3C, false),
    DARK_BROWN("dark_brown", "Dark Brown", 0x5C3A1E, false),
    GRAY("gray", "Gray", 0x808080, false),
    GREEN("green", "Green", 0x5B9E4F, false),
    ORANGE("orange", "Orange", 0xE69138, false),
    PINK("pink", "Pink", 0xFF0085, false),
    PURPLE("purple", "Purple", 0x6A329F, false),
    RED("red", "Red", 0xCC0000, false),
    BYAKUGAN_DEFAULT("byakugan_default", "Byakugan (Default)", 0xE8DFF5, true);

    private final String id;
    private final String displayName;
    /**
     * RGB with no alpha; the cosmetics screen ORs in 0xFF000000 before filling a swatch.
     */
    private final int color;
    private final boolean byakuganOnly;

    EyeColorPreset(String id, String displayName, int color, boolean byakuganOnly) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.byakuganOnly = byakuganOnly;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    public boolean isByakuganOnly() {
        return byakuganOnly;
    }

    /**
     * Gets the texture path for this eye color (both eyes open).
     * Data-only - makes no assumption about existing files.
     *
     * @return ResourceLocation path as string
     */
    public String getTexturePath() {
        // The id is spliced in directly, so DARK_BROWN gives
        // dynamicdojutsu:textures/dynamic/eyes/eye_dark_brown.png. The blind variants below insert
        // _right_blind or _left_blind before .png.
        return "dynamicdojutsu:textures/dynamic/eyes/eye_" + id + ".png";
    }

    public String getTexturePathBlindRight() {
        return "dynamicdojutsu:textures/dynamic/eyes/eye_" + id + "_right_blind.png";
    }

    public String getTexturePathBlindLeft() {
        return "dynamicdojutsu:textures/dynamic/eyes/eye_" + id + "_left_blind.png";
    }

    public static EyeColorPreset fromId(String id) {
        // Matching ignores case, so "Dark_Brown" finds DARK_BROWN. Null, empty and unknown ids all
        // yield null, which callers must handle.
        if (id == null || id.isEmpty()) return null;
        for (EyeColorPreset preset : values()) {
            if (preset.id.equalsIgnoreCase(id)) {
                return preset;
            }
        }
        return null;
    }

    public static EyeColorPreset getDefaultStandard() {
        return BLUE;
    }

    public static EyeColorPreset getDefaultByakugan() {
        return BYAKUGAN_DEFAULT;
    }

    public static EyeColorPreset[] getStandardPresets() {
        // Builds a fresh array on each call, holding every constant whose flag is false, in
        // declaration order. The GUI uses these indices as swatch positions and button ids, so
        // reordering moves the swatches.
        return new EyeColorPreset[]{
                AMBER, BLACK, BLUE, BROWN, DARK_BROWN, GRAY, GREEN, ORANGE, PINK, PURPLE, RED
        };
    }

    public static EyeColorPreset[] getByakuganPresets() {
        return new EyeColorPreset[]{BYAKUGAN_DEFAULT};
    }
}
