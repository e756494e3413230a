/*
 * Drives the school hub and the three skill-tree screens the way a player would: it presses the
 * hub key binding and clicks fixed GUI coordinates. Unlocks, ranks and skill points are then read
 * back from NinjaStatTracker, and refusal texts from the last action-bar line. Points are granted
 * through the /ninjastat command, and addPoints clears the action bar afterwards so later checks
 * see only messages from the screens or server. click ticks once after every click so that any
 * packet the screen sends is handled before assertions run. One test skips the screens and sends
 * PacketUnlockSkillNode directly, to show the server repeats the client's checks.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.gui.moveset.GuiMovesetScreen;
import com.velralio.shinobiaddon.gui.schools.GuiGenjutsuSchool;
import com.velralio.shinobiaddon.gui.schools.GuiKenjutsuSchool;
import com.velralio.shinobiaddon.gui.schools.GuiSchoolHub;
import com.velralio.shinobiaddon.gui.schools.GuiTaijutsuSchool;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketUnlockSkillNode;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.Arrays;
import java.util.TreeSet;

import net.minecraft.client.settings.KeyBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The school hub (H) and the Taijutsu, Kenjutsu and Genjutsu skill trees: opened, drawn and
 * clicked as a player would, with the node unlocks the server grants or refuses. The GUI is
 * 427x240 (854x480 display at GUI scale 2); positions are where the screens draw their parts.
 */
public class SchoolScreensTest extends HostTest {

    /**
     * Positions in the 427x240 scaled GUI. The circles and arrows are on the hub. FOUNDATION
     * through TAB_INNER_ARTS are on the Taijutsu screen. The SCHOOL_ positions are shared by the
     * Kenjutsu and Genjutsu screens, which the last test runs through with the same clicks.
     */
    private static final int[] TAIJUTSU_CIRCLE = {213, 158};
    private static final int[] GENJUTSU_CIRCLE = {106, 81};
    private static final int[] KENJUTSU_CIRCLE = {320, 81};
    private static final int[] BACK_ARROW = {40, 200};
    private static final int[] MOVES_ARROW = {387, 200};
    private static final int[] FOUNDATION = {43, 117};
    private static final int[] GEN_CONDITIONING = {120, 83};
    private static final int[] GATE_1 = {43, 91};
    private static final int[] SF_ENTRY = {43, 156};
    private static final int[] TAB_STRONG_FIST = {85, 15};
    private static final int[] TAB_INNER_ARTS = {385, 15};
    private static final int[] SCHOOL_FOUNDATION = {48, 117};
    private static final int[] SCHOOL_FIRST_RANKED = {100, 89};
    private static final int[] SCHOOL_SECOND_TIER = {164, 89};
    private static final int[] SCHOOL_SECOND_TAB = {150, 15};

    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    /**
     * Finds a binding by its description key; Optional.get throws when none matches, so a renamed
     * key fails the test rather than silently pressing nothing.
     */
    private static KeyBinding key(String name) {
        return Arrays.stream(mc.field_71474_y.field_74324_K).filter(k -> k.func_151464_g().equals(name)).findFirst().get();
    }

    private static void click(int[] at) throws Exception {
        mc.clickAt(at[0], at[1]);
        tick(1);
    }

    private void openTaijutsuSchool() throws Exception {
        mc.pressKey(key("key.dynamicdojutsu.school_hub"), 1);
        click(TAIJUTSU_CIRCLE);
        assertTrue(mc.field_71462_r instanceof GuiTaijutsuSchool);
    }

    private void addPoints(int n) {
        // Clearing the action bar after the command means a later last-line check cannot read the
        // command's own output.
        command("/ninjastat add skillpoints " + player.func_70005_c_() + " " + n);
        actionBar.clear();
    }

    @Test
    public void hubLeadsToEachSchoolTheMovesetAndTheInfoCard() throws Exception {
        addPoints(2);
        mc.pressKey(key("key.dynamicdojutsu.school_hub"), 1);
        assertTrue(mc.field_71462_r instanceof GuiSchoolHub);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("S H I N O B I   S C H O O L S", "Skill Points: 2", "2 points")));

        // Each row pairs a hub position with the screen class it must open; the back arrow on
        // every one of them has to return to the hub.
        Object[][] routes = {{TAIJUTSU_CIRCLE, GuiTaijutsuSchool.class}, {GENJUTSU_CIRCLE, GuiGenjutsuSchool.class},
                {KENJUTSU_CIRCLE, GuiKenjutsuSchool.class}, {MOVES_ARROW, GuiMovesetScreen.class}};
        for (Object[] route : routes) {
            click((int[]) route[0]);
            assertEquals(route[1], mc.field_71462_r.getClass());
            click(BACK_ARROW);
            assertTrue(mc.field_71462_r instanceof GuiSchoolHub);
        }

        // The back arrow on the hub itself leads to the ninja info card.
        click(BACK_ARROW);
        assertTrue(mc.field_71462_r instanceof GuiNinjaInfoCard);
    }

    @Test
    public void aDisabledSchoolIsShownLockedAndItsNodesAreRefused() throws Exception {
        // Static flag shared by all tests, restored in the finally even when an assertion fails.
        TaijutsuConfig.enableKenjutsuSystem = false;
        try {
            mc.pressKey(key("key.dynamicdojutsu.school_hub"), 1);
            assertTrue(mc.drawCurrentScreen().contains("DISABLED"));
            click(KENJUTSU_CIRCLE);
            // Clicking the disabled circle keeps the hub open; the packet below checks that the
            // server refuses the node as well.
            assertTrue(mc.field_71462_r instanceof GuiSchoolHub);

            JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode("kj_foundation", 0));
            tick(1);
            assertFalse(NinjaStatTracker.isNodeUnlocked(player, "kj_foundation"));
        } finally {
            TaijutsuConfig.enableKenjutsuSystem = true;
        }
    }

    @Test
    public void taijutsuNodesUnlockAndSpendSkillPoints() throws Exception {
        openTaijutsuSchool();

        // The foundation unlocks with 0 points and also grants basic_kick and basic_strike.
        // Comparing TreeSets ignores the order the tracker returns the nodes in.
        click(FOUNDATION);
        assertEquals(1, NinjaStatTracker.getNodeRank(player, "taijutsu_foundation"));
        assertEquals(new TreeSet<>(Arrays.asList("basic_kick", "basic_strike", "taijutsu_foundation")),
                new TreeSet<>(NinjaStatTracker.getUnlockedSkillNodes(player)));

        click(GEN_CONDITIONING);
        assertEquals("Need 1 pts, have 0.", actionBar.get(actionBar.size() - 1));
        assertEquals(0, NinjaStatTracker.getNodeRank(player, "gen_conditioning"));

        // Worked points: 3 granted, two clicks at 1 point each take gen_conditioning to rank 2,
        // leaving 3 - 1 - 1 = 1, which the screen must also draw.
        addPoints(3);
        click(GEN_CONDITIONING);
        click(GEN_CONDITIONING);
        assertEquals(2, NinjaStatTracker.getNodeRank(player, "gen_conditioning"));
        assertEquals(1, NinjaStatTracker.getSkillPoints(player));
        assertTrue(mc.drawCurrentScreen().contains("Skill Points: 1"));
    }

    @Test
    public void taijutsuScreenRefusesWhatItsRulesForbid() throws Exception {
        // Twenty points make sure every refusal below comes from a rule rather than a shortage;
        // the unchanged total at the end shows nothing was charged.
        addPoints(20);
        openTaijutsuSchool();

        // Clicked before the foundation, so its prerequisite is missing.
        click(GEN_CONDITIONING);
        assertEquals("Unlock prerequisite nodes first!", actionBar.get(actionBar.size() - 1));

        click(FOUNDATION);
        // A second click on an unlocked foundation reports it rather than ranking it up.
        click(FOUNDATION);
        assertEquals("Already unlocked! Equip via Equipped Moves.", actionBar.get(actionBar.size() - 1));

        click(TAB_INNER_ARTS);
        assertTrue(mc.drawCurrentScreen().contains("Inner Arts — Taijutsu"));
        // On the Inner Arts tab, the first gate needs B-Rank Taijutsu.
        click(GATE_1);
        assertEquals("Requires B-Rank Taijutsu.", actionBar.get(actionBar.size() - 1));

        click(TAB_STRONG_FIST);
        assertTrue(mc.drawCurrentScreen().contains("PREVIEW — learn this style with its scroll to spend points here"));
        // The Strong Fist tab is only a preview until the style is learned from its scroll.
        click(SF_ENTRY);
        assertEquals("Use the respective style scroll to unlock this style.", actionBar.get(actionBar.size() - 1));

        assertEquals(new TreeSet<>(Arrays.asList("basic_kick", "basic_strike", "taijutsu_foundation")),
                new TreeSet<>(NinjaStatTracker.getUnlockedSkillNodes(player)));
        assertEquals(20, NinjaStatTracker.getSkillPoints(player));
    }

    @Test
    public void theServerRechecksEveryUnlockRequest() {
        // Each pair is a node id and the server's refusal text; the client screens are not
        // involved, so only the server's checks are tested.
        String[][] refusals = {
                {"gen_conditioning", "Unlock prerequisites first."},
                {"sf_entry", "You must learn this style with a scroll before unlocking nodes in it."},
                {"gate_1", "Requires B-Rank Taijutsu to unlock."},
                {"kj_precision", "Requires D-Rank Kenjutsu to unlock."},
        };
        for (String[] refusal : refusals) {
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(refusal[0], 0));
            tick(1);
            assertEquals(refusal[1], actionBar.get(actionBar.size() - 1));
            assertFalse(NinjaStatTracker.isNodeUnlocked(player, refusal[0]));
        }

        // Both packets are handled in the same tick. The free foundation unlocks first, so
        // gen_conditioning then fails on points rather than on prerequisites; this relies on the
        // packets being handled in send order.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode("taijutsu_foundation", 0));
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode("gen_conditioning", 0));
        tick(1);
        assertEquals("Not enough skill points to unlock that node.", actionBar.get(actionBar.size() - 1));

        // Learning the style directly and granting one point lets sf_entry unlock, using up that
        // point.
        NinjaStatTracker.unlockTaijutsuStyle(player, "strong_fist");
        addPoints(1);
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode("sf_entry", 0));
        tick(1);
        assertTrue(NinjaStatTracker.isNodeUnlocked(player, "sf_entry"));
        assertEquals(0, NinjaStatTracker.getSkillPoints(player));
        assertEquals(0, NinjaStatTracker.getSkillPoints(mc.field_71439_g));
    }

    @Test
    public void kenjutsuAndGenjutsuTreesUnlockTheirOwnNodes() throws Exception {
        addPoints(2);
        // Each row holds the hub circle, the node id prefix, the school's display name and the
        // message shown on its second tab.
        Object[][] schools = {{KENJUTSU_CIRCLE, "kj_", "Kenjutsu", "This kenjutsu path has not been founded yet."},
                {GENJUTSU_CIRCLE, "gj_", "Genjutsu", "This genjutsu path has not been founded yet."}};
        for (Object[] school : schools) {
            mc.pressKey(key("key.dynamicdojutsu.school_hub"), 1);
            click((int[]) school[0]);
            String prefix = (String) school[1];

            click(SCHOOL_FIRST_RANKED);
            assertEquals("Unlock prerequisite nodes first!", actionBar.get(actionBar.size() - 1));
            click(SCHOOL_FOUNDATION);
            click(SCHOOL_FIRST_RANKED);
            assertTrue(NinjaStatTracker.isNodeUnlocked(player, prefix + "foundation"));
            // The first ranked node is kj_grip for Kenjutsu and gj_focus for Genjutsu. Each costs
            // 1 point, so the two schools use both points added above and leave 0.
            assertEquals(1, NinjaStatTracker.getNodeRank(player, prefix + (prefix.equals("kj_") ? "grip" : "focus")));

            click(SCHOOL_SECOND_TIER);
            // The second-tier node needs a D-Rank in that school.
            assertEquals("Requires D-Rank " + school[2] + ".", actionBar.get(actionBar.size() - 1));
            click(SCHOOL_SECOND_TAB);
            assertEquals(school[3], actionBar.get(actionBar.size() - 1));
            // Closing the screen lets the next loop's key press open the hub fresh.
            mc.closeScreen();
        }
        assertEquals(0, NinjaStatTracker.getSkillPoints(player));
    }
}
