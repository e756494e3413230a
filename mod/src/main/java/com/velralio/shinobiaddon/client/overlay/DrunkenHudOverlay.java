package com.velralio.shinobiaddon.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * HUD overlay that shows the player's current drunk level as a color-coded
 * status bar near the bottom-left corner of the screen, or a flashing
 * "FRENZY!" label while the player is in Frenzy state.
 *
 * Rendering is client-side only and reads {@link #clientDrunkLevel} and
 * {@link #clientFrenzyActive}.
 */
@SideOnly(Side.CLIENT)
public class DrunkenHudOverlay {

    /** Latest drunk level for the local player. */
    public static int clientDrunkLevel = 0;

    /** True when the local player is in "Frenzy" state. */
    public static boolean clientFrenzyActive = false;

    // Bar layout constants
    private static final int BAR_W  = 60;
    private static final int BAR_H  = 4;
    private static final int PAD_X  = 5;
    private static final int PAD_Y  = 90;

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Only the TEXT pass draws, so the overlay is drawn once per frame and not once per HUD
        // element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.TEXT) return;
        // Nothing is shown at level 0 or below, except that Frenzy still shows at level 0.
        if (clientDrunkLevel <= 0 && !clientFrenzyActive) return;

        Minecraft mc   = Minecraft.func_71410_x();
        EntityPlayer p = mc.field_71439_g;
        if (p == null) return;

        FontRenderer fr = mc.field_71466_p;
        event.getResolution().func_78326_a();
        int sh = event.getResolution().func_78328_b();

        int barX = PAD_X;
        // The bar is anchored to the bottom edge: with a scaled height of 240 it sits at y 150.
        int barY = sh - PAD_Y;

        // Save GL state and set up blending for the overlay
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GlStateManager.func_179094_E();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179140_f();

        if (clientFrenzyActive) {
            renderFrenzyLabel(fr, barX, barY);
        } else {
            renderDrunkBar(fr, barX, barY);
        }

        // Restore colour
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179121_F();
        // This pop pairs with the glPushAttrib above, so an early return between the two would
        // leave the pushed attributes on the stack.
        GL11.glPopAttrib();
    }

    /** Draw the drunk level progress bar. */
    private void renderDrunkBar(FontRenderer fr, int x, int y) {
        // The level is read as a percentage: 45 gives 0.45, a 27 px fill of the 60 px bar, and the
        // fill is never under 1 px.
        float progress = clientDrunkLevel / 100.0F;

        // Background
        drawRect(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, 0x88000000);

        // Fill
        int fillW = Math.max(1, (int)(BAR_W * progress));
        int barColour = barColor(clientDrunkLevel);
        drawRect(x, y, x + fillW, y + BAR_H, barColour);

        // Label
        String label = "\u00A76Drunk \u00A7f" + clientDrunkLevel;
        // The § colour codes in the label set its colours over the colour argument.
        fr.func_175063_a(label, (float) x, (float)(y + BAR_H + 2), 0xFFFFAA00);
    }

    /** Flashing "FRENZY!" label shown while the player is in Frenzy state. */
    private void renderFrenzyLabel(FontRenderer fr, int x, int y) {
        // This flips every 400 ms of wall-clock time, so one gold/yellow cycle lasts 800 ms
        // whatever the tick rate.
        boolean flash = (System.currentTimeMillis() / 400) % 2 == 0;

        int labelW = fr.func_78256_a("\u00A7lFRENZY!");
        drawRect(x - 2, y - 2, x + labelW + 2, y + 10, 0xCC331100);
        String label = flash ? "\u00A76\u00A7lFRENZY!" : "\u00A7e\u00A7lFRENZY!";
        fr.func_175063_a(label, (float) x, (float) y, 0xFFFFAA00);

        // The Frenzy bar is drawn only for a positive level, with no 1 px minimum and one fixed
        // colour.
        if (clientDrunkLevel > 0) {
            float progress = clientDrunkLevel / 100.0F;
            drawRect(x - 1, y + 11, x + BAR_W + 1, y + BAR_H + 12, 0x88000000);
            drawRect(x, y + 12, x + (int)(BAR_W * progress), y + BAR_H + 11, 0xFFFFAA00);
        }
    }

    private static int barColor(int level) {
        // Below 30 is green, 30 to 59 is yellow, and 60 and above is purple.
        if (level < 30) return 0xFF44FF44;
        if (level < 60) return 0xFFFFCC00;
        return 0xFFCC44FF;
    }

    /**
     * The colour is ARGB: 0x88000000 gives alpha 136/255 ≈ 0.53 on black, which needs the caller's
     * blending. The colour is reset to opaque white afterwards so later text is not tinted.
     */
    private static void drawRect(int x1, int y1, int x2, int y2, int colour) {
        float a = ((colour >> 24) & 0xFF) / 255.0F;
        float r = ((colour >> 16) & 0xFF) / 255.0F;
        float g = ((colour >>  8) & 0xFF) / 255.0F;
        float b = ( colour        & 0xFF) / 255.0F;
        GlStateManager.func_179090_x();
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x1, y2);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x2, y1);
        GL11.glEnd();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179098_w();
    }
}
