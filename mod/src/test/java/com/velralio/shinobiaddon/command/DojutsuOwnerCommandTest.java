/*
 * Drives the /dojutsuowner command and its /downer alias through command(), and checks both the
 * chat lines it returns and the tags it writes on a Dynamic Sharingan stack. Each test first puts
 * a fresh eye in the main hand with hold(), because self, uuid, clear and set all act on the held
 * stack. Ownership is then read back with the item's own isOwner. The tests therefore compare what
 * the command writes against what the item reads.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.item.ItemDojutsu;

import org.junit.Test;

public class DojutsuOwnerCommandTest extends HostTest {

    /**
     * Returns the very stack it places, so later assertions read the tags the command writes onto
     * that object.
     */
    private ItemStack hold(EntityPlayerMP p) {
        ItemStack eye = new ItemStack(ItemDynamicSharingan.helmet);
        p.func_184611_a(EnumHand.MAIN_HAND, eye);
        return eye;
    }

    /**
     * The cast to ItemDojutsu.Base is needed because isOwner is declared there.
     */
    private static boolean owns(ItemStack eye, EntityPlayerMP p) {
        return ((ItemDojutsu.Base) ItemDynamicSharingan.helmet).isOwner(eye, p);
    }

    @Test
    public void selfAndSetMakeThatPlayerTheOwner() {
        ItemStack eye = hold(player);
        EntityPlayerMP heir = server.func_184103_al().login("OwnerHeir", false, p -> { });

        assertEquals("\u2713 Dojutsu ownership transferred to you!", command("/dojutsuowner self").get(0));
        assertTrue(owns(eye, player));
        assertEquals(player.func_110124_au().toString(), eye.func_77978_p().func_74779_i("original_owner_uuid"));
        assertTrue(command("/dojutsuowner status").contains("You are the owner: \u2713 Yes"));

        assertEquals("\u2713 Ownership transferred to: OwnerHeir", command("/downer set OwnerHeir").get(0));
        assertTrue(owns(eye, heir));
        assertFalse(owns(eye, player));
        List<String> status = command("/dojutsuowner info");
        // Index 3 of the info output is the owner line. Only the prefix up to the opening
        // parenthesis is fixed.
        assertTrue(status.toString(), status.get(3).startsWith("Owner: OwnerHeir ("));
    }

    @Test
    public void uuidAndClearRewriteTheOwnerKeys() {
        ItemStack eye = hold(player);
        command("/dojutsuowner self");

        command("/dojutsuowner uuid 12345678-1234-1234-1234-123456789abc");
        assertEquals("12345678-1234-1234-1234-123456789abc", eye.func_77978_p().func_74779_i("original_owner_uuid"));
        // The display name keeps the first eight characters of the UUID, and the status line keeps
        // the first thirteen, through the second group. A UUID that matches no known player reads
        // as Unknown player.
        assertEquals("Dojutsu (UUID: 12345678...)", eye.func_82833_r());
        assertEquals("Owner: Unknown player (12345678-1234...)", command("/dojutsuowner status").get(3));
        assertEquals("Invalid UUID format!", command("/dojutsuowner uuid not-a-uuid").get(0));

        assertEquals("\u2713 Dojutsu ownership cleared!", command("/dojutsuowner clear").get(0));
        assertFalse(eye.func_77978_p().func_74764_b("original_owner_uuid"));
        // Clearing restores the default name. The test compares it with a fresh stack's name
        // instead of hard-coding the text.
        assertEquals(new ItemStack(ItemDynamicSharingan.helmet).func_82833_r(), eye.func_82833_r());
        List<String> status = command("/dojutsuowner status");
        assertEquals("You are the owner: \u2717 No", status.get(2));
        assertEquals("Owner: Unowned", status.get(3));
    }

    @Test
    public void needsADojutsuInHandAndAnOp() {
        EntityPlayerMP plain = server.func_184103_al().login("OwnerPlain", false, p -> { });
        ItemStack theirs = hold(plain);

        // Sent on behalf of the plain player rather than through command(). Ownership staying
        // false shows the command did not run for them.
        server.func_71187_D().func_71556_a(plain, "/dojutsuowner self");
        assertFalse(owns(theirs, plain));

        // hold(player) has not run yet in this test, so the default player's hand has no dojutsu
        // and the command stops before looking at the action.
        assertEquals("You must be holding a dojutsu item in your main hand!", command("/dojutsuowner self").get(0));
        hold(player);
        assertEquals("====== Dojutsu Ownership Commands ======", command("/dojutsuowner").get(0));
        assertEquals("Unknown action: steal", command("/dojutsuowner steal").get(0));
        assertEquals("Usage: /dojutsuowner set <playername>", command("/dojutsuowner set").get(0));
        assertEquals("Player 'Nobody' cannot be found", command("/dojutsuowner set Nobody").get(0));
    }
}
