/*
 * Implements an operator-only chat command that reads and edits a player's ninja stats: XP for
 * five stats, unspent skill points, the skill tree and limit-break charges. The execute method
 * lowercases the first argument and passes the raw argument array to one handler per subcommand.
 * Each handler reads its own argument positions, finds the target player, and checks the stat or
 * mode. It then reads or writes values through ShinobiPersistedData or NinjaStatTracker. After
 * most XP writes the handler calls NinjaStatTracker.applyStats, then reports back to the sender.
 * Tab completion offers names from the same static arrays, at the positions the handlers read.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;
import com.velralio.shinobiaddon.stats.SkillTreeResetService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * The command object itself holds no per-player state; every read and write goes through
 * ShinobiPersistedData, NinjaStatTracker or SkillTreeResetService.
 */
public class CommandNinjaStat extends CommandBase {

    /**
     * Stats accepted by get, set and add, also shown in error messages and completion.
     * "skillpoints" is an integer counter rather than XP, and the XP helpers below throw for it,
     * so each handler branches it off first.
     */
    private static final String[] STATS = {"taijutsu", "kenjutsu", "speed", "strength", "genjutsu", "skillpoints"};
    /**
     * Used only for the reset error text and for completion; the switch in handleReset decides
     * what is really accepted, so a new target must be added in both places.
     */
    private static final String[] RESET_TARGETS = {"taijutsu", "kenjutsu", "speed", "strength", "genjutsu", "skillpoints", "all", "skilltree"};
    /**
     * Only tab completion reads this list; dispatch is done by the switch in the execute method.
     */
    private static final String[] SUBCOMMANDS = {"get", "set", "add", "reset", "limitbreak"};

    @Override
    public String func_71517_b() {
        return "ninjastat";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/ninjastat <get|set|add|reset> ...";
    }

    @Override
    public int func_82362_a() {
        return 2; // requires op
    }

    @Override
    public List<String> func_71514_a() {
        // Alias for the command name, so "/nstat get ..." behaves the same as "/ninjastat get
        // ...".
        return Collections.singletonList("nstat");
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Lowercasing makes subcommands case-insensitive; the handlers lowercase stat names,
        // targets and modes the same way.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "get":
                handleGet(server, sender, args);
                break;
            case "set":
                handleSet(server, sender, args);
                break;
            case "add":
                handleAdd(server, sender, args);
                break;
            case "reset":
                handleReset(server, sender, args);
                break;
            case "limitbreak":
                handleLimitBreak(server, sender, args);
                break;
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /**
     * Argument layout is get <stat> <player>. The stat is lowercased and the player is looked up
     * before the stat name is checked.
     */
    private void handleGet(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 3) {
            throw new WrongUsageException("/ninjastat get <stat> <player>");
        }
        String stat = args[1].toLowerCase();
        EntityPlayerMP player = func_184888_a(server, sender, args[2]);
        if (!isValidStat(stat)) {
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));
        }
        // This branch must return before the XP path, because getXp, getXpKey and getXpPerLevel
        // throw IllegalArgumentException for "skillpoints".
        if (stat.equals("skillpoints")) {
            int pts = NinjaStatTracker.getSkillPoints(player);
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + player.func_70005_c_()
                            + TextFormatting.WHITE + " has "
                            + TextFormatting.AQUA + pts
                            + TextFormatting.WHITE + " skill point" + (pts == 1 ? "" : "s") + "."));
            return;
        }
        double xp = getXp(player, stat);
        double xpPer = getXpPerLevel(stat);
        // The cap comes from the tracker using the player's storage key and the per-level XP, and
        // is printed with no decimals.
        double cap = NinjaStatTracker.getXpCap(player, getXpKey(stat), xpPer);
        // Level and rank are both derived from the same XP and per-level values. The rank is used
        // as an index into RANK_NAMES, so the tracker must return an index within that array.
        int level = NinjaStatTracker.getLevel(xp, xpPer);
        int rank = NinjaStatTracker.getRankIndex(xp, xpPer);
        String rankName = NinjaStatTracker.RANK_NAMES[rank];
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + player.func_70005_c_()
                        + TextFormatting.WHITE + "'s "
                        + TextFormatting.YELLOW + capitalize(stat)
                        + TextFormatting.WHITE + ": "
                        + TextFormatting.AQUA + String.format("%.1f", xp)
                        + TextFormatting.GRAY + " / " + String.format("%.0f", cap)
                        + TextFormatting.WHITE + "  (Lv." + level + ", Rank "
                        + rankColor(rank) + rankName
                        + TextFormatting.WHITE + ")"));
    }

    /**
     * Argument layout is set <stat> <player> <amount>. The value is written straight to storage
     * rather than through the tracker's add methods.
     */
    private void handleSet(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 4) {
            throw new WrongUsageException("/ninjastat set <stat> <player> <amount>");
        }
        String stat = args[1].toLowerCase();
        EntityPlayerMP player = func_184888_a(server, sender, args[2]);
        if (!isValidStat(stat)) {
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));
        }
        if (stat.equals("skillpoints")) {
            // Skill points accept 0 up to Integer.MAX_VALUE and are stored directly, with no
            // applyStats call afterwards.
            int amount = func_175764_a(args[3], 0, Integer.MAX_VALUE);
            ShinobiPersistedData.get(player).func_74768_a("taijutsu_skill_points", amount);
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Set " + player.func_70005_c_() + "'s skill points to " + amount + "."));
            return;
        }
        // The upper bound is the limit-break maximum level times this stat's XP per level. For
        // example, a maximum level of 100 with 50 XP per level allows at most 5000 XP.
        double maxXp = NinjaStatConfig.limitBreakMaxLevel * getXpPerLevel(stat);
        double amount = func_175756_a(args[3], 0, maxXp);
        String key = getXpKey(stat);
        ShinobiPersistedData.get(player).func_74780_a(key, amount);
        // Keep the taijutsu milestone counter in sync with the new level.
        if (stat.equals("taijutsu")) {
            // Only taijutsu has a milestone counter here. The other four stats store XP alone.
            int newLevel = NinjaStatTracker.getLevel(amount, getXpPerLevel(stat));
            ShinobiPersistedData.get(player).func_74768_a("taijutsu_last_milestone", newLevel);
        }
        // applyStats runs after every storage write, so the recalculated effects see the new XP
        // and milestone.
        NinjaStatTracker.applyStats(player);
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Set " + player.func_70005_c_()
                        + "'s " + stat + " XP to " + String.format("%.1f", amount) + "."));
    }

    /**
     * Argument layout is add <stat> <player> <amount>. XP goes through the tracker's per-stat add
     * methods, not a raw storage write as in set.
     */
    private void handleAdd(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 4) {
            throw new WrongUsageException("/ninjastat add <stat> <player> <amount>");
        }
        String stat = args[1].toLowerCase();
        EntityPlayerMP player = func_184888_a(server, sender, args[2]);
        if (!isValidStat(stat)) {
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));
        }
        if (stat.equals("skillpoints")) {
            // The lower bound here is 1, so adding 0 skill points is rejected, while set accepts
            // 0.
            int amount = func_175764_a(args[3], 1, Integer.MAX_VALUE);
            NinjaStatTracker.addSkillPoints(player, amount);
            // Only this branch also messages the target player; the XP branch reports to the
            // sender alone.
            player.func_145747_a(new TextComponentString(
                    TextFormatting.AQUA + "+" + amount + " Skill Point" + (amount == 1 ? "" : "s")));
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Gave " + amount + " skill point" + (amount == 1 ? "" : "s")
                            + " to " + player.func_70005_c_() + "."));
            return;
        }
        // The amount may be any non-negative double; this method applies no level-based cap,
        // unlike set.
        double amount = func_175756_a(args[3], 0, Double.MAX_VALUE);
        // No default case is needed: the stat was already checked and "skillpoints" returned
        // early, leaving exactly these five.
        switch (stat) {
            case "taijutsu": NinjaStatTracker.addTaijutsuXp(player, amount); break;
            case "kenjutsu": NinjaStatTracker.addKenjutsuXp(player, amount); break;
            case "speed":    NinjaStatTracker.addSpeedXp(player, amount); break;
            case "strength": NinjaStatTracker.addStrengthXp(player, amount); break;
            case "genjutsu": NinjaStatTracker.addGenjutsuXp(player, amount); break;
        }
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Added " + String.format("%.1f", amount) + " " + stat + " XP to " + player.func_70005_c_() + "."));
    }

    /**
     * The argument order differs from get, set and add: reset <player> <target>, with the player
     * first.
     */
    private void handleReset(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 3) {
            throw new WrongUsageException("/ninjastat reset <player> <stat|all|skilltree> — must specify target explicitly");
        }
        EntityPlayerMP player = func_184888_a(server, sender, args[1]);
        String target = args[2].toLowerCase();

        switch (target) {
            case "taijutsu":
            case "kenjutsu":
            case "speed":
            case "strength":
            case "genjutsu": {
                // Only this stat's XP key is zeroed; other stats, skill points and the limit break
                // are left as they are.
                ShinobiPersistedData.get(player).func_74780_a(getXpKey(target), 0.0);
                // Also clear the milestone for taijutsu
                if (target.equals("taijutsu")) {
                    ShinobiPersistedData.get(player).func_74768_a("taijutsu_last_milestone", 0);
                }
                // Recalculates the player's stats so the zeroed XP takes effect at once.
                NinjaStatTracker.applyStats(player);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + player.func_70005_c_() + "'s " + target + " XP to 0."));
                break;
            }
            case "skillpoints": {
                // Reset unspent skill points only — does NOT touch the skill tree, XP, or limit break
                ShinobiPersistedData.get(player).func_74768_a("taijutsu_skill_points", 0);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + player.func_70005_c_() + "'s skill points to 0."));
                break;
            }
            case "skilltree": {
                // Reset the skill tree and refund spent skill points; XP is kept
                SkillTreeResetService.ResetResult result = SkillTreeResetService.performFullReset(player);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + player.func_70005_c_() + "'s skill tree: "
                                + result.nodesCleared + " nodes cleared, "
                                + result.pointsRefunded + " skill points refunded."));
                break;
            }
            // The five XP keys are written as literals here, matching what getXpKey returns for
            // each stat; renaming a key means changing both places.
            case "all": {
                // Full reset: XP + skill points + skill tree nodes + limit break
                ShinobiPersistedData.get(player).func_74780_a("stat_taijutsu_xp", 0.0);
                ShinobiPersistedData.get(player).func_74780_a("stat_kenjutsu_xp", 0.0);
                ShinobiPersistedData.get(player).func_74780_a("stat_speed_xp", 0.0);
                ShinobiPersistedData.get(player).func_74780_a("stat_strength_xp", 0.0);
                ShinobiPersistedData.get(player).func_74780_a("stat_genjutsu_xp", 0.0);
                // The skill-point counter is zeroed only after performFullReset. Because the
                // skill-tree reset reports refunded points, this order throws away any refund;
                // putting the zeroing first would leave the refunded points in place.
                ShinobiPersistedData.get(player).func_74768_a("taijutsu_last_milestone", 0);
                // Reset skill tree
                SkillTreeResetService.performFullReset(player);
                // Make sure the skill-points counter is zero after full reset
                ShinobiPersistedData.get(player).func_74768_a("taijutsu_skill_points", 0);
                // The limit break is cleared before applyStats so the final recalculation sees no
                // unsealed stats.
                NinjaStatTracker.clearLimitBreak(player);
                NinjaStatTracker.applyStats(player);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Full reset of " + player.func_70005_c_()
                                + " (all XP, skill points, skill tree, limit break)."));
                break;
            }
            default:
                // Any target not matched above, including an empty one, ends here with the full
                // list of valid targets.
                throw new CommandException("Unknown reset target: " + target + ". Valid: " + String.join(", ", RESET_TARGETS));
        }
    }

    /**
     * Argument layout is limitbreak <player> <status|add|clear>; any other mode throws a
     * CommandException.
     */
    private void handleLimitBreak(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 3) {
            throw new WrongUsageException("/ninjastat limitbreak <player> <status|add|clear>");
        }
        EntityPlayerMP player = func_184888_a(server, sender, args[1]);
        String mode = args[2].toLowerCase();
        switch (mode) {
            case "status": {
                int charges = NinjaStatTracker.getLimitBreakCharges(player);
                // An empty set prints "none"; otherwise the names are joined in the set's
                // iteration order.
                Set<String> unsealed = NinjaStatTracker.getUnsealedStats(player);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + player.func_70005_c_() + TextFormatting.WHITE + ": "
                                + TextFormatting.LIGHT_PURPLE + charges + TextFormatting.WHITE
                                + " unspent charge" + (charges == 1 ? "" : "s")
                                + ", unsealed: " + TextFormatting.LIGHT_PURPLE
                                + (unsealed.isEmpty() ? "none" : String.join(", ", unsealed))));
                break;
            }
            case "add":
                // Each call adds exactly one charge; the reply reads the count back after the add,
                // so it shows the new total.
                NinjaStatTracker.addLimitBreakCharges(player, 1);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Gave 1 Limit Break charge to " + player.func_70005_c_()
                                + " (now " + NinjaStatTracker.getLimitBreakCharges(player) + ")."));
                break;
            case "clear":
                // Clears both the unspent charges and the unsealed stats in one call.
                NinjaStatTracker.clearLimitBreak(player);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Cleared all Limit Break charges and unsealed stats for "
                                + player.func_70005_c_() + "."));
                break;
            default:
                throw new CommandException("Expected 'status', 'add' or 'clear', got: " + mode);
        }
    }

    /**
     * args.length counts the word being typed, so length 1 completes the subcommand and length 2
     * or 3 completes that subcommand's next argument.
     */
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_71530_a(args, SUBCOMMANDS);
        }
        String sub = args[0].toLowerCase();
        if (sub.equals("get") || sub.equals("set") || sub.equals("add")) {
            if (args.length == 2) return func_71530_a(args, STATS);
            // For get, set and add the player name is the third word, while reset and limitbreak
            // take the player second, matching their handlers.
            if (args.length == 3) return func_71530_a(args, server.func_71213_z());
        } else if (sub.equals("reset")) {
            if (args.length == 2) return func_71530_a(args, server.func_71213_z());
            if (args.length == 3) return func_71530_a(args, RESET_TARGETS);
        } else if (sub.equals("limitbreak")) {
            if (args.length == 2) return func_71530_a(args, server.func_71213_z());
            if (args.length == 3) return func_71530_a(args, new String[]{"status", "add", "clear"});
        }
        // Unknown subcommands and positions past the third word get no suggestions.
        return Collections.emptyList();
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static boolean isValidStat(String stat) {
        // The check is case-sensitive, so callers lowercase the stat before checking it.
        return Arrays.asList(STATS).contains(stat);
    }

    /**
     * Maps an XP stat to its storage key; "skillpoints" and any unknown name throw.
     */
    private static String getXpKey(String stat) {
        switch (stat) {
            case "taijutsu": return "stat_taijutsu_xp";
            case "kenjutsu": return "stat_kenjutsu_xp";
            case "speed":    return "stat_speed_xp";
            case "strength": return "stat_strength_xp";
            case "genjutsu": return "stat_genjutsu_xp";
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    /**
     * Reads XP through the tracker's getters rather than reading storage keys directly.
     */
    private static double getXp(EntityPlayerMP player, String stat) {
        switch (stat) {
            case "taijutsu": return NinjaStatTracker.getTaijutsuXp(player);
            case "kenjutsu": return NinjaStatTracker.getKenjutsuXp(player);
            case "speed":    return NinjaStatTracker.getSpeedXp(player);
            case "strength": return NinjaStatTracker.getStrengthXp(player);
            case "genjutsu": return NinjaStatTracker.getGenjutsuXp(player);
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    /**
     * Reads the config field on every call, so a changed config value is used by the next command.
     */
    private static double getXpPerLevel(String stat) {
        switch (stat) {
            case "taijutsu": return NinjaStatConfig.taijutsuXpPerLevel;
            case "kenjutsu": return NinjaStatConfig.kenjutsuXpPerLevel;
            case "speed":    return NinjaStatConfig.speedXpPerLevel;
            case "strength": return NinjaStatConfig.strengthXpPerLevel;
            case "genjutsu": return NinjaStatConfig.genjutsuXpPerLevel;
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    private static String capitalize(String s) {
        // Null or empty input is returned unchanged; "speed" becomes "Speed".
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Ranks 1 to 6 each get a colour; rank 0 and any other value fall back to dark gray.
     */
    private static TextFormatting rankColor(int rank) {
        switch (rank) {
            case 1: return TextFormatting.GRAY;
            case 2: return TextFormatting.BLUE;
            case 3: return TextFormatting.GREEN;
            case 4: return TextFormatting.GOLD;
            case 5: return TextFormatting.RED;
            case 6: return TextFormatting.LIGHT_PURPLE;
            default: return TextFormatting.DARK_GRAY;
        }
    }
}
