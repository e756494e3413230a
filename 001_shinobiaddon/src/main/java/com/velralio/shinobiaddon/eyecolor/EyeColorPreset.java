/*
 * Defines a fixed set of eye color presets, each pairing a lowercase id, a display label, a packed
 * RGB color and a flag marking it as Byakugan-only. The id drives everything else: the three path
 * methods build texture locations from it, and fromId maps a stored id back to a preset. The flag
 * splits presets into standard and Byakugan groups, with BLUE and BYAKUGAN_DEFAULT as the defaults
 * of each.
 */
package com.velralio.shinobiaddon.eyecolor;

public enum EyeColorPreset {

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
     * For DARK_BROWN this yields shinobiaddon:textures/dynamic/eyes/eye_dark_brown.png; the two
     * blind variants insert _right_blind or _left_blind before the extension.
     */
    public String getTexturePath() {
        return "shinobiaddon:textures/dynamic/eyes/eye_" + id + ".png";
    }

    public String getTexturePathBlindRight() {
        return "shinobiaddon:textures/dynamic/eyes/eye_" + id + "_right_blind.png";
    }

    public String getTexturePathBlindLeft() {
        return "shinobiaddon:textures/dynamic/eyes/eye_" + id + "_left_blind.png";
    }

    /**
     * Matching ignores case, so "Green" finds GREEN; null, empty or unknown ids give null rather
     * than a default, and callers supply the fallback.
     */
    public static EyeColorPreset fromId(String id) {
        if (id == null || id.isEmpty()) return null;
        for (EyeColorPreset p : values()) {
            if (p.id.equalsIgnoreCase(id)) return p;
        }
        return null;
    }

    public static EyeColorPreset getDefaultStandard() {
        return BLUE;
    }

    public static EyeColorPreset getDefaultByakugan() {
        return BYAKUGAN_DEFAULT;
    }

    /**
     * Each call builds a new array, so a caller may change it without affecting later calls; it
     * lists every preset whose flag is false.
     */
    public static EyeColorPreset[] getStandardPresets() {
        return new EyeColorPreset[]{AMBER, BLACK, BLUE, BROWN, DARK_BROWN, GRAY, GREEN, ORANGE, PINK, PURPLE, RED};
    }

    public static EyeColorPreset[] getByakuganPresets() {
        return new EyeColorPreset[]{BYAKUGAN_DEFAULT};
    }
}
