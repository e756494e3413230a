/*
 * Checks the /yachihoko ally subcommands by the lines they return and by the ally list that
 * YachihokoAbility keeps for the caller. It covers add with and without a chakra amount, remove,
 * list, and the refusals for bad input. Each ally is a player logged in on the server before the
 * command runs, since adding a name that is not online is refused.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.YachihokoAbility;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

public class YachihokoCommandTest extends HostTest {

    @Test
    public void allyAddWithAnAmountListsTheAllyAndRemoveTakesThemOff() {
        EntityPlayerMP ally = server.func_184103_al().login("YachiAlly", false, p -> { });

        // With an amount, add prints the custom amount on the first line and the added message on
        // the second.
        List<String> lines = command("/yachihoko ally add YachiAlly 50");
        assertEquals("Custom transfer amount set: 50 chakra for YachiAlly", lines.get(0));
        assertEquals("YachiAlly added to Yachihoko allies.", lines.get(1));
        assertTrue(YachihokoAbility.isAlly(player, ally));
        assertEquals(50.0, YachihokoAbility.getAllyTransferAmount(player, ally), 0.0);
        // Subcommand words match whatever their case, as with ALLY here and Remove below. The
        // listed entry is on the second line.
        assertEquals("  - YachiAlly", command("/yachihoko ALLY list").get(1));

        assertEquals("YachiAlly removed from Yachihoko allies.", command("/yachihoko ally Remove YachiAlly").get(0));
        assertFalse(YachihokoAbility.isAlly(player, ally));
        assertEquals("Your Yachihoko ally list is empty.", command("/yachihoko ally list").get(0));
    }

    @Test
    public void badTargetsAndAmountsLeaveTheListAsItWas() {
        server.func_184103_al().login("YachiAlly2", false, p -> { });
        String me = player.func_70005_c_();

        // None of the refusals below adds anyone: yourself, an offline name, an amount of 0, a
        // non-number, a missing name, and an unknown subcommand. The unknown subcommand prints the
        // help header.
        assertEquals("You cannot add yourself to your own ally list.", command("/yachihoko ally add " + me).get(0));
        assertEquals("Player 'Nobody' is not online.", command("/yachihoko ally add Nobody").get(0));
        assertEquals("Chakra amount must be greater than 0.", command("/yachihoko ally add YachiAlly2 0").get(0));
        assertEquals("Invalid amount: 'lots'. Must be a number.", command("/yachihoko ally add YachiAlly2 lots").get(0));
        assertEquals("Usage: /yachihoko ally add <player> [chakraAmount]", command("/yachihoko ally add").get(0));
        assertEquals("Yachihoko Commands:", command("/yachihoko friend add YachiAlly2").get(0));
        // The list is still empty after all of them.
        assertTrue(YachihokoAbility.getAllyNames(player).isEmpty());
    }

    @Test
    public void addOnlyAddsAndRemoveOnlyRemoves() {
        EntityPlayerMP ally = server.func_184103_al().login("YachiAlly3", false, p -> { });

        command("/yachihoko ally add YachiAlly3");
        // A repeat add with 80 reports the player as already an ally on its second line. Yet the
        // amount of 80 is still stored, as the next two asserts show.
        assertEquals("YachiAlly3 is already a Yachihoko ally.", command("/yachihoko ally add YachiAlly3 80").get(1));
        assertTrue(YachihokoAbility.isAlly(player, ally));
        assertEquals(80.0, YachihokoAbility.getAllyTransferAmount(player, ally), 0.0);

        command("/yachihoko ally remove YachiAlly3");
        // A second remove is refused, and the player stays off the list.
        assertEquals("YachiAlly3 is not a Yachihoko ally.", command("/yachihoko ally remove YachiAlly3").get(0));
        assertFalse(YachihokoAbility.isAlly(player, ally));
    }

    @Test
    public void aPlayerWhoIsNotAnOpKeepsTheirOwnAllyList() {
        EntityPlayerMP friend = server.func_184103_al().login("YachiFriend", false, p -> { });

        // The friend runs the command itself through the server's command manager, so the host
        // player goes on the friend's own list.
        server.func_71187_D().func_71556_a(friend, "/yachihoko ally add " + player.func_70005_c_());

        assertTrue(YachihokoAbility.isAlly(friend, player));
    }
}
