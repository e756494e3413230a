/*
 * Checks the Izanagi and Izanami scrolls. With the Mangekyo advancement, using a scroll opens the
 * eye choice screen, and a button press sends the chosen eye to the server. The server then
 * teaches the technique, records the eye on the helmet worn on the head and uses up the scroll.
 * The tests also cover a blinded eye, Izanagi blocking Izanami, a selection packet that does not
 * match the scroll in hand, and the sealed buttons shown without the Mangekyo.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.IzanagiIzanamiEyeSelectPacket;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Izanagi and Izanami scrolls open the eye choice; the chosen eye is sworn to the technique. */
public class IzanagiIzanamiEyeSelectTest extends HostTest {

    /**
     * Clears any screen around each test, so one test's open choice does not carry into the next.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private void earnMangekyo() {
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:mangekyosharinganopened");
    }

    private void useScroll(Item scroll) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(scroll));
        mc.rightClick(0);
    }

    @Test
    public void theChosenEyeLearnsIzanagiAndTheScrollIsUsedUp() throws Exception {
        earnMangekyo();
        ItemStack eye = new ItemStack(ItemDynamicSharingan.helmet);
        // The worn Sharingan gets a tag marking its right eye as blinded, so only the left eye can
        // be chosen.
        eye.func_77982_d(new NBTTagCompound());
        eye.func_77978_p().func_74757_a("right_eye_blinded", true);
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);

        useScroll(ShinobiAddonItems.IZANAGI_SCROLL);
        assertTrue(mc.field_71462_r instanceof GuiIzanagiIzanamiEyeSelect);
        mc.clickButton("Right Eye");
        tick(1);
        assertEquals("Your right eye is already blinded!", actionBar.get(actionBar.size() - 1));
        // Choosing the blinded eye is refused, and nothing is learned.
        assertFalse(player.getEntityData().func_74767_n("learned_izanagi"));

        useScroll(ShinobiAddonItems.IZANAGI_SCROLL);
        mc.clickButton("Left Eye");
        tick(1);
        assertNull(mc.field_71462_r);
        assertTrue(player.getEntityData().func_74767_n("learned_izanagi"));
        // The chosen side is read back from the very stack put on the head, so the server must
        // write it onto the worn helmet.
        assertEquals("left", eye.func_77978_p().func_74779_i("izanagi_scroll_chosen_eye"));
        // An empty main hand shows that the scroll was consumed.
        assertTrue(player.func_184614_ca().func_190926_b());

        useScroll(ShinobiAddonItems.IZANAMI_SCROLL);
        // Knowing Izanagi blocks Izanami before any screen opens.
        assertEquals("You cannot learn Izanami - you already know Izanagi.", actionBar.get(actionBar.size() - 1));
        assertNull(mc.field_71462_r);
    }

    @Test
    public void anEyeChosenWithoutItsScrollInHandTeachesNothing() throws Exception {
        earnMangekyo();
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.IZANAMI_SCROLL));
        // The packet is sent directly, without the screen, and names Izanagi while the hand holds
        // the Izanami scroll; nothing is learned and the scroll is kept.
        JutsuPacketHandler.INSTANCE.sendToServer(new IzanagiIzanamiEyeSelectPacket(GuiIzanagiIzanamiEyeSelect.MODE_IZANAGI, "left"));
        tick(1);
        assertFalse(player.getEntityData().func_74767_n("learned_izanagi"));
        assertEquals(ShinobiAddonItems.IZANAMI_SCROLL, player.func_184614_ca().func_77973_b());
    }

    @Test
    public void withoutTheMangekyoTheEyesStaySealed() throws Exception {
        useScroll(ShinobiAddonItems.IZANAMI_SCROLL);
        assertTrue(mc.field_71462_r instanceof GuiIzanagiIzanamiEyeSelect);
        // Without the Mangekyo, the Left Eye button cannot be clicked, and pressing the "???"
        // button leaves the choice open with Izanami unlearned.
        assertFalse(mc.clickButton("Left Eye"));
        mc.clickButton("???");
        assertTrue(mc.field_71462_r instanceof GuiIzanagiIzanamiEyeSelect);
        assertFalse(player.getEntityData().func_74767_n("learned_izanami"));
    }
}
