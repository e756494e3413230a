/*
 * Covers /ninjarank: setting and promoting ranks, the chunin promotion rule tied to S-rank stats,
 * and switching between regular and medical tracks. It also covers the village, organization and
 * missing-nin fields, and sub-ranks with prerequisites. Each test issues commands as the default
 * op player through command(). It then reads the stored result back with NinjaRankTracker,
 * NinjaAffiliations or SubRankRegistry, so both the reply and the saved state are checked. Ranks
 * are stored as lower snake case keys, while replies show title case names.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.stats.NinjaAffiliations;
import com.velralio.shinobiaddon.stats.NinjaRankTracker;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;
import com.velralio.shinobiaddon.stats.SubRankRegistry;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

public class NinjaRankCommandTest extends HostTest {

    private String me() {
        return player.func_70005_c_();
    }

    @Test
    public void promoteMovesToTheNextRankUntilTheTop() {
        // A player starts as civilian, as the refused set below shows, so one promote lands on
        // Academy Student.
        assertTrue(command("/ninjarank promote " + me()).contains("Promoted " + me() + " to Academy Student"));
        assertEquals("academy_student", NinjaRankTracker.getRank(player));

        command("/ninjarank set " + me() + " kage");
        // At the top rank, promote replies with a refusal and leaves the rank as it was.
        assertEquals(me() + " is already at max rank (Kage).", command("/ninjarank promote " + me()).get(0));
        assertEquals("kage", NinjaRankTracker.getRank(player));
    }

    @Test
    public void chuninPromotionDependsOnTheCountOfSRankStats() {
        command("/ninjarank set " + me() + " chunin");
        // With no S-rank stat, chunin is a gate: the promotion is refused and the rank stays
        // chunin.
        assertEquals(me() + " needs at least 1 S-rank stat to be promoted from Chunin.",
                command("/ninjarank promote " + me()).get(0));
        assertEquals("chunin", NinjaRankTracker.getRank(player));

        // 15250 taijutsu XP is the rank S threshold, since 15249 is still rank A in the stat
        // tests. Writing the persisted tag directly skips the stat command. One S-rank stat moves
        // chunin to tokubetsu_jonin.
        ShinobiPersistedData.get(player).func_74780_a(NinjaStatTracker.KEY_TAIJUTSU, 15250.0);
        command("/ninjarank promote " + me());
        assertEquals("tokubetsu_jonin", NinjaRankTracker.getRank(player));

        command("/ninjarank set " + me() + " chunin");
        // Taijutsu is still 15250 from above, so adding kenjutsu gives two S-rank stats. That
        // skips tokubetsu jonin and goes straight to jonin.
        ShinobiPersistedData.get(player).func_74780_a(NinjaStatTracker.KEY_KENJUTSU, 15250.0);
        assertEquals(me() + " has 2 S-rank stats — promoted directly to Jonin!",
                command("/ninjarank promote " + me()).get(0));
        assertEquals("jonin", NinjaRankTracker.getRank(player));
    }

    @Test
    public void setChecksTheRankAndTheCallersLevel() {
        EntityPlayerMP plain = server.func_184103_al().login("RankPlain", false, p -> { });

        // The non-op's set is refused, and the player stays at the starting civilian rank.
        server.func_71187_D().func_71556_a(plain, "/ninjarank set RankPlain kage");
        assertEquals("civilian", NinjaRankTracker.getRank(plain));

        // Rank names are matched ignoring case, so Genin is stored as genin. The invalid hokage
        // that follows leaves genin in place.
        List<String> lines = command("/ninjarank set RankPlain Genin");
        assertEquals("Set RankPlain's rank to Genin", lines.get(0));
        assertEquals("genin", NinjaRankTracker.getRank(plain));
        assertEquals("Invalid rank: hokage", command("/ninjarank set RankPlain hokage").get(0));
        assertEquals("genin", NinjaRankTracker.getRank(plain));
        assertEquals("Usage: /ninjarank set <player> <rank>", command("/ninjarank set RankPlain").get(0));
        assertEquals("Player 'Nobody' cannot be found", command("/ninjarank info Nobody").get(0));
        // A missing subcommand and an unknown one both fall back to the general usage line.
        assertTrue(command("/ninjarank").get(0).startsWith("Usage: /ninjarank <set|promote"));
        assertTrue(command("/ninjarank rename RankPlain").get(0).startsWith("Usage: /ninjarank <set|promote"));
    }

    @Test
    public void switchTrackMovesBetweenRegularAndMedicalRanks() {
        command("/ninjarank set " + me() + " chunin");
        // From chunin, one switch gives Medical Genin and a second gives genin, not chunin. The
        // round trip therefore does not restore the starting rank.
        assertTrue(command("/ninjarank switchtrack " + me()).contains("Switched " + me() + "'s track. New rank: Medical Genin"));
        command("/ninjarank switchtrack " + me());
        assertEquals("genin", NinjaRankTracker.getRank(player));

        command("/ninjarank set " + me() + " kage");
        // Kage has no counterpart on the other track, so the switch is refused and the rank is
        // kept.
        assertTrue(command("/ninjarank switchtrack " + me()).contains("Cannot switch " + me() + "'s track at their current rank (Kage)."));
        assertEquals("kage", NinjaRankTracker.getRank(player));
    }

    @Test
    public void villageOrganizationAndMissingNinShowInInfo() {
        // The stored key is lower case, while the reply shows the full village name.
        assertEquals("Set " + me() + "'s village to Konohagakure (Hidden Leaf)",
                command("/ninjarank village " + me() + " konohagakure").get(0));
        assertEquals("konohagakure", NinjaRankTracker.getVillage(player));
        // Joining akatsuki also marks the player missing-nin, as the reply shows. The flag is
        // cleared on its own later with missing false.
        assertTrue(command("/ninjarank org " + me() + " akatsuki").contains(me() + " is now a Missing-Nin."));
        assertEquals("akatsuki", NinjaAffiliations.getOrganization(player));

        List<String> info = command("/ninjarank info " + me());
        assertTrue(info.toString(), info.contains("Organization: Akatsuki"));
        assertTrue(info.toString(), info.contains("Village: Konohagakure (Hidden Leaf)"));

        command("/ninjarank missing " + me() + " false");
        assertFalse(NinjaRankTracker.isMissingNin(player));
        // Only true or false is accepted for the missing flag.
        assertEquals("'maybe' is not true or false", command("/ninjarank missing " + me() + " maybe").get(0));
        // Clear and clear both remove an affiliation. Info then reports None for village and
        // organization, and No for missing-nin.
        command("/ninjarank village " + me() + " Clear");
        command("/ninjarank org " + me() + " clear");
        info = command("/ninjarank info " + me());
        assertTrue(info.toString(), info.contains("Village: None"));
        assertTrue(info.toString(), info.contains("Organization: None"));
        assertTrue(info.toString(), info.contains("Missing-Nin: No"));
    }

    @Test
    public void subRanksNeedTheirPrerequisite() {
        // anbu_leader requires anbu first. The refusal leaves the registry without it.
        assertTrue(command("/ninjarank subrank add " + me() + " anbu_leader").get(0).contains("does not meet the prerequisites"));
        assertFalse(SubRankRegistry.hasSubRank(player, "anbu_leader"));

        command("/ninjarank subrank add " + me() + " anbu");
        // Sub-rank ids are matched ignoring case. Granting one a second time is reported and not
        // repeated.
        assertEquals("Granted ANBU Leader to " + me(), command("/ninjarank subrank add " + me() + " ANBU_LEADER").get(0));
        assertEquals(me() + " already holds ANBU Leader", command("/ninjarank subrank add " + me() + " anbu_leader").get(0));
        // ANBU Leader is listed before ANBU even though it was granted later, and each is marked
        // secret.
        assertTrue(command("/ninjarank info " + me()).contains("Sub-ranks: ANBU Leader (secret), ANBU (secret)"));

        // Removing works once. A second remove reports that the sub-rank is not held.
        assertEquals("Removed ANBU Leader from " + me(), command("/ninjarank subrank remove " + me() + " anbu_leader").get(0));
        assertEquals(me() + " does not hold ANBU Leader", command("/ninjarank subrank remove " + me() + " anbu_leader").get(0));
        assertEquals("Unknown sub-rank: shogun", command("/ninjarank subrank add " + me() + " shogun").get(0));
        // Only add and remove are accepted, so grant gets the sub-rank usage line.
        assertEquals("Usage: /ninjarank subrank <add|remove> <player> <subrank>",
                command("/ninjarank subrank grant " + me() + " anbu").get(0));
    }
}
