/*
 * Draws a floating, scrollable panel listing the entries of BuiltinTextureRegistry, grouped under
 * category headers or filtered by the text in its own search field, and writes the clicked entry
 * into a GuiTextField chosen by the caller. The host screen calls open, then forwards draw,
 * clicks, releases, raw mouse events, key presses and screen ticks while isOpen is true. Each draw
 * rebuilds the rows when the query has changed and records the row under the cursor; mouseClicked
 * acts on that hoveredRow, so a click selects whatever was hovered at the last draw. scrollOffset,
 * maxScroll and dragging are shared by draw, the wheel and drag handler and rebuildRows.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import com.velralio.shinobiaddon.gui.customdojutsu.BuiltinTextureRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Searchable overlay that lists all built-in textures
 * (from {@link BuiltinTextureRegistry}).
 */
public class TextureBrowserOverlay {

    private static final int W        = 300;
    private static final int H        = 260;
    /**
     * Height of the search field, which sits 4 px below the panel top inside the HEADER_H strip.
     */
    private static final int SEARCH_H = 14;
    /**
     * The list area starts one divider pixel below this strip, so the visible list is H - HEADER_H
     * - 2 = 236 px tall.
     */
    private static final int HEADER_H = 22;
    /**
     * computeTotalH and the draw loop must use the same per-kind heights, or scroll limits and
     * hover positions drift apart.
     */
    private static final int CAT_H    = 13;
    private static final int ROW_H    = 12;
    /**
     * Pixels moved per wheel event, however far the wheel turned.
     */
    private static final int SCROLL_SPD = 12;
    /**
     * The list area gives up SB_W plus 3 px on the right, leaving W - 1 - SB_W - 2 = 292 px of
     * width.
     */
    private static final int SB_W     = 5;

    private boolean open = false;
    /**
     * Receives the chosen path; null whenever the overlay is closed.
     */
    private GuiTextField targetField = null;

    /**
     * Panel top-left, fixed from open until close.
     */
    private int ox, oy;

    private GuiTextField searchField = null;
    /**
     * Query seen at the last rebuild; draw compares the live search text against it to detect
     * edits.
     */
    private String lastQuery = "";

    /**
     * One list line: a header (category or search title) that cannot be picked, or a selectable
     * path.
     */
    private static class DisplayRow {
        enum Kind { CATEGORY, PATH }
        final Kind kind; final String text;
        DisplayRow(Kind k, String t) { kind = k; text = t; }
    }

    private final List<DisplayRow> rows = new ArrayList<>();
    private int scrollOffset = 0;
    private int maxScroll    = 0;
    private boolean dragging = false;
    /**
     * A drag moves the list relative to the mouse Y and offset recorded when it started, not step
     * by step.
     */
    private int dragStartY   = 0;
    private int dragStartScroll = 0;
    /**
     * Index into rows of the path under the cursor at the last draw, or -1; category rows never
     * set it.
     */
    private int hoveredRow   = -1;

    public boolean isOpen() { return open; }

    /**
     * Resets scroll and drag state and creates a new search field with an empty query, so each
     * open starts at the top of the full list with no text left from before.
     */
    public void open(GuiTextField target, int anchorX, int anchorY,
                     int boundsRight, int boundsBottom, FontRenderer fr) {
        this.open = true;
        this.targetField = target;
        this.scrollOffset = 0;
        this.lastQuery = "";
        this.dragging = false;
        // The panel goes left of the anchor, or to its right when that would pass x = 2.
        // Vertically it is pulled up to end by boundsBottom - 2, then pinned to y = 2 if there is
        // less room than the panel is tall.
        ox = anchorX - W - 2;
        // Example: anchorX 200 gives 200 - 300 - 2 = -102, so the panel moves to the right side at
        // x = 202.
        if (ox < 2) ox = anchorX + 2;
        oy = anchorY;
        // Example: boundsBottom 240, anchorY 100: 100 + 260 > 238, so oy = 240 - 260 - 2 = -22,
        // then clamped to 2.
        if (oy + H > boundsBottom - 2) oy = boundsBottom - H - 2;
        if (oy < 2) oy = 2;

        // The field spans the panel width less 2 px on each side.
        this.searchField = new GuiTextField(9999, fr,
                ox + 2, oy + 4, W - 4, SEARCH_H);
        this.searchField.func_146203_f(64);
        this.searchField.func_146185_a(true);
        this.searchField.func_146195_b(true);
        this.searchField.func_146180_a("");
        // lastQuery is already "", so the next draw sees no change and keeps these rows.
        rebuildRows("");
    }

    /**
     * Afterwards draw, mouseClicked, handleMouseInput and keyTyped do nothing until open is called
     * again.
     */
    public void close() {
        this.open = false;
        this.targetField = null;
        this.searchField = null;
        this.dragging = false;
    }

    // ── Data ──────────────────────────────────────────────────────────────────

    private void rebuildRows(String query) {
        // Rebuilds rows and maxScroll from the query; callers decide whether to reset scrollOffset
        // first.
        rows.clear();
        // A blank or whitespace-only query lists each category that has entries, a header followed
        // by its paths; empty categories are skipped so no header stands alone.
        if (query.trim().isEmpty()) {
            for (String cat : BuiltinTextureRegistry.getCategories()) {
                List<String> entries = BuiltinTextureRegistry.getEntries(cat);
                if (entries.isEmpty()) continue;
                rows.add(new DisplayRow(DisplayRow.Kind.CATEGORY, cat));
                for (String p : entries) {
                    rows.add(new DisplayRow(DisplayRow.Kind.PATH, p));
                }
            }
        } else {
            // A search shows one title row, then the matches in the order search returns them,
            // with no category headers.
            rows.add(new DisplayRow(DisplayRow.Kind.CATEGORY, "Search: \"" + query + "\""));
            for (String p : BuiltinTextureRegistry.search(query)) {
                rows.add(new DisplayRow(DisplayRow.Kind.PATH, p));
            }
            // Only the title row means no match; the placeholder starts with "(" so mouseClicked
            // refuses to select it.
            if (rows.size() == 1) rows.add(new DisplayRow(DisplayRow.Kind.PATH, "(no results)"));
        }
        int totalH = computeTotalH();
        int contentH = H - HEADER_H - 2;
        // Example: 3 categories of 10 entries give 3*13 + 30*12 = 399 px against 236 visible, so
        // maxScroll = 163; a list that fits gives 0.
        maxScroll = Math.max(0, totalH - contentH);
        // A shorter list can leave the old offset past the new end, so it is pulled back.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    // ── Draw ─────────────────────────────────────────────────────────────────

    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        if (!open) return;

        if (searchField != null) {
            String q = searchField.func_146179_b();
            // The search text is polled every frame rather than on key presses, so rows are
            // rebuilt at most once per frame and the list jumps back to the top whenever the query
            // changes.
            if (!q.equals(lastQuery)) {
                lastQuery = q;
                scrollOffset = 0;
                rebuildRows(q);
            }
        }

        // Frame, accent strip, header background and divider; pushing and popping the attributes
        // keeps these fills from changing GL state for the text drawn next.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(ox,         oy, ox + W,     oy + H,     0xFF111111);
        drawRect(ox,         oy, ox + W,     oy + 1,     0xFF666666);
        drawRect(ox,         oy + H - 1, ox + W, oy + H, 0xFF666666);
        drawRect(ox,         oy, ox + 1,     oy + H,     0xFF666666);
        drawRect(ox + W - 1, oy, ox + W,     oy + H,     0xFF666666);
        drawRect(ox + 1,     oy + 1,     ox + W - 1, oy + 3, 0xFF8B6914);
        drawRect(ox + 1,     oy + 3,     ox + W - 1, oy + HEADER_H, 0xFF1A1A1A);
        drawRect(ox + 1,     oy + HEADER_H, ox + W - 1, oy + HEADER_H + 1, 0xFF444444);
        GL11.glPopAttrib();

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Drawn after the header fills so it sits on top of them.
        if (searchField != null) searchField.func_146194_f();

        int contentX = ox + 1;
        int contentW = W - 1 - SB_W - 2;
        int contentY = oy + HEADER_H + 1;
        int contentH = H - HEADER_H - 2;

        // glScissor takes window pixels from the bottom-left, so GUI coordinates are multiplied by
        // the scale and Y is flipped against the display height; rows partly outside the list are
        // clipped, not skipped.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        int scale = new ScaledResolution(Minecraft.func_71410_x()).func_78325_e();
        // A zero scale would shrink the scissor box to nothing, so 3 is used instead.
        if (scale == 0) scale = 3;
        int screenH = Minecraft.func_71410_x().field_71440_d;
        GL11.glScissor(contentX * scale,
                screenH - (contentY + contentH) * scale,
                contentW * scale,
                contentH * scale);

        // drawY tracks each row's top even when the row is culled, keeping positions in step with
        // computeTotalH.
        int drawY = contentY - scrollOffset;
        hoveredRow = -1;

        for (int i = 0; i < rows.size(); i++) {
            DisplayRow row = rows.get(i);
            int rowH = (row.kind == DisplayRow.Kind.CATEGORY) ? CAT_H : ROW_H;
            if (drawY + rowH < contentY || drawY > contentY + contentH) {
                drawY += rowH; continue;
            }

            if (row.kind == DisplayRow.Kind.CATEGORY) {
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                drawRect(contentX, drawY, contentX + contentW, drawY + CAT_H, 0xFF1E1E1E);
                drawRect(contentX, drawY + CAT_H - 1, contentX + contentW, drawY + CAT_H, 0xFF444444);
                GL11.glPopAttrib();
                GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
                fr.func_175063_a(row.text, contentX + 3, drawY + 3, 0xFFAACC88);
            } else {
                // The extra list-area test keeps a row clipped at an edge from being hovered
                // through its hidden part, and keeps the header area from picking a row.
                boolean hovered = mouseX >= contentX && mouseX <= contentX + contentW
                        && mouseY >= drawY && mouseY < drawY + ROW_H
                        && mouseY >= contentY && mouseY < contentY + contentH;
                if (hovered) hoveredRow = i;

                if (hovered) {
                    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                    drawRect(contentX, drawY, contentX + contentW, drawY + ROW_H, 0xFF2A2A3A);
                    GL11.glPopAttrib();
                    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
                }
                // Only the shown text is shortened; the full path is still what gets selected.
                String display = truncate(fr, row.text, contentW - 4);
                fr.func_78276_b(display, contentX + 3, drawY + 2, hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
            }
            drawY += rowH;
        }

        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        if (maxScroll > 0) {
            int sbX = ox + W - 1 - SB_W;
            int totalH  = computeTotalH();
            // The thumb takes the visible share of the track, at least 12 px. Example: 236 / 399 *
            // 236 gives 139 px, leaving 97 px to travel; at scrollOffset 163 it sits at the
            // bottom.
            int thumbH  = Math.max(12, (int)((float) contentH / totalH * contentH));
            float frac  = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0f;
            int thumbY  = contentY + (int)((contentH - thumbH) * frac);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(sbX, contentY, sbX + SB_W, contentY + contentH, 0xFF1A1A1A);
            drawRect(sbX + 1, thumbY, sbX + SB_W - 1, thumbY + thumbH, dragging ? 0xFFCCCCCC : 0xFF888888);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        }
    }

    // ── Input ────────────────────────────────────────────────────────────────

    public boolean mouseClicked(int mx, int my, int button) {
        // While open every click is consumed by returning true, so the screen behind never gets
        // it; right and middle clicks do nothing else.
        if (!open) return false;
        if (button != 0) return true;
        // The search field sees every left click, including one that goes on to close the overlay.
        if (searchField != null) searchField.func_146192_a(mx, my, button);
        // A click outside the panel closes it without touching the target field.
        if (mx < ox || mx > ox + W || my < oy || my > oy + H) {
            close(); return true;
        }
        int contentY = oy + HEADER_H + 1;
        int contentH = H - HEADER_H - 2;
        int sbX = ox + W - 1 - SB_W;
        // Any point on the track starts a drag, not only the thumb; the list does not jump to the
        // click but moves from its current offset as the mouse moves.
        if (mx >= sbX && mx <= sbX + SB_W && my >= contentY && my <= contentY + contentH) {
            dragging = true;
            dragStartY = my;
            dragStartScroll = scrollOffset;
            return true;
        }
        // Category rows and the "(no results)" placeholder are ignored and leave the overlay open.
        if (hoveredRow >= 0 && hoveredRow < rows.size()) {
            DisplayRow row = rows.get(hoveredRow);
            if (row.kind == DisplayRow.Kind.PATH && !row.text.startsWith("(")) {
                // The path is handed over before close, because close clears targetField.
                if (targetField != null) {
                    targetField.func_146180_a(row.text);
                    targetField.func_146195_b(true);
                }
                close();
            }
        }
        return true;
    }

    public void mouseReleased(int mx, int my, int button) {
        // Runs even while closed, where it only clears the flag.
        if (button == 0) dragging = false;
    }

    public void handleMouseInput(int rawMouseX, int rawMouseY) {
        if (!open) return;
        // Reads the current LWJGL mouse event, so the host must call this from its own per-event
        // mouse handling.
        int delta = Mouse.getEventDWheel();
        if (delta != 0) {
            // Wheel up (positive delta) scrolls toward the top; only the sign counts.
            scrollOffset -= Integer.signum(delta) * SCROLL_SPD;
            clampScroll();
        }
        if (dragging && maxScroll > 0) {
            int scale = new ScaledResolution(Minecraft.func_71410_x()).func_78325_e();
            if (scale == 0) scale = 3;
            int dispH = Minecraft.func_71410_x().field_71440_d;
            // rawMouseY is window pixels counted from the bottom; dividing by the scale and
            // flipping gives the top-down GUI Y that mouseClicked stored in dragStartY.
            int guiMouseY = dispH / scale - rawMouseY / scale;
            int contentH = H - HEADER_H - 2;
            int totalH   = computeTotalH();
            int thumbH   = Math.max(12, (int)((float) contentH / totalH * contentH));
            int trackH   = contentH - thumbH;
            // When the thumb fills the track there is no room to drag, and skipping avoids
            // dividing by zero.
            if (trackH > 0) {
                int dy = guiMouseY - dragStartY;
                // Mouse travel maps linearly from track to content. Example: trackH 97, maxScroll
                // 163, 10 px down adds (int)(10 / 97 * 163) = 16 to the start offset before
                // clamping.
                scrollOffset = dragStartScroll + (int)((float) dy / trackH * maxScroll);
                clampScroll();
            }
        }
    }

    public boolean keyTyped(char typedChar, int keyCode) {
        if (!open) return false;
        // Escape is consumed here so it closes only the overlay; every other key goes to the
        // search field and is consumed too.
        if (keyCode == Keyboard.KEY_ESCAPE) { close(); return true; }
        if (searchField != null) searchField.func_146201_a(typedChar, keyCode);
        return true;
    }

    public void updateScreen() {
        // Passes the host's per-tick call on to the search field while open.
        if (open && searchField != null) searchField.func_146178_a();
    }

    private void clampScroll() {
        if (scrollOffset < 0)         scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    private int computeTotalH() {
        int t = 0;
        for (DisplayRow r : rows)
            t += (r.kind == DisplayRow.Kind.CATEGORY) ? CAT_H : ROW_H;
        // At least 1, so the ratio contentH / totalH used for the thumb stays finite when rows is
        // empty.
        return Math.max(1, t);
    }

    /**
     * Drops one character at a time until the text plus an ellipsis fits maxW; if even the
     * ellipsis alone is too wide, only the ellipsis is returned.
     */
    private static String truncate(FontRenderer fr, String s, int maxW) {
        if (fr.func_78256_a(s) <= maxW) return s;
        while (!s.isEmpty() && fr.func_78256_a(s + "\u2026") > maxW) s = s.substring(0, s.length() - 1);
        return s + "\u2026";
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
