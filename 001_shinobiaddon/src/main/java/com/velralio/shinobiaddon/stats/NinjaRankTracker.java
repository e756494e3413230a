/*
 * Keeps a player's ninja rank, village, missing-nin flag and sub-rank memberships in the compound
 * returned by ShinobiPersistedData.get, and turns them into rank checks and coloured chat or card
 * text. Rank, village and missing-nin values are read and written directly under the three keys
 * below, while every sub-rank query or change is passed on to SubRankRegistry by literal id.
 * Static rank tables (power, allowed promotions, display names, colours) work only on rank id
 * strings and never touch a player. getInfoCardDisplay combines all of these sources into one
 * line, and switchTrack uses setRank so the usual rank-change notice is sent as well.
 */
package com.velralio.shinobiaddon.stats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Reads and writes ninja rank metadata to shinobi persisted NBT data.
 * Tracks rank, village, missing-nin status, and sub-ranks.
 *
 * Sub-ranks (ANBU, ANBU Leader, ANBU Commander, Advisor, Shadow Kage,
 * Sannin, Sensei) are stored by SubRankRegistry. The methods here
 * (setAnbu, setAdvisor, etc.) delegate to SubRankRegistry.
 */
public class NinjaRankTracker {

    // ── NBT Keys ──────────────────────────────────────────────────
    public static final String KEY_NINJA_RANK  = "ninja_rank";
    public static final String KEY_VILLAGE     = "ninja_village";
    /**
     * Written by setMissingNin, which NinjaAffiliations.setOrganization also calls when joining an
     * organization flagged makesMissingNin.
     */
    public static final String KEY_MISSING_NIN = "is_missing_nin";

    // ── Rank IDs ──────────────────────────────────────────────────
    public static final String RANK_CIVILIAN            = "civilian";
    public static final String RANK_ACADEMY_STUDENT     = "academy_student";
    public static final String RANK_GENIN               = "genin";
    public static final String RANK_CHUNIN              = "chunin";
    public static final String RANK_TOKUBETSU_JONIN     = "tokubetsu_jonin";
    public static final String RANK_JONIN               = "jonin";
    public static final String RANK_JONIN_COMMANDER     = "jonin_commander";
    /**
     * The same "advisor" string is also the sub-rank id used by isAdvisor and setAdvisor, but the
     * two are stored separately, so holding one does not imply the other.
     */
    public static final String RANK_ADVISOR             = "advisor";
    public static final String RANK_KAGE                = "kage";
    /**
     * The medical track has only three tiers, with no tokubetsu or commander step.
     */
    public static final String RANK_MEDICAL_GENIN       = "medical_genin";
    public static final String RANK_MEDICAL_CHUNIN      = "medical_chunin";
    public static final String RANK_MEDICAL_JONIN       = "medical_jonin";

    /**
     * All ninja rank IDs for iteration.
     */
    private static final String[] ALL_RANK_IDS = {
        RANK_CIVILIAN, RANK_ACADEMY_STUDENT, RANK_GENIN, RANK_CHUNIN,
        RANK_TOKUBETSU_JONIN, RANK_JONIN, RANK_JONIN_COMMANDER,
        RANK_ADVISOR, RANK_KAGE,
        RANK_MEDICAL_GENIN, RANK_MEDICAL_CHUNIN, RANK_MEDICAL_JONIN
    };

    /**
     * Numeric power level for each rank.
     * Regular track: 0-8. Medical track: 2,3,5 aligned with regular equivalents.
     */
    private static int getRankPower(String rankId) {
        // Switching on a null id throws NullPointerException. Unknown ids fall to 0, the same
        // power as civilian. Medical ranks share their regular tier's value, so medical_chunin and
        // chunin both give 3.
        switch (rankId) {
            case RANK_CIVILIAN:            return 0;
            case RANK_ACADEMY_STUDENT:     return 1;
            case RANK_GENIN:
            case RANK_MEDICAL_GENIN:       return 2;
            case RANK_CHUNIN:
            case RANK_MEDICAL_CHUNIN:      return 3;
            case RANK_TOKUBETSU_JONIN:     return 4;
            case RANK_JONIN:
            case RANK_MEDICAL_JONIN:       return 5;
            case RANK_JONIN_COMMANDER:     return 6;
            case RANK_ADVISOR:             return 7;
            case RANK_KAGE:                return 8;
            default:                       return 0;
        }
    }

    // ── Main Rank Operations ──────────────────────────────────────

    /**
     * Get a player's current ninja rank ID. Defaults to "civilian".
     */
    public static String getRank(EntityPlayer player) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        String rank = data.func_74779_i(KEY_NINJA_RANK);
        // A missing or empty stored value reads as civilian, so a player with no saved data still
        // has a usable rank.
        return rank.isEmpty() ? RANK_CIVILIAN : rank;
    }

    /**
     * Set a player's ninja rank and notify the player if it changed.
     */
    public static void setRank(EntityPlayer player, String rank) {
        // The old rank is read before the write so the comparison sees the previous value. Setting
        // the same rank again still rewrites it but sends no message.
        String oldRank = getRank(player);
        NBTTagCompound data = ShinobiPersistedData.get(player);
        data.func_74778_a(KEY_NINJA_RANK, rank);
        
        if (!oldRank.equals(rank)) {
            // The notice uses getDisplayName, so an id outside the known list is announced as
            // "Unknown".
            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "[ Ninja Rank: " + TextFormatting.BOLD + getDisplayName(rank) + 
                TextFormatting.RESET + TextFormatting.GOLD + " ]"));
        }
    }

    // ── Village Operations ────────────────────────────────────────

    /**
     * Get a player's village ID (e.g. "konohagakure"). Empty string if none.
     */
    public static String getVillage(EntityPlayer player) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        // Returned as stored with no default, unlike getRank.
        return data.func_74779_i(KEY_VILLAGE);
    }

    /**
     * Set a player's village ID.
     */
    public static void setVillage(EntityPlayer player, String villageId) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        // The id is not checked against any list. getKageTitle lowercases it later, but the info
        // card prints it exactly as stored.
        data.func_74778_a(KEY_VILLAGE, villageId);
    }

    /**
     * Check if a player has a village allegiance.
     */
    public static boolean hasVillage(EntityPlayer player) {
        String village = getVillage(player);
        // An empty stored village counts as no allegiance.
        return village != null && !village.isEmpty();
    }

    // ── Missing-Nin Operations ────────────────────────────────────

    /**
     * Check if a player is a missing-nin (rogue ninja).
     */
    public static boolean isMissingNin(EntityPlayer player) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        return data.func_74767_n(KEY_MISSING_NIN);
    }

    /**
     * Set a player's missing-nin status.
     */
    public static void setMissingNin(EntityPlayer player, boolean missingNin) {
        NBTTagCompound data = ShinobiPersistedData.get(player);
        // Clearing the flag leaves any organization in place, and clearing an organization leaves
        // this flag in place.
        data.func_74757_a(KEY_MISSING_NIN, missingNin);
    }

    // ── Sub-Rank Operations ───────────────────────────────────────
    // These methods delegate to SubRankRegistry.

    // ── ANBU Operations ───────────────────────────────────────────

    public static boolean isAnbu(EntityPlayer player) {
        // These literal ids must match the ids registered in SubRankRegistry, or the checks always
        // fail.
        return SubRankRegistry.hasSubRank(player, "anbu");
    }

    public static void setAnbu(EntityPlayer player, boolean value) {
        // True adds the sub-rank and false removes it. Adding a sub-rank does not change the main
        // rank.
        if (value) SubRankRegistry.addSubRank(player, "anbu");
        else SubRankRegistry.removeSubRank(player, "anbu");
    }

    // ── ANBU Leader Operations ────────────────────────────────────

    public static boolean isAnbuLeader(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "anbu_leader");
    }

    public static void setAnbuLeader(EntityPlayer player, boolean value) {
        // Leader, commander and plain ANBU are separate entries. Setting one neither grants nor
        // removes the others.
        if (value) SubRankRegistry.addSubRank(player, "anbu_leader");
        else SubRankRegistry.removeSubRank(player, "anbu_leader");
    }

    // ── ANBU Commander Operations ─────────────────────────────────

    public static boolean isAnbuCommander(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "anbu_commander");
    }

    public static void setAnbuCommander(EntityPlayer player, boolean value) {
        if (value) SubRankRegistry.addSubRank(player, "anbu_commander");
        else SubRankRegistry.removeSubRank(player, "anbu_commander");
    }

    // ── Advisor Operations ────────────────────────────────────────

    public static boolean isAdvisor(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "advisor");
    }

    public static void setAdvisor(EntityPlayer player, boolean value) {
        if (value) SubRankRegistry.addSubRank(player, "advisor");
        else SubRankRegistry.removeSubRank(player, "advisor");
    }

    // ── Shadow Kage Operations ────────────────────────────────────

    public static boolean isShadowKage(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "shadow_kage");
    }

    public static void setShadowKage(EntityPlayer player, boolean value) {
        // Same add-or-remove pattern as the other setters.
        if (value) SubRankRegistry.addSubRank(player, "shadow_kage");
        else SubRankRegistry.removeSubRank(player, "shadow_kage");
    }

    // ── Sannin / Sensei Queries ───────────────────────────────────

    public static boolean isSannin(EntityPlayer player) {
        // Sannin and sensei are query-only here. Granting them has to go through SubRankRegistry
        // directly.
        return SubRankRegistry.hasSubRank(player, "sannin");
    }

    public static boolean isSensei(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "sensei");
    }

    // ── Rank Property Queries (for GUI/validation) ────────────────

    /** Check if a rank ID is a medical track rank. */
    public static boolean isMedicalRank(String rankId) {
        // Calling this with a null id throws NullPointerException. Only the three medical ids
        // match.
        return rankId.equals(RANK_MEDICAL_GENIN) || rankId.equals(RANK_MEDICAL_CHUNIN) || rankId.equals(RANK_MEDICAL_JONIN);
    }

    /** Check if a rank ID is a regular (non-medical) track rank. */
    public static boolean isRegularRank(String rankId) {
        // Any id that is not medical counts as regular, including unknown ids.
        return !isMedicalRank(rankId);
    }

    /** Get rank order index (lower = earlier in progression). Returns 0-8, or 0 if unknown. */
    public static int getRankOrder(String rankId) {
        // Medical ranks share order values with their regular tiers, so this is not a unique
        // index.
        return getRankPower(rankId);
    }

    /**
     * Check if targetRank is higher than currentRank in the progression.
     */
    public static boolean isHigherRank(String targetRank, String currentRank) {
        // Equal power is not higher. Medical_jonin against jonin (both 5) gives false in either
        // order.
        return getRankPower(targetRank) > getRankPower(currentRank);
    }

    /**
     * Check if promoting from currentRank to targetRank is allowed.
     */
    public static boolean isValidPromotion(String currentRank, String targetRank) {
        // Only single listed steps are allowed, but chunin may go straight to jonin and skip
        // tokubetsu_jonin. Academy student to medical genin is the only promotion into the medical
        // track. Kage, medical_jonin and unknown ids have no case and return false.
        switch (currentRank) {
            case RANK_CIVILIAN:         return targetRank.equals(RANK_ACADEMY_STUDENT);
            case RANK_ACADEMY_STUDENT:  return targetRank.equals(RANK_GENIN) || targetRank.equals(RANK_MEDICAL_GENIN);
            case RANK_GENIN:            return targetRank.equals(RANK_CHUNIN);
            case RANK_CHUNIN:           return targetRank.equals(RANK_TOKUBETSU_JONIN) || targetRank.equals(RANK_JONIN);
            case RANK_TOKUBETSU_JONIN:  return targetRank.equals(RANK_JONIN);
            case RANK_JONIN:            return targetRank.equals(RANK_JONIN_COMMANDER);
            case RANK_JONIN_COMMANDER:  return targetRank.equals(RANK_ADVISOR);
            case RANK_ADVISOR:          return targetRank.equals(RANK_KAGE);
            case RANK_MEDICAL_GENIN:    return targetRank.equals(RANK_MEDICAL_CHUNIN);
            case RANK_MEDICAL_CHUNIN:   return targetRank.equals(RANK_MEDICAL_JONIN);
            default:                    return false;
        }
    }

    /**
     * Count how many physical stats of a player are at S-Rank (level 5 or above).
     */
    public static int countSRankStats(EntityPlayer player) {
        // Checks four stats against a threshold of 5, so the result is between 0 and 4.
        int count = 0;
        if (NinjaStatTracker.getTaijutsuRank(player) >= 5) count++;
        if (NinjaStatTracker.getKenjutsuRank(player) >= 5) count++;
        if (NinjaStatTracker.getSpeedRank(player) >= 5) count++;
        if (NinjaStatTracker.getStrengthRank(player) >= 5) count++;
        return count;
    }

    /**
     * Swap between regular and medical tracks at Genin, Chunin and Jonin tier.
     */
    public static boolean switchTrack(EntityPlayer player) {
        // Regular genin or chunin both become medical genin. Medical genin or chunin both become
        // regular genin. Medical jonin becomes regular jonin. Every other rank, including regular
        // jonin, is refused.
        String current = getRank(player);
        if (current.equals(RANK_GENIN) || current.equals(RANK_CHUNIN)) {
            // setRank sends its own rank notice, so a successful switch sends that notice followed
            // by the track message below.
            setRank(player, RANK_MEDICAL_GENIN);
            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "You have switched to the Medical Ninja track."));
            return true;
        } else if (current.equals(RANK_MEDICAL_GENIN) || current.equals(RANK_MEDICAL_CHUNIN)) {
            setRank(player, RANK_GENIN);
            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "You have switched to the Regular Ninja track."));
            return true;
        } else if (current.equals(RANK_MEDICAL_JONIN)) {
            setRank(player, RANK_JONIN);
            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "You have switched to the Regular Ninja track as Jonin."));
            return true;
        }
        // Reached for every rank not handled above. The player's rank is left unchanged.
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot switch tracks at your current rank (" + getDisplayName(current) + ")."));
        return false;
    }

    /**
     * Get the Kage title for a given village ID.
     */
    public static String getKageTitle(String villageId) {
        // Null or empty gives the generic title. Matching ignores case, so "Konohagakure" still
        // yields Hokage.
        if (villageId == null || villageId.isEmpty()) return "Kage";
        switch (villageId.toLowerCase()) {
            case "konohagakure": return "Hokage";
            case "sunagakure":   return "Kazekage";
            case "iwagakure":    return "Tsuchikage";
            case "kirigakure":   return "Mizukage";
            case "kumogakure":   return "Raikage";
            default:             return "Kage";
        }
    }

    // ── Display / Formatting Helpers ──────────────────────────────

    /**
     * Get a human-readable display name for a rank ID (no color).
     */
    public static String getDisplayName(String rankId) {
        // A null id throws NullPointerException. Ids outside the list return "Unknown" rather than
        // the raw id.
        switch (rankId) {
            case RANK_CIVILIAN:            return "Civilian";
            case RANK_ACADEMY_STUDENT:     return "Academy Student";
            case RANK_GENIN:               return "Genin";
            case RANK_CHUNIN:              return "Chunin";
            case RANK_TOKUBETSU_JONIN:     return "Tokubetsu Jonin";
            case RANK_JONIN:               return "Jonin";
            case RANK_JONIN_COMMANDER:     return "Jonin Commander";
            case RANK_ADVISOR:             return "Advisor";
            case RANK_KAGE:                return "Kage";
            case RANK_MEDICAL_GENIN:       return "Medical Genin";
            case RANK_MEDICAL_CHUNIN:      return "Medical Chunin";
            case RANK_MEDICAL_JONIN:       return "Medical Jonin";
            default:                       return "Unknown";
        }
    }

    /**
     * Get a colored display name for a rank ID.
     */
    public static String getColoredDisplayName(String rankId) {
        switch (rankId) {
            case RANK_CIVILIAN:            return TextFormatting.GRAY + "Civilian";
            case RANK_ACADEMY_STUDENT:     return TextFormatting.WHITE + "Academy Student";
            case RANK_GENIN:               return TextFormatting.BLUE + "Genin";
            case RANK_CHUNIN:              return TextFormatting.GREEN + "Chunin";
            case RANK_TOKUBETSU_JONIN:     return TextFormatting.DARK_GREEN + "Tokubetsu Jonin";
            case RANK_JONIN:               return TextFormatting.GOLD + "Jonin";
            case RANK_JONIN_COMMANDER:     return TextFormatting.RED + "Jonin Commander";
            // The empty string makes the expression string concatenation so two formatting codes
            // can be joined. Bold is applied after the colour code.
            case RANK_ADVISOR:             return TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "Advisor";
            case RANK_KAGE:                return TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Kage";
            case RANK_MEDICAL_GENIN:       return TextFormatting.AQUA + "Medical Genin";
            case RANK_MEDICAL_CHUNIN:      return TextFormatting.DARK_AQUA + "Medical Chunin";
            case RANK_MEDICAL_JONIN:       return TextFormatting.DARK_AQUA + "" + TextFormatting.BOLD + "Medical Jonin";
            default:                       return TextFormatting.DARK_GRAY + "Unknown";
        }
    }

    /**
     * Build the display line for the shinobi info card.
     */
    public static String getInfoCardDisplay(EntityPlayer player) {
        String rank = getRank(player);
        String village = getVillage(player);
        boolean missing = isMissingNin(player);

        StringBuilder sb = new StringBuilder();

        // A missing-nin card shows only the missing-nin label and one affiliation. Rank, sub-ranks
        // and the "of village" suffix are left out.
        if (missing) {
            sb.append(TextFormatting.DARK_RED).append("Missing-Nin");
            // An organization takes precedence over the village, which is only shown when no
            // organization is stored.
            String org = NinjaAffiliations.getOrganization(player);
            if (org != null && !org.isEmpty()) {
                sb.append(TextFormatting.GRAY).append(" — ").append(NinjaAffiliations.getColoredDisplayName(org));
            } else if (hasVillage(player)) {
                sb.append(TextFormatting.GRAY).append(" (").append(village).append(")");
            }
            return sb.toString();
        }

        // Check for a REPLACE-mode sub-rank title that replaces the rank name
        java.util.List<com.velralio.shinobiaddon.stats.SubRankRegistry.SubRankDef> heldSubs = com.velralio.shinobiaddon.stats.SubRankRegistry.getHeldSubRanksSorted(player);
        // The first REPLACE-mode entry in the registry's sorted order wins. Any later REPLACE
        // entries are listed in brackets like the rest.
        com.velralio.shinobiaddon.stats.SubRankRegistry.SubRankDef replaceSub = null;
        for (com.velralio.shinobiaddon.stats.SubRankRegistry.SubRankDef sub : heldSubs) {
            if (sub.displayMode == com.velralio.shinobiaddon.stats.SubRankRegistry.DisplayMode.REPLACE) {
                replaceSub = sub;
                break;
            }
        }

        // The replacement title hides the main rank name entirely.
        if (replaceSub != null) {
            sb.append(replaceSub.color).append(replaceSub.displayName);
        } else {
            sb.append(getColoredDisplayName(rank));
        }

        // The village id is printed raw, without any display formatting.
        if (hasVillage(player)) {
            sb.append(TextFormatting.GRAY).append(" of ").append(village);
        }

        // Append the remaining held sub-ranks
        if (heldSubs.size() > (replaceSub != null ? 1 : 0)) {
            // The bracket list appears only when something remains after the replacement title.
            // For example, two held sub-ranks with one REPLACE gives 2 > 1, so the list shows the
            // other one.
            sb.append(TextFormatting.GRAY).append(" [");
            boolean first = true;
            for (com.velralio.shinobiaddon.stats.SubRankRegistry.SubRankDef sub : heldSubs) {
                // Compared by identity, because replaceSub is the same object taken from heldSubs.
                if (sub == replaceSub) continue;   // don't repeat the replacement title
                // A separator goes before every entry except the first printed one, so a skipped
                // replacement never leaves a leading comma.
                if (!first) sb.append(TextFormatting.GRAY).append(", ");
                sb.append(sub.color).append(sub.displayName);
                first = false;
            }
            sb.append(TextFormatting.GRAY).append("]");
        }

        return sb.toString();
    }

    /**
     * Get all valid rank IDs.
     */
    public static String[] getAllRankIds() {
        // A copy is returned, so callers cannot change the shared array.
        return ALL_RANK_IDS.clone();
    }
}
