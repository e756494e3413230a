/*
 * Shows one custom lineage's settings read-only inside a scrolling pane, with a footer of action
 * buttons and a small overlay for assigning the lineage to a player by name. A setter picks the
 * lineage and its type, then onEnter lays out the pane, the buttons and the measured content
 * height. Each drawScreen pass records which button the mouse is over, and mouseClicked acts on
 * those hover flags. While the overlay is open, mouse and key input go only to it. Assigning sends
 * a chat command rather than changing the config directly.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.ScrollPane;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Read-only detail view for a single lineage (Sharingan / Byakugan / Ketsuryugan).
 *
 * The assign overlay is a plain drawRect panel with a player-name text field.
 * Press Enter or click "Assign" to execute. Escape cancels. Clicking outside cancels.
 */
public class ViewState {

    /**
     * Layout sizes in pixels. FIELD_H is the height of every text row, and the height sums in
     * measureContentHeight are multiples of it.
     */
    private static final int CONTENT_TOP_OFFSET = 22;
    private static final int FOOTER_H           = 22;
    private static final int FIELD_H            = 11;
    private static final int SECTION_GAP        = 6;
    private static final int INDENT             = 8;

    /**
     * Footer button widths. Together with BTN_GAP they decide the right-to-left chain of positions
     * worked out in onEnter.
     */
    private static final int BTN_H   = 16;
    private static final int BACK_W  = 50;
    private static final int EDIT_W  = 40;
    private static final int CLONE_W = 46;
    private static final int RENAME_W= 50;
    private static final int ASSIGN_W= 50;
    private static final int DELETE_W= 46;
    private static final int BTN_GAP = 4;

    // Assign overlay
    private static final int OVERLAY_W  = 260;
    /**
     * OVERLAY_H is the height of the overlay box, and OVERLAY_FH is the height of its name field.
     */
    private static final int OVERLAY_H  = 54;
    private static final int OVERLAY_FH = 14;

    private final GuiCustomDojutsuManager gui;

    /**
     * Chooses which of the three lineage references is read. NONE means no setter has run yet, and
     * then nothing is drawn or measured.
     */
    private enum LineageType { NONE, SHARINGAN, BYAKUGAN, KETSURYUGAN }
    private LineageType lineageType = LineageType.NONE;
    private String lineageId = "";
    private CustomDojutsuConfig.SharinganLineage   sharinganLineage;
    private CustomDojutsuConfig.ByakuganLineage    byakuganLineage;
    private CustomDojutsuConfig.KetsuryuganLineage ketsuryuganLineage;

    /**
     * Created fresh in onEnter, so drawScreen and the mouse methods need onEnter to have run
     * first.
     */
    private ScrollPane scrollPane;

    /**
     * Screen positions of the footer buttons, fixed in onEnter. They share one row, btnY.
     */
    private int backX, editX, cloneX, renameX, assignX, deleteX, btnY;
    /**
     * Hover flags written on each drawScreen call. mouseClicked reads them, so a click is judged
     * against the mouse position of the last frame drawn.
     */
    private boolean backH, editH, cloneH, renameH, assignH, deleteH;

    /**
     * Total height of the drawn rows, worked out once in onEnter and passed to the scrollbar. It
     * goes stale if the lineage changes without another onEnter.
     */
    private int cachedContentHeight = 0;

    // ── Assign overlay ────────────────────────────────────────────────────
    private boolean assignOverlayOpen = false;
    /**
     * Null until the overlay first opens. A new field is built on every open, so text typed during
     * an earlier open never carries over.
     */
    private GuiTextField playerNameField;

    /**
     * Top-left of the overlay and of its confirm button, set in openAssignOverlay.
     */
    private int overlayX, overlayY;
    private int overlayConfirmX, overlayConfirmY;
    private static final int OC_W = 60;
    private static final int OC_H = 14;
    private boolean overlayConfirmHov = false;

    public ViewState(GuiCustomDojutsuManager gui) { this.gui = gui; }

    /**
     * Each setter stores the id and type and clears the other two references. Call one before
     * onEnter, because onEnter measures the lineage stored here.
     */
    public void setSharinganLineage(String id, CustomDojutsuConfig.SharinganLineage l) {
        lineageId = id; lineageType = LineageType.SHARINGAN;
        sharinganLineage = l; byakuganLineage = null; ketsuryuganLineage = null;
    }
    public void setByakuganLineage(String id, CustomDojutsuConfig.ByakuganLineage l) {
        lineageId = id; lineageType = LineageType.BYAKUGAN;
        byakuganLineage = l; sharinganLineage = null; ketsuryuganLineage = null;
    }
    public void setKetsuryuganLineage(String id, CustomDojutsuConfig.KetsuryuganLineage l) {
        lineageId = id; lineageType = LineageType.KETSURYUGAN;
        ketsuryuganLineage = l; sharinganLineage = null; byakuganLineage = null;
    }

    /**
     * Closes any open overlay, then rebuilds the layout from the manager's current panel origin.
     * This makes it safe to call again after the panel moves.
     */
    public void onEnter() {
        assignOverlayOpen = false;
        playerNameField   = null;

        // The pane sits INDENT in from each side, starts CONTENT_TOP_OFFSET below the panel top
        // and ends above the footer.
        int contentX = gui.panelX + INDENT;
        int contentY = gui.panelY + CONTENT_TOP_OFFSET;
        int paneW    = GuiCustomDojutsuManager.PANEL_W - INDENT * 2;
        int paneH    = GuiCustomDojutsuManager.PANEL_H - CONTENT_TOP_OFFSET - FOOTER_H;

        scrollPane = new ScrollPane(contentX, contentY, paneW, paneH);

        btnY     = gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 3;
        backX    = gui.panelX + INDENT;
        // Buttons are chained leftward from the right edge. For example, assignX = deleteX - 4 -
        // 50, and editX ends up 4 + 40 left of cloneX. Back alone is anchored to the left.
        deleteX  = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - DELETE_W;
        assignX  = deleteX  - BTN_GAP - ASSIGN_W;
        renameX  = assignX  - BTN_GAP - RENAME_W;
        cloneX   = renameX  - BTN_GAP - CLONE_W;
        editX    = cloneX   - BTN_GAP - EDIT_W;

        // The lineage reference for the current type must not be null here, because the
        // measurement reads its lists.
        cachedContentHeight = measureContentHeight();
    }

    // ── Measure ───────────────────────────────────────────────────────────

    private int measureContentHeight() {
        // Adds the same heights that the draw methods return, so the scrollbar range matches the
        // content. A section label takes 12 (FIELD_H + 1), and each row takes 11. Example for
        // Ketsuryugan with two abilities and no UUIDs: 28 + 23 + 40 + 40 = 131, and the INDENT
        // makes 139.
        int y = 0;
        switch (lineageType) {
            case SHARINGAN: {
                CustomDojutsuConfig.SharinganLineage lin = sharinganLineage;
                // 22 covers Display Name and Description, 44 covers four yes/no rows, 11 covers
                // the Susanoo colour, and 88 covers eight texture rows.
                y += 22 + SECTION_GAP; y += 12 + 44;
                y += SECTION_GAP; y += 12 + 11;
                y += SECTION_GAP; y += 12 + 88;
                y += SECTION_GAP; y += 12 + abilH(lin.ms_abilities);
                y += SECTION_GAP; y += 12 + abilH(lin.ems_abilities);
                y += SECTION_GAP; y += 12 + abilH(lin.rinnegan_abilities);
                y += SECTION_GAP; y += 12 + abilH(lin.rinne_tomoe_abilities);
                // Permissions take the label, one "Allow others" row and the UUID block.
                y += SECTION_GAP; y += 12 + 11 + uuidH(lin.player_uuids);
                break;
            }
            case BYAKUGAN: {
                CustomDojutsuConfig.ByakuganLineage lin = byakuganLineage;
                y += 22 + SECTION_GAP; y += 12 + 22;
                y += SECTION_GAP; y += 12 + 44;
                y += SECTION_GAP; y += 12 + 11;
                y += SECTION_GAP; y += 12 + abilH(byakuganLineage.abilities);
                y += SECTION_GAP; y += 12 + 11 + uuidH(lin.player_uuids);
                break;
            }
            case KETSURYUGAN: {
                CustomDojutsuConfig.KetsuryuganLineage lin = ketsuryuganLineage;
                y += 22 + SECTION_GAP; y += 12 + 11;
                y += SECTION_GAP; y += 12 + abilH(lin.abilities);
                y += SECTION_GAP; y += 12 + 11 + uuidH(lin.player_uuids);
                break;
            }
        }
        // INDENT leaves a bottom margin below the last row when scrolled to the end.
        return y + INDENT;
    }

    /**
     * Mirrors al: one "(none)" row when the list is empty or null, otherwise one row per entry.
     */
    private int abilH(List<String> l) {
        return (l == null || l.isEmpty()) ? 11 : l.size() * 11;
    }
    /**
     * Mirrors ul: one "(none)" row when empty, otherwise a header row plus one row per UUID. For
     * example, 3 UUIDs give 44.
     */
    private int uuidH(List<String> l) {
        return (l == null || l.isEmpty()) ? 11 : 11 + l.size() * 11;
    }

    // ── Draw ──────────────────────────────────────────────────────────────

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        FontRenderer fr = gui.getFontRenderer();

        // Drag updates run first, so this frame draws at the current scroll offset.
        scrollPane.updateDrag(mouseX, mouseY);

        // The type tag and id header sit one row above the pane, outside the clipped area, so they
        // do not scroll.
        fr.func_78276_b(typeTag() + "  " + lineageId, gui.panelX + INDENT, gui.panelY + CONTENT_TOP_OFFSET - 11, typeColor());

        scrollPane.beginClip();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Rows start at the pane top shifted up by the scroll offset. The clip hides rows that
        // fall outside the pane.
        int drawY = scrollPane.y - scrollPane.getScrollOffset();
        switch (lineageType) {
            case SHARINGAN:   drawY = drawSharinganFields(fr, drawY);   break;
            case BYAKUGAN:    drawY = drawByakuganFields(fr, drawY);    break;
            case KETSURYUGAN: drawY = drawKetsuryuganFields(fr, drawY); break;
            default: break;
        }
        scrollPane.endClip();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // Resets the colour after the clip, then sizes the scrollbar from the cached height rather
        // than from the rows just drawn.
        scrollPane.drawScrollbar(cachedContentHeight);

        // Draws a one-pixel separator between the content and the footer. Every rectangle fill is
        // wrapped like this, with the attributes pushed and popped and the colour reset to opaque
        // white, so the text that follows is not tinted.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H,
                 gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Hover must be worked out before the buttons are drawn, because drawBtn uses it for
        // highlighting and mouseClicked uses it later.
        backH   = isOver(mouseX, mouseY, backX,   btnY, BACK_W,   BTN_H);
        editH   = isOver(mouseX, mouseY, editX,   btnY, EDIT_W,   BTN_H);
        cloneH  = isOver(mouseX, mouseY, cloneX,  btnY, CLONE_W,  BTN_H);
        renameH = isOver(mouseX, mouseY, renameX, btnY, RENAME_W, BTN_H);
        assignH = isOver(mouseX, mouseY, assignX, btnY, ASSIGN_W, BTN_H);
        deleteH = isOver(mouseX, mouseY, deleteX, btnY, DELETE_W, BTN_H);

        drawBtn(backX,   btnY, BACK_W,   BTN_H, "← Back", backH,   0xFF444444, fr);
        drawBtn(editX,   btnY, EDIT_W,   BTN_H, "Edit",   editH,   0xFF8B6914, fr);
        drawBtn(cloneX,  btnY, CLONE_W,  BTN_H, "Clone",  cloneH,  0xFF2A6A4A, fr);
        drawBtn(renameX, btnY, RENAME_W, BTN_H, "Rename", renameH, 0xFF4A6A8A, fr);
        drawBtn(assignX, btnY, ASSIGN_W, BTN_H, "Assign", assignH, 0xFF4A4A8A, fr);
        drawBtn(deleteX, btnY, DELETE_W, BTN_H, "Delete", deleteH, 0xFFCC2222, fr);

        // Drawn last so it covers the buttons and content below it.
        if (assignOverlayOpen) drawAssignOverlay(fr, mouseX, mouseY);
    }

    // ── Assign overlay ─────────────────────────────────────────────────────

    private void openAssignOverlay() {
        // Centres the overlay horizontally on the Assign button, 4 px above the footer row. It
        // then clamps it to stay 2 px inside the panel and not above the content top.
        overlayX = assignX + ASSIGN_W / 2 - OVERLAY_W / 2;
        overlayY = btnY - OVERLAY_H - 4;
        if (overlayX < gui.panelX + 2) overlayX = gui.panelX + 2;
        if (overlayX + OVERLAY_W > gui.panelX + GuiCustomDojutsuManager.PANEL_W - 2)
            overlayX = gui.panelX + GuiCustomDojutsuManager.PANEL_W - 2 - OVERLAY_W;
        if (overlayY < gui.panelY + CONTENT_TOP_OFFSET) overlayY = gui.panelY + CONTENT_TOP_OFFSET;

        // The field spans OVERLAY_W - 72 = 188 px from overlayX + 4. That leaves room for the 60
        // px confirm button, which starts at overlayX + 196.
        playerNameField = new GuiTextField(888, gui.getFontRenderer(),
                overlayX + 4, overlayY + 22, OVERLAY_W - 72, OVERLAY_FH);
        playerNameField.func_146203_f(40);
        playerNameField.func_146185_a(true);
        playerNameField.func_146195_b(true);
        playerNameField.func_146180_a("");

        // Sits on the same row as the name field, inset 4 px from the overlay's right edge.
        overlayConfirmX = overlayX + OVERLAY_W - OC_W - 4;
        overlayConfirmY = overlayY + 22;

        assignOverlayOpen = true;
    }

    /**
     * Draws a dark box with an accent top edge and grey sides, then the prompt, the field and the
     * confirm button.
     */
    private void drawAssignOverlay(FontRenderer fr, int mouseX, int mouseY) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(overlayX, overlayY, overlayX + OVERLAY_W, overlayY + OVERLAY_H, 0xFF111111);
        drawRect(overlayX, overlayY, overlayX + OVERLAY_W, overlayY + 1, 0xFF4A4A8A);
        drawRect(overlayX,              overlayY, overlayX + 1,              overlayY + OVERLAY_H, 0xFF666666);
        drawRect(overlayX + OVERLAY_W - 1, overlayY, overlayX + OVERLAY_W,  overlayY + OVERLAY_H, 0xFF666666);
        drawRect(overlayX, overlayY + OVERLAY_H - 1, overlayX + OVERLAY_W, overlayY + OVERLAY_H, 0xFF666666);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        fr.func_175063_a("Assign \"" + lineageId + "\" to:", overlayX + 4.0F, overlayY + 6, 0xFF888888);

        if (playerNameField != null) playerNameField.func_146194_f();

        // Confirm hover is stored here so that mouseClicked can fire doAssign from it.
        overlayConfirmHov = isOver(mouseX, mouseY, overlayConfirmX, overlayConfirmY, OC_W, OC_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(overlayConfirmX, overlayConfirmY, overlayConfirmX + OC_W, overlayConfirmY + OC_H,
                 overlayConfirmHov ? 0xFF3A3A5A : 0xFF222244);
        drawRect(overlayConfirmX, overlayConfirmY, overlayConfirmX + OC_W, overlayConfirmY + 1, 0xFF4A4A8A);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        String cl = "Assign";
        int lw = fr.func_78256_a(cl);
        // Centres the label using its measured width. For example, a 30 px label in the 60 px
        // button starts 15 px in.
        fr.func_175063_a(cl, overlayConfirmX + (OC_W - lw) / 2f, overlayConfirmY + 3, overlayConfirmHov ? 0xFFFFFFFF : 0xFF8888CC);
    }

    /**
     * Draws a shared button look: the fill changes on hover, the top edge takes the accent colour,
     * the other edges are grey, and the label is centred.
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
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        int lw = fr.func_78256_a(label);
        fr.func_175063_a(label, bx + (bw - lw) / 2f, by + 4, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    // ── Field helpers ──────────────────────────────────────────────────────

    private int drawSharinganFields(FontRenderer fr, int y) {
        CustomDojutsuConfig.SharinganLineage lin = sharinganLineage;
        // Each helper returns the y just below what it drew, so the rows stack. The order and row
        // counts here must stay in step with the Sharingan case in measureContentHeight.
        y = df(fr, y, "Display Name", lin.getDisplayName());
        y = df(fr, y, "Description", eo(lin.description, "(none)"));
        y += SECTION_GAP; y = sl(fr, y, "Evolution");
        y = bf(fr, y, "Can evolve to MS",         lin.can_evolve_to_ms);
        y = bf(fr, y, "Can evolve to EMS",        lin.can_evolve_to_ems);
        y = bf(fr, y, "Can evolve to Rinnegan",   lin.can_evolve_to_rinnegan);
        y = bf(fr, y, "MS random fallback",        lin.ms_random_fallback);
        y += SECTION_GAP; y = sl(fr, y, "Susanoo");
        y = df(fr, y, "Color", eo(lin.susanoo_color, "(default)"));
        y += SECTION_GAP; y = sl(fr, y, "Textures");
        y = df(fr, y, "Tomoe 1",         eo(lin.tomoe_1_texture,         "(default)"));
        y = df(fr, y, "Tomoe 2",         eo(lin.tomoe_2_texture,         "(default)"));
        y = df(fr, y, "Tomoe 3",         eo(lin.tomoe_3_texture,         "(default)"));
        y = df(fr, y, "MS texture",      eo(lin.ms_texture,              "(none)"));
        y = df(fr, y, "EMS texture",     eo(lin.ems_texture,             "(none)"));
        y = df(fr, y, "Rinnegan",        eo(lin.rinnegan_texture,        "(none)"));
        y = df(fr, y, "Rinne-Tomoe",     eo(lin.rinne_tomoe_texture,     "(none)"));
        y = df(fr, y, "Rinne-Sharingan", eo(lin.rinne_sharingan_texture, "(none)"));
        y += SECTION_GAP; y = sl(fr, y, "MS Abilities");
        y = al(fr, y, lin.ms_abilities);
        y += SECTION_GAP; y = sl(fr, y, "EMS Abilities");
        y = al(fr, y, lin.ems_abilities);
        y += SECTION_GAP; y = sl(fr, y, "Rinnegan Abilities");
        y = al(fr, y, lin.rinnegan_abilities);
        y += SECTION_GAP; y = sl(fr, y, "Rinne-Tomoe Abilities");
        y = al(fr, y, lin.rinne_tomoe_abilities);
        y += SECTION_GAP; y = sl(fr, y, "Permissions");
        y = bf(fr, y, "Allow others", lin.allow_others);
        y = ul(fr, y, lin.player_uuids);
        return y;
    }

    /**
     * Must stay in step with the Byakugan case in measureContentHeight: 2 rows, then sections of
     * 2, 4, 1 and the ability rows, then permissions.
     */
    private int drawByakuganFields(FontRenderer fr, int y) {
        CustomDojutsuConfig.ByakuganLineage lin = byakuganLineage;
        y = df(fr, y, "Display Name",    lin.getDisplayName());
        y = df(fr, y, "Description",     eo(lin.description, "(none)"));
        y += SECTION_GAP; y = sl(fr, y, "Evolution");
        y = bf(fr, y, "Can evolve to Tenseigan", lin.can_evolve_to_tenseigan);
        y = bf(fr, y, "Can evolve to TCM",       lin.can_evolve_to_tcm);
        y += SECTION_GAP; y = sl(fr, y, "Textures");
        y = df(fr, y, "Byakugan",    eo(lin.byakugan_texture,    "(default)"));
        y = df(fr, y, "Tenseigan",   eo(lin.tenseigan_texture,   "(none)"));
        y = df(fr, y, "TCM eye",     eo(lin.tcm_texture,         "(none)"));
        y = df(fr, y, "TCM armor",   eo(lin.tcm_armor_texture,   "(none)"));
        y += SECTION_GAP; y = sl(fr, y, "TCM Particle Color");
        y = df(fr, y, "Color", eo(lin.tcm_particle_color, "(default)"));
        y += SECTION_GAP; y = sl(fr, y, "Abilities");
        y = al(fr, y, lin.abilities);
        y += SECTION_GAP; y = sl(fr, y, "Permissions");
        y = bf(fr, y, "Allow others", lin.allow_others);
        y = ul(fr, y, lin.player_uuids);
        return y;
    }

    /**
     * Must stay in step with the Ketsuryugan case: 2 rows, then sections of 1, the abilities and
     * permissions.
     */
    private int drawKetsuryuganFields(FontRenderer fr, int y) {
        CustomDojutsuConfig.KetsuryuganLineage lin = ketsuryuganLineage;
        y = df(fr, y, "Display Name", lin.getDisplayName());
        y = df(fr, y, "Description",  eo(lin.description, "(none)"));
        y += SECTION_GAP; y = sl(fr, y, "Texture");
        y = df(fr, y, "Ketsuryugan", eo(lin.ketsuryugan_texture, "(default)"));
        y += SECTION_GAP; y = sl(fr, y, "Abilities");
        y = al(fr, y, lin.abilities);
        y += SECTION_GAP; y = sl(fr, y, "Permissions");
        y = bf(fr, y, "Allow others", lin.allow_others);
        y = ul(fr, y, lin.player_uuids);
        return y;
    }

    /**
     * The value is placed right after the label's measured width and truncated to fit the pane
     * width less 10 px and the label width.
     */
    private int df(FontRenderer fr, int y, String label, String value) {
        String lp = label + ": "; int lw = fr.func_78256_a(lp);
        fr.func_78276_b(lp, scrollPane.x, y, 0xFF888888);
        fr.func_78276_b(tr(fr, value, scrollPane.width - 10 - lw), scrollPane.x + lw, y, 0xFFCCCCCC);
        return y + FIELD_H;
    }
    /**
     * A yes/no row where "Yes" is shown in green and "No" in the same grey as the label.
     */
    private int bf(FontRenderer fr, int y, String label, boolean v) {
        String lp = label + ": "; int lw = fr.func_78256_a(lp);
        fr.func_78276_b(lp, scrollPane.x, y, 0xFF888888);
        fr.func_78276_b(v ? "Yes" : "No", scrollPane.x + lw, y, v ? 0xFF55CC55 : 0xFF888888);
        return y + FIELD_H;
    }
    /**
     * A section heading in the type colour, underlined on the bottom pixel row of its line. It
     * returns one pixel more than a plain row, which is where the 12 in measureContentHeight comes
     * from.
     */
    private int sl(FontRenderer fr, int y, String label) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(scrollPane.x, y + FIELD_H - 1, scrollPane.x + scrollPane.width - 8, y + FIELD_H, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a(label, scrollPane.x, y, typeColor());
        return y + FIELD_H + 1;
    }
    /**
     * The first four abilities are prefixed with the letters in t, and any later ones are indented
     * with two spaces instead.
     */
    private int al(FontRenderer fr, int y, List<String> abilities) {
        if (abilities == null || abilities.isEmpty()) {
            fr.func_78276_b("  (none)", scrollPane.x, y, 0xFF888888); return y + FIELD_H;
        }
        String[] t = {"R","G","V","C"};
        for (int i = 0; i < abilities.size(); i++) {
            fr.func_78276_b((i < t.length ? "[" + t[i] + "] " : "  ") + abilities.get(i),
                    scrollPane.x + 4, y, 0xFFCCCCCC); y += FIELD_H;
        }
        return y;
    }
    /**
     * An empty or null list takes one row. Otherwise a header with the count comes first, then
     * each UUID truncated to the pane width less 14 px.
     */
    private int ul(FontRenderer fr, int y, List<String> uuids) {
        if (uuids == null || uuids.isEmpty()) {
            fr.func_78276_b("  Player UUIDs: (none)", scrollPane.x, y, 0xFF888888); return y + FIELD_H;
        }
        fr.func_78276_b("Player UUIDs (" + uuids.size() + "):", scrollPane.x, y, 0xFF888888); y += FIELD_H;
        for (String u : uuids) {
            fr.func_78276_b("  " + tr(fr, u, scrollPane.width - 14), scrollPane.x, y, 0xFFCCCCCC); y += FIELD_H;
        }
        return y;
    }

    // ── Input ─────────────────────────────────────────────────────────────

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Only the left button is handled, and all other buttons are ignored.
        if (mouseButton != 0) return;

        // While the overlay is open every click returns here, so the footer buttons and the pane
        // under it get no click.
        if (assignOverlayOpen) {
            // The hover state from the last frame decides this, as it does for the footer buttons.
            if (overlayConfirmHov) { doAssign(); return; }
            if (playerNameField != null) playerNameField.func_146192_a(mouseX, mouseY, mouseButton);
            // Click outside overlay cancels.
            if (!isOver(mouseX, mouseY, overlayX, overlayY, OVERLAY_W, OVERLAY_H)) {
                // A click outside the box closes the overlay without assigning, but the text field
                // still received the click first.
                assignOverlayOpen = false;
            }
            return;
        }

        // The buttons are checked in this order, and only the first hovered one acts. With type
        // NONE, Edit does nothing and checking falls through.
        if (backH) { gui.showList(); return; }
        if (editH) {
            switch (lineageType) {
                case SHARINGAN:   gui.showSharinganEdit(lineageId, sharinganLineage); return;
                case BYAKUGAN:    gui.showByakuganEdit(lineageId, byakuganLineage);   return;
                case KETSURYUGAN: gui.showKetsuryuganEdit(lineageId, ketsuryuganLineage); return;
                default: break;
            }
        }
        // typeInt turns the type into 0, 1 or 2 for the manager screens, and getDisplayName falls
        // back to the id when the lineage is null.
        if (cloneH)  { gui.showClone(typeInt(), lineageId, getDisplayName());  return; }
        if (renameH) { gui.showRename(typeInt(), lineageId);                   return; }
        if (assignH) { openAssignOverlay();                                     return; }
        if (deleteH) { gui.showConfirmDelete(typeInt(), lineageId);            return; }

        // Clicks that hit no button go to the pane, for example to start dragging the scrollbar.
        scrollPane.mouseClicked(mouseX, mouseY, mouseButton);
    }

    public void mouseReleased(int mx, int my, int button) {
        scrollPane.mouseReleased(mx, my, button);
    }

    public void handleMouseInput() {
        scrollPane.handleMouseInput();
    }

    /**
     * Keys are handled only while the overlay is open. Escape closes it, Enter submits, and any
     * other key goes to the name field.
     */
    public void keyTyped(char typedChar, int keyCode) {
        if (assignOverlayOpen) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                assignOverlayOpen = false;
                return;
            }
            if (keyCode == Keyboard.KEY_RETURN) {
                doAssign();
                return;
            }
            if (playerNameField != null) playerNameField.func_146201_a(typedChar, keyCode);
        }
    }

    /**
     * Forwards the per-tick update to the field only while the overlay is shown.
     */
    public void updateScreen() {
        if (assignOverlayOpen && playerNameField != null) playerNameField.func_146178_a();
    }

    /**
     * Trims the name and does nothing on empty input, which leaves the overlay open. Otherwise it
     * sends the assign command through the client player and closes the overlay. The name and id
     * are joined with single spaces.
     */
    private void doAssign() {
        if (playerNameField == null) return;
        String playerName = playerNameField.func_146179_b().trim();
        if (playerName.isEmpty()) return;
        Minecraft.func_71410_x().field_71439_g.func_71165_d(
                "/dojutsu custom assign " + playerName + " " + lineageId);
        assignOverlayOpen = false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private int typeInt() {
        // NONE maps to 0, the same code as Sharingan.
        switch (lineageType) {
            case SHARINGAN:   return 0;
            case BYAKUGAN:    return 1;
            case KETSURYUGAN: return 2;
            default:          return 0;
        }
    }

    private String getDisplayName() {
        switch (lineageType) {
            case SHARINGAN:   return sharinganLineage   != null ? sharinganLineage.getDisplayName()   : lineageId;
            case BYAKUGAN:    return byakuganLineage    != null ? byakuganLineage.getDisplayName()    : lineageId;
            case KETSURYUGAN: return ketsuryuganLineage != null ? ketsuryuganLineage.getDisplayName() : lineageId;
            default:          return lineageId;
        }
    }

    /**
     * Used for the header and the section headings, and falls back to light grey when no type is
     * set.
     */
    private int typeColor() {
        switch (lineageType) {
            case SHARINGAN:   return GuiCustomDojutsuManager.COLOR_SHARINGAN;
            case BYAKUGAN:    return GuiCustomDojutsuManager.COLOR_BYAKUGAN;
            case KETSURYUGAN: return GuiCustomDojutsuManager.COLOR_KETSURYUGAN;
            default:          return 0xFFCCCCCC;
        }
    }

    private String typeTag() {
        switch (lineageType) {
            case SHARINGAN:   return "[Sharingan]";
            case BYAKUGAN:    return "[Byakugan]";
            case KETSURYUGAN: return "[Ketsuryugan]";
            default:          return "";
        }
    }

    /**
     * Returns the fallback for null or whitespace-only values. Otherwise it returns the value with
     * its whitespace untouched.
     */
    private String eo(String v, String fb) { return (v == null || v.trim().isEmpty()) ? fb : v; }

    /**
     * Returns s unchanged if it fits. Otherwise it drops the last character until s plus the
     * ellipsis fits, so if nothing fits the result is just the ellipsis.
     */
    private String tr(FontRenderer fr, String s, int maxW) {
        if (fr.func_78256_a(s) <= maxW) return s;
        while (s.length() > 0 && fr.func_78256_a(s + "…") > maxW)
            s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /**
     * Both edges count as inside, so a button 50 wide reacts over 51 pixel columns.
     */
    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }
    /**
     * Thin wrapper over the static rectangle fill in Gui, which lets this class draw rectangles
     * without extending Gui.
     */
    private static void drawRect(int x1,int y1,int x2,int y2,int c){ Gui.func_73734_a(x1,y1,x2,y2,c); }
}
