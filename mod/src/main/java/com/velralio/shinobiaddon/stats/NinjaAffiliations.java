package com.velralio.shinobiaddon.stats;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextFormatting;

/**
 * Ninja organization affiliations (Akatsuki, Taka, Oto, Root)
 * that ninjas can join alongside (or instead of) their village allegiance.
 *
 * Organization membership is stored separately from village allegiance:
 *  - Village: stored under ninja_village (see NinjaRankTracker)
 *  - Organization: stored under ninja_organization
 *
 * Joining an organization that flags "makesMissingNin" will automatically set is_missing_nin = true.
 */
public class NinjaAffiliations {

    // NBT key for organization membership
    public static final String KEY_ORGANIZATION = "ninja_organization";

    // Preset organization IDs
    public static final String AKATSUKI = "akatsuki";
    /**
     * Ids are stored and looked up in lowercase; get() lowercases its input, so "Akatsuki" also
     * matches.
     */
    public static final String TAKA     = "taka";
    public static final String OTO      = "oto";
    public static final String ROOT     = "root";

    /** All preset organization IDs. */
    public static final List<String> PRESET_IDS = Arrays.asList(
        AKATSUKI, TAKA, OTO, ROOT
    );

    // ── Affiliation Definitions ───────────────────────────────────

    public static class AffiliationDef {
        public final String id;
        public final String displayName;
        public final String shortName;
        public final TextFormatting color;
        public final boolean makesMissingNin;

        AffiliationDef(String id, String displayName, String shortName,
                       TextFormatting color, boolean makesMissingNin) {
            this.id = id;
            this.displayName = displayName;
            this.shortName = shortName;
            this.color = color;
            this.makesMissingNin = makesMissingNin;
        }
    }

    /**
     * LinkedHashMap keeps registration order, so iterating yields Akatsuki, Taka, Oto, Root in
     * that order.
     */
    private static final Map<String, AffiliationDef> AFFILIATIONS = new LinkedHashMap<>();

    static {
        // Root is the only preset with makesMissingNin false; joining the other three sets the
        // missing-nin flag.
        register(AKATSUKI, "Akatsuki",       "Akatsuki", TextFormatting.DARK_RED,    true);
        register(TAKA,     "Taka",            "Taka",     TextFormatting.DARK_PURPLE, true);
        register(OTO,      "Otogakure",       "Oto",      TextFormatting.DARK_GRAY,   true);
        register(ROOT,     "Root",            "Root",     TextFormatting.BLACK,       false);
    }

    private static void register(String id, String displayName, String shortName,
                                  TextFormatting color, boolean makesMissingNin) {
        AFFILIATIONS.put(id, new AffiliationDef(id, displayName, shortName, color, makesMissingNin));
    }

    // ── Query Methods ─────────────────────────────────────────────

    /** Check if an organization ID is a known preset. */
    public static boolean isPreset(String id) {
        // Matching ignores case, so "AKATSUKI" counts as a preset; a null id gives false instead
        // of throwing.
        return id != null && AFFILIATIONS.containsKey(id.toLowerCase());
    }

    /** Get an affiliation definition by ID, or null if not found. */
    public static AffiliationDef get(String id) {
        // Null and empty ids both mean no organization, so the name getters fall back to the raw
        // id and getColor to WHITE.
        if (id == null || id.isEmpty()) return null;
        return AFFILIATIONS.get(id.toLowerCase());
    }

    /** Get the display name for an organization, or the raw ID if not a preset. */
    public static String getDisplayName(String id) {
        AffiliationDef def = get(id);
        // Non-preset ids are shown as stored; for example, "mist_squad" displays as "mist_squad".
        return def != null ? def.displayName : id;
    }

    /** Get the short name (for card lines, compact displays). */
    public static String getShortName(String id) {
        AffiliationDef def = get(id);
        return def != null ? def.shortName : id;
    }

    /** Get the color for an organization. */
    public static TextFormatting getColor(String id) {
        AffiliationDef def = get(id);
        // Unknown ids get WHITE, so getColoredShortName("mist_squad") is WHITE's code followed by
        // "mist_squad".
        return def != null ? def.color : TextFormatting.WHITE;
    }

    /** Get the colored short name (e.g. "§4Akatsuki"). */
    public static String getColoredShortName(String id) {
        return getColor(id) + getShortName(id);
    }

    /** Get the colored display name. */
    public static String getColoredDisplayName(String id) {
        return getColor(id) + getDisplayName(id);
    }

    // ── Player NBT Operations ─────────────────────────────────────

    /** Get a player's current organization affiliation, or empty string if none. */
    public static String getOrganization(EntityPlayer player) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        return data.func_74779_i(KEY_ORGANIZATION);
    }

    /** Check if a player has an organization affiliation. */
    public static boolean hasOrganization(EntityPlayer player) {
        String org = getOrganization(player);
        // An empty stored string counts as no organization, the same as after clearOrganization.
        return org != null && !org.isEmpty();
    }

    /**
     * Set a player's organization affiliation.
     * If the organization makes the player a missing-nin, also sets is_missing_nin = true.
     */
    public static void setOrganization(EntityPlayer player, String orgId) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        // The id is stored exactly as given, without lowercasing; lookups still resolve it because
        // get() lowercases.
        data.func_74778_a(KEY_ORGANIZATION, orgId);

        // Auto-set missing-nin status for organizations flagged makesMissingNin
        AffiliationDef def = get(orgId);
        // Missing-nin is only ever set to true here, never cleared: moving from Akatsuki to Root
        // keeps the flag. Empty or unknown ids leave it as it was.
        if (def != null && def.makesMissingNin) {
            NinjaRankTracker.setMissingNin(player, true);
        }
    }

    /** Remove a player's organization affiliation (but NOT missing-nin status). */
    public static void clearOrganization(EntityPlayer player) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        data.func_82580_o(KEY_ORGANIZATION);
    }
}
