/*
 * Works the custom dojutsu lineage manager with mouse clicks and typed text, then checks the
 * lineages saved through CustomDojutsuConfig. Positions are given in the manager's panel space,
 * and click() turns them into screen pixels using the open manager's current offset and scale.
 * Helpers save lineages straight to the config before /dojutsu gui opens the manager, so they show
 * up in its list. The tests cover creation with ID checks, list refresh, tab switches, rename,
 * delete, cancel, UUID row removal, ability reordering, and a save after the config file was left
 * broken.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The custom dojutsu lineage manager (/dojutsu gui): a lineage created, renamed and deleted from
 * its screens. The manager lays out a 560x380 panel scaled by drawScale; positions below are in
 * that panel space: the Sharingan "+ New" at (521, 30), Sharingan rows from y 40 (28 each), the
 * view's Edit at (324, 369), Rename at (423, 369) and Delete at (529, 369), the delete confirmation
 * at (330, 239), the view's Back at (31, 368); in the Sharingan editor the Identity tab at (95, 27),
 * the Tomoe tab at (280, 27), the Display Name field at (331, 61), "Can evolve to MS" at (13, 128),
 * the player UUID rows from y 272 (17 each) with their remove buttons at x 537, Cancel at (43, 367)
 * and Save at (502, 366).
 */
public class CustomDojutsuManagerTest extends HostTest {

    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private static GuiCustomDojutsuManager manager() {
        // Casts the current screen, so it fails unless the manager is the screen shown.
        return (GuiCustomDojutsuManager) mc.field_71462_r;
    }

    private static void click(int panelX, int panelY) throws Exception {
        GuiCustomDojutsuManager gui = manager();
        // Worked: with panelX 20 and drawScale 0.5, panel x 100 becomes round(120 * 0.5) = 60 on
        // screen.
        mc.clickAt(Math.round((gui.panelX + panelX) * gui.drawScale), Math.round((gui.panelY + panelY) * gui.drawScale));
    }

    private static void openLineage(String id) throws Exception {
        List<String> ids = new ArrayList<>(manager().getSharinganLineages().keySet());
        // A lineage's row comes from its place among the keys of getSharinganLineages, with rows
        // 28 tall from y 40, clicked at mid-height. The third id is clicked at 40 + 56 + 14 = 110,
        // so the order of that map decides which lineage opens.
        click(100, 40 + 28 * ids.indexOf(id) + 14);
    }

    private static CustomDojutsuConfig.SharinganLineage sharingan(String id) {
        CustomDojutsuConfig.SharinganLineage lineage = new CustomDojutsuConfig.SharinganLineage();
        lineage.display_name = id;
        lineage.player_uuids = new ArrayList<>();
        // Saved at once, so the lineage is in the config before the manager is opened.
        CustomDojutsuConfig.saveSharinganLineage(id, lineage);
        return lineage;
    }

    @Test
    public void aLineageIsCreatedFromTheNewForm() throws Exception {
        command("/dojutsu gui");
        assertTrue(mc.field_71462_r instanceof GuiCustomDojutsuManager);

        click(521, 30);
        assertTrue(mc.drawCurrentScreen().contains("New Custom Lineage"));
        mc.typeText("Bad Id\n");
        // An ID with a capital and a space is refused with the allowed-characters message, and no
        // lineage is saved.
        assertTrue(mc.drawCurrentScreen().contains("ID must contain only: a-z  0-9  _  -"));
        assertFalse(CustomDojutsuConfig.hasSharinganLineage("bad id"));

        // Six backspaces erase "Bad Id" before the valid ID is typed.
        mc.typeText("\b\b\b\b\b\bgui_made\n");
        tick(1);
        assertTrue(CustomDojutsuConfig.hasSharinganLineage("gui_made"));
        assertEquals("gui_made", CustomDojutsuConfig.getSharinganLineage("gui_made").display_name);

        mc.closeScreen();
        command("/dojutsu gui");
        click(521, 30);
        mc.typeText("gui_made\n");
        tick(1);
        // Creating the same ID again is refused with a chat message.
        assertTrue(chat.contains("[CustomDojutsu] A lineage with ID 'gui_made' already exists."));
    }

    @Test
    public void theListShowsALineageCreatedWhileTheManagerIsOpen() throws Exception {
        command("/dojutsu gui");
        click(521, 30);
        mc.typeText("gui_listed\n");
        tick(1);
        // Save and then Back return to the list, which must already show the new row as "id —
        // display name".
        click(502, 366);
        tick(1);
        click(31, 368);

        assertTrue(mc.drawCurrentScreen().stream().anyMatch(line -> line.startsWith("gui_listed \u2014 gui_listed")));
    }

    @Test
    public void editsOnATabThatIsLeftAreSaved() throws Exception {
        command("/dojutsu gui");
        click(521, 30);
        mc.typeText("gui_tabs\n");
        tick(1);
        click(331, 61);
        // Eight backspaces clear the default display name gui_tabs before Clan is typed.
        mc.typeText("\b\b\b\b\b\b\b\bClan");
        click(13, 128);
        // Switching to the Tomoe tab and back before saving must keep the edited name and the
        // ticked checkbox.
        click(280, 27);
        click(95, 27);
        click(502, 366);
        tick(1);

        assertEquals("Clan", CustomDojutsuConfig.getSharinganLineage("gui_tabs").display_name);
        assertTrue(CustomDojutsuConfig.getSharinganLineage("gui_tabs").can_evolve_to_ms);
    }

    @Test
    public void aLineageIsRenamedAndDeletedFromItsView() throws Exception {
        sharingan("to_rename");
        sharingan("to_delete");
        command("/dojutsu gui");

        openLineage("to_rename");
        click(423, 369);
        // Nine backspaces clear to_rename before the new ID is typed.
        mc.typeText("\b\b\b\b\b\b\b\b\brenamed_line\n");
        tick(1);
        assertFalse(CustomDojutsuConfig.hasSharinganLineage("to_rename"));
        assertTrue(CustomDojutsuConfig.hasSharinganLineage("renamed_line"));

        mc.closeScreen();
        command("/dojutsu gui");
        openLineage("to_delete");
        click(529, 369);
        // Delete first shows a confirmation naming the lineage; only the click on the confirm
        // button removes it.
        assertTrue(mc.drawCurrentScreen().stream().anyMatch(line -> line.contains("to_delete")));
        click(330, 239);
        tick(1);
        assertFalse(CustomDojutsuConfig.hasSharinganLineage("to_delete"));
    }

    @Test
    public void cancelAfterATabSwitchShowsTheLineageAsItWas() throws Exception {
        sharingan("gui_cancel");
        command("/dojutsu gui");
        openLineage("gui_cancel");
        click(324, 369);
        click(331, 61);
        // Ten backspaces clear gui_cancel; Cancel must drop the typed name even after a tab
        // switch.
        mc.typeText("\b\b\b\b\b\b\b\b\b\bDropped");
        click(280, 27);
        click(43, 367);

        List<String> drawn = mc.drawCurrentScreen();
        assertTrue(drawn.contains("gui_cancel"));
        assertFalse(drawn.contains("Dropped"));
    }

    @Test
    public void removeTakesTheClickedUuidRowAfterAnEarlierRowWasCleared() throws Exception {
        CustomDojutsuConfig.SharinganLineage lineage = sharingan("gui_uuids");
        lineage.player_uuids = new ArrayList<>(Arrays.asList("aaa", "bbb", "ccc"));
        CustomDojutsuConfig.saveSharinganLineage("gui_uuids", lineage);
        command("/dojutsu gui");
        openLineage("gui_uuids");
        click(324, 369);
        click(100, 272);
        mc.typeText("\b\b\b");
        // The first UUID row has been emptied, then the remove button of the third row, at 272 + 2
        // * 17 = 306, is clicked; the saved list must hold only bbb.
        click(537, 272 + 2 * 17);
        click(502, 366);
        tick(1);

        assertEquals(Arrays.asList("bbb"), CustomDojutsuConfig.getSharinganLineage("gui_uuids").player_uuids);
    }

    @Test
    public void theDownArrowSwapsTheAbilityWithTheNextSlottedOnePastSusanoo() throws Exception {
        CustomDojutsuConfig.SharinganLineage lineage = sharingan("gui_order");
        lineage.ms_abilities = new ArrayList<>(Arrays.asList("amaterasu", "susanoo", "tsukuyomi"));
        CustomDojutsuConfig.saveSharinganLineage("gui_order", lineage);
        command("/dojutsu gui");
        openLineage("gui_order");
        click(324, 369);
        click(280, 27);
        // the MS list's first row (amaterasu) starts at (8, 140); its down arrow spans x 260-269
        click(265, 147);
        click(502, 366);
        tick(1);

        // Pressing down on amaterasu swaps it with tsukuyomi, not with susanoo, which sits between
        // them.
        assertEquals(Arrays.asList("tsukuyomi", "susanoo", "amaterasu"),
                CustomDojutsuConfig.getSharinganLineage("gui_order").ms_abilities);
    }

    @Test
    public void aSaveAfterTheFileWasBrokenByHandKeepsTheCustomAbilityNames() throws Exception {
        File file = new File(configDir, "dynamicdojutsu/Custom_Dojutsu.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        try {
            // Replaces the whole custom_ability_names object, up to its first closing brace, with
            // a single kamui entry.
            Files.write(file.toPath(), text.replaceFirst("\"custom_ability_names\": \\{[^}]*}", "\"custom_ability_names\": {\"kamui\": \"Void Step\"}")
                    .getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
            // After the reload picks up the custom name, the file is overwritten with unfinished
            // JSON. Saving a lineage must still write "Void Step", so the name loaded before the
            // file broke is kept.
            Files.write(file.toPath(), "{ \"custom_sharingan\": {".getBytes(StandardCharsets.UTF_8));

            sharingan("after_typo");

            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"Void Step\""));
        } finally {
            // The original text is written back and reloaded so later tests see the usual config.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
        }
    }
}
