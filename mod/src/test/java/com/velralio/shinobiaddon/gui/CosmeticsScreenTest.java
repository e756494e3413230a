/*
 * Drives the Cosmetics screen and the packets behind it. The first test opens the screen with its
 * key, clicks an eye swatch, the Hiruko toggle and the three chakra sliders, confirms, and reads
 * the stored choices back from the managers. The other tests send CosmeticPacket and
 * EyeColorPacket straight to the server: one checks that the eye colours stay as asserted after a
 * CosmeticPacket carrying a Byakugan colour id, and the other checks that the later of two eye
 * colour changes is kept. The screen is closed before and after every test.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.eyecolor.ChakraColorManager;
import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.eyecolor.EyeColorManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CosmeticPacket;
import com.velralio.shinobiaddon.network.packets.EyeColorPacket;

import java.util.Arrays;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.settings.KeyBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Cosmetics screen: eye colour swatches, the Hiruko/Ukon toggles and the chakra colour
 * sliders, sent to the server on Confirm. The GUI is 427x240: the chakra sliders' tracks run from
 * x 123 to 303 at y 82 (R), 110 (G) and 138 (B).
 */
public class CosmeticsScreenTest extends HostTest {

    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    private static KeyBinding key(String name) {
        return Arrays.stream(mc.field_71474_y.field_74324_K).filter(k -> k.func_151464_g().equals(name)).findFirst().get();
    }

    private static void clickSwatch(int index) throws Exception {
        // Swatches are found by button id and clicked 12 pixels in from the button's corner.
        GuiButton swatch = mc.field_71462_r.hostButtons().stream().filter(b -> b.field_146127_k == index).findFirst().get();
        mc.clickAt(swatch.field_146128_h + 12, swatch.field_146129_i + 12);
    }

    @Test
    public void confirmedChoicesAreStoredOnTheServer() throws Exception {
        mc.pressKey(key("key.dynamicdojutsu.cosmetics"), 1);
        assertTrue(mc.field_71462_r instanceof GuiCosmeticsScreen);

        // Swatch 6 is the one the final assertions read back as "green".
        clickSwatch(6);
        mc.clickButton("Cosmetics");
        assertTrue(mc.clickButton("Hiruko's Mark: ON"));
        // After one click the Hiruko label must read OFF with a colour code in front of it.
        assertTrue(mc.field_71462_r.hostButtons().stream().anyMatch(b -> b.field_146126_j.equals("Hiruko's Mark: \u00a7cOFF")));
        mc.clickButton("Chakra");
        // Clicks the R, G and B tracks 2 pixels below their y at the left end, the right end and
        // the midpoint, giving 0, 255 and 128; 213 is halfway between 123 and 303.
        mc.clickAt(123, 84);
        mc.clickAt(303, 112);
        mc.clickAt(213, 140);
        assertTrue(mc.drawCurrentScreen().containsAll(Arrays.asList("0", "255", "128")));
        mc.clickButton("Confirm");
        tick(1);

        assertNull(mc.field_71462_r);
        assertEquals("green", CosmeticManager.getStandardEyeColorId(player));
        assertFalse(CosmeticManager.getShowHiruko(player));
        assertTrue(CosmeticManager.getShowUkon(player));
        // The slider values 0, 255 and 128 pack into 0x00FF80.
        assertEquals(0x00FF80, ChakraColorManager.getChakraColor(player));
    }

    @Test
    public void eyeColoursOfTheWrongKindAreRefused() {
        JutsuPacketHandler.INSTANCE.sendToServer(new CosmeticPacket("byakugan_default", "green", true, true));
        tick(1);

        // After the packet, the standard eye colour is still blue and the Byakugan colour is
        // byakugan_default.
        assertEquals("blue", CosmeticManager.getStandardEyeColorId(player));
        assertEquals("byakugan_default", CosmeticManager.getByakuganEyeColorId(player));
    }

    @Test
    public void aSecondEyeColourChangeIsTheOneSeen() {
        JutsuPacketHandler.INSTANCE.sendToServer(new EyeColorPacket("green", false));
        tick(1);
        JutsuPacketHandler.INSTANCE.sendToServer(new EyeColorPacket("red", false));
        tick(1);

        // The colour is read from the client player, so the second change must also have reached
        // the client.
        assertEquals("red", EyeColorManager.getStandardEyeColorId(mc.field_71439_g));
    }
}
