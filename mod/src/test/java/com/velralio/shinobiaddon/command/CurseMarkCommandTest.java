/*
 * Tests /cursemark, which reads and writes Curse Mark mastery for a player holding the mark item.
 * Mastery lives in the player's entity data under a key taken from the mark stack, stays between 0
 * and 100, and each value maps to a named tier.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class CurseMarkCommandTest extends HostTest {

    private ItemStack giveMark(EntityPlayerMP p) {
        ItemStack mark = new ItemStack(ShinobiAddonItems.CURSEMARK_SASUKE);
        // Slot 4 of the main inventory holds the mark; delete is expected to empty this same slot.
        p.field_71071_by.field_70462_a.set(4, mark);
        return mark;
    }

    private int mastery(EntityPlayerMP p, ItemStack mark) {
        // getInteger returns 0 for a missing key, so mastery that was never set or was wiped reads
        // 0.
        return p.getEntityData().func_74762_e(CurseMarkJutsu.getMasteryKey(mark));
    }

    @Test
    public void setWritesMasteryThatStatusReportsWithItsTier() {
        ItemStack mark = giveMark(player);
        String me = player.func_70005_c_();

        assertEquals("Set " + me + "'s Curse Mark mastery to 72 (Partial Control)", command("/cursemark set 72").get(0));
        assertEquals(72, mastery(player, mark));

        List<String> status = command("/cursemark status");
        assertEquals("=== Curse Mark Status: " + me + " ===", status.get(0));
        assertEquals("Mastery: 72 / 100  (Partial Control)", status.get(2));
        // The distance to the next tier counts up to 100: 100 − 72 = 28.
        assertEquals("Next tier in: 28 mastery points", status.get(4));

        command("/cursemark set " + me + " 150");
        assertEquals(100, mastery(player, mark));
        // Setting 150 is clamped to 100, and at full mastery status prints four lines instead of
        // the five or more read above.
        assertEquals(4, command("/cursemark status").size());
    }

    @Test
    public void pushAddsWithinZeroToHundredAndDeleteTakesTheMark() {
        ItemStack mark = giveMark(player);
        String me = player.func_70005_c_();
        command("/cursemark set 90");

        assertEquals(me + "'s mastery: 90 +25 \u2192 100 (Mastered)", command("/cursemark push 25").get(0));
        // Push adds and clamps, 90 + 25 giving 100 and 100 − 500 giving 0, and names the tier
        // reached.
        assertEquals(me + "'s mastery: 100 -500 \u2192 0 (Unstable)", command("/cursemark push " + me + " -500").get(0));
        command("/cursemark push 30");
        assertEquals(30, mastery(player, mark));

        assertEquals("Deleted Curse Mark and wiped all mastery for " + me + ".", command("/cursemark delete").get(0));
        assertTrue(player.field_71071_by.field_70462_a.get(4).func_190926_b());
        assertEquals(0, mastery(player, mark));
        assertEquals(me + " does not have a Curse Mark.", command("/cursemark status").get(0));
    }

    @Test
    public void badArgumentsAndNonOpsChangeNothing() {
        EntityPlayerMP plain = server.func_184103_al().login("MarkPlain", false, p -> { });
        ItemStack mark = giveMark(plain);

        server.func_71187_D().func_71556_a(plain, "/cursemark set 80");
        assertEquals(0, mastery(plain, mark));

        assertEquals("'abc' is not a valid integer.", command("/cursemark set MarkPlain abc").get(0));
        // A single argument that isn't a number is rejected with the usage line, while a bad
        // amount after a name gets the integer error.
        assertEquals("Usage: /cursemark set [player] <amount>", command("/cursemark set abc").get(0));
        assertEquals("Usage: /cursemark push [player] <amount>", command("/cursemark push").get(0));
        // The op holds no mark, so even a valid amount is refused.
        assertEquals(player.func_70005_c_() + " does not have a Curse Mark.", command("/cursemark set 10").get(0));
        assertEquals("Unknown subcommand: Grow", command("/cursemark Grow").get(0));
        assertEquals(0, mastery(plain, mark));
        command("/cursemark set MarkPlain 55");
        assertEquals(55, mastery(plain, mark));
    }
}
