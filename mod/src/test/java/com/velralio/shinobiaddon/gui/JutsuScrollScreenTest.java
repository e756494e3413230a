/*
 * Tests the jutsu scrolls that open a learning window through the mod's GUI handler. A right click
 * with the scroll opens both the server container and the client window, and the Learn button
 * teaches the jutsu only once the player has battle experience. Learning enables the jutsu on the
 * player's release item, consumes the scroll, and gives the release item too when the player
 * lacked it, as the water scroll shows. A later use reports the jutsu as already known instead of
 * opening the window.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFireDragonGui;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.PlayerTracker;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemSuiton;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A jutsu scroll opens its learning window (the mod's GUI handler); Learn teaches the jutsu to a ninja. */
public class JutsuScrollScreenTest extends HostTest {

    /**
     * Clears the screen around each test, so the shared client starts and ends without a window.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private void useScroll() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.FIRE_DRAGON_FLAME_BULLET_SCROLL));
        mc.rightClick(0);
    }

    @Test
    public void learningFromTheScrollEnablesTheJutsuOnce() throws Exception {
        useScroll();
        assertTrue(mc.field_71462_r instanceof GuiScrollFireDragonGui.GuiWindow);
        assertTrue(player.field_71070_bA instanceof GuiScrollFireDragonGui.GuiContainerMod);
        assertTrue(mc.drawCurrentScreen().contains("Fire Dragon Bullet"));

        mc.clickButton("Learn"); // no ninja yet: nothing learned, the scroll stays
        assertEquals(ShinobiAddonItems.FIRE_DRAGON_FLAME_BULLET_SCROLL, player.func_184614_ca().func_77973_b());
        // Battle experience makes the player a ninja; 10 points are enough for this scroll.
        PlayerTracker.addBattleXp(player, 10.0D);
        mc.clickButton("Learn");

        // The Katon item is looked up in the player's inventory and must have Fire Dragon Bullet
        // enabled.
        ItemStack katon = ProcedureUtils.getMatchingItemStack(player, ItemKaton.block);
        assertTrue(((ItemJutsu.Base) ItemKaton.block).isJutsuEnabled(katon, ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET));
        assertTrue(player.func_184614_ca().func_190926_b());

        // The screen is closed before the second use, so the test can see whether a new container
        // opens.
        mc.closeScreen();
        useScroll();
        assertEquals("You have already learned Fire Dragon Flame Bullet.", chat.get(chat.size() - 1));
        assertFalse(player.field_71070_bA instanceof GuiScrollFireDragonGui.GuiContainerMod);
    }

    @Test
    public void theWaterScrollTeachesANinjaTheJutsuAndTheRelease() throws Exception {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.GREAT_WATERFALL_SCROLL));
        mc.rightClick(0);
        mc.clickButton("Learn");
        // Before the player is a ninja, there is no Suiton item at all, and the scroll stays in
        // hand.
        assertNull(ProcedureUtils.getMatchingItemStack(player, ItemSuiton.block));
        assertEquals(ShinobiAddonItems.GREAT_WATERFALL_SCROLL, player.func_184614_ca().func_77973_b());

        // With battle experience, the same click hands over the Suiton item with Great Waterfall
        // enabled and uses up the scroll.
        PlayerTracker.addBattleXp(player, 100.0D);
        mc.clickButton("Learn");
        ItemStack suiton = ProcedureUtils.getMatchingItemStack(player, ItemSuiton.block);
        assertTrue(((ItemJutsu.Base) ItemSuiton.block).isJutsuEnabled(suiton, ShinobiAddonInjectedJutsu.GREAT_WATERFALL));
        assertTrue(player.func_184614_ca().func_190926_b());
    }
}
