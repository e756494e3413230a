/*
 * Tests the Ninja Info Card, opened with its key, and the Ryo Wallet reached from it, using
 * fixed-coordinate clicks on the 427x240 GUI. Stats, rank, kekkei genkai and balance are set by
 * commands or static helpers, then read back from the strings the screen draws. The wallet test
 * follows a balance of 1150 through one withdrawal, a deposit of everything and a confirmed
 * withdrawal of all, checking both the balance and the coin stacks each time. The stat sheet
 * config flag decides whether the card opens.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.gui.schools.GuiSchoolHub;
import com.velralio.shinobiaddon.stats.RyoWallet;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Ninja Info Card (N) with the player's own stats and ryo, and the Ryo Wallet it opens. The
 * GUI is 427x240: the card's Open Wallet button is at (279..355, 10..21) and its school arrow at
 * (367..407, 180..220); the wallet's Withdraw 100 button is at (116..176, 66..78), Withdraw All
 * at (120..210, 136..148), Deposit All at (216..306, 136..148), its confirming Yes at
 * (159..209, 136..148) and Back at (116..171, 156..168).
 */
public class NinjaInfoCardTest extends HostTest {

    /**
     * Closes any screen before and after each test, so no screen carries over between tests.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private static KeyBinding key(String name) {
        return Arrays.stream(mc.field_71474_y.field_74324_K).filter(k -> k.func_151464_g().equals(name)).findFirst().get();
    }

    /**
     * Ticks once before and once after the click, so each wallet step is followed by a tick before
     * its balance and coins are checked.
     */
    private static void click(int x, int y) throws Exception {
        tick(1);
        mc.clickAt(x, y);
        tick(1);
    }

    /**
     * Returns the string drawn right after a label, such as a grade after its stat name; an absent
     * label gives index -1 and so returns the first string drawn.
     */
    private static String after(List<String> drawn, String label) {
        return drawn.get(drawn.indexOf(label) + 1);
    }

    private int coins(net.minecraft.item.Item item) {
        // Sums stack sizes of one item across the main inventory, so split stacks count together.
        return player.field_71071_by.field_70462_a.stream().filter(s -> s.func_77973_b() == item).mapToInt(ItemStack::func_190916_E).sum();
    }

    @Test
    public void theCardShowsThePlayersOwnStatsAndLeadsToTheSchools() throws Exception {
        String name = player.func_70005_c_();
        command("/ninjastat set taijutsu " + name + " 5000");
        command("/ninjarank set " + name + " genin");
        tick(40);

        mc.pressKey(key("key.dynamicdojutsu.ninja_info_card"), 1);
        tick(1);

        assertTrue(mc.field_71462_r instanceof GuiNinjaInfoCard);
        List<String> drawn = mc.drawCurrentScreen();
        assertTrue(drawn.contains("Name: " + name));
        // Taijutsu set to 5000 shows as grade C, while Kenjutsu, never set, shows E.
        assertEquals("C", after(drawn, "Taijutsu"));
        assertEquals("E", after(drawn, "Kenjutsu"));
        assertEquals("Genin", after(drawn, "Rank:"));

        // (387, 200) lies inside the school arrow's box, which opens the school hub.
        click(387, 200);
        assertTrue(mc.field_71462_r instanceof GuiSchoolHub);
    }

    @Test
    public void theKekkeiGenkaiListNamesTheReleasesTheAdvancementFilesRecord() throws Exception {
        command("/kg give " + player.func_70005_c_() + " steel");
        // One release comes from the kg command and one from an item in the inventory, and both
        // must appear in the list.
        player.field_71071_by.func_70441_a(new ItemStack(ShinobiAddonItems.BLAZE_RELEASE));
        tick(1);

        mc.pressKey(key("key.dynamicdojutsu.ninja_info_card"), 1);
        tick(1);

        assertFalse(mc.drawCurrentScreen().contains("None acquired"));
        // After pointing at the list entries, the font's record of drawn text must hold both
        // release names.
        mc.clickAt(75, 170);
        mc.clickAt(93, 170);
        assertTrue(mc.field_71466_p.drawnText.containsAll(Arrays.asList("Blaze Release", "Steel Release")));
    }

    @Test
    public void aHoveredKekkeiGenkaiNameIsDrawnOverTheRestOfTheCard() throws Exception {
        // The Medical Genin advancement alone puts Medical Release in the list.
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:achievementmedicalgenin");
        mc.pressKey(key("key.dynamicdojutsu.ninja_info_card"), 1);
        tick(1);

        mc.clickAt(75, 170);
        List<String> drawn = mc.drawCurrentScreen();
        // The pointed-at name is the last string drawn, so it sits over the rest of the card.
        assertEquals("Medical Release", drawn.get(drawn.size() - 1));
    }

    @Test
    public void theCardIsRefusedWhenTheStatSheetIsOff() throws Exception {
        // The flag is static config, so the finally restores it and later tests still get the
        // card.
        NinjaStatConfig.enableStatSheet = false;
        try {
            mc.pressKey(key("key.dynamicdojutsu.ninja_info_card"), 1);
        tick(1);
            assertNull(mc.field_71462_r);
            assertEquals("The Ninja Stat Sheet is disabled.", actionBar.get(actionBar.size() - 1));
        } finally {
            NinjaStatConfig.enableStatSheet = true;
        }
    }

    @Test
    public void theWalletTurnsTheBalanceIntoCoinsAndBack() throws Exception {
        // 1150 ryo covers eleven 100-ryo coins with 50 left over, which the wallet shows as x11
        // available.
        RyoWallet.setBalance(player, 1150L);
        tick(40);
        mc.pressKey(key("key.dynamicdojutsu.ninja_info_card"), 1);
        tick(1);
        assertTrue(mc.drawCurrentScreen().contains("1,150 ryo"));

        // (300, 15) lies inside Open Wallet.
        click(300, 15);
        assertTrue(mc.field_71462_r instanceof GuiRyoWallet);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("Balance: 1,150 ryo", "100 ryo  (x11 available)")));

        // Withdraw 100 takes 100 from 1150, leaving 1050 and one 100-ryo coin.
        click(140, 72);
        assertEquals(1050L, RyoWallet.getBalance(player));
        assertEquals(1, coins(ItemRyo100.block));
        assertTrue(mc.drawCurrentScreen().contains("Balance: 1,050 ryo"));

        // Deposit All returns that coin, restoring 1150 with no 100-ryo coins left.
        click(260, 142);
        assertEquals(1150L, RyoWallet.getBalance(player));
        assertEquals(0, coins(ItemRyo100.block));

        // Withdraw All first asks for confirmation; Yes at (180, 142) then pays 1100 as one 1000
        // coin and one 100 coin, leaving 50 in the balance.
        click(160, 142);
        assertTrue(mc.drawCurrentScreen().contains("Withdraw ALL balance?"));
        click(180, 142);
        assertEquals(50L, RyoWallet.getBalance(player));
        assertEquals(1, coins(ItemRyo1000.block));
        assertEquals(1, coins(ItemRyo100.block));

        // Back leads from the wallet to the card again.
        click(140, 162);
        assertTrue(mc.field_71462_r instanceof GuiNinjaInfoCard);
    }
}
