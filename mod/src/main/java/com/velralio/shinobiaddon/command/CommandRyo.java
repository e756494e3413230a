/*
 * Implements the `/ryo` economy command by dispatching on the first argument to handlers that move
 * ryo between players, record IOUs, list rankings and let admins adjust wallets. Online players'
 * balances are read and written through RyoWallet, and each change is followed by syncBalance so
 * the client sees it. Players who are offline are handled through the RyoLedger of the server's
 * world at index 0: their balance is read from it, and credits or admin deltas are queued there
 * instead of being applied. Debt records are keyed by player UUIDs resolved through the profile
 * helper, and names are stored alongside them for display.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncRyoBalance;
import com.velralio.shinobiaddon.stats.RyoLedger;
import com.velralio.shinobiaddon.stats.RyoWallet;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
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
 * All ryo economy commands under one root: {@code /ryo}.
 *
 * Storage:
 *   - Wallet changes are mirrored to the client via {@code PacketSyncRyoBalance}.
 *   - Debts and IOUs live in {@link RyoLedger}, which also queues wallet
 *     changes for offline players.
 *
 * Anyone can pay, owe, pay back, forgive, or query balances and leaderboards.
 * Admin-only (permission level 2): add / remove / set on a player's wallet.
 */
public class CommandRyo extends CommandBase {

    /**
     * Used only for tab completion of the first argument; it lists the primary names, so aliases
     * such as bal, send or rich are accepted by the dispatcher but never suggested.
     */
    private static final String[] SUBS = {
            "balance", "pay", "top", "debt", "owe", "owes", "owedto",
            "payback", "forgive", "add", "remove", "set"
    };

    @Override
    public String func_71517_b() {
        // The returned name is also the permission node passed to the level-2 check in
        // adminAdjust.
        return "ryo";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // This usage text is also what an unrecognised subcommand throws as a WrongUsageException.
        return "/ryo <balance|pay|top|debt|owe|owes|owedto|payback|forgive|add|remove|set> ...";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    /**
     * Together with level 0 above, this lets any player run the command. The admin subcommands
     * keep their own level-2 check.
     */
    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public List<String> func_71514_a() {
        // The aliases reach the same execute method, so /wallet pay and /money pay behave the same
        // as /ryo pay.
        return Arrays.asList("wallet", "money");
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // With no arguments the command shows the sender's own wallet and debt summary.
        if (args.length == 0) {
            showOverview(server, sender);
            return;
        }
        // Lowercasing makes subcommands case-insensitive, and the stacked case labels let each
        // alias fall through to the same handler.
        switch (args[0].toLowerCase()) {
            case "balance":
            case "bal":
                handleBalance(server, sender, args);
                break;

            case "pay":
            case "send":
                handlePay(server, sender, args);
                break;

            case "top":
            case "rich":
                handleTop(server, sender, args);
                break;

            case "debt":
            case "debts":
                handleDebt(server, sender, args);
                break;

            case "owe":
                handleOwe(server, sender, args);
                break;

            case "owes":
                handleOwes(server, sender, args);
                break;

            case "owedto":
                handleOwedTo(server, sender, args);
                break;

            case "payback":
            case "settle":
                handlePayback(server, sender, args);
                break;

            case "forgive":
            case "cancel":
                handleForgive(server, sender, args);
                break;

            case "add":
                adminAdjust(server, sender, args, Mode.ADD);
                break;

            case "remove":
            case "take":
                adminAdjust(server, sender, args, Mode.REMOVE);
                break;

            case "set":
                adminAdjust(server, sender, args, Mode.SET);
                break;

            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    // -----------------------------------------------------------------------
    // Overview / balance / leaderboards
    // -----------------------------------------------------------------------

    private void showOverview(MinecraftServer server, ICommandSender sender) throws CommandException {
        // The two ledger totals are looked up by the sender's UUID, and each debt line is printed
        // only when its total is positive, so a player with no debts sees just the wallet line.
        EntityPlayerMP me = func_71521_c(sender);
        RyoLedger ledger = ledger(server);
        long bal = RyoWallet.getBalance(me);
        long owe = ledger.totalOwedBy(me.func_110124_au());
        long owed = ledger.totalOwedTo(me.func_110124_au());

        msg(sender, TextFormatting.GOLD + "Wallet: " +
                TextFormatting.YELLOW + fmt(bal) + " ryo");
        if (owe > 0) {
            msg(sender, TextFormatting.RED + "You owe: " + fmt(owe) + " ryo  " +
                    TextFormatting.DARK_GRAY + "(/ryo owes)");
        }
        if (owed > 0) {
            msg(sender, TextFormatting.GREEN + "Owed to you: " + fmt(owed) + " ryo  " +
                    TextFormatting.DARK_GRAY + "(/ryo owedto)");
        }
    }

    private void handleBalance(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Without a player name this falls back to the sender's overview; with one, balanceOf
        // reads the live wallet if the player is online and otherwise the ledger's stored figure.
        if (args.length < 2) {
            showOverview(server, sender);
            return;
        }
        GameProfile target = profile(server, args[1]);
        long bal = balanceOf(server, target);
        msg(sender, TextFormatting.GOLD + target.getName() + TextFormatting.WHITE + "'s wallet: " +
                TextFormatting.YELLOW + fmt(bal) + " ryo");
    }

    private void handlePay(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 3) throw new WrongUsageException("/ryo pay <player> <amount>");
        EntityPlayerMP from = func_71521_c(sender);
        GameProfile to = profile(server, args[1]);
        // UUIDs are compared rather than names, so paying yourself is refused however the name is
        // typed.
        if (to.getId().equals(from.func_110124_au())) {
            throw new CommandException("You can't pay yourself.");
        }
        // parsePositive rejects zero and negatives, and the balance check before withdrawing means
        // this path never overdraws: with 50 ryo, paying 80 throws and nothing changes.
        long amount = parsePositive(args[2]);
        long bal = RyoWallet.getBalance(from);
        if (bal < amount) {
            throw new CommandException("Not enough ryo. You have " + fmt(bal) + ".");
        }
        // The sender is debited and synced first, and then the recipient is credited, either live
        // or queued in the ledger when offline; the notice goes only to an online recipient found
        // by UUID.
        RyoWallet.withdraw(from, amount);
        syncBalance(from);
        credit(server, to, amount);

        msg(from, TextFormatting.YELLOW + "Sent " + fmt(amount) + " ryo to " + to.getName() + ".");
        EntityPlayerMP toOnline = server.func_184103_al().func_177451_a(to.getId());
        if (toOnline != null) {
            msg(toOnline, TextFormatting.GREEN + from.func_70005_c_() +
                    " sent you " + fmt(amount) + " ryo.");
        }
    }

    private void handleTop(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // The optional count is parsed within 1..50 and then clamped to the same range, defaulting
        // to 10 when absent, so a bare /ryo top shows at most ten rows.
        int count = args.length >= 2 ? clamp((int) func_175760_a(args[1], 1, 50), 1, 50) : 10;
        List<RyoLedger.Account> top = ledger(server).topBalances(count);
        if (top.isEmpty()) {
            msg(sender, TextFormatting.GRAY + "No wallets recorded yet.");
            return;
        }
        msg(sender, TextFormatting.GOLD + "--- Richest players ---");
        int rank = 1;
        for (RyoLedger.Account a : top) {
            msg(sender, TextFormatting.YELLOW + "" + rank++ + ". " +
                    TextFormatting.WHITE + a.name + TextFormatting.GRAY + " - " +
                    TextFormatting.YELLOW + fmt(a.balance) + " ryo");
        }
    }

    private void handleDebt(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        int count = args.length >= 2 ? clamp((int) func_175760_a(args[1], 1, 50), 1, 50) : 10;
        // For this list, Account.balance holds the amount each debtor owes, and it is printed
        // after "owes".
        List<RyoLedger.Account> top = ledger(server).topDebtors(count);
        if (top.isEmpty()) {
            msg(sender, TextFormatting.GRAY + "Nobody owes anyone right now.");
            return;
        }
        msg(sender, TextFormatting.GOLD + "--- Deepest in debt ---");
        int rank = 1;
        RyoLedger ledger = ledger(server);
        for (RyoLedger.Account a : top) {
            // Each debtor's debt list is fetched only to name the first creditor, and the rest are
            // summarised as a count: three debts print as "(to X +2 more)".
            List<RyoLedger.Debt> d = ledger.debtsOf(a.id);
            String to = d.isEmpty() ? "" :
                    TextFormatting.DARK_GRAY + " (to " + d.get(0).creditorName +
                            (d.size() > 1 ? " +" + (d.size() - 1) + " more" : "") + ")";
            msg(sender, TextFormatting.YELLOW + "" + rank++ + ". " +
                    TextFormatting.WHITE + a.name + TextFormatting.GRAY + " owes " +
                    TextFormatting.RED + fmt(a.balance) + " ryo" + to);
        }
    }

    // -----------------------------------------------------------------------
    // IOUs
    // -----------------------------------------------------------------------

    private void handleOwe(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 3) throw new WrongUsageException("/ryo owe <player> <amount> [note]");
        EntityPlayerMP debtor = func_71521_c(sender);
        GameProfile creditor = profile(server, args[1]);
        if (creditor.getId().equals(debtor.func_110124_au())) {
            throw new CommandException("You can't owe yourself.");
        }
        long amount = parsePositive(args[2]);
        // Every word after the amount is rejoined with single spaces into the note; with no note
        // it stays empty, which suppresses the quoted note in messages and listings.
        String note = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : "";

        RyoLedger ledger = ledger(server);
        // Names are stored with the UUIDs so listings can show them while players are offline, and
        // the cumulative total is read back afterwards to report everything now owed to this
        // creditor.
        ledger.addDebt(debtor.func_110124_au(), debtor.func_70005_c_(),
                creditor.getId(), creditor.getName(), amount, note);
        long total = ledger.getDebt(debtor.func_110124_au(), creditor.getId());

        msg(debtor, TextFormatting.YELLOW + "Recorded: you owe " + creditor.getName() + " " +
                fmt(amount) + " ryo." +
                TextFormatting.GRAY + " (total to them: " + fmt(total) + ")");
        EntityPlayerMP cOnline = server.func_184103_al().func_177451_a(creditor.getId());
        if (cOnline != null) {
            msg(cOnline, TextFormatting.GREEN + debtor.func_70005_c_() +
                    " recorded a debt of " + fmt(amount) + " ryo to you." +
                    (note.isEmpty() ? "" : TextFormatting.GRAY + " \"" + note + "\""));
        }
    }

    private void handleOwes(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // With no argument this lists the sender's own debts; any player resolvable by profile can
        // be queried instead.
        GameProfile who = args.length >= 2 ? profile(server, args[1]) : selfProfile(sender);
        List<RyoLedger.Debt> list = ledger(server).debtsOf(who.getId());
        if (list.isEmpty()) {
            msg(sender, TextFormatting.GRAY + who.getName() + " doesn't owe anyone.");
            return;
        }
        msg(sender, TextFormatting.GOLD + who.getName() + " owes:");
        for (RyoLedger.Debt d : list) {
            msg(sender, TextFormatting.RED + "  " + fmt(d.amount) + " ryo " +
                    TextFormatting.WHITE + "to " + d.creditorName +
                    (d.note.isEmpty() ? "" : TextFormatting.DARK_GRAY + "  \"" + d.note + "\""));
        }
    }

    private void handleOwedTo(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        GameProfile who = args.length >= 2 ? profile(server, args[1]) : selfProfile(sender);
        // Mirrors handleOwes but uses debtsTo, so each line names the debtor rather than the
        // creditor.
        List<RyoLedger.Debt> list = ledger(server).debtsTo(who.getId());
        if (list.isEmpty()) {
            msg(sender, TextFormatting.GRAY + "Nobody owes " + who.getName() + ".");
            return;
        }
        msg(sender, TextFormatting.GOLD + who.getName() + " is owed:");
        for (RyoLedger.Debt d : list) {
            msg(sender, TextFormatting.GREEN + "  " + fmt(d.amount) + " ryo " +
                    TextFormatting.WHITE + "from " + d.debtorName +
                    (d.note.isEmpty() ? "" : TextFormatting.DARK_GRAY + "  \"" + d.note + "\""));
        }
    }

    private void handlePayback(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/ryo payback <player> [amount]");
        }
        EntityPlayerMP debtor = func_71521_c(sender);
        GameProfile creditor = profile(server, args[1]);
        RyoLedger ledger = ledger(server);
        // The debt is looked up in the debtor→creditor direction, and nothing owed aborts before
        // any money moves.
        long owed = ledger.getDebt(debtor.func_110124_au(), creditor.getId());
        if (owed <= 0) {
            throw new CommandException("You don't owe " + creditor.getName() + " anything.");
        }
        long want = args.length >= 3 ? parsePositive(args[2]) : owed;
        long wallet = RyoWallet.getBalance(debtor);
        // The payment is the smallest of the requested amount, the debt and the wallet: owing 300,
        // asking 500 and holding 120 pays 120 and leaves 180 owed; an empty wallet gives 0 and
        // throws.
        long pay = Math.min(Math.min(want, owed), wallet);
        if (pay <= 0) {
            throw new CommandException("Not enough ryo to pay anything back. You have " + fmt(wallet) + ".");
        }

        // Money moves first (withdraw, sync, credit), then the debt is reduced by the same amount,
        // and the remainder is re-read so both messages show the ledger's figure.
        RyoWallet.withdraw(debtor, pay);
        syncBalance(debtor);
        credit(server, creditor, pay);
        ledger.reduceDebt(debtor.func_110124_au(), creditor.getId(), pay);
        long left = ledger.getDebt(debtor.func_110124_au(), creditor.getId());

        msg(debtor, TextFormatting.YELLOW + "Paid " + creditor.getName() + " " + fmt(pay) +
                " ryo." + TextFormatting.GRAY +
                (left > 0 ? " Still owe " + fmt(left) + "." : " Debt settled."));

        EntityPlayerMP cOnline = server.func_184103_al().func_177451_a(creditor.getId());
        if (cOnline != null) {
            msg(cOnline, TextFormatting.GREEN + debtor.func_70005_c_() + " paid you back " +
                    fmt(pay) + " ryo." + (left > 0
                    ? TextFormatting.GRAY + " They still owe " + fmt(left) + "."
                    : ""));
        }
    }

    private void handleForgive(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length < 2) {
            throw new WrongUsageException("/ryo forgive <player> [amount]");
        }
        EntityPlayerMP creditor = func_71521_c(sender);
        GameProfile debtor = profile(server, args[1]);
        RyoLedger ledger = ledger(server);
        // The argument roles are the reverse of payback: the named player is the debtor and the
        // sender is the creditor. Forgiving moves no money, it only shrinks the ledger entry.
        long owed = ledger.getDebt(debtor.getId(), creditor.func_110124_au());
        if (owed <= 0) {
            throw new CommandException(debtor.getName() + " doesn't owe you anything.");
        }
        long amount = args.length >= 3 ? parsePositive(args[2]) : owed;
        // The messages report the value returned by reduceDebt rather than the requested amount,
        // so they show what the ledger actually cleared.
        long cleared = ledger.reduceDebt(debtor.getId(), creditor.func_110124_au(), amount);
        long left = ledger.getDebt(debtor.getId(), creditor.func_110124_au());

        msg(creditor, TextFormatting.YELLOW + "Forgave " + fmt(cleared) + " ryo of " +
                debtor.getName() + "'s debt." + TextFormatting.GRAY +
                (left > 0 ? " They still owe " + fmt(left) + "." : ""));

        EntityPlayerMP dOnline = server.func_184103_al().func_177451_a(debtor.getId());
        if (dOnline != null) {
            msg(dOnline, TextFormatting.GREEN + creditor.func_70005_c_() + " forgave " +
                    fmt(cleared) + " ryo of your debt." +
                    (left > 0 ? TextFormatting.GRAY + " You still owe " + fmt(left) + "." : ""));
        }
    }

    // -----------------------------------------------------------------------
    // Admin
    // -----------------------------------------------------------------------

    private enum Mode { ADD, REMOVE, SET }

    private void adminAdjust(MinecraftServer server, ICommandSender sender, String[] args, Mode mode)
            throws CommandException {
        // The level-2 check on the command's name is separate from the level-0 requirement for the
        // command itself, so ordinary players get this error only for add, remove and set.
        if (!sender.func_70003_b(2, this.func_71517_b())) {
            throw new CommandException("You don't have permission to " + args[0].toLowerCase() + " ryo.");
        }
        if (args.length < 3) {
            throw new WrongUsageException("/ryo " + args[0].toLowerCase() + " <player> <amount>");
        }
        GameProfile target = profile(server, args[1]);
        // SET accepts zero so a wallet can be emptied, while ADD and REMOVE need at least 1.
        long amount = mode == Mode.SET
                ? func_175760_a(args[2], 0, Long.MAX_VALUE)
                : parsePositive(args[2]);

        long before = balanceOf(server, target);
        long delta;
        // Every mode is turned into a signed delta from the current balance so the online and
        // offline paths share one number: with 500 before, SET 200 gives −300 and ADD 50 gives
        // +50.
        switch (mode) {
            case ADD:    delta = amount; break;
            case REMOVE: delta = -amount; break;
            default:     delta = amount - before; break;
        }

        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        if (online != null) {
            // The online result is floored at zero, so removing 700 from 500 leaves 0 rather than
            // −200.
            RyoWallet.setBalance(online, Math.max(0, RyoWallet.getBalance(online) + delta));
            syncBalance(online);
        } else {
            // An offline target gets the delta queued in the ledger instead of a balance being
            // set, and the reply marks the change as applying on login.
            ledger(server).queueOffline(target.getId(), target.getName(), delta);
        }

        // The after value is read back through balanceOf, so for an offline target it is whatever
        // the ledger reports at this point.
        long after = balanceOf(server, target);
        msg(sender, TextFormatting.GREEN + target.getName() + "'s wallet: " +
                fmt(before) + " -> " + fmt(after) +
                TextFormatting.GRAY + (online == null ? " (offline \u2014 applies on login)" : ""));
        if (online != null) {
            msg(online, TextFormatting.YELLOW + "Your wallet is now " + fmt(after) + " ryo.");
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static RyoLedger ledger(MinecraftServer server) throws CommandException {
        // A missing ledger becomes a command error, so handlers that fetch it first stop before
        // changing anything.
        RyoLedger l = RyoLedger.get(server.func_71218_a(0));
        if (l == null) throw new CommandException("Ledger unavailable.");
        return l;
    }

    private static GameProfile profile(MinecraftServer server, String name) throws CommandException {
        // Online players are matched by name first, then the server's profile cache is tried; a
        // profile without an ID is rejected, so every returned profile has a UUID usable as a
        // ledger key.
        EntityPlayerMP online = server.func_184103_al().func_152612_a(name);
        if (online != null) return online.func_146103_bH();
        GameProfile cached = server.func_152358_ax().func_152655_a(name);
        if (cached == null || cached.getId() == null) {
            throw new CommandException("Unknown player: " + name + " (they must have joined at least once).");
        }
        return cached;
    }

    private static GameProfile selfProfile(ICommandSender sender) throws CommandException {
        return func_71521_c(sender).func_146103_bH();
    }

    private static long balanceOf(MinecraftServer server, GameProfile target) {
        // Online players report their live wallet, offline ones the ledger's stored balance, and 0
        // when no ledger is available.
        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        if (online != null) return RyoWallet.getBalance(online);
        RyoLedger l = RyoLedger.get(server.func_71218_a(0));
        return l == null ? 0L : l.getBalance(target.getId());
    }

    private static void credit(MinecraftServer server, GameProfile target, long amount) {
        // pay and payback both use this method: an online target gets a deposit followed by a
        // sync, and an offline one gets the amount queued in the ledger.
        EntityPlayerMP online = server.func_184103_al().func_177451_a(target.getId());
        if (online != null) {
            RyoWallet.deposit(online, amount);
            syncBalance(online);
        } else {
            RyoLedger l = RyoLedger.get(server.func_71218_a(0));
            if (l != null) l.queueOffline(target.getId(), target.getName(), amount);
        }
    }

    private static void syncBalance(EntityPlayerMP player) {
        // The packet carries the wallet value read after the change, so it must be sent after the
        // withdraw, deposit or set it reports.
        JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncRyoBalance(RyoWallet.getBalance(player)), player);
    }

    private static long parsePositive(String s) throws CommandException {
        // The bounds 1..Long.MAX_VALUE make every amount at least one ryo.
        return func_175760_a(s, 1, Long.MAX_VALUE);
    }

    private static int clamp(int v, int lo, int hi) {
        // Returns v limited to lo..hi, for example clamp(70, 1, 50) is 50.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static String fmt(long ryo) {
        // The "%,d" pattern adds the default locale's grouping separators, so 1234567 prints as
        // "1,234,567" in a locale that groups with commas.
        return String.format("%,d", ryo);
    }

    private static void msg(ICommandSender to, String text) {
        // Colour codes are already embedded in the text, so a plain TextComponentString is enough.
        to.func_145747_a(new TextComponentString(text));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos pos) {
        // The first argument completes from SUBS.
        if (args.length == 1) {
            return func_71530_a(args, SUBS);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // top/rich take a count, not a player, so no name suggestions there.
            if (!(sub.equals("top") || sub.equals("rich"))) {
                // For the second argument every other subcommand gets player-name suggestions.
                return func_71530_a(args, server.func_71213_z());
            }
        }
        // Later arguments, and a second argument to top or rich, get no suggestions.
        return new ArrayList<>();
    }
}
