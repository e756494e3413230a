/*
 * Draws a translucent status panel in the top-right corner of the HUD. It shows health with a
 * colour-graded bar, battle XP from PlayerTracker against a fixed 100000 cap with its own bar, and
 * the ninja level with XP as a percentage. onRenderOverlay reads the values and builds the
 * strings. It then draws rectangles through drawRect and text through the font renderer, advancing
 * a running y position, and blendColor supplies the health bar colour.
 */
package com.velralio.shinobiaddon.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.PlayerTracker;

import org.lwjgl.opengl.GL11;

/**
 * HUD overlay that displays a stat sheet panel in the top-right corner of
 * the screen. Shows:
 *
 *   • Player HP            (current / max)
 *   • Ninja XP / Level     (read from PlayerTracker)
 */
@SideOnly(Side.CLIENT)
public class PlayerStatSheetOverlay {

    private static final int PANEL_WIDTH  = 160;
    private static final int PANEL_PAD    = 5;
    private static final int LINE_H       = 10;
    private static final int MARGIN_X     = 8;
    private static final int MARGIN_Y     = 8;

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Post fires for each overlay element; reacting only to TEXT draws the panel once per
        // frame.
        if (event.getType() != RenderGameOverlayEvent.ElementType.TEXT) return;

        Minecraft mc   = Minecraft.func_71410_x();
        EntityPlayer p = mc.field_71439_g;
        if (p == null) return;

        FontRenderer fr = mc.field_71466_p;
        int sw = event.getResolution().func_78326_a();

        // ---- Collect data ----
        float  hp    = p.func_110143_aJ();
        float  maxHp = p.func_110138_aP();
        double xp    = PlayerTracker.getBattleXp(p);
        double lvl   = PlayerTracker.getNinjaLevel(p);
        // XP as a percentage of 100000, not capped: 25000 XP gives 25.0 and 150000 gives 150.0.
        double pctXp = xp / 100000.0 * 100.0;

        // ---- Lines ----
        String titleStr = "\u00A7f\u00A7l\u2014 Shinobi Status \u2014";
        String hpStr    = String.format("\u00A7c\u2764 Health: \u00A7f%.1f \u00A77/ \u00A7f%.0f", hp, maxHp);
        String xpStr    = String.format("\u00A7e\u2694 Ninja XP: \u00A7f%.0f \u00A77/ \u00A7f100000", xp);
        String lvlStr   = String.format("\u00A7a\u25C8 Ninja Level: \u00A7f%.0f", lvl);
        String pctStr   = String.format("\u00A77(%.1f%%)", pctXp);

        int lineCount   = 5;
        // With five lines this is 5*2 + 5*10 + 6 = 66 pixels tall.
        int panelH      = PANEL_PAD * 2 + lineCount * LINE_H + 6;
        int panelX      = sw - MARGIN_X - PANEL_WIDTH;
        int panelY      = MARGIN_Y;

        // ---- Render ----
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GlStateManager.func_179094_E();
        GlStateManager.func_179147_l();
        // Standard alpha blending lets the game show through the 0xAA alpha of the panel colour.
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179140_f();

        // Semi-transparent dark panel
        drawRect(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelH, 0xAA000000);

        // Left accent bar (gold)
        drawRect(panelX, panelY, panelX + 2, panelY + panelH, 0xFFFFAA00);

        int textX = panelX + PANEL_PAD + 4;
        int textY = panelY + PANEL_PAD;

        // Title (centred)
        int titleW = fr.func_78256_a(titleStr);
        // Centred by half the spare width: a 100-pixel title starts 30 pixels in.
        fr.func_175063_a(titleStr, panelX + (PANEL_WIDTH - titleW) / 2, textY, 0xFFFFFFFF);
        textY += LINE_H;

        // Horizontal divider
        drawRect(panelX + 4, textY - 1, panelX + PANEL_WIDTH - 4, textY, 0x55FFFFFF);

        // HP line + bar
        fr.func_175063_a(hpStr, textX, textY, 0xFFFFFFFF);
        textY += LINE_H;

        // HP bar
        int barW = PANEL_WIDTH - PANEL_PAD * 2 - 4;
        // Capped at 1 so health above the maximum cannot draw past the bar.
        float hpFrac = Math.min(hp / maxHp, 1f);
        drawRect(textX, textY, textX + barW, textY + 4, 0xFF333333);
        // Above half health the colour goes from orange to green, below it from red to orange; at
        // 75% health t is 0.5 and the result is 0xFFA1D422.
        int hpColour = hpFrac > 0.5f
                ? blendColor(0xFFFFAA00, 0xFF44FF44, (hpFrac - 0.5f) * 2f)
                : blendColor(0xFFFF2222, 0xFFFFAA00, hpFrac * 2f);
        // barW is 146 pixels, so half health fills 73.
        drawRect(textX, textY, textX + (int)(barW * hpFrac), textY + 4, hpColour);
        // Only 7 pixels are added after a bar: its 4-pixel height plus a 3-pixel gap.
        textY += LINE_H - 3;

        // XP line + bar
        fr.func_175063_a(xpStr, textX, textY, 0xFFFFFFFF);
        textY += LINE_H;

        // XP bar
        float xpFrac = (float) Math.min(xp / 100000.0, 1.0);
        drawRect(textX, textY, textX + barW, textY + 4, 0xFF333333);
        drawRect(textX, textY, textX + (int)(barW * xpFrac), textY + 4, 0xFFFFDD00);
        textY += LINE_H - 3;

        // Level line
        fr.func_175063_a(lvlStr, textX, textY, 0xFFFFFFFF);
        int pctW = fr.func_78256_a(pctStr);
        // Right-aligned so the percentage ends 5 pixels inside the panel edge.
        fr.func_175063_a(pctStr, (float)(panelX + PANEL_WIDTH - PANEL_PAD - pctW), textY, 0xFFAAAAAA);

        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179121_F();
        GL11.glPopAttrib();
    }

    /**
     * Mixes each RGB channel linearly by t and forces alpha to opaque; a t of 0 returns a's colour
     * and a t of 1 returns b's.
     */
    private static int blendColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int)(ar + (br - ar) * t), g = (int)(ag + (bg - ag) * t), bl = (int)(ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Unpacks the ARGB int into 0–1 floats (0xAA000000 gives alpha 170/255, about 0.67), draws one
     * immediate-mode quad, then resets the GL colour to opaque white so later drawing is not
     * tinted.
     */
    private static void drawRect(int x1, int y1, int x2, int y2, int colour) {
        float a = ((colour >> 24) & 0xFF) / 255f;
        float r = ((colour >> 16) & 0xFF) / 255f;
        float g = ((colour >>  8) & 0xFF) / 255f;
        float b = ( colour        & 0xFF) / 255f;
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
