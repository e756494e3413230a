/*
 * Tests scrolls that teach a jutsu to, or feed jutsu XP into, a narutomod ItemKaton stack. Before
 * each test a fresh katon stack goes into inventory slot 5 and a scroll into the main hand. The
 * tests then query that same katon reference, so the scroll must change the very stack it finds.
 * The Flame Rasengan scroll opens a GuiWindow whose "Learn" button is pressed by label, and
 * refusals are read from the last chat line. The screen is closed after every test so an open
 * window cannot reach the next one.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFlameRasenganGui;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemNinjutsu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JutsuScrollTest extends HostTest {

    /**
     * Kept so tests can check jutsu state on the exact stack placed in slot 5, not on a copy.
     */
    private ItemStack katon;

    @Before
    public void aFireUserWithTheScroll() {
        katon = new ItemStack(ItemKaton.block);
        player.field_71071_by.field_70462_a.set(5, katon);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.FLAME_RASENGAN_SCROLL));
    }

    @After
    public void closeTheScroll() {
        mc.closeScreen();
    }

    @Test
    public void theScrollTeachesFlameRasenganAndIsUsedUp() throws Exception {
        mc.rightClick(0);
        assertTrue(mc.field_71462_r instanceof GuiScrollFlameRasenganGui.GuiWindow);

        // One click on Learn must do three things, all asserted below: enable the jutsu on the
        // carried katon, empty the hand, and close the screen.
        mc.clickButton("Learn");

        assertTrue(((ItemJutsu.Base) ItemKaton.block).isJutsuEnabled(katon, ShinobiAddonInjectedJutsu.FLAME_RASENGAN));
        assertTrue(player.func_184614_ca().func_190926_b());
        assertNull(mc.field_71462_r);
    }

    @Test
    public void aJutsuAlreadyLearnedIsNotTaughtAgain() throws Exception {
        ((ItemJutsu.Base) ItemKaton.block).enableJutsu(katon, ShinobiAddonInjectedJutsu.FLAME_RASENGAN, true);

        mc.rightClick(0);
        mc.clickButton("Learn");

        assertEquals("You have already learned Flame Rasengan.", chat.get(chat.size() - 1));
        // On refusal the scroll must stay in hand, still the Flame Rasengan scroll, so nothing is
        // consumed.
        assertEquals(ShinobiAddonItems.FLAME_RASENGAN_SCROLL, player.func_184614_ca().func_77973_b());
    }

    @Test
    public void theXpScrollGivesItsXpToTheJutsuInTheOtherHand() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.JUTSU_XP_SCROLL));
        mc.rightClick(0);
        assertEquals("Hold a jutsu item in your other hand to use this scroll.", chat.get(chat.size() - 1));

        // The first use above, with katon only in the inventory, had to be refused. Slot 5 is now
        // emptied and the same katon stack is moved to the off hand, where the XP scroll looks.
        player.field_71071_by.field_70462_a.set(5, ItemStack.field_190927_a);
        player.func_184611_a(EnumHand.OFF_HAND, katon);
        mc.rightClick(0);

        assertTrue(((ItemJutsu.Base) ItemKaton.block).getCurrentJutsuXp(player.func_184592_cb()) > 0);
        assertTrue(player.func_184614_ca().func_190926_b());
    }

    @Test
    public void flameRasenganOpensToAFireUserWhoAlsoCarriesRasengan() {
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemNinjutsu.block));
        // No scroll is used here. Carrying ItemNinjutsu in slot 6 next to the katon and letting 20
        // ticks pass must be enough to enable Flame Rasengan.
        tick(20);

        assertTrue(((ItemJutsu.Base) ItemKaton.block).isJutsuEnabled(katon, ShinobiAddonInjectedJutsu.FLAME_RASENGAN));
    }
}
