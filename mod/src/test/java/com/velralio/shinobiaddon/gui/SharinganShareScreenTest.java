/*
 * Tests the share Sharingan key binding. With a Sharingan worn and another player in view, it
 * opens GuiSharinganShareConfirmation. Cancel changes nothing, while Share Eye puts a Sharingan
 * with the left eye active on the borrower and leaves the sharer's stack on the right eye. Without
 * a player in view, the key only prints a chat hint. pressShare finds the binding by its
 * description key.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.Arrays;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The share Sharingan key on a player in sight asks for confirmation; confirming lends the left eye. */
public class SharinganShareScreenTest extends HostTest {

    /**
     * Runs before and after each test so a confirmation screen left open cannot take another
     * test's clicks.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private static void pressShare() throws Exception {
        KeyBinding share = Arrays.stream(mc.field_71474_y.field_74324_K)
                .filter(k -> k.func_151464_g().equals("key.dynamicdojutsu.share_sharingan")).findFirst().get();
        mc.pressKey(share, 1);
    }

    @Test
    public void confirmingLendsTheLeftEyeToThePlayerInSight() throws Exception {
        // A second player is logged in and placed where the sharer's view is expected to meet it.
        EntityPlayerMP borrower = server.func_184103_al().login("Borrower", false, p -> { });
        borrower.func_70012_b(0.5D, 64.0D, 2.5D, 0.0F, 0.0F);
        ItemStack eye = ItemDynamicSharingan.createForPlayer(player, 3, "base");
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);

        pressShare();
        assertTrue(mc.field_71462_r instanceof GuiSharinganShareConfirmation);
        mc.clickButton("Cancel");
        assertNull(mc.field_71462_r);
        // After Cancel the borrower's head slot is still empty, so nothing was lent.
        assertTrue(borrower.func_184582_a(EntityEquipmentSlot.HEAD).func_190926_b());

        pressShare();
        mc.clickButton("Share Eye");
        // One tick lets the confirmation reach the server before both stacks are read.
        tick(1);

        ItemStack lent = borrower.func_184582_a(EntityEquipmentSlot.HEAD);
        assertEquals(ItemDynamicSharingan.helmet, lent.func_77973_b());
        assertEquals("left", ItemDynamicSharingan.getActiveEye(lent));
        // The sharer's own stack switches to the right eye after lending the left.
        assertEquals("right", ItemDynamicSharingan.getActiveEye(eye));
        assertTrue(chat.contains("You shared your left eye with Borrower!"));
    }

    @Test
    public void theKeyNeedsAnotherPlayerInSight() throws Exception {
        player.func_184201_a(EntityEquipmentSlot.HEAD, ItemDynamicSharingan.createForPlayer(player, 3, "base"));
        pressShare();
        // With no other player in sight, no screen opens and the last chat line explains why.
        assertNull(mc.field_71462_r);
        assertEquals("Look at another player to share your Sharingan!", chat.get(chat.size() - 1));
    }
}
