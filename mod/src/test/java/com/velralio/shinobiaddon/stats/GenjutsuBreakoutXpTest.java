/*
 * Tests breaking out of a genjutsu: the challenge opens a screen that shows a sequence of movement
 * keys, a wrong key resets the sequence, and pressing the shown keys in order frees the player and
 * pays Genjutsu XP. Each test starts with no screen open and, after a half-second wait, closes
 * whatever screen is still up.
 */
package com.velralio.shinobiaddon.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.gui.GuiGenjutsuBreakout;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;

import java.util.List;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Breaking out of a genjutsu by typing the shown keys frees the player and trains Genjutsu. */
public class GenjutsuBreakoutXpTest extends HostTest {

    @Before
    public void closeScreen() {
        mc.closeScreen();
    }

    @After
    public void letTheScreenCloseItself() throws Exception {
        Thread.sleep(500);
        mc.closeScreen();
    }

    /**
     * Maps a shown letter to a movement key binding; W, A and S have their own cases and every
     * other letter goes to the fourth binding.
     */
    private static KeyBinding movementKey(String letter) {
        GameSettings keys = mc.field_71474_y;
        switch (letter) {
            case "W": return keys.field_74351_w;
            case "A": return keys.field_74370_x;
            case "S": return keys.field_74368_y;
            default: return keys.field_74366_z;
        }
    }

    @Test
    public void typingTheShownSequenceBreaksFreeAndAwardsGenjutsuXp() throws Exception {
        tick(200);
        GenjutsuBreakoutHandler.startBreakoutChallenge(player, "Tsukuyomi", GenjutsuBreakoutHandler.TIER_WEAK);
        assertTrue(mc.field_71462_r instanceof GuiGenjutsuBreakout);
        List<String> drawn = mc.drawCurrentScreen();
        assertEquals("Tsukuyomi", drawn.get(0));
        // The drawn lines start with the genjutsu name; the keys are every line after the first
        // two and before the last two.
        List<String> keys = drawn.subList(2, drawn.size() - 2);

        // Picks a letter that differs from the first shown key, A when it is W and W otherwise, so
        // the first press is certain to be wrong.
        String wrong = keys.get(0).equals("W") ? "A" : "W";
        mc.pressKey(movementKey(wrong), 1);
        tick(1);
        assertEquals("Wrong key! Sequence reset.", actionBar.get(actionBar.size() - 1));

        for (String key : keys) {
            mc.pressKey(movementKey(key), 1);
        }
        tick(1);

        assertFalse(player.getEntityData().func_74767_n("genjutsu_breakout_active"));
        // The full sequence clears the breakout flag and pays 15 Genjutsu XP.
        assertEquals(15.0D, NinjaStatTracker.getGenjutsuXp(player), 1e-9);

        // A second breakout half a second later also frees the player, but XP stays at 15, so this
        // repeat pays nothing.
        Thread.sleep(500);
        GenjutsuBreakoutHandler.startBreakoutChallenge(player, "Tsukuyomi", GenjutsuBreakoutHandler.TIER_WEAK);
        drawn = mc.drawCurrentScreen();
        for (String key : drawn.subList(2, drawn.size() - 2)) {
            mc.pressKey(movementKey(key), 1);
        }
        tick(1);
        assertFalse(player.getEntityData().func_74767_n("genjutsu_breakout_active"));
        assertEquals(15.0D, NinjaStatTracker.getGenjutsuXp(player), 1e-9);
    }
}
