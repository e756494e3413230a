/*
 * Tests /ninjastat and its /nstat alias for getting, setting, adding and resetting stat XP, skill
 * points and limit break charges. Each test changes values through commands and reads them back
 * with NinjaStatTracker, so the reply text and the stored numbers are checked together. The cases
 * pin the boundaries: the XP at which a stat reaches level 61 and rank S, the upper bound on set,
 * the cap on add, and the minimums the number parser enforces.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

public class NinjaStatCommandTest extends HostTest {

    private String me() {
        return player.func_70005_c_();
    }

    @Test
    public void setXpShowsInGetWithItsLevelAndRank() {
        // 15250 taijutsu XP is level 61 and rank S. One less, 15249, drops to level 60 and rank A,
        // so 15250 is the exact boundary.
        command("/ninjastat set taijutsu " + me() + " 15250");
        assertEquals(15250.0, NinjaStatTracker.getTaijutsuXp(player), 0.0);
        assertTrue(command("/ninjastat get taijutsu " + me()).get(0).endsWith("(Lv.61, Rank S)"));

        // Stat names match ignoring case, and /nstat reaches the same command.
        command("/nstat set TAIJUTSU " + me() + " 15249");
        assertTrue(command("/ninjastat get taijutsu " + me()).get(0).endsWith("(Lv.60, Rank A)"));
        // Speed reaches level 61 and rank S at 6100 XP, so each stat has its own scale.
        command("/ninjastat set speed " + me() + " 6100");
        assertTrue(command("/ninjastat get speed " + me()).get(0).endsWith("(Lv.61, Rank S)"));
    }

    @Test
    public void setIsBoundedByTheLimitBreakCeiling() {
        // 25000 is accepted as the bound for set. Values above it or below zero are refused with a
        // two-decimal limit, and the refused values leave the stored XP at 25000.
        command("/ninjastat set taijutsu " + me() + " 25000");
        assertEquals(25000.0, NinjaStatTracker.getTaijutsuXp(player), 0.0);
        assertTrue(command("/ninjastat set taijutsu " + me() + " 25001").get(0).endsWith("it must be at most 25000.00"));
        assertTrue(command("/ninjastat set taijutsu " + me() + " -1").get(0).endsWith("it must be at least 0.00"));
        assertEquals(25000.0, NinjaStatTracker.getTaijutsuXp(player), 0.0);

        // Set allows 0 skill points, while add requires at least 1.
        command("/ninjastat set skillpoints " + me() + " 7");
        assertEquals("Set " + me() + "'s skill points to 0.", command("/ninjastat set skillpoints " + me() + " 0").get(0));
        assertEquals(0, NinjaStatTracker.getSkillPoints(player));
        assertEquals("The number you have entered (0) is too small, it must be at least 1",
                command("/ninjastat add skillpoints " + me() + " 0").get(0));
    }

    @Test
    public void addGivesPointsAndXpUpToTheCap() {
        assertEquals("+3 Skill Points", command("/ninjastat add skillpoints " + me() + " 3").get(0));
        assertEquals(3, NinjaStatTracker.getSkillPoints(player));
        assertEquals(me() + " has 3 skill points.", command("/ninjastat get skillpoints " + me()).get(0));

        // Add clamps instead of refusing: a huge amount brings kenjutsu only to 20000, which is
        // below the 25000 that set accepts.
        command("/ninjastat add kenjutsu " + me() + " 1000");
        assertEquals(1000.0, NinjaStatTracker.getKenjutsuXp(player), 0.0);
        command("/ninjastat add kenjutsu " + me() + " 1000000");
        assertEquals(20000.0, NinjaStatTracker.getKenjutsuXp(player), 0.0);
    }

    @Test
    public void resetClearsOnlyWhatItNames() {
        command("/ninjastat set taijutsu " + me() + " 5000");
        command("/ninjastat set kenjutsu " + me() + " 5000");
        command("/ninjastat set skillpoints " + me() + " 4");
        // One charge is added directly, so the resets below show which targets touch it.
        NinjaStatTracker.addLimitBreakCharges(player, 1);

        // Resetting one stat leaves the other stat and the skill points alone.
        assertEquals("Reset " + me() + "'s taijutsu XP to 0.", command("/ninjastat reset " + me() + " taijutsu").get(0));
        assertEquals(0.0, NinjaStatTracker.getTaijutsuXp(player), 0.0);
        assertEquals(5000.0, NinjaStatTracker.getKenjutsuXp(player), 0.0);
        assertEquals(4, NinjaStatTracker.getSkillPoints(player));

        // Resetting skill points keeps the charge. Only all clears the charge together with every
        // XP value.
        command("/ninjastat reset " + me() + " skillpoints");
        assertEquals(0, NinjaStatTracker.getSkillPoints(player));
        assertEquals(5000.0, NinjaStatTracker.getKenjutsuXp(player), 0.0);
        assertEquals(1, NinjaStatTracker.getLimitBreakCharges(player));

        command("/ninjastat reset " + me() + " all");
        assertEquals(0.0, NinjaStatTracker.getKenjutsuXp(player), 0.0);
        assertEquals(0, NinjaStatTracker.getLimitBreakCharges(player));

        // An unknown target and a missing target are reported differently.
        assertTrue(command("/ninjastat reset " + me() + " chakra").get(0).startsWith("Unknown reset target: chakra."));
        assertTrue(command("/ninjastat reset " + me()).get(0).startsWith("Usage: /ninjastat reset <player>"));
    }

    @Test
    public void limitBreakChargesAreAddedShownAndCleared() {
        // The first add gives one charge, so the second reports a total of 2.
        command("/ninjastat limitbreak " + me() + " add");
        assertEquals("Gave 1 Limit Break charge to " + me() + " (now 2).", command("/ninjastat limitbreak " + me() + " add").get(0));
        assertEquals(me() + ": 2 unspent charges, unsealed: none", command("/ninjastat limitbreak " + me() + " status").get(0));

        command("/ninjastat limitbreak " + me() + " clear");
        assertEquals(0, NinjaStatTracker.getLimitBreakCharges(player));
        // Only status, add or clear are accepted as the limit break action.
        assertEquals("Expected 'status', 'add' or 'clear', got: grant",
                command("/ninjastat limitbreak " + me() + " grant").get(0));
    }

    @Test
    public void wrongStatPlayerOrUsageIsReportedAndNonOpsAreRefused() {
        EntityPlayerMP plain = server.func_184103_al().login("StatPlain", false, p -> { });

        // The non-op's set is refused, and the stored XP stays 0.
        server.func_71187_D().func_71556_a(plain, "/ninjastat set taijutsu StatPlain 5000");
        assertEquals(0.0, NinjaStatTracker.getTaijutsuXp(plain), 0.0);

        assertEquals("Unknown stat: chakra. Valid: taijutsu, kenjutsu, speed, strength, genjutsu, skillpoints",
                command("/ninjastat get chakra StatPlain").get(0));
        // The player is resolved before the stat: with Nobody, the player error wins even though
        // chakra is also invalid.
        assertEquals("Player 'Nobody' cannot be found", command("/ninjastat get chakra Nobody").get(0));
        assertEquals("Usage: /ninjastat get <stat> <player>", command("/ninjastat get taijutsu").get(0));
        // An unknown subcommand gets the general usage line.
        assertEquals("Usage: /ninjastat <get|set|add|reset> ...", command("/ninjastat show").get(0));
    }
}
