/*
 * Exercises /dojutsu on helmets worn in the head slot: Sharingan patterns and evolutions, resets,
 * eye sharing, Byakugan and Ketsuryugan stages, custom lineages, reload, help and tab completion,
 * the manager screen and the op check. Results are read from the worn stack through static getters
 * of the item classes, so a stack kept from wear only reflects changes while the slot holds that
 * instance. Tests that edit real config files restore the text and reload in a finally, since the
 * folder is shared by the run.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class DojutsuCommandTest extends HostTest {

    private String me() {
        return player.func_70005_c_();
    }

    private ItemStack wear(EntityPlayerMP p, Item item) {
        // A Sharingan is built by createBasicSharingan for the wearer; any other helmet starts as
        // a bare stack.
        ItemStack eye = item == ItemDynamicSharingan.helmet ? ItemDynamicSharingan.createBasicSharingan(p) : new ItemStack(item);
        p.func_184201_a(EntityEquipmentSlot.HEAD, eye);
        return eye;
    }

    @Test
    public void unlockGivesAMangekyoPatternAndEmsSurvivesAPatternChange() {
        ItemStack eye = wear(player, ItemDynamicSharingan.helmet);

        assertEquals("No Mangekyo unlocked yet!", command("/dojutsu unlock ems " + me()).get(0));
        // Unlock takes the player before the pattern, and the pattern matches without case, so
        // Itachi becomes itachi, moving from base.
        assertEquals("\u2713 MS: base \u2192 itachi (" + me() + ")", command("/dojutsu unlock " + me() + " Itachi").get(0));
        assertTrue(ItemDynamicSharingan.hasMangekyoUnlocked(eye));
        assertEquals("itachi", ItemDynamicSharingan.getMangekyoType(eye));

        command("/dojutsu unlock ems");
        assertTrue(ItemDynamicSharingan.hasEternalMangekyo(eye));
        assertEquals("Already Eternal!", command("/dojutsu unlock ems").get(0));
        // EMS is granted once, and a later change to madara keeps the Eternal flag while reporting
        // the old and new pattern.
        assertEquals("\u2713 EMS: itachi \u2192 madara (" + me() + ")", command("/dojutsu unlock " + me() + " madara").get(0));
        assertTrue(ItemDynamicSharingan.hasEternalMangekyo(eye));
        assertEquals("madara", ItemDynamicSharingan.getMangekyoType(eye));

        assertTrue(command("/dojutsu unlock " + me() + " kakashi").get(0).startsWith("Invalid pattern! Valid: itachi, madara"));
        assertEquals("Usage: /dojutsu unlock <player> <pattern>", command("/dojutsu unlock " + me()).get(0));
        // An unknown pattern and a missing one both leave the last pattern in place.
        assertEquals("madara", ItemDynamicSharingan.getMangekyoType(eye));
    }

    @Test
    public void rinneganAndRinneTomoeAreExclusiveEvolutions() {
        ItemStack eye = wear(player, ItemDynamicSharingan.helmet);
        command("/dojutsu unlock " + me() + " itachi");

        // Rinnegan needs EMS, so with only the Mangekyo it is refused.
        assertEquals("Must have Eternal Mangekyo first! Use /dojutsu awaken-ems", command("/dojutsu rinnegan awaken").get(0));
        command("/dojutsu unlock ems");
        assertEquals("Evolved to Rinnegan for " + me(), command("/dojutsu rinnegan awaken").get(0));
        assertTrue(ItemDynamicSharingan.isRinneganUnlocked(eye));
        assertEquals("Evolution: Full Rinnegan", command("/dojutsu rinnegan status").get(1));
        // With full Rinnegan awakened, Rinne-Tomoe is refused and stays unset.
        assertEquals(me() + " already evolved to full Rinnegan!", command("/dojutsu rinnetomoe awaken").get(0));
        assertFalse(ItemDynamicSharingan.isRinneTomoe(eye));

        assertEquals("Rinne Sharingan activated for " + me(), command("/dojutsu rinnesharingan awaken").get(0));
        assertTrue(ItemDynamicSharingan.isRinneSharinganActivated(eye));
        command("/dojutsu rinnesharingan remove");
        assertFalse(ItemDynamicSharingan.isRinneSharinganActivated(eye));

        command("/dojutsu rinnegan remove");
        assertFalse(ItemDynamicSharingan.isRinneganUnlocked(eye));
        // Once the Rinnegan is removed, Rinne-Tomoe can evolve, naming the pattern in use, and
        // then blocks both Rinnegan and the Rinne Sharingan.
        assertEquals("Evolved to Rinne-Tomoe (Itachi) for " + me(), command("/dojutsu rinnetomoe awaken").get(0));
        assertTrue(ItemDynamicSharingan.isRinneTomoe(eye));
        assertEquals(me() + " already evolved to Rinne-Tomoe!", command("/dojutsu rinnegan awaken").get(0));
        assertEquals("Failed to activate Rinne Sharingan!", command("/dojutsu rinnesharingan awaken").get(0));
    }

    @Test
    public void resetKeepsThreeTomoeUnlessFull() {
        wear(player, ItemDynamicSharingan.helmet);
        command("/dojutsu unlock " + me() + " shisui");

        // A reset naming the player drops the Mangekyo and keeps three tomoe; the head slot is
        // read afresh each time.
        assertEquals("Smart reset: " + me() + " to 3-tomoe", command("/dojutsu reset " + me()).get(0));
        assertFalse(ItemDynamicSharingan.hasMangekyoUnlocked(player.func_184582_a(EntityEquipmentSlot.HEAD)));
        assertEquals(3, ItemDynamicSharingan.getTomoeLevel(player.func_184582_a(EntityEquipmentSlot.HEAD)));

        // The FULL argument clears the tomoe to zero, which status reports as 0/3.
        command("/dojutsu reset FULL");
        assertEquals(0, ItemDynamicSharingan.getTomoeLevel(player.func_184582_a(EntityEquipmentSlot.HEAD)));
        assertTrue(command("/dojutsu status").contains("Tomoe: 0/3"));
    }

    @Test
    public void shareGivesTheLeftEyeToAnotherPlayer() {
        EntityPlayerMP friend = server.func_184103_al().login("ShareFriend", false, p -> { });
        ItemStack eye = wear(player, ItemDynamicSharingan.helmet);

        // A freshly built Sharingan counts as unawakened; after a plain reset it can be shared.
        assertEquals("Cannot share unawakened!", command("/dojutsu share ShareFriend").get(0));
        command("/dojutsu reset");
        // The head slot is read again so the share is checked on the stack now worn.
        eye = player.func_184582_a(EntityEquipmentSlot.HEAD);
        assertEquals("\u2713 Shared left eye with ShareFriend", command("/dojutsu share ShareFriend").get(0));

        assertEquals("right", ItemDynamicSharingan.getActiveEye(eye));
        ItemStack received = ItemStack.field_190927_a;
        // The friend's main inventory is scanned for the Sharingan item; if none arrived, received
        // stays empty and the eye check fails.
        for (ItemStack s : friend.field_71071_by.field_70462_a) {
            if (s.func_77973_b() == ItemDynamicSharingan.helmet) received = s;
        }
        assertEquals("left", ItemDynamicSharingan.getActiveEye(received));
        // With the left eye given away the op is one-eyed, and sharing with oneself is refused.
        assertEquals("Already one-eyed!", command("/dojutsu share ShareFriend").get(0));
        assertEquals("Cannot share with yourself!", command("/dojutsu share " + me()).get(0));
    }

    @Test
    public void byakuganAwakensMergesUpToFourAndEvolves() {
        ItemStack eye = wear(player, ItemDynamicByakugan.helmet);

        assertEquals("Must awaken Byakugan first!", command("/dojutsu byakugan evolve").get(0));
        command("/dojutsu byakugan awaken");
        assertEquals(1, ItemDynamicByakugan.getStage(eye));
        assertEquals("Merges: 3/4 for " + me(), command("/dojutsu byakugan merge " + me() + " 3").get(0));
        // The merge amount is not added to the count: a second merge of 3 reports 4/4, not 6, and
        // 5 fails the range check of at most 4.
        assertEquals("Merges: 4/4 for " + me(), command("/dojutsu byakugan merge " + me() + " 3").get(0));
        assertEquals("The number you have entered (5) is too big, it must be at most 4",
                command("/dojutsu byakugan merge " + me() + " 5").get(0));

        command("/dojutsu byakugan evolve");
        assertEquals(2, ItemDynamicByakugan.getStage(eye));
        // Evolving after the merges reaches stage 2 of 2, the Tenseigan, after which merging is
        // refused.
        assertTrue(command("/dojutsu status").contains("Stage: 2/2 (Tenseigan)"));
        assertEquals("Already Tenseigan!", command("/dojutsu byakugan merge").get(0));

        command("/dojutsu byakugan golden");
        assertTrue(ItemDynamicByakugan.isGoldenVariant(eye));
        // golden flips the variant on each call, and reset returns the stage to 0.
        command("/dojutsu byakugan golden");
        assertFalse(ItemDynamicByakugan.isGoldenVariant(eye));
        command("/dojutsu byakugan reset");
        assertEquals(0, ItemDynamicByakugan.getStage(eye));
    }

    @Test
    public void ketsuryuganAwakensOnce() {
        ItemStack eye = wear(player, ItemDynamicKetsuryugan.helmet);

        // The success line is searched in all output rather than taken as the first line.
        assertTrue(command("/dojutsu ketsuryugan awaken").contains("Awakened Ketsuryugan for " + me()));
        assertTrue(ItemDynamicKetsuryugan.getStage(player.func_184582_a(EntityEquipmentSlot.HEAD)) >= 1);
        assertEquals("Already awakened!", command("/dojutsu ketsuryugan awaken " + me()).get(0));
        // Byakugan subcommands check the helmet type, so a Ketsuryugan wearer is refused.
        assertEquals(me() + " is not wearing Dynamic Byakugan!", command("/dojutsu byakugan awaken").get(0));
    }

    @Test
    public void aCustomLineageIsAssignedOnceTheConfigAllowsThePlayer() throws Exception {
        File file = new File(configDir, "dynamicdojutsu/Custom_Dojutsu.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ItemStack eye = wear(player, ItemDynamicSharingan.helmet);
        try {
            assertEquals(me() + " is not allowed to use lineage: example_sharingan",
                    command("/dojutsu custom assign " + me() + " example_sharingan").get(0));

            // replaceFirst sets only the first placeholder to the player's UUID, which must belong
            // to example_sharingan for the assign below to pass; reload then reads the file again.
            Files.write(file.toPath(), text.replaceFirst("your-uuid-here", player.func_110124_au().toString())
                    .getBytes(StandardCharsets.UTF_8));
            assertTrue(command("/dojutsu reload").contains("\u2713 ALl Configs reloaded successfully!"));

            // Lineage ids match without case, and the helmet's custom_lineage tag stores the
            // lower-case id.
            assertEquals("\u2713 Assigned 'Example Custom Sharingan' to " + me(),
                    command("/dojutsu custom assign " + me() + " EXAMPLE_SHARINGAN").get(0));
            assertEquals("example_sharingan", eye.func_77978_p().func_74779_i("custom_lineage"));
            assertTrue(command("/dojutsu status").contains("Custom Lineage: Example Custom Sharingan"));

            assertTrue(command("/dojutsu custom available " + me()).contains("  example_sharingan - Example Custom Sharingan"));
            command("/dojutsu custom remove " + me());
            assertFalse(eye.func_77978_p().func_74764_b("custom_lineage"));
            assertEquals(me() + " has no custom lineage assigned.", command("/dojutsu custom remove " + me()).get(0));
            command("/dojutsu custom assign " + me() + " example_sharingan");
            // Wipe counts the tags it removed; one assignment gives 1.
            assertEquals("Wiped 1 custom lineage tag(s) from " + me() + "'s helmet.", command("/dojutsu custom wipe " + me()).get(0));
            assertFalse(eye.func_77978_p().func_74764_b("custom_lineage"));
            assertEquals("Lineage not found: nope", command("/dojutsu custom assign " + me() + " nope").get(0));
        } finally {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
        }
    }

    @Test
    public void aKetsuryuganLineageAllowedToThePlayerIsListedAsAvailable() {
        CustomDojutsuConfig.KetsuryuganLineage lineage = new CustomDojutsuConfig.KetsuryuganLineage();
        lineage.display_name = "Blood Clan";
        lineage.player_uuid = player.func_110124_au().toString();
        // The saved lineage shows up in the available list, and the finally deletes it so later
        // tests don't list it.
        CustomDojutsuConfig.saveKetsuryuganLineage("blood_clan", lineage);
        try {
            assertTrue(command("/dojutsu custom available " + me()).contains("  blood_clan - Blood Clan"));
        } finally {
            CustomDojutsuConfig.deleteKetsuryuganLineage("blood_clan");
        }
    }

    @Test
    public void helpAndTabOfferOnlyRinneActionsTheCommandHandles() {
        wear(player, ItemDynamicSharingan.helmet);
        DojutsuCommand dojutsu = new DojutsuCommand();
        // Tab completion after the prefix rinne must give exactly these three, in this order.
        List<String> subs = dojutsu.func_184883_a(server, player, new String[] {"rinne"}, null);
        assertEquals(Arrays.asList("rinnegan", "rinnetomoe", "rinnesharingan"), subs);

        List<String> offered = new ArrayList<>(Arrays.asList(command("/dojutsu").get(4).split("  \\|  ")));
        for (String sub : subs) offered.add(sub + " " + String.join("|", dojutsu.func_184883_a(server, player, new String[] {sub, ""}, null)));
        for (String entry : offered) {
            for (String action : entry.split(" ")[1].split("\\|")) {
                // Each name and action pair is run once; only the first reply line is checked, and
                // it must not start with Unknown.
                assertFalse(entry, command("/dojutsu " + entry.split(" ")[0] + " " + action).get(0).startsWith("Unknown"));
            }
        }
    }

    @Test
    public void reloadReadsTheEditedConfigFiles() throws Exception {
        Path settings = new File(configDir, "dynamicdojutsu/Dojutsu_Settings.cfg").toPath();
        Path stats = new File(configDir, "dynamicdojutsu/Ninja_Stats.cfg").toPath();
        String settingsText = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
        String statsText = new String(Files.readAllBytes(stats), StandardCharsets.UTF_8);
        wear(player, ItemDynamicSharingan.helmet);
        try {
            Files.write(settings, settingsText.replace("Tomoe1BattleXP=1000.0", "Tomoe1BattleXP=1234").getBytes(StandardCharsets.UTF_8));
            Files.write(stats, statsText.replace("maxLevel=80", "maxLevel=40").getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");

            // The edited Tomoe1BattleXP is read as a number and shown as 1234.0, and maxLevel 40
            // gives a taijutsu cap of 40 × 250 = 10000.
            assertTrue(command("/dojutsu status").contains("1-Tomoe: \u2717 (1234.0)"));
            assertTrue(command("/ninjastat get taijutsu " + me()).get(0).contains(" / 10000 "));
        } finally {
            Files.write(settings, settingsText.getBytes(StandardCharsets.UTF_8));
            Files.write(stats, statsText.getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
        }
    }

    @Test
    public void guiOpensTheLineageManager() {
        command("/dojutsu gui");

        assertTrue(mc.field_71462_r instanceof GuiCustomDojutsuManager);
        // The screen is closed so no later test starts with it open.
        mc.closeScreen();
    }

    @Test
    public void statusNeedsADynamicHelmetAndTheCommandNeedsAnOp() {
        EntityPlayerMP plain = server.func_184103_al().login("DojutsuPlain", false, p -> { });
        ItemStack theirs = wear(plain, ItemDynamicByakugan.helmet);

        server.func_71187_D().func_71556_a(plain, "/dojutsu byakugan awaken");
        // From the non-op the awaken does nothing, while the op naming that player raises the
        // stage to 1.
        assertEquals(0, ItemDynamicByakugan.getStage(theirs));
        command("/dojutsu byakugan awaken DojutsuPlain");
        assertEquals(1, ItemDynamicByakugan.getStage(theirs));

        // The op wears no helmet here, so status without a name fails, while naming the other
        // player prints their Byakugan header.
        assertEquals(me() + " is not wearing a dojutsu helmet.", command("/dojutsu status").get(0));
        assertEquals("=== DojutsuPlain's Byakugan ===", command("/dojutsu status DojutsuPlain").get(0));
        assertEquals("Unknown subcommand: awaken", command("/dojutsu awaken").get(0));
        assertEquals("====== Dojutsu Commands ======", command("/dojutsu").get(0));
    }
}
