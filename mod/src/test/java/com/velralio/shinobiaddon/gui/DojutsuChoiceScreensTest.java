/*
 * Drives the Sharingan and Byakugan choice screens end to end: an advancement is granted by
 * command, battle experience is written into the player's entity data, and a login event is fired
 * so the offer is checked. The Sharingan case fixes the threshold at 300, since 299 shows nothing.
 * It also checks that choosing a system closes the screen, puts that system's eye on the head and
 * is not offered again. The Byakugan case checks that the original system can be kept, with a chat
 * confirmation.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.narutomod.item.ItemByakugan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Sharingan and Byakugan choice screens a player is shown once on earning the eye with
 * enough battle experience; the chosen system's eye is put on.
 */
public class DojutsuChoiceScreensTest extends HostTest {

    /**
     * Runs before and after each test, so a screen left open by one test is never seen by the
     * next.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private void earn(String id) {
        // Grants exactly one advancement to the test player through the vanilla command.
        command("/advancement grant " + player.func_70005_c_() + " only " + id);
    }

    @Test
    public void theSharinganChoiceOpensOnceAndGivesTheDynamicEye() throws Exception {
        earn("narutomod:sharinganopened");
        player.getEntityData().func_74780_a("battle_experience", 299.0D);
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertNull(mc.field_71462_r);

        // One more point of battle experience reaches the threshold, so the same login event now
        // opens the choice.
        player.getEntityData().func_74780_a("battle_experience", 300.0D);
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertTrue(mc.field_71462_r instanceof GuiSharinganChoice);
        assertTrue(mc.drawCurrentScreen().contains("Dynamic System"));

        mc.clickButton("Dynamic System");
        tick(1);
        assertNull(mc.field_71462_r);
        assertEquals(ItemDynamicSharingan.helmet, player.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b());

        // A second login after the choice must not reopen it, so the offer is made only once.
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertNull(mc.field_71462_r);
    }

    @Test
    public void theByakuganChoiceCanKeepTheOriginalEye() throws Exception {
        earn("narutomod:byakuganopened");
        player.getEntityData().func_74780_a("battle_experience", 10000.0D);
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertTrue(mc.field_71462_r instanceof GuiByakuganChoice);

        mc.clickButton("Original System");
        tick(1);
        assertEquals(ItemByakugan.helmet, player.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b());
        assertTrue(chat.contains("You chose the Original Byakugan system!"));
    }
}
