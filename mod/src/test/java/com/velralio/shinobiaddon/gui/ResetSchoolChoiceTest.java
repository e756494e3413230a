/*
 * Checks the Reset Path Scroll through the test host, from the click to the server's reply. A
 * sneaking right click opens GuiResetSchoolChoice, and its button sends the chosen school to the
 * server. The server then clears that school's nodes, refunds their points, resets its moves and
 * takes one scroll. A plain right click resets every school at once. Server refusals are tested by
 * sending PacketRequestSchoolReset directly, so the screen's own button rules are bypassed, and
 * the refusal is read from the last action-bar line.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRequestSchoolReset;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.Arrays;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Reset Path Scroll: a sneaking use opens the school choice screen, whose buttons reset one school. */
public class ResetSchoolChoiceTest extends HostTest {

    /**
     * Runs before and after each test, so a screen or sneak state left by one test cannot change
     * how the next test's right click is handled.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
        mc.setSneaking(false);
    }

    /**
     * Gives the player progress in two schools: Taijutsu foundation plus gen_conditioning at rank
     * 2, and Kenjutsu foundation plus kj_grip. Taijutsu move slot 1 is set away from its default,
     * and two scrolls go in the main hand so one is left after a single reset.
     */
    private void progressInTaijutsuAndKenjutsu() {
        NinjaStatTracker.setNodeRank(player, "taijutsu_foundation", 1);
        NinjaStatTracker.setNodeRank(player, "gen_conditioning", 2);
        NinjaStatTracker.setNodeRank(player, "kj_foundation", 1);
        NinjaStatTracker.setNodeRank(player, "kj_grip", 1);
        MovesetData.setSlot(player, MoveSchool.TAIJUTSU, 1, "leaf_gale");
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.RESET_PATH_SCROLL, 2));
    }

    @Test
    public void theChosenSchoolIsResetAndRefunded() throws Exception {
        progressInTaijutsuAndKenjutsu();
        // Sneaking is what sends this use to the choice screen; without it the scroll resets every
        // school, as the last test shows.
        mc.setSneaking(true);
        mc.rightClick(0);

        assertTrue(mc.field_71462_r instanceof GuiResetSchoolChoice);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("Reset Which School?", "Taijutsu", "Genjutsu", "Kenjutsu", "Cancel")));
        // The stack still holds 2 while the screen is open, so opening the screen takes no scroll;
        // only the confirmed reset does.
        assertEquals(2, player.func_184614_ca().func_190916_E());

        mc.clickButton("Taijutsu");
        // One tick lets the request reach the server and its chat replies come back before
        // anything is read.
        tick(1);

        assertNull(mc.field_71462_r);
        // The refund of 2 matches gen_conditioning's two ranks; the foundation adds nothing, as it
        // unlocks with 0 points in the school screen tests.
        assertTrue(chat.containsAll(Arrays.asList("Path of the Taijutsu Reset", "Cleared 2 unlocked nodes.", "Refunded 2 skill points.")));
        assertEquals(2, NinjaStatTracker.getSkillPoints(player));
        assertFalse(NinjaStatTracker.isNodeUnlocked(player, "gen_conditioning"));
        // Kenjutsu progress survives, which shows the reset touches only the chosen school.
        assertTrue(NinjaStatTracker.isNodeUnlocked(player, "kj_grip"));
        // The cleared slot falls back to basic_strike rather than being left empty.
        assertEquals("basic_strike", MovesetData.getSlot(player, MoveSchool.TAIJUTSU, 1));
        assertEquals(1, player.func_184614_ca().func_190916_E());
    }

    @Test
    public void aResetNeedsAnEnabledSchoolProgressAndTheScrollInHand() throws Exception {
        progressInTaijutsuAndKenjutsu();
        mc.setSneaking(true);
        mc.rightClick(0);
        // Cancel closes the screen without sending a reset, which gen_conditioning still being
        // unlocked confirms.
        mc.clickButton("Cancel");
        assertNull(mc.field_71462_r);
        assertTrue(NinjaStatTracker.isNodeUnlocked(player, "gen_conditioning"));

        // Sent straight to the server, with no screen involved, to check that the server itself
        // refuses a school with no progress.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketRequestSchoolReset("genjutsu"));
        tick(1);
        assertEquals("You have no Genjutsu progress to reset.", actionBar.get(actionBar.size() - 1));

        // The flag is static and shared by all tests, so the finally restores it even when an
        // assertion fails.
        TaijutsuConfig.enableKenjutsuSystem = false;
        try {
            // The player is still sneaking from above, so this click reopens the choice screen.
            mc.rightClick(0);
            mc.clickButton("Kenjutsu");
            // With Kenjutsu disabled, its button leaves the screen open and kj_grip intact, so the
            // client refuses it; the direct packet below checks that the server also refuses.
            assertTrue(mc.field_71462_r instanceof GuiResetSchoolChoice);
            assertTrue(NinjaStatTracker.isNodeUnlocked(player, "kj_grip"));
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketRequestSchoolReset("kenjutsu"));
            tick(1);
            assertEquals("That school is disabled on this server.", actionBar.get(actionBar.size() - 1));
        } finally {
            TaijutsuConfig.enableKenjutsuSystem = true;
        }

        // Emptying the hand shows the server looks for the scroll on every request, not just when
        // the screen was opened.
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketRequestSchoolReset("taijutsu"));
        tick(1);
        assertEquals("You need a Reset Path Scroll in hand.", actionBar.get(actionBar.size() - 1));
        assertTrue(NinjaStatTracker.isNodeUnlocked(player, "gen_conditioning"));
    }

    @Test
    public void aPlainUseResetsEverySchool() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.RESET_PATH_SCROLL));
        // A lone taijutsu_foundation rank is reported as no progress, so the first plain use
        // resets nothing.
        NinjaStatTracker.setNodeRank(player, "taijutsu_foundation", 1);
        mc.rightClick(0);
        assertEquals("You have no skill tree progress to reset.", actionBar.get(actionBar.size() - 1));

        // The helper replaces the single scroll with a fresh stack of two, which is why one
        // remains after this reset.
        progressInTaijutsuAndKenjutsu();
        mc.rightClick(0);

        // Worked totals: four nodes are cleared across both schools, and 3 points come back, 2
        // from gen_conditioning and 1 from kj_grip.
        assertTrue(chat.containsAll(Arrays.asList("Path of the Shinobi Reset", "Cleared 4 unlocked nodes.", "Refunded 3 skill points.")));
        assertTrue(NinjaStatTracker.getUnlockedSkillNodes(player).isEmpty());
        assertEquals(3, NinjaStatTracker.getSkillPoints(player));
        assertEquals(1, player.func_184614_ca().func_190916_E());
    }
}
