/*
 * Builds a flat, ordered list of display entries from the three lineage maps held by the manager,
 * draws that list inside a ScrollPane, and turns clicks into navigation calls back on the manager.
 * onEnter must run before drawScreen or any input handler, because it creates the scroll pane and
 * fills entries. drawScreen recomputes hoveredEntry and refills newButtons every frame, and
 * mouseClicked reads those values, so a click acts on what the last drawn frame showed. Row
 * heights come from entryHeight, which both the drawing loop and the scrollbar's content height
 * use, so the two stay in step.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.ScrollPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

/**
 * List sub-state of {@link GuiCustomDojutsuManager}.
 *
 * Renders a scrollable list of all defined lineages grouped by type
 * (Sharingan → Byakugan → Ketsuryugan). Each clickable row opens the
 * lineage's view screen. Section headers contain a "+ New" button that opens
 * the create screen with the appropriate type pre-selected.
 *
 * Reads lineage data directly from {@link GuiCustomDojutsuManager} accessors.
 */
public class ListState {

    // -------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------

    /** Y-offset of content area relative to panel top. */
    private static final int CONTENT_TOP_OFFSET = 22;

    /**
     * Pixel sizes used by entryHeight: a titled header entry takes SECTION_HEADER_H + 2 = 18 px, a
     * blank spacer takes SECTION_GAP = 6 px, and each lineage row takes ROW_H = 28 px.
     */
    private static final int SECTION_HEADER_H  = 16;
    private static final int ROW_H             = 28;
    private static final int ROW_PADDING_X     = 8;
    private static final int SECTION_GAP       = 6;

    /**
     * Size of the "+ New" button drawn at the right end of each titled section header; the same
     * size is stored as its hit box in newButtons.
     */
    private static final int NEW_BTN_W         = 42;
    private static final int NEW_BTN_H         = 12;

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private final GuiCustomDojutsuManager gui;
    /**
     * Created anew in each onEnter from the manager's current panel position, so it is null until
     * the first onEnter.
     */
    private ScrollPane scrollPane;

    /** Ordered list of display entries, rebuilt in onEnter. */
    private final List<Entry> entries = new ArrayList<Entry>();

    /** Pre-computed hit areas for the "+ New" buttons, refreshed during draw. */
    private final List<int[]> newButtons = new ArrayList<int[]>(); // [x, y, w, h, lineageType]

    /** Currently hovered lineage row index (into entries), -1 = none. */
    private int hoveredEntry   = -1;
    /** Currently hovered "+ New" button (into newButtons), -1 = none. */
    private int hoveredNewBtn  = -1;

    // -------------------------------------------------------------------------
    // Inner entry model
    // -------------------------------------------------------------------------

    private static class Entry {
        /**
         * SECTION_HEADER covers both titled headers and blank spacers; an empty label marks a
         * spacer, which draws nothing and takes SECTION_GAP height. Only the three *_ROW kinds are
         * clickable.
         */
        enum Kind { SECTION_HEADER, SHARINGAN_ROW, BYAKUGAN_ROW, KETSURYUGAN_ROW, EMPTY_SECTION }

        final Kind    kind;
        final String  label;
        final String  subLabel;
        final String  lineageId;
        final int     playerCount;
        final boolean allowOthers;
        /** For SECTION_HEADER only: 0=Sharingan, 1=Byakugan, 2=Ketsuryugan */
        final int     sectionType;

        /**
         * Builds a header, spacer or empty-section placeholder; the lineage fields get empty
         * strings, 0 and false, so the drawing code never sees null there.
         */
        Entry(Kind kind, String label, int sectionType) {
            this.kind        = kind;
            this.label       = label;
            this.subLabel    = "";
            this.lineageId   = "";
            this.playerCount = 0;
            this.allowOthers = false;
            this.sectionType = sectionType;
        }

        /**
         * Builds a lineage row: the map key is kept both as subLabel (shown after the display
         * name) and as lineageId (used to look the lineage up again on click); sectionType is -1
         * so no "+ New" button is attached.
         */
        Entry(Kind kind, String lineageId, String displayName,
              int playerCount, boolean allowOthers) {
            this.kind        = kind;
            this.label       = displayName;
            this.subLabel    = lineageId;
            this.lineageId   = lineageId;
            this.playerCount = playerCount;
            this.allowOthers = allowOthers;
            this.sectionType = -1;
        }
    }

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    public ListState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    public void onEnter() {
        // The pane is inset ROW_PADDING_X on each side and starts CONTENT_TOP_OFFSET below the
        // panel top; for example, if PANEL_W were 300, paneW would be 300 - 16 = 284.
        int contentX = gui.panelX + ROW_PADDING_X;
        int contentY = gui.panelY + CONTENT_TOP_OFFSET;
        int paneW    = GuiCustomDojutsuManager.PANEL_W - ROW_PADDING_X * 2;
        int paneH    = GuiCustomDojutsuManager.PANEL_H - 26; // 26 = footer height

        // A new pane object replaces any earlier one on each entry, and the entries are then
        // rebuilt so the counts reflect the maps as they are now.
        scrollPane = new ScrollPane(contentX, contentY, paneW, paneH);
        rebuildEntries();
    }

    // -------------------------------------------------------------------------
    // Build entry list from current maps
    // -------------------------------------------------------------------------

    private void rebuildEntries() {
        // Fixed layout: for each type, in the order Sharingan, Byakugan, Ketsuryugan, a titled
        // header carrying sectionType 0, 1 or 2, then either one EMPTY_SECTION placeholder or one
        // row per map entry, with a blank spacer between sections. Row order within a section
        // follows the map's iteration order.
        entries.clear();

        // --- Sharingan ---
        Map<String, CustomDojutsuConfig.SharinganLineage> sharingan = gui.getSharinganLineages();
        // The header label embeds the count, e.g. "Sharingan Lineages (3)"; sectionColor later
        // picks the header color from the label's leading word.
        entries.add(new Entry(Entry.Kind.SECTION_HEADER,
                "Sharingan Lineages (" + sharingan.size() + ")", 0));
        if (sharingan.isEmpty()) {
            entries.add(new Entry(Entry.Kind.EMPTY_SECTION, "(none defined)", -1));
        } else {
            for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> e : sharingan.entrySet()) {
                CustomDojutsuConfig.SharinganLineage lin = e.getValue();
                // A null player list counts as zero players rather than failing.
                int count = lin.player_uuids != null ? lin.player_uuids.size() : 0;
                entries.add(new Entry(Entry.Kind.SHARINGAN_ROW,
                        e.getKey(), lin.getDisplayName(), count, lin.allow_others));
            }
        }

        // Spacer: an empty label with sectionType -1, so drawEntry skips it and entryHeight gives
        // it SECTION_GAP.
        entries.add(new Entry(Entry.Kind.SECTION_HEADER, "", -1)); // spacer

        // --- Byakugan ---
        Map<String, CustomDojutsuConfig.ByakuganLineage> byakugan = gui.getByakuganLineages();
        entries.add(new Entry(Entry.Kind.SECTION_HEADER,
                "Byakugan Lineages (" + byakugan.size() + ")", 1));
        if (byakugan.isEmpty()) {
            entries.add(new Entry(Entry.Kind.EMPTY_SECTION, "(none defined)", -1));
        } else {
            for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> e : byakugan.entrySet()) {
                CustomDojutsuConfig.ByakuganLineage lin = e.getValue();
                int count = lin.player_uuids != null ? lin.player_uuids.size() : 0;
                entries.add(new Entry(Entry.Kind.BYAKUGAN_ROW,
                        e.getKey(), lin.getDisplayName(), count, lin.allow_others));
            }
        }

        entries.add(new Entry(Entry.Kind.SECTION_HEADER, "", -1)); // spacer

        // --- Ketsuryugan ---
        Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan = gui.getKetsuryuganLineages();
        entries.add(new Entry(Entry.Kind.SECTION_HEADER,
                "Ketsuryugan Lineages (" + ketsuryugan.size() + ")", 2));
        if (ketsuryugan.isEmpty()) {
            entries.add(new Entry(Entry.Kind.EMPTY_SECTION, "(none defined)", -1));
        } else {
            for (Map.Entry<String, CustomDojutsuConfig.KetsuryuganLineage> e : ketsuryugan.entrySet()) {
                CustomDojutsuConfig.KetsuryuganLineage lin = e.getValue();
                int count = lin.player_uuids != null ? lin.player_uuids.size() : 0;
                entries.add(new Entry(Entry.Kind.KETSURYUGAN_ROW,
                        e.getKey(), lin.getDisplayName(), count, lin.allow_others));
            }
        }
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        FontRenderer fr = gui.getFontRenderer();

        // Total content height for scrollbar
        int contentHeight = computeTotalContentHeight();

        // Update scroll drag state
        scrollPane.updateDrag(mouseX, mouseY);

        // -- Draw scrollable content --
        scrollPane.beginClip();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // newButtons and both hover indexes are reset every frame and refilled below; mouseClicked
        // relies on the values from the most recent frame.
        newButtons.clear();
        // Entries are laid out from the pane top, shifted up by the scroll offset; for example,
        // with pane y 40 and offset 30, the first entry starts at y 10.
        int drawY = scrollPane.y - scrollPane.getScrollOffset();
        hoveredEntry  = -1;
        hoveredNewBtn = -1;

        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int entryH = entryHeight(entry);

            // Detect hover before drawing
            if (isClickableRow(entry) && scrollPane.isMouseInContentArea(mouseX, mouseY)) {
                // Both the mouse and the row y are moved into content coordinates by adding the
                // offset and subtracting the pane top. The shifts cancel in the comparison, so
                // this equals testing mouseY against [drawY, drawY + entryH). The x range stops 8
                // px short of the pane's right edge, matching the row width in drawEntry.
                int relMouseY  = mouseY + scrollPane.getScrollOffset() - scrollPane.y;
                int relDrawY   = drawY  + scrollPane.getScrollOffset() - scrollPane.y;
                if (mouseX >= scrollPane.x && mouseX <= scrollPane.x + scrollPane.width - 8
                        && relMouseY >= relDrawY && relMouseY < relDrawY + entryH) {
                    // Hover is set before drawEntry so that the same frame draws the row
                    // highlighted; rows do not overlap because drawY advances by each height, so
                    // at most one index matches.
                    hoveredEntry = i;
                }
            }

            drawEntry(fr, entry, i, drawY, mouseX, mouseY);
            drawY += entryH;
        }

        scrollPane.endClip();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // The scrollbar receives the same total height that the loop above just laid out.
        scrollPane.drawScrollbar(contentHeight);

        // Detect hover over "+ New" buttons (now populated by drawEntry)
        for (int i = 0; i < newButtons.size(); i++) {
            // Button rectangles were recorded in screen coordinates while drawing, so they already
            // include the scroll offset; the first match wins.
            int[] b = newButtons.get(i);
            if (isOver(mouseX, mouseY, b[0], b[1], b[2], b[3])) {
                hoveredNewBtn = i;
                break;
            }
        }
    }

    /**
     * Draws one entry at screen y drawY. Rows span the pane width minus 8 px, the same strip the
     * hover test uses. Titled headers also record their "+ New" hit box in newButtons as a side
     * effect, so this must run before anything reads that list in a frame.
     */
    private void drawEntry(FontRenderer fr, Entry entry, int index, int drawY,
                           int mouseX, int mouseY) {
        int rowX = scrollPane.x;
        int rowW = scrollPane.width - 8;

        switch (entry.kind) {
            case SECTION_HEADER: {
                // Blank spacers draw nothing here; the caller still adds their height.
                if (entry.label.isEmpty()) break; // spacer

                // Section divider line
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                // One-pixel divider along the bottom of the 16 px header area.
                drawRect(rowX, drawY + SECTION_HEADER_H - 1, rowX + rowW, drawY + SECTION_HEADER_H, 0xFF444444);
                GL11.glPopAttrib();
                GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

                int headerColor = sectionColor(entry.label);
                fr.func_175063_a("\u25bc " + entry.label, rowX + 2, drawY + 4, headerColor);

                // "+ New" button
                if (entry.sectionType >= 0) {
                    // The button is right-aligned with a 2 px margin inside the row width: x =
                    // rowX + rowW - 42 - 2.
                    int btnX = rowX + rowW - NEW_BTN_W - 2;
                    int btnY = drawY + 2;
                    // Hover also requires the cursor to be in the pane's content area, so a button
                    // lying outside that area does not light up.
                    boolean hov = isOver(mouseX, mouseY, btnX, btnY, NEW_BTN_W, NEW_BTN_H)
                            && scrollPane.isMouseInContentArea(mouseX, mouseY);

                    // All GL attributes are pushed before the rectangles and popped after, so the
                    // fills leave that attribute state as it was.
                    GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                    // Filled body, then a green top edge and grey one-pixel left, right and bottom
                    // borders.
                    drawRect(btnX, btnY, btnX + NEW_BTN_W, btnY + NEW_BTN_H, hov ? 0xFF2A3A2A : 0xFF1A2A1A);
                    drawRect(btnX, btnY, btnX + NEW_BTN_W, btnY + 1, 0xFF55AA55);
                    drawRect(btnX, btnY, btnX + 1, btnY + NEW_BTN_H, 0xFF444444);
                    drawRect(btnX + NEW_BTN_W - 1, btnY, btnX + NEW_BTN_W, btnY + NEW_BTN_H, 0xFF444444);
                    drawRect(btnX, btnY + NEW_BTN_H - 1, btnX + NEW_BTN_W, btnY + NEW_BTN_H, 0xFF444444);
                    GL11.glPopAttrib();
                    GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

                    String newLabel = "+ New";
                    int lw = fr.func_78256_a(newLabel);
                    // The label is centred horizontally: x = btnX + (42 - label width) / 2,
                    // computed as a float.
                    fr.func_175063_a(newLabel,
                            btnX + (NEW_BTN_W - lw) / 2f, btnY + 2,
                            hov ? 0xFF88CC88 : 0xFF55AA55);

                    // Stored layout is [x, y, w, h, sectionType]; mouseClicked passes the
                    // sectionType to showCreate.
                    newButtons.add(new int[]{btnX, btnY, NEW_BTN_W, NEW_BTN_H, entry.sectionType});
                }
                break;
            }

            case EMPTY_SECTION: {
                fr.func_78276_b(entry.label, rowX + 4, drawY + 4, 0xFF888888);
                break;
            }

            case SHARINGAN_ROW:
            case BYAKUGAN_ROW:
            case KETSURYUGAN_ROW: {
                // hoveredEntry was set for this index earlier in the same drawScreen pass.
                boolean hovered = (index == hoveredEntry);

                // Row background
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                drawRect(rowX, drawY, rowX + rowW, drawY + ROW_H,
                        hovered ? 0xFF2A2A2A : 0xFF1A1A1A);
                // Left accent bar
                int accentColor = sectionColorForKind(entry.kind);
                // A 3 px accent strip in the type's color on the left, then a one-pixel grey line
                // along the bottom of the row.
                drawRect(rowX, drawY, rowX + 3, drawY + ROW_H, accentColor);
                drawRect(rowX, drawY + ROW_H - 1, rowX + rowW, drawY + ROW_H, 0xFF444444);
                GL11.glPopAttrib();
                GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

                // Display name + lineage ID
                fr.func_175063_a(entry.label + " \u2014 " + entry.subLabel,
                        rowX + 7, drawY + 5, hovered ? 0xFFFFFFFF : 0xFFCCCCCC);

                // Player count + allow_others badge
                String playerWord = entry.playerCount == 1 ? "player" : "players";
                // Singular only for exactly one player; zero gives "0 players", e.g. "2 players  ·
                // Allows others: No".
                fr.func_78276_b(entry.playerCount + " " + playerWord
                                + "  \u00b7  Allows others: " + (entry.allowOthers ? "Yes" : "No"),
                        rowX + 7, drawY + 17, 0xFF888888);
                break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Only the left button (0) is handled; a scrollbar hit consumes the click before buttons
        // or rows are checked.
        if (mouseButton != 0) return;

        // Scrollbar
        if (scrollPane.mouseClicked(mouseX, mouseY, mouseButton)) return;

        // "+ New" buttons
        for (int[] b : newButtons) {
            // Button hits are checked before rows and use the rectangles from the last drawn
            // frame; the content-area test rejects buttons outside the visible pane.
            if (isOver(mouseX, mouseY, b[0], b[1], b[2], b[3])
                    && scrollPane.isMouseInContentArea(mouseX, mouseY)) {
                gui.showCreate(b[4]);
                return;
            }
        }

        // Row clicks
        if (!scrollPane.isMouseInContentArea(mouseX, mouseY)) return;
        // Row clicks reuse hoveredEntry from the last drawScreen instead of hit-testing again; the
        // bounds check guards against an index that no longer fits entries.
        if (hoveredEntry < 0 || hoveredEntry >= entries.size()) return;

        Entry entry = entries.get(hoveredEntry);
        if (!isClickableRow(entry)) return;

        switch (entry.kind) {
            case SHARINGAN_ROW: {
                // The lineage is fetched again by id from the live map; if it is no longer there,
                // the click does nothing.
                CustomDojutsuConfig.SharinganLineage lin =
                        gui.getSharinganLineages().get(entry.lineageId);
                if (lin != null) gui.showSharinganView(entry.lineageId, lin);
                break;
            }
            case BYAKUGAN_ROW: {
                CustomDojutsuConfig.ByakuganLineage lin =
                        gui.getByakuganLineages().get(entry.lineageId);
                if (lin != null) gui.showByakuganView(entry.lineageId, lin);
                break;
            }
            case KETSURYUGAN_ROW: {
                CustomDojutsuConfig.KetsuryuganLineage lin =
                        gui.getKetsuryuganLineages().get(entry.lineageId);
                if (lin != null) gui.showKetsuryuganView(entry.lineageId, lin);
                break;
            }
            default:
                break;
        }
    }

    public void mouseReleased(int mx, int my, int button) {
        // Forwards release and wheel or drag input to the scroll pane, which owns the scrollbar
        // state.
        scrollPane.mouseReleased(mx, my, button);
    }

    public void handleMouseInput() {
        scrollPane.handleMouseInput();
    }

    public void keyTyped(char c, int key) {
        // No keyboard handling in list state
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private boolean isClickableRow(Entry e) {
        // Only lineage rows are clickable; headers, spacers and placeholders never get hover or
        // click handling.
        return e.kind == Entry.Kind.SHARINGAN_ROW
                || e.kind == Entry.Kind.BYAKUGAN_ROW
                || e.kind == Entry.Kind.KETSURYUGAN_ROW;
    }

    private int entryHeight(Entry e) {
        switch (e.kind) {
            // Heights: titled header 18 px (16 + 2), spacer 6 px, placeholder 16 px, row 28 px.
            // For example, one section with two rows followed by a spacer is 18 + 28 + 28 + 6 = 80
            // px.
            case SECTION_HEADER: return e.label.isEmpty() ? SECTION_GAP : SECTION_HEADER_H + 2;
            case EMPTY_SECTION:  return 16;
            default:             return ROW_H;
        }
    }

    private int computeTotalContentHeight() {
        int total = 0;
        // Sums the same heights that drawScreen advances drawY by, so the scrollbar range matches
        // the drawn list.
        for (Entry e : entries) total += entryHeight(e);
        return total;
    }

    private int sectionColor(String label) {
        // The color is chosen by label prefix, so a header's text must start with its type name;
        // any other label gets light grey.
        if (label.startsWith("Sharingan"))   return GuiCustomDojutsuManager.COLOR_SHARINGAN;
        if (label.startsWith("Byakugan"))    return GuiCustomDojutsuManager.COLOR_BYAKUGAN;
        if (label.startsWith("Ketsuryugan")) return GuiCustomDojutsuManager.COLOR_KETSURYUGAN;
        return 0xFFCCCCCC;
    }

    private int sectionColorForKind(Entry.Kind kind) {
        switch (kind) {
            case SHARINGAN_ROW:   return GuiCustomDojutsuManager.COLOR_SHARINGAN;
            case BYAKUGAN_ROW:    return GuiCustomDojutsuManager.COLOR_BYAKUGAN;
            case KETSURYUGAN_ROW: return GuiCustomDojutsuManager.COLOR_KETSURYUGAN;
            default:              return 0xFFCCCCCC;
        }
    }

    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        // Edges are inclusive on all four sides, so a 42 px wide box accepts x from bx through bx
        // + 42.
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
