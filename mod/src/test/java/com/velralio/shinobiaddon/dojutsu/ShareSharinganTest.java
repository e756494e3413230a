/*
 * Drives the share key from start to finish through the EyeTestBase harness. A freshly made eye is
 * refused. After a reset, the key opens a confirmation screen that names the target, and clicking
 * its button splits the pair: the wearer keeps the right eye and the opponent wears a borrowed
 * left one. The test ends by showing that a wearer left with one eye is refused Susanoo, even at
 * the Mangekyo form.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

import org.junit.Test;

/** The share key: an awakened Sharingan split with the player looked at, after a confirmation. */
public class ShareSharinganTest extends EyeTestBase {

    /**
     * Presses the share binding once and lets one tick pass, so the refusal or the screen is in
     * place before the caller asserts.
     */
    private void shareKey() throws Exception {
        mc.pressKey(key("key.dynamicdojutsu.share_sharingan"), 1);
        tick(1);
    }

    @Test
    public void shareKeySplitsTheEyesWithThePlayerLookedAt() throws Exception {
        EntityPlayerMP opponent = opponent(3.0D);
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        shareKey();
        assertTrue(chat.contains("Cannot share an unawakened Sharingan!"));

        // After the reset the same worn eye counts as awakened, which the confirmation screen
        // below relies on.
        command("/dojutsu reset " + player.func_70005_c_());
        shareKey();
        assertTrue(mc.drawCurrentScreen().contains("Target: Opponent"));
        assertTrue(mc.clickButton("Share Eye"));
        tick(1);
        assertTrue(chat.contains("You shared your left eye with Opponent!"));
        assertEquals("right", ItemDynamicSharingan.getActiveEye(head()));
        ItemStack lent = opponent.func_184582_a(EntityEquipmentSlot.HEAD);
        assertTrue(ItemDynamicSharingan.isBorrowed(lent));
        assertEquals("left", ItemDynamicSharingan.getActiveEye(lent));

        command("/dojutsu unlock " + player.func_70005_c_() + " itachi");
        // The two form steps reach the Itachi Mangekyo and veteran() follows, so the refusal that
        // comes next is caused by the missing eye and not by the form.
        press("sharingan_form_up");
        press("sharingan_form_up");
        veteran();
        mc.pressKey(key("key.mcreator.specialjutsu2"), 1);
        tick(1);
        assertEquals("You need both eyes to manifest Susanoo!", lastActionBar());
    }
}
