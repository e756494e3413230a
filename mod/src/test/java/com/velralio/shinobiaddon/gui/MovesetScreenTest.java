/*
 * Tests the Equipped Moves screen together with the combat slot keys. The screen is opened with
 * its key, and clicking a slot card and then a move row equips the move on the server. The first
 * combat slot key then performs it, which the test sees as taijutsu XP. Clicks use fixed screen
 * coordinates held in the constants. A blocked move is refused on its key, and the basic strike
 * needs the target within reach, which the last test closes by walking forward.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.gui.moveset.GuiMovesetScreen;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.Arrays;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Equipped Moves screen (K): a slot is picked, a move equipped to it on both sides, and the
 * combat slot key then performs the equipped move on the server. The GUI is 427x240: the five
 * slot cards start at y -3 (48 apart); with a slot picked the move list rows start at y -5 (28
 * apart) at x 244.
 */
public class MovesetScreenTest extends HostTest {

    /**
     * Screen point of the first Taijutsu slot card.
     */
    private static final int[] TAIJUTSU_SLOT_1 = {131, 17};
    /**
     * Move list rows are clicked at x 300; row n sits at FIRST_ROW_Y + n * 28.
     */
    private static final int LIST_X = 300;
    private static final int FIRST_ROW_Y = 8;

    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    /**
     * Finds a key binding by its description key; get() fails the test if no binding has that
     * name.
     */
    private static KeyBinding key(String name) {
        return Arrays.stream(mc.field_71474_y.field_74324_K).filter(k -> k.func_151464_g().equals(name)).findFirst().get();
    }

    @Test
    public void aMoveEquippedOnTheScreenIsPerformedByItsSlotKey() throws Exception {
        // Unlocking Leaf Gale at rank 1 makes it appear among the available moves.
        NinjaStatTracker.setNodeRank(player, "leaf_gale", 1);
        tick(40);
        mc.pressKey(key("key.dynamicdojutsu.moveset"), 1);
        assertTrue(mc.field_71462_r instanceof GuiMovesetScreen);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("Basic Strike", "Select a slot to change its move")));

        mc.clickAt(TAIJUTSU_SLOT_1[0], TAIJUTSU_SLOT_1[1]);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("Available Moves", "6 unlocked", "Leaf Gale", "Select a move to equip")));
        // Row index 2 gives y = 8 + 2 * 28 = 64, the row that holds Leaf Gale in this list.
        mc.clickAt(LIST_X, FIRST_ROW_Y + 2 * 28);
        tick(1);

        assertEquals("leaf_gale", MovesetData.getSlot(player, MoveSchool.TAIJUTSU, 1));
        assertEquals("Equipped Leaf Gale to slot 1", actionBar.get(actionBar.size() - 1));
        assertTrue(mc.drawCurrentScreen().contains("Leaf Gale"));

        mc.closeScreen();
        mc.pressKey(key("key.dynamicdojutsu.combat_slot1"), 1);
        tick(1);
        // One use of the equipped move gives exactly the configured per-use taijutsu XP, so the
        // key press performed the move on the server.
        assertEquals(TaijutsuConfig.moveUseXp, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
    }

    @Test
    public void aBlockedMoveIsRefusedOnItsSlotKey() throws Exception {
        // The move is equipped directly through the data, so only the slot key's path is tested.
        MovesetData.setSlot(player, MoveSchool.TAIJUTSU, 1, "leaf_gale");

        // The blocked set is shared config, so the finally removes the entry even if an assertion
        // fails, leaving later tests unaffected.
        TaijutsuConfig.blockedMoves.add("leaf_gale");
        try {
            mc.pressKey(key("key.dynamicdojutsu.combat_slot1"), 1);
            tick(1);
            assertEquals("That move is disabled on this server.", actionBar.get(actionBar.size() - 1));
            // A refused move grants no taijutsu XP.
            assertEquals(0.0D, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
        } finally {
            TaijutsuConfig.blockedMoves.remove("leaf_gale");
        }
    }

    @Test
    public void theBasicStrikeLandsOnceTheTargetIsWalkedUpTo() throws Exception {
        EntityPlayerMP target = server.func_184103_al().login("Target", false, p -> { });
        // The target stands 3 blocks further along z with yaw 180, facing back toward the player
        // and out of strike reach.
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 3.0D, 180.0F, 0.0F);
        mc.pressKey(key("key.dynamicdojutsu.combat_slot1"), 1);
        tick(1);
        assertEquals("No target in range!", actionBar.get(actionBar.size() - 1));

        // Holding forward and waiting briefly brings the player within reach; the strike then
        // leaves the target below 20 health.
        mc.pressKey(key("key.forward"), 5);
        Thread.sleep(110);
        mc.pressKey(key("key.dynamicdojutsu.combat_slot1"), 1);
        tick(1);
        assertTrue(target.func_110143_aJ() < 20.0F);
    }
}
