/*
 * Runs an operator chat command that edits and reports a player's ninja rank, village,
 * organization, sub-ranks and Missing-Nin flag. The dispatcher lowercases the first argument and
 * routes "subrank" before any player lookup, because that form puts its player third. Every other
 * subcommand resolves args[1] to a player and passes it to one handler per subcommand. The
 * handlers keep no state of their own: they read and write through NinjaRankTracker,
 * NinjaAffiliations, NinjaVillages and SubRankRegistry, and report results as colored chat to the
 * sender and, for some changes, to the target. A separate completion method picks suggestions from
 * the subcommand and how many words have been typed.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.stats.NinjaAffiliations;
import com.velralio.shinobiaddon.stats.NinjaRankTracker;
import com.velralio.shinobiaddon.stats.NinjaVillages;
import com.velralio.shinobiaddon.stats.SubRankRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Admin command: {@code /ninjarank <subcommand> ...}
 *
 * <h3>Subcommands</h3>
 * <ul>
 *   <li>{@code set <player> <rank>}            — Set a rank directly</li>
 *   <li>{@code promote <player>}               — Auto-promote to next rank</li>
 *   <li>{@code switchtrack <player>}            — Switch between regular/medical track</li>
 *   <li>{@code village <player> <village>}      — Set village (or "clear")</li>
 *   <li>{@code org <player> <org>}              — Set organization (or "clear")</li>
 *   <li>{@code subrank <add|remove> <player> <subrank>} — Grant or remove a sub-rank</li>
 *   <li>{@code missing <player> <true|false>}   — Toggle Missing-Nin status</li>
 *   <li>{@code info <player>}                   — Show full ninja info</li>
 * </ul>
 *
 * <p>Permission level 2 (op).</p>
 */
public class CommandNinjaRank extends CommandBase {

    @Override
    public String func_71517_b() {
        // Every hard-coded usage message in the handlers starts with "/ninjarank", so renaming the
        // command here means editing those strings too.
        return "ninjarank";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // This shared usage line is thrown by the dispatcher when arguments are missing or the
        // subcommand is unknown; the handlers throw their own narrower usage strings.
        return "/ninjarank <set|promote|switchtrack|village|org|subrank|missing|info> <player> [args]";
    }

    /**
     * Entry point: it validates the argument count, picks a handler from args[0] and lets each
     * handler's WrongUsageException propagate unchanged.
     */
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {

        // Checked before args[0] is read, which would otherwise be out of bounds for a bare
        // "/ninjarank".
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // Only the subcommand is lowercased here, so "SET" and "set" route alike; later arguments
        // keep their case unless a handler lowercases them itself.
        String subcommand = args[0].toLowerCase();

        // subrank uses: /ninjarank subrank <add|remove> <player> <subrank>
        if (subcommand.equals("subrank")) {
            // Must run before the generic player lookup: here args[1] is "add" or "remove" and the
            // player is args[2], so resolving args[1] would treat the action word as a player
            // name.
            handleSubRank(sender, server, args);
            return;
        }

        // All other subcommands need a player argument
        if (args.length < 2) {
            // For example, "/ninjarank info" with no player name ends here.
            throw new WrongUsageException(func_71518_a(sender));
        }
        // The player is resolved before the switch, so even a misspelled subcommand such as
        // "promot" has its player looked up before the default case throws.
        EntityPlayer target = func_184888_a(server, sender, args[1]);

        switch (subcommand) {
            case "set":
                handleSet(sender, target, args);
                break;
            case "promote":
                handlePromote(sender, target);
                break;
            case "switchtrack":
                handleSwitchTrack(sender, target);
                break;
            case "village":
                handleVillage(sender, target, args);
                break;
            case "org":
                handleOrg(sender, target, args);
                break;
            case "missing":
                handleMissing(sender, target, args);
                break;
            case "info":
                handleInfo(sender, target);
                break;
            default:
                // Reached for any lowercased subcommand not listed above, including "subrank",
                // which never gets this far.
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    // =========================================================================
    // Subcommand handlers
    // =========================================================================

    /**
     * {@code /ninjarank set <player> <rank>}
     */
    private void handleSet(ICommandSender sender, EntityPlayer target, String[] args)
            throws CommandException {
        // The rank is the third word; the player was already resolved by the dispatcher.
        if (args.length < 3) {
            throw new WrongUsageException("/ninjarank set <player> <rank>");
        }
        // The input is lowercased, and the loop below uses exact equals, so rank ids must be
        // lowercase to ever match.
        String rankId = args[2].toLowerCase();

        // Validate the rank exists
        boolean valid = false;
        // Linear scan over every known rank id; for example "Genin" becomes "genin" and matches if
        // that id is listed.
        for (String id : NinjaRankTracker.getAllRankIds()) {
            if (id.equals(rankId)) { valid = true; break; }
        }
        // An unknown rank sends an error plus the full list of valid ids and returns normally
        // instead of throwing, so no usage text is shown.
        if (!valid) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Invalid rank: " + rankId));
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Valid ranks: " + String.join(", ", NinjaRankTracker.getAllRankIds())));
            return;
        }

        // Direct assignment skips the promotion chain and the S-rank gate, so any listed rank,
        // medical ones included, can be given at once.
        NinjaRankTracker.setRank(target, rankId);
        sender.func_145747_a(new TextComponentString(
            TextFormatting.GREEN + "Set " + target.func_70005_c_()
            + "'s rank to " + NinjaRankTracker.getDisplayName(rankId)));
    }

    /**
     * {@code /ninjarank promote <player>}
     * Auto-promotes to the next rank in the progression chain.
     */
    private void handlePromote(ICommandSender sender, EntityPlayer target) {
        // Chunin is checked before getNextRank because that switch has no "chunin" case; without
        // this branch a chunin would fall to its default and be reported as already at max rank.
        String currentRank = NinjaRankTracker.getRank(target);

        // Special case: Chunin promotion is gated by S-rank count
        if (currentRank.equals("chunin")) {
            handleChuninPromotion(sender, target);
            return;
        }

        String nextRank = getNextRank(currentRank);
        // Null means either a top rank ("kage", "medical_jonin") or an id the chain doesn't list;
        // for example "kage" yields null and prints "already at max rank (…)".
        if (nextRank == null) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + target.func_70005_c_()
                + " is already at max rank (" + NinjaRankTracker.getDisplayName(currentRank) + ")."));
            return;
        }

        // On success the target is not messaged; only the sender sees the new display name.
        NinjaRankTracker.setRank(target, nextRank);
        sender.func_145747_a(new TextComponentString(
            TextFormatting.GREEN + "Promoted " + target.func_70005_c_()
            + " to " + NinjaRankTracker.getDisplayName(nextRank)));
    }

    /**
     * Handles the special Chunin → next rank logic.
     * Default: requires at least 1 S-rank stat for Tokubetsu Jonin.
     * If the player already has 2+ S-rank stats, they can be promoted directly to Jonin.
     */
    private void handleChuninPromotion(ICommandSender sender, EntityPlayer target) {
        // The count is read once and drives three outcomes: 0 refuses, 1 gives tokubetsu_jonin, 2
        // or more gives jonin.
        int sRankCount = NinjaRankTracker.countSRankStats(target);

        // Refusal leaves the rank unchanged and returns before any setRank call.
        if (sRankCount == 0) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + target.func_70005_c_()
                + " needs at least 1 S-rank stat to be promoted from Chunin."));
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Current S-rank stats: " + sRankCount + "/1 required"
                + " (Taijutsu, Kenjutsu, Speed, or Strength)"));
            return;
        }

        String nextRank;
        // For example, a count of 3 takes this branch and skips Tokubetsu Jonin entirely.
        if (sRankCount >= 2) {
            // Can skip Tokubetsu Jonin → promote directly to Jonin
            nextRank = "jonin";
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + target.func_70005_c_()
                + " has " + sRankCount + " S-rank stats — promoted directly to Jonin!"));
        } else {
            // Normal path: Chunin → Tokubetsu Jonin
            nextRank = "tokubetsu_jonin";
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + target.func_70005_c_()
                + " has 1 S-rank stat — promoted to Tokubetsu Jonin."));
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "(Reach 2 S-rank stats for direct Jonin promotion)"));
        }

        // The rank is written only after the success messages are sent, and it is reached only
        // when the count is at least 1.
        NinjaRankTracker.setRank(target, nextRank);
    }

    /**
     * Returns the next rank in the linear progression chain, or null if at max.
     */
    private String getNextRank(String current) {
        // Regular chain: civilian → academy_student → genin → chunin (gated by
        // handleChuninPromotion) → tokubetsu_jonin → jonin → jonin_commander → advisor → kage;
        // medical chain: medical_genin → medical_chunin → medical_jonin. The ids must match those
        // used by NinjaRankTracker, or promotion silently stops at the default.
        switch (current) {
            case "civilian":         return "academy_student";
            case "academy_student":  return "genin";
            case "genin":            return "chunin";
            case "tokubetsu_jonin":  return "jonin";
            case "jonin":            return "jonin_commander";
            case "jonin_commander":  return "advisor";
            case "advisor":          return "kage";
            case "medical_genin":    return "medical_chunin";
            case "medical_chunin":   return "medical_jonin";
            default: return null; // At max or unknown rank
        }
    }

    /**
     * {@code /ninjarank switchtrack <player>}
     * Switches the player between the regular and medical track.
     */
    private void handleSwitchTrack(ICommandSender sender, EntityPlayer target) {
        // Whether a switch is allowed, and which rank results, is decided inside
        // NinjaRankTracker.switchTrack; this method only reports the boolean it returns.
        boolean success = NinjaRankTracker.switchTrack(target);
        if (success) {
            // The rank is read again after the switch, so the message shows the rank the player
            // now holds.
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Switched " + target.func_70005_c_()
                + "'s track. New rank: " + NinjaRankTracker.getDisplayName(
                    NinjaRankTracker.getRank(target))));
        } else {
            // On failure the rank is unchanged, so re-reading it shows the rank that blocked the
            // switch.
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Cannot switch " + target.func_70005_c_()
                + "'s track at their current rank ("
                + NinjaRankTracker.getDisplayName(NinjaRankTracker.getRank(target)) + ")."));
        }
    }

    /**
     * {@code /ninjarank village <player> <village_name>}
     */
    private void handleVillage(ICommandSender sender, EntityPlayer target, String[] args)
            throws CommandException {
        // The village name starts at the third word and may run to the end of the arguments.
        if (args.length < 3) {
            throw new WrongUsageException("/ninjarank village <player> <name|clear>");
        }

        String villageName;
        // Only args[2] is tested, case-insensitively, so "clear" followed by extra words still
        // clears.
        if (args[2].equalsIgnoreCase("clear")) {
            // Clearing stores an empty string rather than a special value; handleInfo shows an
            // empty village as "None".
            villageName = "";
            NinjaRankTracker.setVillage(target, villageName);
            sender.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Cleared " + target.func_70005_c_()
                + "'s village affiliation."));
            // Notify the player
            target.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "You are no longer affiliated with any village."));
        } else {
            // Join all remaining args for multi-word village names
            StringBuilder sb = new StringBuilder();
            // The remaining words are joined with single spaces and keep their case; for example
            // "Hidden" and "Leaf" become "Hidden Leaf".
            for (int i = 2; i < args.length; i++) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(args[i]);
            }
            villageName = sb.toString();
            NinjaRankTracker.setVillage(target, villageName);
            // Preset names get their registered display name; any other name is shown exactly as
            // typed.
            String displayName = NinjaVillages.isPreset(villageName)
                ? NinjaVillages.getDisplayName(villageName) : villageName;
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Set " + target.func_70005_c_()
                + "'s village to " + displayName));
            // Notify the player of their new village
            target.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "You are now a ninja of "
                + TextFormatting.BOLD + displayName));
        }
    }

    /**
     * {@code /ninjarank org <player> <org_name>}
     * Also reports Missing-Nin status for orgs that confer it.
     */
    private void handleOrg(ICommandSender sender, EntityPlayer target, String[] args)
            throws CommandException {
        // Same shape as the village command, but the organization is a single lowercased word.
        if (args.length < 3) {
            throw new WrongUsageException("/ninjarank org <player> <name|clear>");
        }

        // Clearing messages only the sender; unlike the village command, the target is not told.
        if (args[2].equalsIgnoreCase("clear")) {
            NinjaAffiliations.clearOrganization(target);
            sender.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Cleared " + target.func_70005_c_()
                + "'s organization."));
            return;
        }

        // Organization id is the single word after the player name
        String orgId = args[2].toLowerCase();

        NinjaAffiliations.setOrganization(target, orgId);

        // Show display name in feedback
        String displayName = NinjaAffiliations.isPreset(orgId)
                ? NinjaAffiliations.getDisplayName(orgId) : orgId;
        sender.func_145747_a(new TextComponentString(
            TextFormatting.GREEN + "Set " + target.func_70005_c_()
            + "'s organization to " + displayName));

        // Report Missing-Nin status for certain orgs
        NinjaAffiliations.AffiliationDef def = NinjaAffiliations.get(orgId);
        if (def != null && def.makesMissingNin) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + target.func_70005_c_() + " is now a Missing-Nin."));
            // Dark red chat notification for Missing-Nin status via org join
            target.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "You have joined "
                + displayName + " and are now a Missing-Nin."));
        } else {
            target.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "You have joined "
                + TextFormatting.BOLD + displayName));
        }
    }

    /**
     * {@code /ninjarank subrank <add|remove> <player> <subrank>}
     * Adds or removes a sub-rank from a player.
     */
    private void handleSubRank(ICommandSender sender,
                                MinecraftServer server, String[] args) throws CommandException {
        // args[0] = "subrank", args[1] = "add"/"remove", args[2] = player, args[3] = subrank
        if (args.length < 4) {
            // Four words are required: "subrank", the action, the player and the sub-rank id.
            throw new WrongUsageException("/ninjarank subrank <add|remove> <player> <subrank>");
        }

        String action = args[1].toLowerCase();
        // The player is resolved here rather than in the dispatcher, because its position differs
        // from every other subcommand.
        EntityPlayer target = func_184888_a(server, sender, args[2]);
        String subRankId = args[3].toLowerCase();

        // The sub-rank is validated before the action, so "subrank foo Bob anbu" resolves the
        // player and checks the id before the default case rejects "foo".
        SubRankRegistry.SubRankDef def = SubRankRegistry.get(subRankId);
        if (def == null) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Unknown sub-rank: " + subRankId));
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Valid: " + String.join(", ", SubRankRegistry.getAllIds())));
            return;
        }

        switch (action) {
            case "add":
                // Prerequisites are checked only when adding; removing never consults canHold.
                if (!SubRankRegistry.canHold(target, subRankId)) {
                    sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + target.func_70005_c_()
                        + " does not meet the prerequisites for " + def.displayName
                        + ". (Requires ANBU first for ANBU Leader/Commander)"));
                    return;
                }
                // A false return is reported as the target already holding the title, and no
                // message goes to the target.
                if (SubRankRegistry.addSubRank(target, subRankId)) {
                    sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Granted " + def.displayName
                        + " to " + target.func_70005_c_()));
                    target.func_145747_a(new TextComponentString(
                        def.color + "" + TextFormatting.BOLD + "You have been granted the title of "
                        + def.displayName + "."));
                } else {
                    sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + target.func_70005_c_()
                        + " already holds " + def.displayName));
                }
                break;

            case "remove":
                // A false return is reported as the target not holding the title.
                if (SubRankRegistry.removeSubRank(target, subRankId)) {
                    sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Removed " + def.displayName
                        + " from " + target.func_70005_c_()));
                    target.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "You have been stripped of the title "
                        + def.displayName + "."));
                } else {
                    sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + target.func_70005_c_()
                        + " does not hold " + def.displayName));
                }
                break;

            default:
                // Any action other than "add" or "remove" ends here, after the player and sub-rank
                // have already been validated.
                throw new WrongUsageException("/ninjarank subrank <add|remove> <player> <subrank>");
        }
    }

    /**
     * {@code /ninjarank missing <player> <true|false>}
     */
    private void handleMissing(ICommandSender sender, EntityPlayer target, String[] args)
            throws CommandException {
        if (args.length < 3) {
            // The third word must be present before it can be converted below.
            throw new WrongUsageException("/ninjarank missing <player> <true|false>");
        }

        // The third argument becomes the stored boolean, and both values are written, so "false"
        // actively clears the flag.
        boolean missing = func_180527_d(args[2]);
        NinjaRankTracker.setMissingNin(target, missing);

        // Sender and target each get a message in both cases: dark red when setting and green when
        // clearing.
        if (missing) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + target.func_70005_c_()
                + " is now a Missing-Nin."));
            // Notify the target with a dark red message
            target.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD
                + "You have been branded a Missing-Nin!"));
        } else {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + target.func_70005_c_()
                + " is no longer a Missing-Nin."));
            target.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Your Missing-Nin status has been cleared."));
        }
    }

    /**
     * {@code /ninjarank info <player>}
     * Displays all ninja info for the target player.
     */
    private void handleInfo(ICommandSender sender, EntityPlayer target) {
        // Every value is read before any line is sent, so the card reflects a single moment.
        String rank = NinjaRankTracker.getRank(target);
        String village = NinjaRankTracker.getVillage(target);
        String org = NinjaAffiliations.getOrganization(target);
        boolean missing = NinjaRankTracker.isMissingNin(target);
        // The track is not stored separately; it is derived from whether the current rank is a
        // medical one.
        String track = NinjaRankTracker.isMedicalRank(rank) ? "Medical" : "Regular";
        int sRankCount = NinjaRankTracker.countSRankStats(target);

        // Build village display
        String villageDisplay = village.isEmpty() ? TextFormatting.GRAY + "None"
                : NinjaVillages.getColoredDisplayName(village);

        // Build org display
        String orgDisplay = (org != null && !org.isEmpty())
                ? NinjaAffiliations.getColoredDisplayName(org)
                : TextFormatting.GRAY + "None";

        // Send formatted info
        sender.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "=== " + target.func_70005_c_() + " ==="));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Rank: " + NinjaRankTracker.getColoredDisplayName(rank)));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Track: " + TextFormatting.WHITE + track));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "S-Rank Stats: " + TextFormatting.WHITE + sRankCount));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Village: " + villageDisplay));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Organization: " + orgDisplay));

        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Missing-Nin: "
            + (missing ? TextFormatting.DARK_RED + "Yes" : TextFormatting.GREEN + "No")));

        // Show held sub-ranks in sorted order
        java.util.List<SubRankRegistry.SubRankDef> subs = SubRankRegistry.getHeldSubRanksSorted(target);
        if (subs.isEmpty()) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Sub-ranks: " + TextFormatting.GRAY + "None"));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(TextFormatting.YELLOW).append("Sub-ranks: ");
            for (int i = 0; i < subs.size(); i++) {
                // The gray separator goes before every entry except the first, so there is no
                // trailing comma.
                if (i > 0) sb.append(TextFormatting.GRAY).append(", ");
                SubRankRegistry.SubRankDef d = subs.get(i);
                sb.append(d.color).append(d.displayName);
                if (d.visibility == SubRankRegistry.Visibility.SECRET) {
                    sb.append(TextFormatting.DARK_GRAY).append(" (secret)");
                }
            }
            sender.func_145747_a(new TextComponentString(sb.toString()));
        }

        // The final line shows whatever combined display NinjaRankTracker builds for the player.
        sender.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "Display: " + NinjaRankTracker.getInfoCardDisplay(target)));
    }

    // =========================================================================
    // Tab completion
    // =========================================================================

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                       String[] args, @Nullable BlockPos pos) {
        // The array includes the word being typed, so a length of 1 means the subcommand itself is
        // being completed.
        if (args.length == 1) {
            return func_71530_a(args, new String[]{
                "set", "promote", "switchtrack", "village", "org", "subrank", "missing", "info"
            });
        }

        // Sub-rank command: suggest actions, player names and sub-rank IDs
        if (args[0].equalsIgnoreCase("subrank")) {
            if (args.length == 2) {
                return func_71530_a(args, new String[]{"add", "remove"});
            }
            if (args.length == 3) {
                // The third word of subrank is the player, so online player names are offered.
                return func_71530_a(args, server.func_71213_z());
            }
            if (args.length == 4) {
                return func_175762_a(args, SubRankRegistry.getAllIds());
            }
            // Nothing is suggested after the sub-rank id.
            return Collections.emptyList();
        }

        // Every other subcommand takes the player as its second word.
        if (args.length == 2) {
            // Suggest player names (all online players)
            return func_71530_a(args, server.func_71213_z());
        }

        if (args.length == 3) {
            // Lowercased so completion follows the same routing as execution.
            String subcommand = args[0].toLowerCase();
            switch (subcommand) {
                // promote, switchtrack and info take no third word and fall through to the
                // default, which suggests nothing.
                case "set":
                    return func_71530_a(args, NinjaRankTracker.getAllRankIds());
                case "village": {
                    // Suggest preset village names and "clear"
                    List<String> options =
                            new java.util.ArrayList<String>(NinjaVillages.PRESET_IDS);
                    // The presets are copied into a new ArrayList before "clear" is added, so the
                    // shared PRESET_IDS collection itself is not changed.
                    options.add("clear");
                    return func_175762_a(args, options);
                }
                case "org": {
                    // Suggest preset org names and "clear"
                    List<String> options =
                            new java.util.ArrayList<String>(NinjaAffiliations.PRESET_IDS);
                    options.add("clear");
                    return func_175762_a(args, options);
                }
                // Only the two literals are offered, matching the true|false usage text.
                case "missing":
                    return func_71530_a(args, new String[]{"true", "false"});
                default:
                    break;
            }
        }

        // Reached for unknown subcommands and for any position past the last argument a subcommand
        // uses.
        return Collections.emptyList();
    }
}
