/*
 * Drives the clone screen of the custom dojutsu manager. onEnter records the source lineage,
 * builds the new-ID text field pre-filled with the source ID plus "_copy", and places the footer
 * buttons relative to the manager's panel. drawScreen paints the title, source summary, live arrow
 * preview, field, hint and any error, and it records which button the mouse is over. mouseClicked
 * and keyTyped act on those recorded hover flags or on Enter, and both routes end in tryClone,
 * which checks the lowercased ID and sends a CloneLineagePacket to the server. The error text is
 * shared state: tryClone sets it and any non-Enter key clears it.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CloneLineagePacket;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * CLONE — copies an existing lineage under a new ID.
 *
 * Layout (panel 560×380):
 * 
 * [Title bar]
 * [Description: what will be cloned]
 * [New-ID text field + live arrow preview]
 * [Cancel] [Clone]
 * 
 * Pre-fills the new ID with "{sourceId}_copy" so the user just needs to tweak
 * or accept it.
 * 
 * On Clone: sends CloneLineagePacket.
 */
public class CloneState {

  /**
   * Left and right margin inside the panel, used for the text column and for both footer buttons.
   */
  private static final int INDENT = 8;
  /**
   * Height of the text field; the hint and error rows below it are offset from the field's bottom.
   */
  private static final int FIELD_H = 14;

  private final GuiCustomDojutsuManager gui;

  // ── Source info ──
  private int lineageType = 0;
  /**
   * Empty until onEnter runs; compared against the new ID and sent as the copy source.
   */
  private String sourceId = "";
  private String sourceDisplay = "";

  // ── New ID field ──
  private GuiTextField newIdField;

  // ── Buttons ──
  private int cancelBtnX, cancelBtnY;
  private static final int CANCEL_W = 70, CANCEL_H = 16;
  private int cloneBtnX, cloneBtnY;
  private static final int CLONE_W = 90, CLONE_H = 16;

  /**
   * Set by drawScreen on every frame and read by mouseClicked, so a click acts on where the mouse
   * was at the last draw.
   */
  private boolean cancelHovered, cloneHovered;
  /**
   * Empty means no error row is drawn.
   */
  private String errorMessage = "";

  public CloneState(GuiCustomDojutsuManager gui) {
    this.gui = gui;
  }

  public void onEnter(int type, String sourceId, String sourceDisplayName) {
    this.lineageType = type;
    this.sourceId = sourceId;
    this.sourceDisplay = sourceDisplayName;
    this.errorMessage = "";

    int cx = gui.panelX + INDENT;
    // fw leaves INDENT on each side plus 90 px for the label column. Since the field starts at cx
    // + 90, its right edge lands at panelX + PANEL_W - INDENT.
    int fw = GuiCustomDojutsuManager.PANEL_W - INDENT * 2 - 90;

    // New-ID field — pre-filled with sourceId + "_copy"
    newIdField = new GuiTextField(0, gui.getFontRenderer(),
        cx + 90, gui.panelY + 100, fw, FIELD_H);
    newIdField.func_146203_f(64);
    newIdField.func_146185_a(true);
    newIdField.func_146195_b(true);
    newIdField.func_146180_a(sourceId + "_copy");
    newIdField.func_146202_e(); // cursor at end so user can edit suffix right away
    newIdField.func_146199_i(newIdField.func_146179_b().length());

    // PANEL_H - 26 is the footer separator row drawn in drawScreen, and the extra 5 puts the
    // buttons 5 px under it.
    int footerY = gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 5;
    cancelBtnX = gui.panelX + INDENT;
    cancelBtnY = footerY;
    // Right-aligned, so the Clone button ends INDENT px from the panel's right edge, mirroring
    // Cancel on the left.
    cloneBtnX = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - CLONE_W;
    cloneBtnY = footerY;
  }

  // ================================================================
  // Draw
  // ================================================================

  public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    FontRenderer fr = gui.getFontRenderer();

    // ── Title ──
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + 3,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 20, 0xFF222222);
    // Restoring the GL attributes saved before the fill, then setting the GlStateManager color
    // back to opaque white, keeps the fill's state out of the text drawn next; the same pattern
    // wraps every rectangle batch below.
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    String title = "Clone Lineage";
    // Centers the title: the x offset is half the space left after the text width, so a 200 px
    // panel and 80 px of text give panelX + 60.
    fr.func_175063_a(title,
        gui.panelX + (GuiCustomDojutsuManager.PANEL_W - fr.func_78256_a(title)) / 2.0f,
        gui.panelY + 7, 0xFFFFEE88);

    // Separator
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + 20,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 21, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

    int cx = gui.panelX + INDENT;
    int cy = gui.panelY + 40;

    // ── Source info ──
    fr.func_78276_b("Cloning:", cx, cy, 0xFF888888);
    // Both the type label and its color come from lineageType; an unrecognised value shows
    // "Unknown" in light grey.
    fr.func_175063_a(typeLabel() + " — " + sourceDisplay + " (" + sourceId + ")",
        cx + 54, cy, typeColor());
    fr.func_78276_b("A full copy will be created with a new ID.", cx, cy + 16, 0xFF888888);
    fr.func_78276_b("The clone opens in the edit form immediately.", cx, cy + 28, 0xFF888888);
    // The preview shows the trimmed text as typed. Lowercasing happens only in the validity check
    // and in tryClone, so the sent ID can differ in case from this line.
    fr.func_175063_a(
        sourceId + "  ➡  " + (newIdField != null ? newIdField.func_146179_b().trim() : "?"),
        cx, cy + 46, 0xFFCCCCCC);

    // ── New ID row ──
    int fieldY = gui.panelY + 100;
    // fieldY repeats the panelY + 100 that onEnter used to place the field, so the label, hint and
    // error rows only line up with the field while both values match.
    fr.func_78276_b("New ID:", cx, fieldY + 3, 0xFF888888);
    if (newIdField != null)
      newIdField.func_146194_f();
    fr.func_78276_b("lowercase letters, digits, underscores, hyphens only",
        cx, fieldY + FIELD_H + 4, 0xFF888888);

    // Error
    if (!errorMessage.isEmpty()) {
      // Placed at FIELD_H + 18, one row under the hint, which sits at FIELD_H + 4.
      fr.func_175063_a(errorMessage, cx, fieldY + FIELD_H + 18, 0xFFFF4444);
    }

    // ── Footer separator ──
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    // A 1 px line at PANEL_H - 26, 5 px above the footer buttons placed in onEnter.
    drawRect(gui.panelX + 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 1, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

    // ── Buttons ──
    cancelHovered = isOver(mouseX, mouseY, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
    cloneHovered = isOver(mouseX, mouseY, cloneBtnX, cloneBtnY, CLONE_W, CLONE_H);

    // Validity only changes the Clone accent, which turns dark green when the ID is invalid.
    // Clicks still reach tryClone, which reports the reason. This check does not test the rule
    // that the new ID must differ from the source.
    boolean valid = isValidId(newIdField != null ? newIdField.func_146179_b().trim().toLowerCase() : "");
    drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H,
        "Cancel", cancelHovered, 0xFFCC4444, fr);
    drawBtn(cloneBtnX, cloneBtnY, CLONE_W, CLONE_H,
        "Clone", cloneHovered, valid ? 0xFF44AA44 : 0xFF2A6A2A, fr);
  }

  /**
   * Fills the button, lighter when hovered, then draws a 1 px accent line on top and a 1 px grey
   * border on the other sides. The label is centered horizontally with a fixed 4 px top inset.
   */
  private void drawBtn(int bx, int by, int bw, int bh, String label,
      boolean hov, int accent, FontRenderer fr) {
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(bx, by, bx + bw, by + bh, hov ? 0xFF3A3A3A : 0xFF222222);
    drawRect(bx, by, bx + bw, by + 1, accent);
    drawRect(bx, by, bx + 1, by + bh, 0xFF444444);
    drawRect(bx + bw - 1, by, bx + bw, by + bh, 0xFF444444);
    drawRect(bx, by + bh - 1, bx + bw, by + bh, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    int lw = fr.func_78256_a(label);
    fr.func_175063_a(label, bx + (bw - lw) / 2.0f, by + 4,
        hov ? 0xFFFFFFFF : 0xFFCCCCCC);
  }

  // ================================================================
  // Input
  // ================================================================

  public void mouseClicked(int mx, int my, int button) {
    // Only the left mouse button is handled.
    if (button != 0)
      return;

    // The field receives every left click first, whether or not a button then acts on it.
    if (newIdField != null)
      newIdField.func_146192_a(mx, my, button);

    // Cancel returns to the manager's list without sending anything.
    if (cancelHovered) {
      gui.showList();
      return;
    }
    if (cloneHovered) {
      tryClone();
      return;
    }
  }

  public void mouseReleased(int mx, int my, int button) {
  }

  public void handleMouseInput() {
  }

  public void keyTyped(char typedChar, int keyCode) {
    // Enter submits and is not passed on, so it never reaches the field's text.
    if (keyCode == Keyboard.KEY_RETURN) {
      tryClone();
      return;
    }
    if (newIdField != null)
      newIdField.func_146201_a(typedChar, keyCode);
    // Any other key clears the error, even a key the field does not use.
    errorMessage = "";
  }

  /**
   * Forwards the manager's update call to the field, and is skipped while the field is still null
   * before onEnter.
   */
  public void updateScreen() {
    if (newIdField != null)
      newIdField.func_146178_a();
  }

  // ================================================================
  // Validation + send
  // ================================================================

  private void tryClone() {
    // The text is trimmed and then lowercased, so "  Red_Copy " becomes "red_copy"; a missing
    // field counts as empty.
    String newId = newIdField != null ? newIdField.func_146179_b().trim().toLowerCase() : "";
    // Checked on its own so that an empty ID gets its own message, although isValidId would also
    // reject it.
    if (newId.isEmpty()) {
      errorMessage = "New ID cannot be empty.";
      return;
    }
    if (!isValidId(newId)) {
      errorMessage = "ID must contain only: a-z  0-9  _  -";
      return;
    }
    // Compared after lowercasing: with source "red", typing "RED" becomes "red" and is rejected
    // here.
    if (newId.equals(sourceId)) {
      errorMessage = "New ID must be different from the source.";
      return;
    }
    errorMessage = "";

    // Sends the type, source and new ID. Nothing in this method changes the screen or clears the
    // field after sending.
    JutsuPacketHandler.INSTANCE.sendToServer(
        CloneLineagePacket.of(lineageType, sourceId, newId));
  }

  private static boolean isValidId(String id) {
    // Requires one or more characters from a-z, 0-9, underscore and hyphen. Uppercase letters,
    // spaces and dots fail, so "red_copy-2" passes and "red copy" does not.
    return !id.isEmpty() && id.matches("[a-z0-9_\\-]+");
  }

  // ================================================================
  // Helpers
  // ================================================================

  private String typeLabel() {
    // The numbering 0, 1, 2 matches the type order used in CreateState.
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
    // Inclusive on all four edges, so a 70 px button at x 10 reports hover for every x from 10
    // through 80.
    return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
  }

  private static void drawRect(int x1, int y1, int x2, int y2, int color) {
    Gui.func_73734_a(x1, y1, x2, y2, color);
  }
}
