/*
 * Collects a dojutsu type and a new lineage ID, then sends the matching CreateLineagePacket to the
 * server. onEnter lays out a row of three type buttons, the ID text field and the footer buttons
 * relative to the manager's panel, and it resets the selected type and the error. drawScreen
 * paints those controls, a preview of what will be created and any error, and it records the
 * footer hover flags. mouseClicked tests the type buttons against the live cursor but uses those
 * recorded flags for Cancel and Create. A Create click and the Enter key both go through
 * tryCreate, which checks the lowercased ID and then picks the packet factory for the selected
 * type.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CreateLineagePacket;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * CREATE — picks a dojutsu type and an ID for a new lineage.
 * 
 * The "Create" button sends CreateLineagePacket for the selected type.
 */
public class CreateState {

  private static final int INDENT = 8;
  private static final int FIELD_H = 14;
  /**
   * Height of the type buttons; it also sets where the ID field row starts below them.
   */
  private static final int BTN_H = 16;

  private final GuiCustomDojutsuManager gui;

  // ── Type picker ──
  private int selectedType = 0; // 0=sharingan 1=byakugan 2=ketsuryugan
  private GuiTextField idField;

  // ── Buttons ──
  private int typeBtns[][]; // [x, y, w, h] for each type button
  private int cancelBtnX, cancelBtnY;
  private static final int CANCEL_W = 70, CANCEL_H = 16;
  private int createBtnX, createBtnY;
  private static final int CREATE_W = 90, CREATE_H = 16;

  private boolean cancelHovered, createHovered;
  /**
   * Empty hides the error row. tryCreate sets it, and typing, a type click or a new onEnter clears
   * it.
   */
  private String errorMessage = "";

  public CreateState(GuiCustomDojutsuManager gui) {
    this.gui = gui;
  }

  // ================================================================
  // Entry
  // ================================================================

  public void onEnter(int preselectedType) {
    // This must run before drawScreen or any input, because typeBtns and idField are only built here.
    // preselectedType is not range-checked, yet drawScreen indexes typeLabels and typeColors with
    // it whenever the field has text, so it must be 0–2.
    this.selectedType = preselectedType;
    this.errorMessage = "";

    int cx = gui.panelX + INDENT;
    int cy = gui.panelY + 30;
    int cw = GuiCustomDojutsuManager.PANEL_W - INDENT * 2;
    // The three buttons share cw minus two 4 px gaps equally. With cw at 300, each is 97 px wide,
    // placed at cx, cx + 101 and cx + 202. Integer division can leave the row up to 2 px short of
    // cw.
    int typeBtnW = (cw - 8) / 3;

    // Type selector row
    typeBtns = new int[][] {
        { cx, cy, typeBtnW, BTN_H },
        { cx + typeBtnW + 4, cy, typeBtnW, BTN_H },
        { cx + typeBtnW * 2 + 8, cy, typeBtnW, BTN_H }
    };

    // ID field
    int fieldY = cy + BTN_H + 20;
    // The field starts 80 px in to leave room for its label and spans cw - 80, so it ends INDENT
    // px from the panel's right edge. fieldY sits 20 px under the type row.
    idField = new GuiTextField(0, gui.getFontRenderer(),
        cx + 80, fieldY, cw - 80, FIELD_H);
    idField.func_146203_f(64);
    idField.func_146185_a(true);
    idField.func_146195_b(true);
    idField.func_146180_a("");

    // Footer
    int footerY = gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 5;
    // The footer buttons sit 5 px under the separator drawn at PANEL_H - 26, with Cancel at the
    // left margin and Create right-aligned.
    cancelBtnX = gui.panelX + INDENT;
    cancelBtnY = footerY;
    createBtnX = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - CREATE_W;
    createBtnY = footerY;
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
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    String title = "New Custom Lineage";
    fr.func_175063_a(title,
        gui.panelX + (GuiCustomDojutsuManager.PANEL_W - fr.func_78256_a(title)) / 2.0f,
        gui.panelY + 7, 0xFFFFEE88);

    // Separator
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + 20,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 21, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

    // ── Type picker label ──
    String[] typeLabels = { "Sharingan", "Byakugan", "Ketsuryugan" };
    // Both arrays are indexed by the type number 0 to 2, the same numbering that tryCreate's
    // switch uses.
    int[] typeColors = { GuiCustomDojutsuManager.COLOR_SHARINGAN, GuiCustomDojutsuManager.COLOR_BYAKUGAN, GuiCustomDojutsuManager.COLOR_KETSURYUGAN };

    // The label sits 11 px above the type row.
    fr.func_78276_b("Dojutsu type:", gui.panelX + INDENT,
        typeBtns[0][1] - 11, 0xFF888888);

    // Type buttons
    for (int i = 0; i < 3; i++) {
      int[] b = typeBtns[i];
      boolean active = (i == selectedType);
      // The active button never shows hover, so its highlight stays the same while the cursor is
      // over it.
      boolean hov = !active && isOver(mouseX, mouseY, b[0], b[1], b[2], b[3]);

      GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
      drawRect(b[0], b[1], b[0] + b[2], b[1] + b[3],
          active ? 0xFF2A2A2A : hov ? 0xFF222222 : 0xFF1A1A1A);
      // A 2 px top strip carries the type color only on the active button; the others get grey.
      drawRect(b[0], b[1], b[0] + b[2], b[1] + 2,
          active ? typeColors[i] : 0xFF444444);
      drawRect(b[0], b[1], b[0] + 1, b[1] + b[3], 0xFF444444);
      drawRect(b[0] + b[2] - 1, b[1], b[0] + b[2], b[1] + b[3], 0xFF444444);
      drawRect(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], 0xFF444444);
      GL11.glPopAttrib();
      GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

      int lw = fr.func_78256_a(typeLabels[i]);
      // The label takes the type color when active, light grey when hovered, and dim grey
      // otherwise.
      fr.func_175063_a(typeLabels[i],
          b[0] + (b[2] - lw) / 2.0f, b[1] + 4,
          active ? typeColors[i] : hov ? 0xFFCCCCCC : 0xFF888888);
    }

    // ── ID field ──
    int fieldY = typeBtns[0][1] + BTN_H + 20;
    // This recomputes the same fieldY as onEnter from typeBtns[0][1], so the two offsets must change
    // together.
    fr.func_78276_b("Lineage ID:", gui.panelX + INDENT, fieldY + 3, 0xFF888888);
    idField.func_146194_f();
    fr.func_78276_b("lowercase letters, digits, underscores, hyphens only",
        gui.panelX + INDENT, fieldY + FIELD_H + 4, 0xFF888888);

    // Preview ID
    String preview = idField.func_146179_b().trim();
    // The preview appears as soon as the trimmed text is non-empty, even if the ID would fail
    // validation, and it shows the text without lowercasing.
    if (!preview.isEmpty()) {
      String previewLine = "Will create: " + typeLabels[selectedType] + " lineage \"" + preview + "\"";
      fr.func_78276_b(previewLine,
          gui.panelX + INDENT, fieldY + FIELD_H + 18, typeColors[selectedType]);
    }

    // Error
    if (!errorMessage.isEmpty()) {
      // The error goes one row below the preview slot, at FIELD_H + 32, so both can show at once.
      fr.func_175063_a(errorMessage,
          gui.panelX + INDENT, fieldY + FIELD_H + 32, 0xFFFF4444);
    }

    // ── Footer ──
    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    drawRect(gui.panelX + 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26,
        gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 1, 0xFF444444);
    GL11.glPopAttrib();
    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

    cancelHovered = isOver(mouseX, mouseY, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
    createHovered = isOver(mouseX, mouseY, createBtnX, createBtnY, CREATE_W, CREATE_H);
    drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H,
        "Cancel", cancelHovered, 0xFFCC4444, fr);
    // canCreate only colors the Create accent green or red. Clicks still reach tryCreate, which
    // explains any failure.
    boolean canCreate = isValidId(idField.func_146179_b().trim().toLowerCase());
    drawBtn(createBtnX, createBtnY, CREATE_W, CREATE_H,
        "Create", createHovered, canCreate ? 0xFF44AA44 : 0xFFAA2222, fr);
  }

  /**
   * Same frame as CloneState's buttons: a lighter fill when hovered, a 1 px accent on top, a grey
   * border, and the label 4 px down.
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
    // Only left clicks are handled.
    if (button != 0)
      return;

    // Type buttons
    for (int i = 0; i < 3; i++) {
      int[] b = typeBtns[i];
      // The type buttons use the live cursor rather than hover flags. A hit selects that type,
      // clears the error, and returns before the field or the footer buttons see the click.
      if (isOver(mx, my, b[0], b[1], b[2], b[3])) {
        selectedType = i;
        errorMessage = "";
        return;
      }
    }

    // ID field
    idField.func_146192_a(mx, my, button);

    // Cancel and Create rely on the flags set by the last drawScreen.
    if (cancelHovered) {
      gui.showList();
      return;
    }

    if (createHovered) {
      tryCreate();
      return;
    }
  }

  public void mouseReleased(int mx, int my, int button) {
  }

  public void handleMouseInput() {
  }

  public void keyTyped(char typedChar, int keyCode) {
    // Enter submits instead of reaching the field.
    if (keyCode == Keyboard.KEY_RETURN) {
      tryCreate();
      return;
    }
    idField.func_146201_a(typedChar, keyCode);
    // Any other key clears a stale error.
    errorMessage = "";
  }

  public void updateScreen() {
    idField.func_146178_a();
  }

  // ================================================================
  // Actions
  // ================================================================

  private void tryCreate() {
    // The text is trimmed and then lowercased, so "  MyEyes " becomes "myeyes".
    String id = idField.func_146179_b().trim().toLowerCase();
    if (id.isEmpty()) {
      errorMessage = "ID cannot be empty.";
      return;
    }
    if (!isValidId(id)) {
      errorMessage = "ID must contain only: a-z  0-9  _  -";
      return;
    }
    // The error is cleared before sending. A selectedType outside 0 to 2 falls to the default case
    // and sends nothing, with no error shown.
    errorMessage = "";
    switch (selectedType) {
      case 0:
        JutsuPacketHandler.INSTANCE.sendToServer(CreateLineagePacket.forSharingan(id));
        break;
      case 1:
        JutsuPacketHandler.INSTANCE.sendToServer(CreateLineagePacket.forByakugan(id));
        break;
      case 2:
        JutsuPacketHandler.INSTANCE.sendToServer(CreateLineagePacket.forKetsuryugan(id));
        break;
      default:
        break;
    }
  }

  private static boolean isValidId(String id) {
    // The same rule as in CloneState: one or more characters from a-z, 0-9, _ and -.
    return !id.isEmpty() && id.matches("[a-z0-9_\\-]+");
  }

  private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
    // Inclusive on every edge, so a 97 px type button at x 8 covers every x from 8 through 105.
    return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
  }

  private static void drawRect(int x1, int y1, int x2, int y2, int color) {
    Gui.func_73734_a(x1, y1, x2, y2, color);
  }
}
