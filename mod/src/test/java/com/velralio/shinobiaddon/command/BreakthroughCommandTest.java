/*
 * Exercises /breakthrough, which spends a Limit Break charge to unseal a stat that has reached S
 * rank so its XP can rise past the usual cap. Stat XP is written straight into the player's
 * persisted data and charges are granted through NinjaStatTracker, so each test sets its state
 * without play.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

public class BreakthroughCommandTest extends HostTest {

    private static void atSRank(EntityPlayerMP p, String key) {
        // 15250 XP is the amount these tests treat as S rank for any stat key.
        ShinobiPersistedData.get(p).func_74780_a(key, 15250.0);
    }

    @Test
    public void aChargeUnsealsAnSRankStatSoItCanReachSS() {
        atSRank(player, NinjaStatTracker.KEY_TAIJUTSU);
        NinjaStatTracker.addLimitBreakCharges(player, 1);

        List<String> lines = command("/breakthrough Taijutsu");

        assertEquals("LIMIT BREAK!", lines.get(0));
        assertTrue(NinjaStatTracker.isStatUnsealed(player, "taijutsu"));
        assertEquals(0, NinjaStatTracker.getLimitBreakCharges(player));
        command("/ninjastat add taijutsu " + player.func_70005_c_() + " 1000000");
        // After unsealing, a huge add stops at 25000, which is 100 levels at 250 XP each, against
        // 20000 for the usual 80 levels.
        assertEquals(25000.0, NinjaStatTracker.getTaijutsuXp(player), 0.0);
        assertTrue(command("/ninjastat get taijutsu " + player.func_70005_c_()).get(0).endsWith("(Lv.100, Rank SS)"));
    }

    @Test
    public void refusedBreakthroughsCostNoCharge() {
        NinjaStatTracker.addLimitBreakCharges(player, 1);

        assertEquals("Kenjutsu must reach S rank before its limit can be broken.", command("/breakthrough kenjutsu").get(0));
        assertEquals("Unknown stat: chakra. Valid: taijutsu, kenjutsu, speed, strength, genjutsu", command("/breakthrough chakra").get(0));
        assertEquals("Usage: /breakthrough <taijutsu|kenjutsu|speed|strength|genjutsu>", command("/breakthrough").get(0));
        // None of the three refusals spent the single charge.
        assertEquals(1, NinjaStatTracker.getLimitBreakCharges(player));

        atSRank(player, NinjaStatTracker.KEY_TAIJUTSU);
        command("/breakthrough taijutsu");
        // The taijutsu breakthrough used the only charge, so the next one is refused for lack of
        // power.
        assertEquals("You hold no Limit Break power — use a Limit Break Stone first.", command("/breakthrough kenjutsu").get(0));

        NinjaStatTracker.addLimitBreakCharges(player, 2);
        assertEquals("Taijutsu has already transcended its limit.", command("/breakthrough taijutsu").get(0));
        atSRank(player, NinjaStatTracker.KEY_KENJUTSU);
        atSRank(player, "stat_speed_xp");
        command("/breakthrough kenjutsu");
        // With two charges, already-unsealed taijutsu costs none, kenjutsu spends one, and speed
        // is refused by the limit of two SS stats, leaving one.
        assertEquals("Only 2 stats can transcend to SS rank.", command("/breakthrough speed").get(0));
        assertFalse(NinjaStatTracker.isStatUnsealed(player, "speed"));
        assertEquals(1, NinjaStatTracker.getLimitBreakCharges(player));
    }

    @Test
    public void anyPlayerMayBreakThrough() {
        EntityPlayerMP plain = server.func_184103_al().login("BreakPlain", false, p -> { });
        atSRank(plain, NinjaStatTracker.KEY_TAIJUTSU);
        NinjaStatTracker.addLimitBreakCharges(plain, 1);

        // Run by a non-op, the command still unseals the stat.
        server.func_71187_D().func_71556_a(plain, "/breakthrough taijutsu");

        assertTrue(NinjaStatTracker.isStatUnsealed(plain, "taijutsu"));
    }
}
