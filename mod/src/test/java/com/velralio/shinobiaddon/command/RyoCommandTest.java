/*
 * Tests the /ryo currency command and its /wallet shortcut. It covers paying another player, admin
 * set, add and take, the richest-players list, offline players whose changes wait for login, and
 * the debt ledger with owe, payback and forgive. Balances are read through RyoWallet and debts
 * through the RyoLedger obtained from the server, so each reply is checked against stored state.
 * Some tests log players out or restart the host to show that wallets and known names survive
 * both.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.stats.RyoLedger;
import com.velralio.shinobiaddon.stats.RyoWallet;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

public class RyoCommandTest extends HostTest {

    /**
     * Calling this again with a name that was logged out brings that player back. That is how
     * pending offline changes are checked.
     */
    private EntityPlayerMP other(String name) {
        return server.func_184103_al().login(name, false, p -> { });
    }

    /**
     * Takes the player out of the running server, so the commands below treat the name as offline.
     */
    private void logOut(EntityPlayerMP p) {
        p.field_70170_p.func_72900_e(p);
        server.func_184103_al().func_181057_v().remove(p);
    }

    /**
     * Debt is looked up by the two players' ids, debtor first.
     */
    private long debt(EntityPlayerMP debtor, EntityPlayerMP creditor) {
        return RyoLedger.get(server.func_71218_a(0)).getDebt(debtor.func_110124_au(), creditor.func_110124_au());
    }

    @Test
    public void payMovesRyoToTheOtherPlayerAndSyncsTheClient() {
        EntityPlayerMP payee = other("RyoPayee");
        RyoWallet.setBalance(player, 1000);

        assertEquals("Sent 300 ryo to RyoPayee.", command("/ryo pay RyoPayee 300").get(0));

        assertEquals(700, RyoWallet.getBalance(player));
        assertEquals(300, RyoWallet.getBalance(payee));
        // Reads the balance on the client side, so the sync named in the test is checked along
        // with the server value.
        assertEquals(700, RyoWallet.getBalance(mc.field_71439_g));
        assertEquals("Wallet: 700 ryo", command("/wallet").get(0));
        assertEquals("RyoPayee's wallet: 300 ryo", command("/ryo bal RyoPayee").get(0));
    }

    @Test
    public void payRefusesShortWalletsSelfUnknownsAndBadAmounts() {
        other("RyoPayee2");
        RyoWallet.setBalance(player, 100);
        String me = player.func_70005_c_();

        assertEquals("Not enough ryo. You have 100.", command("/ryo pay RyoPayee2 101").get(0));
        // Self-payment is caught even with the name in upper case. None of these refusals change
        // the balance of 100.
        assertEquals("You can't pay yourself.", command("/ryo pay " + me.toUpperCase() + " 5").get(0));
        assertTrue(command("/ryo pay Nobody 5").get(0).startsWith("Unknown player: Nobody"));
        assertEquals("The number you have entered (0) is too small, it must be at least 1",
                command("/ryo pay RyoPayee2 0").get(0));
        assertEquals("Usage: /ryo pay <player> <amount>", command("/ryo pay RyoPayee2").get(0));
        assertTrue(command("/ryo steal").get(0).startsWith("Usage: /ryo <balance|pay|top"));
        assertEquals(100, RyoWallet.getBalance(player));
    }

    @Test
    public void aPlayerWhoIsNotAnOpMayPayButNotChangeWalletsAndAdminChangesAreBounded() {
        EntityPlayerMP plain = other("RyoPlain");
        RyoWallet.setBalance(plain, 50);
        String me = player.func_70005_c_();

        // A non-op's add is ignored, but pay works and moves 20 from 50, leaving 30.
        server.func_71187_D().func_71556_a(plain, "/ryo add RyoPlain 1000");
        assertEquals(50, RyoWallet.getBalance(plain));
        server.func_71187_D().func_71556_a(plain, "/ryo pay " + me + " 20");
        assertEquals(30, RyoWallet.getBalance(plain));
        assertEquals(20, RyoWallet.getBalance(player));

        // Take floors at zero: taking 200 from 30 leaves 0 rather than a negative balance.
        assertEquals("RyoPlain's wallet: 30 -> 0", command("/ryo take RyoPlain 200").get(0));
        assertEquals("RyoPlain's wallet: 0 -> 120", command("/ryo add RyoPlain 120").get(0));
        assertEquals("RyoPlain's wallet: 120 -> 0", command("/ryo set RyoPlain 0").get(0));
        assertEquals("The number you have entered (-1) is too small, it must be at least 0",
                command("/ryo set RyoPlain -1").get(0));
        assertEquals("Usage: /ryo add <player> <amount>", command("/ryo add RyoPlain").get(0));
    }

    @Test
    public void ryoForAnOfflinePlayerArrivesAtTheirNextLogin() {
        logOut(other("RyoAway"));
        RyoWallet.setBalance(player, 400);

        // Paying 250 out of 400 leaves the sender 150. With the admin add of 100, the offline
        // player has 350 on their next login.
        command("/ryo pay RyoAway 250");
        List<String> lines = command("/ryo add RyoAway 100");

        assertEquals(150, RyoWallet.getBalance(player));
        assertTrue(lines.get(0), lines.get(0).endsWith("(offline \u2014 applies on login)"));
        assertEquals(350, RyoWallet.getBalance(other("RyoAway")));
    }

    @Test
    public void aPlayerWhoJoinedBeforeARestartIsKnownWhileOfflineAfterIt() {
        logOut(other("RyoBefore"));

        // After the restart the name is still known, so the add is queued as offline instead of
        // failing as an unknown player.
        restart();

        String line = command("/ryo add RyoBefore 100").get(0);
        assertTrue(line, line.endsWith("(offline \u2014 applies on login)"));
        assertEquals(100, RyoWallet.getBalance(other("RyoBefore")));
    }

    @Test
    public void debtsAreRecordedPaidBackAndForgiven() {
        EntityPlayerMP lender = server.func_184103_al().login("RyoLender", true, p -> { });
        RyoWallet.setBalance(player, 120);

        // The first debt carries a note. The second, with no note, adds to the same debt, so the
        // total is 250 and "for lunch" is kept.
        command("/ryo owe RyoLender 200 for lunch");
        assertEquals("Recorded: you owe RyoLender 50 ryo. (total to them: 250)",
                command("/ryo owe RyoLender 50").get(0));
        assertEquals("You owe: 250 ryo  (/ryo owes)", command("/ryo").get(1));
        assertEquals("  250 ryo to RyoLender  \"for lunch\"", command("/ryo owes").get(1));
        assertEquals("  250 ryo from " + player.func_70005_c_() + "  \"for lunch\"", command("/ryo owedto RyoLender").get(1));
        assertTrue(command("/ryo debts").stream().anyMatch(l -> l.endsWith(". " + player.func_70005_c_() + " owes 250 ryo (to RyoLender)")));

        // Payback is limited to the wallet: 120 of the 250 owed is paid, leaving 130, even though
        // 500 was asked. With the wallet then at 0, payback with no amount is refused.
        assertEquals("Paid RyoLender 120 ryo. Still owe 130.", command("/ryo payback RyoLender 500").get(0));
        assertEquals(120, RyoWallet.getBalance(lender));
        assertEquals("Not enough ryo to pay anything back. You have 0.",
                command("/ryo payback RyoLender").get(0));

        // Forgive is run by the lender. An amount of 30 takes the 130 debt to 100, and no amount
        // clears the rest.
        server.func_71187_D().func_71556_a(lender, "/ryo forgive " + player.func_70005_c_() + " 30");
        assertEquals(100, debt(player, lender));
        server.func_71187_D().func_71556_a(lender, "/ryo forgive " + player.func_70005_c_());
        assertEquals(0, debt(player, lender));
        assertEquals("You don't owe RyoLender anything.", command("/ryo payback RyoLender").get(0));
        // The reverse direction is checked: RyoLender owes the player nothing.
        assertEquals("RyoLender doesn't owe you anything.", command("/ryo forgive RyoLender").get(0));
    }

    @Test
    public void topListsTheRichestAndBoundsItsCount() {
        // A balance this large puts the player first and shows the comma grouping. It is set back
        // to 0 at the end so later top lists are not led by it.
        RyoWallet.setBalance(player, 900_000_000_000L);

        List<String> lines = command("/ryo top 3");

        assertEquals("--- Richest players ---", lines.get(0));
        assertEquals("1. " + player.func_70005_c_() + " - " + String.format("%,d", 900_000_000_000L) + " ryo", lines.get(1));
        // The list holds at most a header plus three entries, and the count is capped at 50.
        assertTrue(lines.size() <= 4);
        assertEquals("The number you have entered (51) is too big, it must be at most 50",
                command("/ryo top 51").get(0));
        RyoWallet.setBalance(player, 0);
    }

    @Test
    public void theLedgerIsReadBackFromTheWorldAfterARestart() {
        EntityPlayerMP saver = other("RyoSaver");
        // Only RyoSaver gets a wallet here before logging out and the restart. The top list can
        // show 4,321 only if the ledger was saved with the world and read back.
        command("/ryo add RyoSaver 4321");
        logOut(saver);

        restart();

        assertTrue(command("/ryo top 50").stream().anyMatch(line -> line.endsWith(". RyoSaver - 4,321 ryo")));
    }
}
