/*
 * Drives the /susanooweapon command through command() and checks the lines it returns, the weapon
 * selection screen it opens, and the weapon choice kept in the helmet stack's tag. One test picks
 * a weapon on the screen, shows it and resets it. Another checks that a reset makes the worn
 * Mangekyo bring the screen up again. The last targets a second player and walks through each
 * error line.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.gui.GuiSusanooWeaponSelection;
import com.velralio.shinobiaddon.handler.susanoo.SusanooWeaponManager;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class SusanooWeaponCommandTest extends HostTest {

    @Test
    public void openShowsTheChoiceScreenAndShowReportsWhatWasPicked() throws Exception {
        // A basic Sharingan in the HEAD slot is all that open needs to bring up the screen.
        player.func_184201_a(EntityEquipmentSlot.HEAD, ItemDynamicSharingan.createBasicSharingan(player));
        String me = player.func_70005_c_();

        assertEquals("Opened weapon selection GUI for " + me, command("/susanooweapon open").get(0));
        assertTrue(mc.field_71462_r instanceof GuiSusanooWeaponSelection);
        // Buttons are clicked by their label, and Confirm comes after the weapon is picked. The
        // screen is expected to be gone once Confirm is clicked.
        mc.clickButton("Susanoo Drill");
        mc.clickButton("Confirm");
        assertNull(mc.field_71462_r);
        // One tick passes before show, so the choice made on the screen is in place when it is
        // read.
        tick(1);

        List<String> lines = command("/susanooweapon show");
        assertEquals("=== Susanoo Weapon Info for " + me + " ===", lines.get(0));
        assertEquals("Weapon Chosen: Yes", lines.get(1));
        // Show reports the weapon by name and number. The drill is listed as 2, and after the
        // reset an empty choice reads No Weapon (0).
        assertEquals("Selected Weapon: Susanoo Drill (2)", lines.get(2));

        // Reset's confirmation is its second line, at index 1.
        assertEquals("Reset Susanoo weapon choice for " + me, command("/susanooweapon reset").get(1));
        // The helmet is read back from the slot after the reset, so the check sees the stack that
        // is worn at that point.
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        assertFalse(SusanooWeaponManager.hasWeaponChosen(helmet));
        assertEquals("Selected Weapon: No Weapon (0)", command("/susanooweapon show").get(2));
    }

    @Test
    public void resetAsksForTheWeaponAgain() {
        // Unlocking the itachi Mangekyo on the worn eye and letting 100 ticks pass brings up the
        // screen without any command.
        ItemStack eye = ItemDynamicSharingan.createBasicSharingan(player);
        ItemDynamicSharingan.unlockMangekyo(eye, "itachi");
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);
        tick(100);
        // The result is kept and the screen closed before asserting, so no screen is left open
        // when the reset step and the later ticks run.
        boolean asked = mc.field_71462_r instanceof GuiSusanooWeaponSelection;
        mc.closeScreen();

        command("/susanooweapon reset");
        tick(100);

        boolean askedAgain = mc.field_71462_r instanceof GuiSusanooWeaponSelection;
        mc.closeScreen();
        assertTrue(asked);
        assertTrue(askedAgain);
    }

    @Test
    public void showNeedsAMangekyoHelmetAndNonOpsAreRefused() {
        // A second player, logged in with false, wears a stack whose tag already marks weapon 4 as
        // chosen.
        EntityPlayerMP plain = server.func_184103_al().login("SusanooPlain", false, p -> { });
        ItemStack chosen = ItemDynamicSharingan.createBasicSharingan(plain);
        chosen.func_77978_p().func_74757_a("susanoo_weapon_chosen", true);
        chosen.func_77978_p().func_74768_a("susanoo_weapon_choice", 4);
        plain.func_184201_a(EntityEquipmentSlot.HEAD, chosen);
        String me = player.func_70005_c_();

        // The plain player's own reset is run as that player through the server's command manager,
        // and the choice survives it. The reset sent through command() that names SusanooPlain
        // clears it.
        server.func_71187_D().func_71556_a(plain, "/susanooweapon reset");
        assertTrue(SusanooWeaponManager.hasWeaponChosen(chosen));
        assertEquals("Selected Weapon: Chakram (4)", command("/susanooweapon show SusanooPlain").get(2));
        command("/susanooweapon reset SusanooPlain");
        assertFalse(SusanooWeaponManager.hasWeaponChosen(chosen));

        // Each remaining case checks the first returned line: no helmet, a Byakugan helmet, an
        // unknown player, an unknown action, and no action at all, which prints the usage.
        assertEquals(me + " is not wearing a helmet", command("/susanooweapon show").get(0));
        player.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemDynamicByakugan.helmet));
        assertEquals(me + " is not wearing a compatible Mangekyo Sharingan", command("/susanooweapon show").get(0));
        assertEquals("Player not found: Nobody", command("/susanooweapon show Nobody").get(0));
        assertEquals("Unknown action: pick", command("/susanooweapon pick").get(0));
        assertEquals("Usage: /susanooweapon <reset|show|open> [player]", command("/susanooweapon").get(0));
    }
}
