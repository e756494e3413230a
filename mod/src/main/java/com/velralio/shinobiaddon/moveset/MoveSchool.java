package com.velralio.shinobiaddon.moveset;

import com.velralio.shinobiaddon.config.TaijutsuConfig;

/**
 * A unified enum for the three equippable combat systems.
 */
public enum MoveSchool {

    /**
     * Basic moves are listed first and their order matters: defaultMoveId gives index 1 to slot 2
     * and index 0 to every other slot.
     */
    TAIJUTSU("taijutsu", "Taijutsu",
            new String[]{"basic_strike", "basic_kick"},
            new String[]{"Z", "X", ""}) {
        @Override public boolean isEnabled() { return TaijutsuConfig.enableTaijutsuSystem; }
    },

    GENJUTSU("genjutsu", "Genjutsu",
            new String[]{"mind_flicker"},
            new String[]{"M", "", ""}) {
        @Override public boolean isEnabled() { return TaijutsuConfig.enableGenjutsuSystem; }
    },

    KENJUTSU("kenjutsu", "Kenjutsu",
            new String[]{"basic_slash", "basic_thrust"},
            new String[]{"B", "J", ""}) {
        @Override public boolean isEnabled() { return TaijutsuConfig.enableKenjutsuSystem; }
    };

    /** Lowercase string key used as NBT prefix (e.g. "taijutsu", "genjutsu", "kenjutsu"). */
    public final String key;

    /** Human-readable label. */
    public final String displayName;

    /** The move IDs that are always unlocked by default for this school. */
    private final String[] basicMoves;

    /** Short key labels for the 3 equipment slots. */
    private final String[] slotKeyLabels;

    /**
     * The arrays are kept as passed and handed out as is by the getters, so callers must treat
     * them as read-only.
     */
    MoveSchool(String key, String displayName, String[] basicMoves, String[] slotKeyLabels) {
        this.key            = key;
        this.displayName    = displayName;
        this.basicMoves     = basicMoves;
        this.slotKeyLabels  = slotKeyLabels;
    }

    /** Whether this system has been enabled via config. */
    public abstract boolean isEnabled();

    /**
     * An unknown or null key finds no match and returns null, so callers must check the result.
     */
    public static MoveSchool byKey(String key) {
        for (MoveSchool s : values()) if (s.key.equals(key)) return s;
        return null;
    }

    public String[] basicMoveIds()   { return basicMoves; }
    public String[] slotKeyLabels()  { return slotKeyLabels; }

    /** Returns the default (basic) move ID for a given 1-based slot. */
    public String defaultMoveId(int slotNumber) {
        // Example: TAIJUTSU slot 2 gives basic_kick, slots 1 and 3 give basic_strike; GENJUTSU has
        // one basic, so every slot gives mind_flicker.
        if (basicMoves.length == 0) return "";
        return (slotNumber == 2 && basicMoves.length > 1) ? basicMoves[1] : basicMoves[0];
    }
}
