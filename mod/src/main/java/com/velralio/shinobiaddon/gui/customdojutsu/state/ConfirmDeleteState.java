/*
 * Shows a confirmation dialog for deleting one lineage, and sends a DeleteLineagePacket with the
 * stored type and ID when the user clicks Delete. onEnter must run first, because it stores the
 * target and centers the two buttons on the middle of the panel. drawScreen paints the centered
 * warning text and records which button the mouse is over. mouseClicked acts on those recorded
 * flags, so a click is judged by the mouse position at the last draw. Keys are ignored, so the
 * dialog can only be answered with the mouse.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.DeleteLineagePacket;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

/**
 * CONFIRM_DELETE — asks for confirmation before deleting a lineage.
 * 
 * On Delete: sends DeleteLineagePacket.
 * 
 * On Cancel: goes back to the list.
 */
public class ConfirmDeleteState {

  private static final int INDENT = 8;

  private final GuiCustomDojutsuManager gui;

  // ── Target info ──
  private int lineageType = 0;
  /**
   * Shown in quotes in the dialog and sent as the delete target.
   */
  private String lineageId = "";

  // ── Buttons ──
  private int cancelBtnX, cancelBtnY;
  private static final int CANCEL_W = 80, CANCEL_H = 18;
  private int deleteBtnX, deleteBtnY;
  private static final int DELETE_W = 80, DELETE_H = 18;

  private boolean cancelHovered, deleteHovered;

  public ConfirmDeleteState(GuiCustomDojutsuManager gui) {
    this.gui = gui;
  }

  public void onEnter(int type, String id) {
    this.lineageType = type;
    this.lineageId = id;

    // The buttons hang off the panel center with a 20 px gap between them: Cancel ends 10 px left
    // of center and Delete starts 10 px right of it, both 40 px below the middle.
    int dialogCX = gui.panelX + GuiCustomDojutsuManager.PANEL_W / 2;
    int dialogCY = gui.panelY + GuiCustomDojutsuManager.PANEL_H / 2;
    int btnY = dialogCY + 40;

    cancelBtnX = dialogCX - CANCEL_W - 10;
    cancelBtnY = btnY;
    deleteBtnX = dialogCX + 10;
    deleteBtnY = btnY;
  }

  // ================================================================
  // Draw
  // ================================================================

  public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    FontRenderer fr = gui.getFontRenderer();

    // Title
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + 3,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 20, 0xFF222222);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    String title = "Delete Lineage";
    fr.func_175063_a(title,
        gui.panelX + (GuiCustomDojutsuManager.PANEL_W - fr.func_78256_a(title)) / 2.0f,
        gui.panelY + 7, 0xFFFF4444);

    // Separator
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + 20,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 21, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

    // Warning block
    int cx = gui.panelX + GuiCustomDojutsuManager.PANEL_W / 2;
    // The text block starts 30 px above the panel middle. Its last line sits at cy + 58, the
    // middle plus 28, which leaves 12 px above the buttons at the middle plus 40.
    int cy = gui.panelY + GuiCustomDojutsuManager.PANEL_H / 2 - 30;

    String warn = "⚠ Are you sure?";
    // Each line is centered by subtracting half its width from cx, so a 100 px line starts 50 px
    // left of center.
    fr.func_175063_a(warn, cx - fr.func_78256_a(warn) / 2.0f, cy, 0xFFFFCC00);

    String typeLabel = typeLabel();
    int typeColor = typeColor();
    String lineageLine = typeLabel + " lineage:";
    fr.func_175063_a(lineageLine, cx - fr.func_78256_a(lineageLine) / 2.0f, cy + 16, 0xFFCCCCCC);

    String idLine = "\"" + lineageId + "\"";
    // Only the ID line uses the type color; an unknown type falls back to light grey.
    fr.func_175063_a(idLine, cx - fr.func_78256_a(idLine) / 2.0f, cy + 28, typeColor);

    String irreversible = "This cannot be undone.";
    fr.func_175063_a(irreversible, cx - fr.func_78256_a(irreversible) / 2.0f, cy + 44, 0xFFFF4444);

    String context = "All players currently using this lineage will lose it.";
    // This line uses integer halving and the plain draw call, unlike the shadowed lines above it.
    fr.func_78276_b(context, cx - fr.func_78256_a(context) / 2, cy + 58, 0xFF888888);

    // Buttons
    cancelHovered = isOver(mouseX, mouseY, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
    deleteHovered = isOver(mouseX, mouseY, deleteBtnX, deleteBtnY, DELETE_W, DELETE_H);

    // Cancel gets a grey accent and Delete a red one, and both use the frame drawn by drawBtn.
    drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H, "Cancel", cancelHovered, 0xFF444444, fr);
    drawBtn(deleteBtnX, deleteBtnY, DELETE_W, DELETE_H, "Delete", deleteHovered, 0xFFCC2222, fr);
  }

  /**
   * Uses the same frame as the other states' buttons, but the label sits 5 px down, which roughly
   * centers it in the 18 px height.
   */
  private void drawBtn(int bx, int by, int bw, int bh, String label,
      boolean hovered, int accent, FontRenderer fr) {
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(bx, by, bx + bw, by + bh, hovered ? 0xFF3A3A3A : 0xFF222222);
    drawRect(bx, by, bx + bw, by + 1, accent);
    drawRect(bx, by, bx + 1, by + bh, 0xFF444444);
    drawRect(bx + bw - 1, by, bx + bw, by + bh, 0xFF444444);
    drawRect(bx, by + bh - 1, bx + bw, by + bh, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    int lw = fr.func_78256_a(label);
    fr.func_175063_a(label, bx + (bw - lw) / 2.0f, by + 5,
        hovered ? 0xFFFFFFFF : 0xFFCCCCCC);
  }

  // ================================================================
  // Input
  // ================================================================

  public void mouseClicked(int mx, int my, int button) {
    // Only left clicks count.
    if (button != 0)
      return;
    // Cancel spans from center-90 to center-10 and Delete from center+10 to center+90, so at most
    // one of the two flags can be set.
    if (cancelHovered) {
      goBack();
      return;
    }

    if (deleteHovered) {
      doDelete();
      return;
    }
  }

  public void mouseReleased(int mx, int my, int button) {
  }

  public void handleMouseInput() {
  }

  /**
   * There is no keyboard shortcut, so Enter does not confirm the delete.
   */
  public void keyTyped(char typedChar, int keyCode) {
  }

  // ================================================================
  // Actions
  // ================================================================

  private void goBack() {
    // Returns to the list without sending anything.
    gui.showList();
  }

  private void doDelete() {
    // Sends the stored type and ID; this method does not change the screen itself.
    JutsuPacketHandler.INSTANCE.sendToServer(
        DeleteLineagePacket.of(lineageType, lineageId));
  }

  // ================================================================
  // Helpers
  // ================================================================

  private String typeLabel() {
    // Uses the same mapping as CloneState: 0, 1 or 2, and "Unknown" for anything else.
    switch (lineageType) {
      case 0:
        return "Sharingan";
      case 1:
        return "Byakugan";
      case 2:
        return "Ketsuryugan";
      default:
        return "Unknown";
    }
  }

  private int typeColor() {
    switch (lineageType) {
      case 0:
        return GuiCustomDojutsuManager.COLOR_SHARINGAN;
      case 1:
        return GuiCustomDojutsuManager.COLOR_BYAKUGAN;
      case 2:
        return GuiCustomDojutsuManager.COLOR_KETSURYUGAN;
      default:
        return 0xFFCCCCCC;
    }
  }

  private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
    // Inclusive on every edge, so an 80 px button at x 100 covers every x from 100 through 180.
    return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
  }

  private static void drawRect(int x1, int y1, int x2, int y2, int color) {
    Gui.func_73734_a(x1, y1, x2, y2, color);
  }
}
