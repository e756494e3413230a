/*
 * Holds the form for changing one lineage's ID. onEnter records the type and current ID and builds
 * the text field and the footer button positions. drawScreen draws the read-only context, the
 * field, a hint, any error and the two buttons, and the input handlers route to tryRename or back
 * to the list. Hover flags for both buttons are computed in drawScreen and read by mouseClicked,
 * and the text is trimmed and lowercased before both the live validity tint and the submit check,
 * so the two agree.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.RenameLineagePacket;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Rename-lineage sub-state of {@link GuiCustomDojutsuManager}.
 *
 * Presents a single text field for the new lineage ID and a Rename button.
 * On confirm, the ID is validated locally and a {@link RenameLineagePacket}
 * is sent to the server. Cancel returns to the list.
 */
public class RenameState {

    /**
     * INDENT is the left and right margin, and FIELD_H is the text field's height in pixels.
     */
    private static final int INDENT    = 8;
    private static final int FIELD_H   = 14;

    private final GuiCustomDojutsuManager gui;

    /** Type of the lineage being renamed (0=Sharingan, 1=Byakugan, 2=Ketsuryugan). */
    private int lineageType = 0;
    /** Original (pre-rename) ID — displayed read-only for context. */
    private String oldId    = "";

    /**
     * Created in onEnter; every use null-checks it, so before onEnter the form draws and submits
     * as if the text were empty.
     */
    private GuiTextField newIdField;

    // Footer buttons
    private int cancelBtnX, cancelBtnY;
    /**
     * Button sizes; their positions are set in onEnter.
     */
    private static final int CANCEL_W = 70, CANCEL_H = 16;
    private int renameBtnX, renameBtnY;
    private static final int RENAME_W = 90, RENAME_H = 16;
    /**
     * Set by drawScreen every frame and read by mouseClicked.
     */
    private boolean cancelHovered, renameHovered;

    /** Validation error shown below the field. Empty = no error. */
    private String errorMessage = "";

    // -------------------------------------------------------------------------

    public RenameState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    public void onEnter(int type, String currentId) {
        // The error is reset on each entry, so a message from an earlier rename does not carry
        // over.
        this.lineageType  = type;
        this.oldId        = currentId;
        this.errorMessage = "";

        int cx = gui.panelX + INDENT;
        int cy = gui.panelY + 80;

        // The field starts 90 px right of the margin, after the "New ID:" label, and spans the
        // rest; for example, if PANEL_W were 300, the width would be 300 - 16 - 90 = 194.
        int fw = GuiCustomDojutsuManager.PANEL_W - INDENT * 2 - 90; // leave room for label width
        newIdField = new GuiTextField(0, gui.getFontRenderer(), cx + 90, cy, fw, FIELD_H);
        newIdField.func_146203_f(64);
        newIdField.func_146185_a(true);
        newIdField.func_146195_b(true);
        newIdField.func_146180_a(currentId); // pre-filled with old ID; user edits it
        newIdField.func_146202_e();
        newIdField.func_146199_i(0);

        // Footer button positions
        int footerY = gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 5;
        // The footer row sits 5 px below the divider at PANEL_H - 26; Cancel is left-aligned and
        // Rename right-aligned, each within the INDENT margins.
        cancelBtnX = gui.panelX + INDENT;
        cancelBtnY = footerY;
        renameBtnX = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - RENAME_W;
        renameBtnY = footerY;
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        FontRenderer fr = gui.getFontRenderer();

        // Title
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // Dark title bar from y + 3 to y + 20, with a one-pixel divider drawn under it below.
        drawRect(gui.panelX + 1, gui.panelY + 3,
                gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + 20, 0xFF222222);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        String title = "Rename Lineage";
        // Title centred: x = panelX + (PANEL_W - text width) / 2.
        fr.func_175063_a(title, gui.panelX + (GuiCustomDojutsuManager.PANEL_W - fr.func_78256_a(title)) / 2f,
                gui.panelY + 7, 0xFFFFEE88);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + 20, gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1,
                gui.panelY + 21, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Read-only: type + old ID
        int cx = gui.panelX + INDENT;
        int cy = gui.panelY + 40;
        fr.func_78276_b("Type:", cx, cy, 0xFF888888);
        fr.func_175063_a(typeLabel(), cx + 40, cy, typeColor());
        fr.func_78276_b("Current ID:", cx, cy + 16, 0xFF888888);
        fr.func_175063_a("\"" + oldId + "\"", cx + 72, cy + 16, 0xFFCCCCCC);

        // Input section
        fr.func_78276_b("New ID:", cx, gui.panelY + 80 + 3, 0xFF888888);
        if (newIdField != null) newIdField.func_146194_f();

        // The hint lists the same character set that isValidId accepts.
        fr.func_78276_b("lowercase letters, digits, underscores, hyphens only",
                cx, gui.panelY + 80 + FIELD_H + 4, 0xFF888888);

        // The error text appears only after a failed tryRename and is cleared by the next key
        // press.
        if (!errorMessage.isEmpty()) {
            fr.func_175063_a(errorMessage, cx, gui.panelY + 80 + FIELD_H + 18, 0xFFFF4444);
        }

        // Footer
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26,
                gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - 26 + 1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Hover uses inclusive edges; see isOver.
        cancelHovered = isOver(mouseX, mouseY, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
        renameHovered = isOver(mouseX, mouseY, renameBtnX, renameBtnY, RENAME_W, RENAME_H);

        // This check trims and lowercases the text, like tryRename.
        String inputText   = newIdField != null ? newIdField.func_146179_b().trim().toLowerCase() : "";
        // Validity only changes the Rename accent color; the button stays clickable, and tryRename
        // reports the reason. An ID equal to the current one still tints as valid, and tryRename
        // rejects it.
        boolean valid      = isValidId(inputText);

        drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H, "Cancel", cancelHovered, 0xFFCC4444, fr);
        drawBtn(renameBtnX, renameBtnY, RENAME_W, RENAME_H, "Rename", renameHovered,
                valid ? 0xFF8B6914 : 0xFF6B4A0A, fr);
    }

    /**
     * Draws a hover-aware fill, an accent top edge and grey one-pixel borders, then a label
     * centred horizontally at by + 4.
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
        fr.func_175063_a(label, bx + (bw - lw) / 2f, by + 4, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Left button only. The field receives the click first; then the hover flags from the last
        // drawScreen pick Cancel or Rename, and Cancel returns before Rename is checked.
        if (mouseButton != 0) return;
        if (newIdField != null) newIdField.func_146192_a(mouseX, mouseY, mouseButton);

        if (cancelHovered) { gui.showList(); return; }
        if (renameHovered) { tryRename(); }
    }

    public void mouseReleased(int mx, int my, int button) { /* nothing */ }

    public void handleMouseInput() { /* nothing */ }

    public void keyTyped(char typedChar, int keyCode) {
        // Enter submits without passing the key to the field. Any other key goes to the field and
        // clears the error, even a key that changes no text.
        if (keyCode == Keyboard.KEY_RETURN) { tryRename(); return; }
        if (newIdField != null) newIdField.func_146201_a(typedChar, keyCode);
        errorMessage = ""; // clear error on any edit
    }

    /** Advances the GuiTextField cursor blink. */
    public void updateScreen() {
        if (newIdField != null) newIdField.func_146178_a();
    }

    // -------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------

    private void tryRename() {
        // Checks run in the order empty, bad characters, unchanged, so each failure shows one
        // message. For example, "  Foo-1 " becomes "foo-1" and passes, while "foo bar" fails on
        // the space. oldId is compared as stored, without trimming or lowercasing.
        String newId = newIdField != null ? newIdField.func_146179_b().trim().toLowerCase() : "";
        if (newId.isEmpty())          { errorMessage = "New ID cannot be empty.";                return; }
        if (!isValidId(newId))        { errorMessage = "ID must contain only: a-z  0-9  _  -";  return; }
        if (newId.equals(oldId))      { errorMessage = "New ID is the same as the current ID.";  return; }

        // On success the error is cleared and the packet carries the type, the old ID and the
        // normalised new ID; this method does not change screens.
        errorMessage = "";
        JutsuPacketHandler.INSTANCE.sendToServer(
                RenameLineagePacket.of(lineageType, oldId, newId));
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static boolean isValidId(String id) {
        // Accepts one or more of a-z, 0-9, underscore and hyphen across the whole string, because
        // matches must cover all of it; uppercase fails, which is why callers lowercase first.
        return !id.isEmpty() && id.matches("[a-z0-9_\\-]+");
    }

    private String typeLabel() {
        // Maps the 0/1/2 type codes, the same codes that ListState headers pass to showCreate; any
        // other value shows "Unknown" in light grey.
        switch (lineageType) {
            case 0: return "Sharingan";
            case 1: return "Byakugan";
            case 2: return "Ketsuryugan";
            default: return "Unknown";
        }
    }

    private int typeColor() {
        switch (lineageType) {
            case 0: return GuiCustomDojutsuManager.COLOR_SHARINGAN;
            case 1: return GuiCustomDojutsuManager.COLOR_BYAKUGAN;
            case 2: return GuiCustomDojutsuManager.COLOR_KETSURYUGAN;
            default: return 0xFFCCCCCC;
        }
    }

    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        // Inclusive edges, the same as ListState.isOver.
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
