/*
 * Draws a hand-laid-out bank panel, built without GuiButton objects, that shows the player's
 * stored ryo balance and sends PacketRyoTransaction requests when its drawn buttons are clicked.
 * Each render reads the balance from ShinobiPersistedData, lays the rows out top to bottom, and
 * stores every button's position in fields. The click handler hit-tests against those stored
 * positions, that is, where each button was last drawn. The amounts sent are a denomination for a
 * targeted withdrawal, -1 after the Withdraw All confirmation, and 0 for Deposit All. A confirm
 * flag adds an overlay that takes every left click and key until Yes, Cancel or Escape clears it.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRyoTransaction;
import com.velralio.shinobiaddon.stats.RyoWallet;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;

/**
 * Withdrawal panel for the Ryo bank system.
 *
 * Deposit All and every Withdraw button send a single transaction packet
 * to the server.
 *
 * The "Withdraw All" button shows a confirmation overlay before proceeding.
 */
public class GuiRyoWallet extends GuiScreen {

    private static final int PANEL_W = 210;
    private static final int PANEL_H = 195;

    // Withdraw denominations available in the GUI
    private static final long[] DENOMS = { 100L, 1_000L, 10_000L, 1_000_000L };
    /**
     * LABELS[i] names DENOMS[i], so the two arrays must keep the same length and order.
     */
    private static final String[] LABELS = {
        "100 ryo", "1,000 ryo", "10,000 ryo", "1,000,000 ryo"
    };

    /**
     * These sizes are used both for drawing and as hit boxes in the click handler, so changing one
     * moves the drawn button and its clickable area together.
     */
    private static final int BTN_W = 60;
    private static final int BTN_H = 12;
    private static final int WIDE_BTN_W = 90;
    private static final int WIDE_BTN_H = 12;
    private static final int BACK_BTN_W = 55;
    private static final int BACK_BTN_H = 12;

    // Button screen positions – recomputed every frame
    private final int[] wdwBtnX = new int[DENOMS.length];
    private final int[] wdwBtnY = new int[DENOMS.length];
    private int wdwAllBtnX, wdwAllBtnY;
    private int depAllBtnX, depAllBtnY;
    private int backBtnX,   backBtnY;

    // Confirm overlay for Withdraw All
    private boolean confirmingWithdrawAll = false;
    /**
     * Set by drawConfirmOverlay each time it runs, and read by the click handler only while
     * confirmingWithdrawAll is true.
     */
    private int confirmYesX, confirmYesY;
    private int confirmNoX,  confirmNoY;
    private static final int CONFIRM_BTN_W = 50;
    private static final int CONFIRM_BTN_H = 12;

    /**
     * The player whose persisted data and inventory feed the balance and the Deposit All check. It
     * may be null, in which case the balance reads as 0 and Deposit All stays inactive.
     */
    private final EntityPlayer player;

    public GuiRyoWallet(EntityPlayer player) {
        this.player = player;
    }

    @Override public boolean func_73868_f() { return false; }

    // =========================================================================
    // RENDER
    // =========================================================================

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // The panel is centred on every frame, so the buttons and their hit boxes move together
        // after a resize; a 480-wide screen gives px = 135 and cx = 240.
        int px = (this.field_146294_l  - PANEL_W) / 2;
        int py = (this.field_146295_m - PANEL_H) / 2;
        int cx = px + PANEL_W / 2;

        // ---- Panel background -----------------------------------------------
        func_73734_a(px, py, px + PANEL_W, py + PANEL_H, 0xEE1A1208);
        drawBorder(px, py, px + PANEL_W, py + PANEL_H, 1, 0xFF6B5A35);

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // y is a running cursor: each section draws at y and then advances it, so every row
        // position depends on the order of the steps below.
        int y = py + 8;

        // ---- Title ----------------------------------------------------------
        String title = "Ryo Wallet";
        // Text is centred by subtracting half its measured width from cx.
        field_146289_q.func_78276_b(title,
            cx - field_146289_q.func_78256_a(title) / 2, y, 0xFFFFCC00);
        y += 14;

        // ---- Balance --------------------------------------------------------
        long balance = liveBalance();
        // The %,d format groups thousands, so the balance shows as 1,234,567 in an English locale.
        String balStr = "Balance: " + String.format("%,d", balance) + " ryo";
        field_146289_q.func_78276_b(balStr,
            cx - field_146289_q.func_78256_a(balStr) / 2, y, 0xFFFFEE88);
        y += 16;

        // ---- Thin divider ---------------------------------------------------
        func_73734_a(px + 8, y, px + PANEL_W - 8, y + 1, 0xFF6B5A35);
        y += 6;

        for (int i = 0; i < DENOMS.length; i++) {
            // Integer division gives how many whole units of this denomination the balance covers;
            // 25,300 ryo gives 253, 25, 2 and 0 for the four rows. A 0 greys the button out.
            long canGet = balance / DENOMS[i];
            boolean canWithdraw = canGet > 0;

            // The position is saved before drawing so that the click handler tests exactly the
            // rectangle drawn here.
            wdwBtnX[i] = px + 8;
            wdwBtnY[i] = y;
            drawButton(wdwBtnX[i], wdwBtnY[i], BTN_W, BTN_H, "Withdraw",
                canWithdraw, mouseX, mouseY);

            String info = LABELS[i] + "  (x" + canGet + " available)";
            // The info text sits 5 pixels right of the button and 2 below its top, level with the
            // button label.
            field_146289_q.func_78276_b(info, px + 8 + BTN_W + 5, y + 2,
                canWithdraw ? 0xFFCCBB88 : 0xFF776655);
            y += 15;
        }

        y += 4;

        // ---- Thin divider ---------------------------------------------------
        func_73734_a(px + 8, y, px + PANEL_W - 8, y + 1, 0xFF6B5A35);
        y += 6;

        // ---- Deposit All + Withdraw All -------------------------------------
        boolean hasRyo = player != null
            && RyoWallet.hasRyoInInventory(player);

        // Left edge of a row of two wide buttons with a 6-pixel gap, centred on cx: cx - (90 + 6 +
        // 90) / 2 = cx - 93.
        int rowX = cx - (WIDE_BTN_W + 6 + WIDE_BTN_W) / 2;

        wdwAllBtnX = rowX;
        wdwAllBtnY = y;
        drawButton(wdwAllBtnX, wdwAllBtnY, WIDE_BTN_W, WIDE_BTN_H, "Withdraw All",
            balance > 0, mouseX, mouseY);

        depAllBtnX = rowX + WIDE_BTN_W + 6;
        depAllBtnY = y;
        drawButton(depAllBtnX, depAllBtnY, WIDE_BTN_W, WIDE_BTN_H, "Deposit All",
            hasRyo, mouseX, mouseY);

        y += WIDE_BTN_H + 8;

        // ---- Back -----------------------------------------------------------
        backBtnX = px + 8;
        backBtnY = y;
        drawButton(backBtnX, backBtnY, BACK_BTN_W, BACK_BTN_H, "< Back", true, mouseX, mouseY);

        // ---- Confirm overlay (drawn last so it sits on top) -----------------
        if (confirmingWithdrawAll) {
            // Besides drawing, this call re-records the Yes and Cancel positions that the click
            // handler tests.
            drawConfirmOverlay(px, py, cx, mouseX, mouseY, balance);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    /**
     * Dims the whole panel and draws a 180 by 70 dialog centred on it; for example, py = 100 gives
     * dy = 100 + (195 - 70) / 2 = 162.
     */
    private void drawConfirmOverlay(int px, int py, int cx,
                                    int mouseX, int mouseY, long balance) {
        // Semi-transparent dim
        func_73734_a(px, py, px + PANEL_W, py + PANEL_H, 0xCC000000);

        int dialogW = 180, dialogH = 70;
        int dx = cx - dialogW / 2;
        int dy = py + (PANEL_H - dialogH) / 2;

        func_73734_a(dx, dy, dx + dialogW, dy + dialogH, 0xFF2A1E08);
        drawBorder(dx, dy, dx + dialogW, dy + dialogH, 1, 0xFFCC4400);

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        String line1 = "Withdraw ALL balance?";
        String line2 = String.format("%,d ryo", balance);
        String line3 = "Overflow stays in bank.";
        field_146289_q.func_78276_b(line1, cx - field_146289_q.func_78256_a(line1) / 2, dy + 7,  0xFFFFCC00);
        field_146289_q.func_78276_b(line2, cx - field_146289_q.func_78256_a(line2) / 2, dy + 18, 0xFFFFEE88);
        field_146289_q.func_78276_b(line3, cx - field_146289_q.func_78256_a(line3) / 2, dy + 29, 0xFF88CC88);

        // The buttons sit 6 pixels above the dialog's bottom edge: dy + 70 - 12 - 6 = dy + 52.
        int btnY = dy + dialogH - CONFIRM_BTN_H - 6;

        // Yes and Cancel are each 50 wide and placed 4 pixels either side of cx, leaving an
        // 8-pixel gap between them.
        confirmYesX = cx - CONFIRM_BTN_W - 4;
        confirmYesY = btnY;
        drawButton(confirmYesX, confirmYesY, CONFIRM_BTN_W, CONFIRM_BTN_H, "Yes, withdraw", true, mouseX, mouseY);

        confirmNoX = cx + 4;
        confirmNoY = btnY;
        drawButton(confirmNoX,  confirmNoY,  CONFIRM_BTN_W, CONFIRM_BTN_H, "Cancel", true, mouseX, mouseY);
    }

    // =========================================================================
    // INPUT
    // =========================================================================

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only button 0 is handled here; any other button, and any left click that matches
        // nothing, falls through to the superclass.
        if (mouseButton == 0) {

            // ---- Confirm overlay consumes all clicks while open -------------
            if (confirmingWithdrawAll) {
                // Hit tests use half-open ranges, so a click at confirmYesX + 50 is already
                // outside the button.
                if (mouseX >= confirmYesX && mouseX < confirmYesX + CONFIRM_BTN_W
                        && mouseY >= confirmYesY && mouseY < confirmYesY + CONFIRM_BTN_H) {
                    // -1 is the Withdraw All amount. The overlay closes at once, without waiting
                    // for any reply.
                    JutsuPacketHandler.INSTANCE.sendToServer(new PacketRyoTransaction(-1L));
                    confirmingWithdrawAll = false;
                    return;
                }
                if (mouseX >= confirmNoX && mouseX < confirmNoX + CONFIRM_BTN_W
                        && mouseY >= confirmNoY && mouseY < confirmNoY + CONFIRM_BTN_H) {
                    confirmingWithdrawAll = false;
                    return;
                }
                return; // swallow click – don't pass to normal buttons
            }

            // ---- Normal buttons ---------------------------------------------

            // Targeted withdrawals
            for (int i = 0; i < DENOMS.length; i++) {
                // The balance is checked again at click time with >= DENOMS[i], which for a
                // positive denomination matches canGet > 0 in the render, so a greyed-out button
                // sends nothing.
                if (mouseX >= wdwBtnX[i] && mouseX < wdwBtnX[i] + BTN_W
                        && mouseY >= wdwBtnY[i] && mouseY < wdwBtnY[i] + BTN_H
                        && liveBalance() >= DENOMS[i]) {
                    JutsuPacketHandler.INSTANCE.sendToServer(
                        new PacketRyoTransaction(DENOMS[i]));
                    return;
                }
            }

            // Withdraw All (opens confirm overlay)
            if (mouseX >= wdwAllBtnX && mouseX < wdwAllBtnX + WIDE_BTN_W
                    && mouseY >= wdwAllBtnY && mouseY < wdwAllBtnY + WIDE_BTN_H
                    && liveBalance() > 0) {
                // This only opens the overlay; the -1 packet is sent from the Yes branch above.
                confirmingWithdrawAll = true;
                return;
            }

            // Deposit All
            if (mouseX >= depAllBtnX && mouseX < depAllBtnX + WIDE_BTN_W
                    && mouseY >= depAllBtnY && mouseY < depAllBtnY + WIDE_BTN_H
                    && player != null && RyoWallet.hasRyoInInventory(player)) {
                // 0 is the Deposit All amount, and it is sent only when the inventory check
                // passes.
                JutsuPacketHandler.INSTANCE.sendToServer(new PacketRyoTransaction(0L));
                return;
            }

            // Back
            if (mouseX >= backBtnX && mouseX < backBtnX + BACK_BTN_W
                    && mouseY >= backBtnY && mouseY < backBtnY + BACK_BTN_H) {
                // Replaces this screen with GuiNinjaInfoCard, passing the same player as both
                // arguments.
                Minecraft.func_71410_x().func_147108_a(
                    new GuiNinjaInfoCard(player, player));
                return;
            }
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape closes the confirm overlay first, not the whole GUI
        if (confirmingWithdrawAll) {
            // While the overlay is open every key is consumed; only Escape also closes the
            // overlay.
            if (keyCode == Keyboard.KEY_ESCAPE) confirmingWithdrawAll = false;
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private long liveBalance() {
        // A null player reads as a zero balance, which disables Withdraw All and every Withdraw
        // button.
        if (player == null) return 0L;
        // Read on every call from the "ryo_balance" long in the player's persisted data rather
        // than cached, so each frame and each click see the current stored value.
        return ShinobiPersistedData.get(player).func_74763_f("ryo_balance");
    }

    /**
     * Draws a flat button from the given rectangle; the caller keeps that rectangle for
     * hit-testing. An inactive button never shows the hover colour, and its text is dimmed.
     */
    private void drawButton(int bx, int by, int bw, int bh,
                            String label, boolean active,
                            int mouseX, int mouseY) {
        boolean hovered = active && mouseX >= bx && mouseX < bx + bw
                                 && mouseY >= by && mouseY < by + bh;
        // The colour is chosen by checking hovered first, then active, then inactive.
        int bg   = hovered ? 0xFFB8A060 : active ? 0xFF8B7355 : 0xFF3A2E1A;
        int text = active  ? 0xFFFFEE88 : 0xFF554433;
        func_73734_a(bx, by, bx + bw, by + bh, bg);
        drawBorder(bx, by, bx + bw, by + bh, 1, 0xFF6B5A35);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        int lw = field_146289_q.func_78256_a(label);
        field_146289_q.func_78276_b(label, bx + (bw - lw) / 2, by + 2, text);
    }

    /**
     * Draws four filled strips of thickness t along the inside edges, so the border never extends
     * past x1..x2 or y1..y2.
     */
    private void drawBorder(int x1, int y1, int x2, int y2, int t, int color) {
        func_73734_a(x1,     y1,     x2,     y1 + t,  color);
        func_73734_a(x1,     y2 - t, x2,     y2,      color);
        func_73734_a(x1,     y1,     x1 + t, y2,      color);
        func_73734_a(x2 - t, y1,     x2,     y2,      color);
    }
}
