/*
 * Exercises the Dojutsu Medical Scroll, which is used from the main hand. It opens the awakening
 * container and screen only when a suitable awakened eye is in the inventory. The Awaken button
 * has the server combine the eyes in the window's Eye and Donor slots into its Result slot. Eyes
 * are moved as a mouse would move them, by picking a stack up from a player slot and dropping it
 * on a window slot, and the outcome is read straight from the server container's slots. Refusals
 * are checked through the last action-bar message: missing certification, a donor of the player's
 * own bloodline, and a result still waiting in the output slot.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Dojutsu Medical Scroll opens the awakening window (GUI 150) on both sides; its Awaken button
 * has the server run the procedure on the eyes placed in the window's slots.
 */
public class EMSAwakeningScrollTest extends HostTest {

    /**
     * Clears any screen before and after each test, since the client object is shared between
     * tests.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private EntityPlayerMP otherPlayer(String name) {
        // Logs a second player into the server; eyes created for it count as a different bloodline
        // from the test player's.
        return server.func_184103_al().login(name, false, p -> { });
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, Slot> scrollSlots() {
        // The server container also supplies its slots keyed by window index; the tests read keys
        // 0, 1 and 2 as the Eye, Donor and Result slots.
        return ((Supplier<Map<Integer, Slot>>) player.field_71070_bA).get();
    }

    private void earn(String id) {
        command("/advancement grant " + player.func_70005_c_() + " only " + id);
    }

    /** Clicks a slot of the open window where the screen shows it, as the mouse would. */
    private void click(int slot) throws Exception {
        // Looks the slot up in the open screen's container and asks the screen where it is drawn;
        // adding 8 to each coordinate clicks the middle of the 16-pixel slot instead of its
        // corner.
        GuiContainer gui = (GuiContainer) mc.field_71462_r;
        int[] at = gui.hostSlotAt(gui.field_147002_h.func_75139_a(slot));
        mc.clickAt(at[0] + 8, at[1] + 8);
    }

    private void useScroll() {
        // The scroll goes into the main hand and is used with a right click, the same path a
        // player takes.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL));
        mc.rightClick(0);
    }

    /** Puts an Itachi Mangekyo of each owner in hotbar slots 1, 2, ..., earns the scroll's advancements and opens it. */
    private void openWithMangekyos(EntityPlayerMP... owners) {
        for (int i = 0; i < owners.length; i++) {
            // Each eye starts as a basic Sharingan bound to its owner and is then unlocked to the
            // Itachi Mangekyo, so the owner decides whether a pair is a valid donation.
            ItemStack eye = ItemDynamicSharingan.createBasicSharingan(owners[i]);
            ItemDynamicSharingan.unlockMangekyo(eye, "itachi");
            player.field_71071_by.field_70462_a.set(i + 1, eye);
        }
        earn("narutomod:achievementmedicalgenin");
        earn("narutomod:mangekyosharinganopened");
        useScroll();
    }

    /** Moves the eyes in two window slots into the primary and donor slots and clicks Awaken. */
    private void awaken(int primary, int donor) throws Exception {
        // Each pair of clicks picks an eye up from a player slot and drops it on a window slot, so
        // window slot 0 gets the primary eye and slot 1 the donor.
        click(primary);
        click(0);
        click(donor);
        click(1);
        mc.clickButton("Awaken");
        // The tick lets the server act on the Awaken request before the slots and messages are
        // checked.
        tick(1);
    }

    @Test
    public void theScrollOpensTheWindowOnlyForAnAwakenedEye() {
        useScroll();
        // With no eye in the inventory, the scroll only reports that an awakened eye is needed.
        assertEquals("You must have awakened a Sharingan or Byakugan to use this scroll!", actionBar.get(actionBar.size() - 1));

        // A plain Sharingan is not enough: without a Mangekyo the message changes and the window
        // stays closed.
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemDynamicSharingan.helmet));
        useScroll();
        assertEquals("This scroll requires Mangekyo Sharingan for EMS awakening.", actionBar.get(actionBar.size() - 1));
        assertEquals(null, mc.field_71462_r);

        // A Byakugan in the inventory opens the Tenseigan procedure, so both the server container
        // and the client window must appear with their labels.
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemDynamicByakugan.helmet));
        useScroll();
        assertEquals("Opening Tenseigan Awakening procedure...", actionBar.get(actionBar.size() - 1));
        assertTrue(player.field_71070_bA instanceof GuiEMSAwakeningScroll.ContainerEMSScroll);
        assertTrue(mc.field_71462_r instanceof GuiEMSAwakeningScroll.GuiEMSScrollWindow);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("Medical Scroll Awakening", "Eye", "Donor", "Result")));
    }

    @Test
    public void awakenMergesADonorByakuganIntoThePlayersEye() throws Exception {
        // The plain Byakugan in slot 6 lets the scroll open; slots 1 and 2 hold the player's own
        // awakened eyes, and slot 3 holds an eye from another player.
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemDynamicByakugan.helmet));
        player.field_71071_by.field_70462_a.set(1, ItemDynamicByakugan.createAwakenedByakugan(player));
        player.field_71071_by.field_70462_a.set(2, ItemDynamicByakugan.createAwakenedByakugan(player));
        player.field_71071_by.field_70462_a.set(3, ItemDynamicByakugan.createAwakenedByakugan(otherPlayer("ByakuganDonor")));
        useScroll();
        // the window's slots 0 to 2, then the player's: hotbar slot n is window slot 30 + n
        click(31);
        click(0);
        click(32);
        click(1);

        mc.clickButton("Awaken");
        tick(1);
        // Without the Medical Genin advancement, the procedure is refused.
        assertEquals("You need Medical Genin certification to perform this procedure!", actionBar.get(actionBar.size() - 1));

        earn("narutomod:achievementmedicalgenin");
        earn("narutomod:byakuganopened");
        mc.clickButton("Awaken");
        tick(1);
        assertEquals("Cannot merge your own Byakugan! Must be from different bloodlines.", actionBar.get(actionBar.size() - 1));

        // Hotbar slot 3 holds the other player's eye, and dropping it on window slot 1 puts it in
        // the Donor slot.
        click(33);
        click(1);
        mc.clickButton("Awaken");
        tick(1);

        // A successful merge leaves one Byakugan with a merge count of 1 in the Result slot and
        // empties both input slots, and chat reports progress 1 of 4.
        ItemStack merged = scrollSlots().get(2).func_75211_c();
        assertEquals(ItemDynamicByakugan.helmet, merged.func_77973_b());
        assertEquals(1, ItemDynamicByakugan.getMergeCount(merged));
        assertTrue(scrollSlots().get(0).func_75211_c().func_190926_b());
        assertTrue(scrollSlots().get(1).func_75211_c().func_190926_b());
        assertTrue(chat.containsAll(Arrays.asList("✦ BYAKUGAN MERGE SUCCESSFUL ✦", "Progress: 1/4 merges")));
    }

    @Test
    public void awakenGivesTheEternalMangekyoOnlyWithAnotherOwnersEye() throws Exception {
        EntityPlayerMP donor = otherPlayer("SharinganDonor");
        // Hotbar slots 1 and 2 get the player's own Mangekyos and slot 3 the donor's, so the first
        // awaken pairs two eyes of one bloodline and is refused.
        openWithMangekyos(player, player, donor);
        awaken(31, 32);
        assertEquals("You cannot use your own eyes as a donor! The bloodlines must be different.", actionBar.get(actionBar.size() - 1));

        click(33);
        click(1);
        mc.clickButton("Awaken");
        tick(1);
        // With the other owner's eye in the Donor slot, the result carries the Eternal Mangekyo.
        assertTrue(ItemDynamicSharingan.hasEternalMangekyo(scrollSlots().get(2).func_75211_c()));
    }

    @Test
    public void aResultLeftInTheWindowIsNotReplacedByTheNextAwakening() throws Exception {
        EntityPlayerMP donor = otherPlayer("SecondDonor");
        // The owners alternate, so hotbar pairs 1-2 and 3-4 are each a valid own-plus-donor pair.
        openWithMangekyos(player, donor, player, donor);
        awaken(31, 32);
        ItemStack first = scrollSlots().get(2).func_75211_c();

        // The second pair is valid too, but the first result still sits in the Result slot.
        awaken(33, 34);

        // assertSame shows that the first result stack was left in place rather than replaced, and
        // both new eyes stay in their input slots.
        assertSame(first, scrollSlots().get(2).func_75211_c());
        assertEquals(ItemDynamicSharingan.helmet, scrollSlots().get(0).func_75211_c().func_77973_b());
        assertEquals(ItemDynamicSharingan.helmet, scrollSlots().get(1).func_75211_c().func_77973_b());
        assertEquals("Take the result out of the output slot first.", actionBar.get(actionBar.size() - 1));
    }
}
