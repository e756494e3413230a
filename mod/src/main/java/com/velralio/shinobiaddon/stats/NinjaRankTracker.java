/*
 * Keeps a player's base ninja rank, village and missing-nin flag as keys in the compound that
 * ShinobiPersistedData.get returns, and hands sub-ranks such as anbu, advisor, sannin and sensei
 * to SubRankRegistry. Each rank ID maps to a power level used for comparisons. A one-step table
 * checks promotions on the regular and medical tracks, and switchTrack moves a player between
 * tracks through setRank, which tells the player when the stored rank actually changes.
 * getInfoCardDisplay reads all three stores and builds one colored label. Every method is static
 * and reads the stored data fresh on each call, so the class caches nothing beyond its constants.
 */
package com.velralio.shinobiaddon.stats;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public class NinjaRankTracker {

    // ── NBT keys ──────────────────────────────────────────────────────────────
    public static final String KEY_NINJA_RANK  = "ninja_rank";
    public static final String KEY_VILLAGE     = "ninja_village";
    /**
     * Stored as a boolean with func_74767_n and func_74757_a, so a player who never had it set
     * reads as not missing-nin.
     */
    public static final String KEY_MISSING_NIN = "is_missing_nin";

    // ── Base rank IDs ──────────────────────────────────────────────────────────
    // Sub-rank IDs (anbu, anbu_leader, anbu_commander, advisor, shadow_kage,
    // sannin, sensei) are managed by SubRankRegistry.
    public static final String RANK_CIVILIAN         = "civilian";
    public static final String RANK_ACADEMY_STUDENT  = "academy_student";
    public static final String RANK_GENIN            = "genin";
    public static final String RANK_CHUNIN           = "chunin";
    public static final String RANK_TOKUBETSU_JONIN  = "tokubetsu_jonin";
    public static final String RANK_JONIN            = "jonin";
    public static final String RANK_JONIN_COMMANDER  = "jonin_commander";
    /**
     * The same "advisor" string is also a sub-rank ID checked by isAdvisor. The base rank and the
     * sub-rank live in separate stores, so holding one does not imply the other.
     */
    public static final String RANK_ADVISOR          = "advisor";
    public static final String RANK_KAGE             = "kage";
    public static final String RANK_MEDICAL_GENIN    = "medical_genin";
    public static final String RANK_MEDICAL_CHUNIN   = "medical_chunin";
    public static final String RANK_MEDICAL_JONIN    = "medical_jonin";

    // ── Rank ordering ──────────────────────────────────────────────────────────
    private static final String[] ALL_RANK_IDS = {
        RANK_CIVILIAN, RANK_ACADEMY_STUDENT,
        RANK_GENIN, RANK_CHUNIN, RANK_TOKUBETSU_JONIN, RANK_JONIN,
        RANK_JONIN_COMMANDER, RANK_ADVISOR, RANK_KAGE,
        RANK_MEDICAL_GENIN, RANK_MEDICAL_CHUNIN, RANK_MEDICAL_JONIN
    };

    /**
     * Rank progression power level.
     * 0=Civilian, 1=Academy Student, 2=Genin/Medical Genin, 3=Chunin/Medical Chunin,
     * 4=Tokubetsu Jonin, 5=Jonin/Medical Jonin, 6=Jonin Commander, 7=Advisor, 8=Kage
     */
    private static int getRankPower(String rankId) {
        // Each medical rank shares a power with its regular counterpart, so comparisons across
        // tracks treat Medical Jonin and Jonin as equal (5 and 5). Any unlisted ID falls to 0, the
        // same as Civilian. A null rankId throws, because Java's switch on a String dereferences
        // it.
        switch (rankId) {
            case RANK_CIVILIAN:        return 0;
            case RANK_ACADEMY_STUDENT: return 1;
            case RANK_GENIN:           return 2;
            case RANK_MEDICAL_GENIN:   return 2;
            case RANK_CHUNIN:          return 3;
            case RANK_MEDICAL_CHUNIN:  return 3;
            case RANK_TOKUBETSU_JONIN: return 4;
            case RANK_JONIN:           return 5;
            case RANK_MEDICAL_JONIN:   return 5;
            case RANK_JONIN_COMMANDER: return 6;
            case RANK_ADVISOR:         return 7;
            case RANK_KAGE:            return 8;
            default:                   return 0;
        }
    }

    // ── Core rank operations ───────────────────────────────────────────────────

    public static String getRank(EntityPlayer player) {
        // NBT string reads return an empty string for an absent key, so a player with no stored
        // rank is reported as Civilian.
        String rank = ShinobiPersistedData.get(player).func_74779_i(KEY_NINJA_RANK);
        return rank.isEmpty() ? RANK_CIVILIAN : rank;
    }

    public static void setRank(EntityPlayer player, String rankId) {
        // The old rank is read before the write so the message fires only on a real change.
        // getRank maps an empty value to Civilian, so setting Civilian on a fresh player sends no
        // message. rankId is stored without validation, and an unknown ID would be announced as
        // "Unknown".
        String oldRank = getRank(player);
        ShinobiPersistedData.get(player).func_74778_a(KEY_NINJA_RANK, rankId);

        if (!oldRank.equals(rankId)) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "[ Ninja Rank: " +
                TextFormatting.BOLD + getDisplayName(rankId) + TextFormatting.RESET +
                TextFormatting.GOLD + " ]"
            ));
        }
    }

    public static String getVillage(EntityPlayer player) {
        // Returns the raw stored value, which is empty when no village was set. Unlike getRank it
        // does not substitute a default, so callers use hasVillage to tell "none" apart from a
        // real ID.
        return ShinobiPersistedData.get(player).func_74779_i(KEY_VILLAGE);
    }

    public static void setVillage(EntityPlayer player, String villageId) {
        ShinobiPersistedData.get(player).func_74778_a(KEY_VILLAGE, villageId);
    }

    public static boolean hasVillage(EntityPlayer player) {
        String v = getVillage(player);
        return v != null && !v.isEmpty();
    }

    // ── Missing-nin (orthogonal axis) ────────────────────────────────────────
    // Missing-nin is stored as its own boolean, independent of the ninja_rank string.
    // This allows any rank to also be missing-nin.

    public static boolean isMissingNin(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74767_n(KEY_MISSING_NIN);
    }

    public static void setMissingNin(EntityPlayer player, boolean missing) {
        ShinobiPersistedData.get(player).func_74757_a(KEY_MISSING_NIN, missing);
    }

    // ── Sub-rank thin wrappers ────────────────────────────────────────────────
    // These delegate to SubRankRegistry.

    public static boolean isAnbu(EntityPlayer player) {
        // Each pair of thin wrappers adds or removes one fixed sub-rank ID. Sannin and sensei get
        // only query methods here, so granting them must go through SubRankRegistry directly.
        return SubRankRegistry.hasSubRank(player, "anbu");
    }
    public static void setAnbu(EntityPlayer player, boolean v) {
        if (v) SubRankRegistry.addSubRank(player, "anbu");
        else   SubRankRegistry.removeSubRank(player, "anbu");
    }

    public static boolean isAnbuLeader(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "anbu_leader");
    }
    public static void setAnbuLeader(EntityPlayer player, boolean v) {
        if (v) SubRankRegistry.addSubRank(player, "anbu_leader");
        else   SubRankRegistry.removeSubRank(player, "anbu_leader");
    }

    public static boolean isAnbuCommander(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "anbu_commander");
    }
    public static void setAnbuCommander(EntityPlayer player, boolean v) {
        if (v) SubRankRegistry.addSubRank(player, "anbu_commander");
        else   SubRankRegistry.removeSubRank(player, "anbu_commander");
    }

    public static boolean isAdvisor(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "advisor");
    }
    public static void setAdvisor(EntityPlayer player, boolean v) {
        if (v) SubRankRegistry.addSubRank(player, "advisor");
        else   SubRankRegistry.removeSubRank(player, "advisor");
    }

    public static boolean isShadowKage(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "shadow_kage");
    }
    public static void setShadowKage(EntityPlayer player, boolean v) {
        if (v) SubRankRegistry.addSubRank(player, "shadow_kage");
        else   SubRankRegistry.removeSubRank(player, "shadow_kage");
    }

    public static boolean isSannin(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "sannin");
    }

    public static boolean isSensei(EntityPlayer player) {
        return SubRankRegistry.hasSubRank(player, "sensei");
    }

    // ── Rank track queries ─────────────────────────────────────────────────────

    public static boolean isMedicalRank(String rankId) {
        // Exact, case-sensitive comparison against the three medical IDs. A null rankId throws
        // here.
        return rankId.equals(RANK_MEDICAL_GENIN) ||
               rankId.equals(RANK_MEDICAL_CHUNIN) ||
               rankId.equals(RANK_MEDICAL_JONIN);
    }

    public static boolean isRegularRank(String rankId) {
        // This is only the negation of isMedicalRank, so an empty or unknown ID also counts as
        // regular.
        return !isMedicalRank(rankId);
    }

    public static int getRankOrder(String rankId) {
        return getRankPower(rankId);
    }

    public static boolean isHigherRank(String rankA, String rankB) {
        // Strictly greater-than. Ranks with equal power, such as "chunin" against
        // "medical_chunin", or an unknown ID against "civilian" (0 against 0), give false in both
        // directions.
        return getRankPower(rankA) > getRankPower(rankB);
    }

    // ── Promotion validation ───────────────────────────────────────────────────

    /**
     * Validates whether a rank change is a valid one-step promotion on the
     * regular or the medical track.
     */
    public static boolean isValidPromotion(String currentRank, String targetRank) {
        // Only the listed edges are accepted. Academy Student is the one branch point into either
        // track, Chunin may go to Tokubetsu Jonin or skip straight to Jonin, and the medical track
        // stops at Medical Jonin. Kage, Medical Jonin and unknown IDs have no next step and return
        // false. For example, ("chunin", "jonin") is true and ("genin", "jonin") is false. Power
        // levels are not consulted.
        switch (currentRank) {
            case RANK_CIVILIAN:        return targetRank.equals(RANK_ACADEMY_STUDENT);
            case RANK_ACADEMY_STUDENT: return targetRank.equals(RANK_GENIN) ||
                                              targetRank.equals(RANK_MEDICAL_GENIN);
            case RANK_GENIN:           return targetRank.equals(RANK_CHUNIN);
            case RANK_CHUNIN:          return targetRank.equals(RANK_TOKUBETSU_JONIN) ||
                                              targetRank.equals(RANK_JONIN);
            case RANK_TOKUBETSU_JONIN: return targetRank.equals(RANK_JONIN);
            case RANK_JONIN:           return targetRank.equals(RANK_JONIN_COMMANDER);
            case RANK_JONIN_COMMANDER: return targetRank.equals(RANK_ADVISOR);
            case RANK_ADVISOR:         return targetRank.equals(RANK_KAGE);
            // Medical track
            case RANK_MEDICAL_GENIN:   return targetRank.equals(RANK_MEDICAL_CHUNIN);
            case RANK_MEDICAL_CHUNIN:  return targetRank.equals(RANK_MEDICAL_JONIN);
            default:                   return false;
        }
    }

    // ── Non-NBT requirement helpers ───────────────────────────────────────────

    /**
     * Counts how many of the 5 core stats are at S-rank (stat rank >= 5).
     */
    public static int countSRankStats(EntityPlayer player) {
        // Checks five stats against NinjaStatTracker.RANK_S and returns a count from 0 to 5.
        int count = 0;
        if (NinjaStatTracker.getTaijutsuRank(player) >= NinjaStatTracker.RANK_S)  count++;
        if (NinjaStatTracker.getKenjutsuRank(player) >= NinjaStatTracker.RANK_S)  count++;
        if (NinjaStatTracker.getSpeedRank(player) >= NinjaStatTracker.RANK_S)     count++;
        if (NinjaStatTracker.getStrengthRank(player) >= NinjaStatTracker.RANK_S)  count++;
        if (NinjaStatTracker.getGenjutsuRank(player) >= NinjaStatTracker.RANK_S)  count++;
        return count;
    }

    /**
     * Switches Genin/Chunin to Medical Genin, Medical Genin/Chunin to Genin,
     * and Medical Jonin to Jonin.
     *
     * @return true if the switch was performed, false if the current rank does not support it.
     */
    public static boolean switchTrack(EntityPlayer player) {
        String current = getRank(player);
        // Chunin maps to Medical Genin, so this path lowers power from 3 to 2. Because setRank
        // sends its own rank-change message first, the player sees two chat lines.
        if (current.equals(RANK_GENIN) || current.equals(RANK_CHUNIN)) {
            setRank(player, RANK_MEDICAL_GENIN);
            player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "You have switched to the Medical Ninja track."));
            return true;
        }
        // Both medical ranks below Jonin land on plain Genin, so a Medical Chunin also drops from
        // power 3 to 2.
        if (current.equals(RANK_MEDICAL_GENIN) || current.equals(RANK_MEDICAL_CHUNIN)) {
            setRank(player, RANK_GENIN);
            player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "You have switched to the Regular Ninja track."));
            return true;
        }
        if (current.equals(RANK_MEDICAL_JONIN)) {
            setRank(player, RANK_JONIN);
            player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "You have switched to the Regular Ninja track as Jonin."));
            return true;
        }
        // When no case matches, for example Civilian, Academy Student, Tokubetsu Jonin and above,
        // the player is still told why and nothing is written.
        player.func_145747_a(new TextComponentString(
            TextFormatting.RED + "Cannot switch tracks at your current rank (" +
            getDisplayName(current) + ")."));
        return false;
    }

    // ── Kage title ─────────────────────────────────────────────────────────────

    /** Returns the village-specific Kage title (e.g. "Hokage" for Konohagakure). */
    public static String getKageTitle(String villageId) {
        // A null or empty village gives the generic "Kage" before the switch runs, which avoids a
        // NullPointerException. Lower-casing lets "Sunagakure" and "sunagakure" match alike, and
        // unlisted villages also fall back to "Kage".
        if (villageId == null || villageId.isEmpty()) return "Kage";
        switch (villageId.toLowerCase()) {
            case "konohagakure": return "Hokage";
            case "sunagakure":   return "Kazekage";
            case "kirigakure":   return "Mizukage";
            case "kumogakure":   return "Raikage";
            case "iwagakure":    return "Tsuchikage";
            default:             return "Kage";
        }
    }

    // ── Display ────────────────────────────────────────────────────────────────

    public static String getDisplayName(String rankId) {
        // Used by setRank and switchTrack messages. IDs outside the twelve base ranks show as
        // "Unknown".
        switch (rankId) {
            case RANK_CIVILIAN:        return "Civilian";
            case RANK_ACADEMY_STUDENT: return "Academy Student";
            case RANK_GENIN:           return "Genin";
            case RANK_CHUNIN:          return "Chunin";
            case RANK_TOKUBETSU_JONIN: return "Tokubetsu Jonin";
            case RANK_JONIN:           return "Jonin";
            case RANK_JONIN_COMMANDER: return "Jonin Commander";
            case RANK_ADVISOR:         return "Advisor";
            case RANK_KAGE:            return "Kage";
            case RANK_MEDICAL_GENIN:   return "Medical Genin";
            case RANK_MEDICAL_CHUNIN:  return "Medical Chunin";
            case RANK_MEDICAL_JONIN:   return "Medical Jonin";
            default:                   return "Unknown";
        }
    }

    public static String getColoredDisplayName(String rankId) {
        switch (rankId) {
            case RANK_CIVILIAN:        return TextFormatting.GRAY      + "Civilian";
            case RANK_ACADEMY_STUDENT: return TextFormatting.WHITE     + "Academy Student";
            case RANK_GENIN:           return TextFormatting.BLUE      + "Genin";
            case RANK_CHUNIN:          return TextFormatting.GREEN     + "Chunin";
            case RANK_TOKUBETSU_JONIN: return TextFormatting.DARK_GREEN + "Tokubetsu Jonin";
            case RANK_JONIN:           return TextFormatting.GOLD      + "Jonin";
            case RANK_JONIN_COMMANDER: return TextFormatting.RED       + "Jonin Commander";
            // The empty string turns the first operand into a String so the second TextFormatting
            // is concatenated. Two enum values cannot be joined with + on their own.
            case RANK_ADVISOR:         return TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "Advisor";
            case RANK_KAGE:            return TextFormatting.DARK_RED  + "" + TextFormatting.BOLD + "Kage";
            case RANK_MEDICAL_GENIN:   return TextFormatting.AQUA      + "Medical Genin";
            case RANK_MEDICAL_CHUNIN:  return TextFormatting.DARK_AQUA + "Medical Chunin";
            case RANK_MEDICAL_JONIN:   return TextFormatting.DARK_AQUA + "" + TextFormatting.BOLD + "Medical Jonin";
            default:                   return TextFormatting.DARK_GRAY + "Unknown";
        }
    }

    /**
     * Builds the full display string used by the Ninja Info Card.
     *
     * <p>The primary label is the first replace-mode sub-rank held, or the
     * colored base rank otherwise, followed by <em>" of village"</em> and the
     * remaining sub-ranks in brackets, e.g.
     * <pre>  "Jonin of Sunagakure [Sannin]"</pre>
     *
     * <p><b>Missing-Nin</b> shows <em>"Missing-Nin — OrgName"</em> or
     * <em>"Missing-Nin (villageId)"</em> instead.
     */
    public static String getInfoCardDisplay(EntityPlayer player) {
        // All three values are read up front. The missing-nin branch returns early, so rank and
        // sub-ranks never appear for a missing-nin.
        String rank    = getRank(player);
        String village = getVillage(player);
        boolean missing = isMissingNin(player);

        StringBuilder sb = new StringBuilder();

        if (missing) {
            sb.append(TextFormatting.DARK_RED).append("Missing-Nin");
            String org = NinjaAffiliations.getOrganization(player);
            // The organization takes priority over the village. If neither is present the label is
            // just "Missing-Nin".
            if (org != null && !org.isEmpty()) {
                sb.append(TextFormatting.GRAY).append(" — ")
                  .append(NinjaAffiliations.getColoredDisplayName(org));
            } else if (hasVillage(player)) {
                sb.append(TextFormatting.GRAY).append(" (").append(village).append(")");
            }
            return sb.toString();
        }

        // Held sub-ranks, sorted.
        List<SubRankRegistry.SubRankDef> heldSubs =
            SubRankRegistry.getHeldSubRanksSorted(player);

        // Find the first replace-mode sub-rank.
        SubRankRegistry.SubRankDef replaceSub = null;
        // The first REPLACE entry in the registry's sort order wins, so that order decides which
        // sub-rank displaces the base rank when several are held.
        for (SubRankRegistry.SubRankDef sub : heldSubs) {
            if (sub.displayMode == SubRankRegistry.DisplayMode.REPLACE) {
                replaceSub = sub;
                break;
            }
        }

        // Primary label.
        if (replaceSub != null) {
            sb.append(replaceSub.color).append(replaceSub.displayName);
        } else {
            sb.append(getColoredDisplayName(rank));
        }
        if (hasVillage(player)) {
            sb.append(TextFormatting.GRAY).append(" of ").append(village);
        }

        // Additional sub-rank overlays.
        if (heldSubs.size() > (replaceSub != null ? 1 : 0)) {
            sb.append(TextFormatting.GRAY).append(" [");
            boolean first = true;
            for (SubRankRegistry.SubRankDef sub : heldSubs) {
                // Identity comparison skips exactly the entry already used as the primary label.
                if (sub == replaceSub) continue;
                // The separator goes before every item except the first, so the list never ends in
                // a trailing comma.
                if (!first) sb.append(TextFormatting.GRAY).append(", ");
                sb.append(sub.color).append(sub.displayName);
                first = false;
            }
            sb.append(TextFormatting.GRAY).append("]");
        }

        return sb.toString();
    }

    public static String[] getAllRankIds() {
        // Returns a copy so callers cannot reorder or overwrite the internal list of twelve base
        // IDs, which keeps the regular track first and the medical ranks last.
        return ALL_RANK_IDS.clone();
    }
}
