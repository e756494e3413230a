/*
 * Implements the /ninjastat operator command (alias nstat), which reads and edits a player's
 * stored ninja stat XP, skill points and skill tree. The execute method dispatches on the first
 * argument to one handler per subcommand. Each handler resolves the target player, checks the stat
 * name against STATS, and then either reads through NinjaStatTracker or writes keys in the
 * player's ShinobiPersistedData compound. XP writes are followed by NinjaStatTracker.applyStats so
 * the stored values take effect, and taijutsu writes also keep taijutsu_last_milestone in line
 * with the new level. Helper switches map each XP stat to its storage key, its reader and its
 * per-level XP from NinjaStatConfig.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;
import com.velralio.shinobiaddon.stats.TaijutsuResetService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
 * Admin tool for managing per-player ninja stats.
 *
 * Usage:
 *   /ninjastat get   &lt;stat&gt;   &lt;player&gt;          — show XP, level, rank
 *   /ninjastat set   &lt;stat&gt;   &lt;player&gt; &lt;val&gt;   — set XP value directly
 *   /ninjastat add   &lt;stat&gt;   &lt;player&gt; &lt;val&gt;   — add XP
 *   /ninjastat reset &lt;player&gt; &lt;target&gt;     — reset a stat, skill tree, or all data
 *
 * Stats: taijutsu | kenjutsu | speed | strength | skillpoints
 * Reset targets: taijutsu | kenjutsu | speed | strength | skillpoints | all | skilltree
 * Permission: op level 2
 */
public class CommandNinjaStat extends CommandBase {

    /**
     * Skill points count as a stat for get, set and add, but they have no XP key. Each handler
     * therefore branches on "skillpoints" before calling the XP helpers, which throw for it.
     */
    private static final String[] STATS         = { "taijutsu", "kenjutsu", "speed", "strength", "skillpoints" };
    /**
     * Reset accepts the four XP stats, skillpoints and two extra targets. This array is also
     * printed in the error text and offered as tab completions.
     */
    private static final String[] RESET_TARGETS = { "taijutsu", "kenjutsu", "speed", "strength", "skillpoints", "all", "skilltree" };
    private static final String[] SUBCOMMANDS   = { "get", "set", "add", "reset" };

    @Override public String func_71517_b()  { return "ninjastat"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/ninjastat <get|set|add|reset> ...";
    }
    /**
     * Level 2 limits the command to senders holding at least that permission level.
     */
    @Override public int func_82362_a() { return 2; }
    @Override public List<String> func_71514_a() { return Collections.singletonList("nstat"); }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // An empty argument list, or a subcommand not handled by the switch below, fails with the
        // general usage text.
        if (args.length < 1) throw new WrongUsageException(func_71518_a(sender));

        // The subcommand is lowercased so matching ignores case; the handlers lowercase stat and
        // target names the same way.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "get":   handleGet(server, sender, args);   break;
            case "set":   handleSet(server, sender, args);   break;
            case "add":   handleAdd(server, sender, args);   break;
            case "reset": handleReset(server, sender, args); break;
            default:      throw new WrongUsageException(func_71518_a(sender));
        }
    }

    // ── get ──────────────────────────────────────────────────────────────────

    private void handleGet(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 3) throw new WrongUsageException("/ninjastat get <stat> <player>");

        String stat      = args[1].toLowerCase();
        // The player is resolved before the stat is checked, so a bad player name is reported even
        // when the stat is also wrong.
        EntityPlayerMP p = func_184888_a(server, sender, args[2]);

        if (!isValidStat(stat))
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));

        if (stat.equals("skillpoints")) {
            int pts = NinjaStatTracker.getSkillPoints(p);
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + p.func_70005_c_() +
                    TextFormatting.WHITE + " has " +
                    TextFormatting.AQUA + pts + TextFormatting.WHITE + " skill point" + (pts == 1 ? "" : "s") + "."));
            return;
        }

        // Level and rank come from the raw XP and the stat's per-level XP. The maximum shown is
        // maxLevel times that per-level XP; for example, with a cap of 50 and 100 XP per level the
        // line reads "x / 5000".
        double xp      = getXp(p, stat);
        double maxXp   = getMaxXp(stat);
        double xpPer   = getXpPerLevel(stat);
        int    level   = NinjaStatTracker.getLevel(xp, xpPer);
        int    rank    = NinjaStatTracker.getRankIndex(xp, xpPer);
        // The rank index is used both as the index into RANK_NAMES and as the colour key passed to
        // rankColor.
        String rankName = NinjaStatTracker.RANK_NAMES[rank];

        sender.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + p.func_70005_c_() + TextFormatting.WHITE + "'s " +
                TextFormatting.YELLOW + capitalize(stat) + TextFormatting.WHITE + ": " +
                TextFormatting.AQUA + String.format("%.1f", xp) +
                TextFormatting.GRAY + " / " + String.format("%.0f", maxXp) +
                TextFormatting.WHITE + "  (Lv." + level + ", Rank " +
                rankColor(rank) + rankName + TextFormatting.WHITE + ")"));
    }

    // ── set ──────────────────────────────────────────────────────────────────

    private void handleSet(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 4) throw new WrongUsageException("/ninjastat set <stat> <player> <amount>");

        String stat      = args[1].toLowerCase();
        EntityPlayerMP p = func_184888_a(server, sender, args[2]);

        if (!isValidStat(stat))
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));

        if (stat.equals("skillpoints")) {
            // Skill points are parsed as an int bounded to zero and up, then written straight to
            // the stored counter.
            int val = func_175764_a(args[3], 0, Integer.MAX_VALUE);
            ShinobiPersistedData.get(p).func_74768_a("taijutsu_skill_points", val);
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Set " + p.func_70005_c_() + "'s skill points to " + val + "."));
            return;
        }

        // The value is bounded to 0..maxXp for this stat, so set cannot store XP above the level
        // cap. Out-of-range input fails as a command error before anything is written.
        double val = func_175756_a(args[3], 0.0, getMaxXp(stat));
        String key = getXpKey(stat);
        ShinobiPersistedData.get(p).func_74780_a(key, val);

        // For Taijutsu: also update last_milestone to match the set XP level.
        if (stat.equals("taijutsu")) {
            int newLevel = NinjaStatTracker.getLevel(val, getXpPerLevel(stat));
            ShinobiPersistedData.get(p).func_74768_a("taijutsu_last_milestone", newLevel);
        }

        // applyStats runs after both writes so it sees the new XP and the new milestone together.
        NinjaStatTracker.applyStats(p);
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Set " + p.func_70005_c_() + "'s " + stat +
                " XP to " + String.format("%.1f", val) + "."));
    }

    // ── add ──────────────────────────────────────────────────────────────────

    private void handleAdd(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 4) throw new WrongUsageException("/ninjastat add <stat> <player> <amount>");

        String stat      = args[1].toLowerCase();
        EntityPlayerMP p = func_184888_a(server, sender, args[2]);

        if (!isValidStat(stat))
            throw new CommandException("Unknown stat: " + stat + ". Valid: " + String.join(", ", STATS));

        if (stat.equals("skillpoints")) {
            // Unlike set, add requires at least one point. It also notifies the receiving player
            // as well as the sender.
            int val = func_175764_a(args[3], 1, Integer.MAX_VALUE);
            NinjaStatTracker.addSkillPoints(p, val);
            p.func_145747_a(new TextComponentString(
                    TextFormatting.AQUA + "+" + val + " Skill Point" + (val == 1 ? "" : "s")));
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Gave " + val + " skill point" + (val == 1 ? "" : "s") +
                    " to " + p.func_70005_c_() + "."));
            return;
        }

        // XP additions go through the tracker's add methods rather than writing the key directly,
        // so whatever handling those methods perform still applies. The only bound enforced here
        // is that the value is non-negative.
        double val = func_175756_a(args[3], 0.0, Double.MAX_VALUE);
        // No default branch is needed, because isValidStat and the skillpoints branch above leave
        // only these four names.
        switch (stat) {
            case "taijutsu": NinjaStatTracker.addTaijutsuXp(p, val); break;
            case "kenjutsu": NinjaStatTracker.addKenjutsuXp(p, val); break;
            case "speed":    NinjaStatTracker.addSpeedXp(p, val);    break;
            case "strength": NinjaStatTracker.addStrengthXp(p, val); break;
        }
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Added " + String.format("%.1f", val) +
                " " + stat + " XP to " + p.func_70005_c_() + "."));
    }

    // ── reset ─────────────────────────────────────────────────────────────────

    private void handleReset(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 3)
            throw new WrongUsageException("/ninjastat reset <player> <stat|all|skilltree> — must specify target explicitly");

        // Reset takes the player before the target, the reverse of the other subcommands, and tab
        // completion follows the same order.
        EntityPlayerMP p = func_184888_a(server, sender, args[1]);
        String target    = args[2].toLowerCase();

        switch (target) {
            case "taijutsu":
            case "kenjutsu":
            case "speed":
            case "strength":
                // Resetting taijutsu XP also zeroes its milestone, so the stored level marker does
                // not stay ahead of the XP.
                ShinobiPersistedData.get(p).func_74780_a(getXpKey(target), 0.0);
                if (target.equals("taijutsu")) {
                    ShinobiPersistedData.get(p).func_74768_a("taijutsu_last_milestone", 0);
                }
                NinjaStatTracker.applyStats(p);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + p.func_70005_c_() + "'s " + target + " XP to 0."));
                break;
            case "skillpoints":
                // Clearing skill points leaves learned skill nodes in place; the skilltree target
                // is the one that clears them.
                ShinobiPersistedData.get(p).func_74768_a("taijutsu_skill_points", 0);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + p.func_70005_c_() + "'s skill points to 0."));
                break;
            case "skilltree":
                // The reset service reports how many nodes it cleared and how many points it
                // refunded, and both counts are echoed to the sender.
                TaijutsuResetService.ResetResult result = TaijutsuResetService.performFullReset(p);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Reset " + p.func_70005_c_() + "'s skill tree: " +
                        result.nodesCleared + " nodes cleared, " + result.pointsRefunded + " skill points refunded."));
                break;
            case "all":
                // Reset everything — all XP stats, milestone tracker, skill tree, skill points
                ShinobiPersistedData.get(p).func_74780_a("stat_taijutsu_xp",  0.0);
                ShinobiPersistedData.get(p).func_74780_a("stat_kenjutsu_xp",  0.0);
                ShinobiPersistedData.get(p).func_74780_a("stat_speed_xp",     0.0);
                ShinobiPersistedData.get(p).func_74780_a("stat_strength_xp",  0.0);
                ShinobiPersistedData.get(p).func_74768_a("taijutsu_last_milestone", 0);
                TaijutsuResetService.performFullReset(p); // clears skills
                // Skill points are zeroed after the tree reset, so any points that reset refunds
                // into this counter are discarded as well.
                ShinobiPersistedData.get(p).func_74768_a("taijutsu_skill_points", 0);
                // applyStats runs once at the end, after every key has been cleared.
                NinjaStatTracker.applyStats(p);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Full reset of " + p.func_70005_c_() + " (all XP, skill points, skill tree)."));
                break;
            default:
                throw new CommandException(
                        "Unknown reset target: " + target + ". Valid: " + String.join(", ", RESET_TARGETS));
        }
    }

    // ── Tab completion ────────────────────────────────────────────────────────

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos pos) {
        // With one argument the subcommand is still being typed. Later positions depend on the
        // subcommand, because reset puts the player second while get, set and add put the stat
        // second.
        if (args.length == 1) return func_71530_a(args, SUBCOMMANDS);
        String sub = args[0].toLowerCase();
        if (sub.equals("get") || sub.equals("set") || sub.equals("add")) {
            if (args.length == 2) return func_71530_a(args, STATS);
            // Player completions are drawn from the names of players currently online.
            if (args.length == 3) return func_71530_a(args, server.func_71213_z());
        } else if (sub.equals("reset")) {
            if (args.length == 2) return func_71530_a(args, server.func_71213_z());
            if (args.length == 3) return func_71530_a(args, RESET_TARGETS);
        }
        // Positions past the expected arguments, or unknown subcommands, offer no completions.
        return Collections.emptyList();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isValidStat(String stat) {
        // Matching is exact and case-sensitive, so callers lowercase the stat first.
        return Arrays.asList(STATS).contains(stat);
    }

    /**
     * Maps each XP stat to its stored double key. Skillpoints has no entry and throws, so callers
     * must branch on it beforehand.
     */
    private static String getXpKey(String stat) {
        switch (stat) {
            case "taijutsu": return "stat_taijutsu_xp";
            case "kenjutsu": return "stat_kenjutsu_xp";
            case "speed":    return "stat_speed_xp";
            case "strength": return "stat_strength_xp";
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    private static double getXp(EntityPlayerMP p, String stat) {
        switch (stat) {
            case "taijutsu": return NinjaStatTracker.getTaijutsuXp(p);
            case "kenjutsu": return NinjaStatTracker.getKenjutsuXp(p);
            case "speed":    return NinjaStatTracker.getSpeedXp(p);
            case "strength": return NinjaStatTracker.getStrengthXp(p);
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    /**
     * Max XP is the configured level cap times the stat's per-level XP, read from NinjaStatConfig
     * on each call.
     */
    private static double getMaxXp(String stat) {
        switch (stat) {
            case "taijutsu":
            case "kenjutsu":
            case "speed":
            case "strength": return NinjaStatConfig.maxLevel * getXpPerLevel(stat);
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    private static double getXpPerLevel(String stat) {
        switch (stat) {
            case "taijutsu": return NinjaStatConfig.taijutsuXpPerLevel;
            case "kenjutsu": return NinjaStatConfig.kenjutsuXpPerLevel;
            case "speed":    return NinjaStatConfig.speedXpPerLevel;
            case "strength": return NinjaStatConfig.strengthXpPerLevel;
            default: throw new IllegalArgumentException("Not an XP stat: " + stat);
        }
    }

    /**
     * Only the first character is upper-cased; null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Index 0, and any index outside 1..5, falls through to dark gray.
     */
    private static net.minecraft.util.text.TextFormatting rankColor(int idx) {
        switch (idx) {
            case 1: return net.minecraft.util.text.TextFormatting.GRAY;
            case 2: return net.minecraft.util.text.TextFormatting.BLUE;
            case 3: return net.minecraft.util.text.TextFormatting.GREEN;
            case 4: return net.minecraft.util.text.TextFormatting.GOLD;
            case 5: return net.minecraft.util.text.TextFormatting.RED;
            default: return net.minecraft.util.text.TextFormatting.DARK_GRAY;
        }
    }
}
