/*
 * Holds display data for five preset villages in an insertion-ordered map keyed by lowercase id,
 * filled once by the static block. Each lookup lowercases the id it is given, so case does not
 * matter. A null or empty id gives an empty name and white, and an id that is not a preset gives
 * back the id as given with white color.
 */
package com.velralio.shinobiaddon.stats;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.text.TextFormatting;

/**
 * Preset village registry for village display.
 * Villages are looked up by their lowercase string ID.
 */
public class NinjaVillages {

    public static final String KONOHAGAKURE = "konohagakure";
    public static final String KIRIGAKURE = "kirigakure";
    public static final String KUMOGAKURE = "kumogakure";
    public static final String SUNAGAKURE = "sunagakure";
    public static final String IWAGAKURE = "iwagakure";

    /**
     * Fixed-size list in the same order as the registrations below.
     */
    public static final List<String> PRESET_IDS = Arrays.asList(
            KONOHAGAKURE, KIRIGAKURE, KUMOGAKURE, SUNAGAKURE, IWAGAKURE);

    private static class VillageDef {
        final String id;
        final String displayName;
        final String shortName;
        final TextFormatting color;

        VillageDef(String id, String displayName, String shortName, TextFormatting color) {
            this.id = id;
            this.displayName = displayName;
            this.shortName = shortName;
            this.color = color;
        }
    }

    /**
     * Insertion order is kept, so iterating the map follows registration order.
     */
    private static final Map<String, VillageDef> VILLAGES = new LinkedHashMap<>();

    static {
        register(KONOHAGAKURE, "Konohagakure (Hidden Leaf)", "[Leaf]",  TextFormatting.GREEN);
        register(KIRIGAKURE,   "Kirigakure (Hidden Mist)",   "[Mist]",  TextFormatting.AQUA);
        register(KUMOGAKURE,   "Kumogakure (Hidden Cloud)",  "[Cloud]", TextFormatting.YELLOW);
        register(SUNAGAKURE,   "Sunagakure (Hidden Sand)",   "[Sand]",  TextFormatting.GOLD);
        register(IWAGAKURE,    "Iwagakure (Hidden Stone)",   "[Stone]", TextFormatting.GRAY);
    }

    private static void register(String id, String displayName, String shortName, TextFormatting color) {
        VILLAGES.put(id, new VillageDef(id, displayName, shortName, color));
    }

    public static boolean isPreset(String villageId) {
        // Null gives false, and the test ignores case, so "Konohagakure" counts as a preset.
        return villageId != null && VILLAGES.containsKey(villageId.toLowerCase());
    }

    public static String getDisplayName(String villageId) {
        if (villageId == null || villageId.isEmpty()) return "";
        VillageDef def = VILLAGES.get(villageId.toLowerCase());
        // An id that is not a preset comes back as written, not lowercased, so custom village
        // names keep their case.
        return def != null ? def.displayName : villageId;
    }

    public static String getShortName(String villageId) {
        if (villageId == null || villageId.isEmpty()) return "";
        VillageDef def = VILLAGES.get(villageId.toLowerCase());
        return def != null ? def.shortName : villageId;
    }

    public static TextFormatting getColor(String villageId) {
        if (villageId == null || villageId.isEmpty()) return TextFormatting.WHITE;
        VillageDef def = VILLAGES.get(villageId.toLowerCase());
        return def != null ? def.color : TextFormatting.WHITE;
    }

    public static String getColoredShortName(String villageId) {
        // The color code goes before the name; an unknown id "foo" gives white plus "foo", and
        // null gives white plus an empty string.
        return getColor(villageId) + getShortName(villageId);
    }

    public static String getColoredDisplayName(String villageId) {
        return getColor(villageId) + getDisplayName(villageId);
    }
}
