/*
 * Renders a help tab for NPC scripting: a fixed-width category list on the left and, on the right,
 * a scrollable column of stacked blocks for the selected category. The constructor builds every
 * category and its blocks once, and loads the bundled example scripts as text while doing so.
 * onEnter must then create the scroll pane before any draw or input call, because all of those use
 * it. Drawing and click handling walk the selected category's blocks with the same top-down layout
 * (each block's height plus GAP), so a block's hit area lines up with where it was drawn.
 * drawScreen records the visible band in viewTop/viewBottom for Code blocks to read, and
 * copyToClipboard with isFlashing shares which Code block shows its copied state and until when.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.ScrollPane;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;

/**
 * "NPC Scripting" tab. A category sidebar on the left selects which topic is
 * shown in the scroll pane on the right. Every section is built from the
 * small set of {@link Block} widgets at the bottom — the long
 * {@link #buildContent()} method reads like a sequence of category/block
 * calls rather than mixed markup and geometry.
 */
public class NpcScriptState {

    /**
     * Vertical offset from the panel's top edge where both the sidebar and the scroll pane begin.
     */
    private static final int CONTENT_TOP = 24;
    /**
     * Sidebar width in pixels. The content pane starts after it with PAD on each side, so contentX
     * = panelX + 6 + 118 + 6 = panelX + 130.
     */
    private static final int SIDEBAR_W   = 118;
    private static final int PAD         = 6;
    /**
     * Height of one sidebar row. Row i starts at sidebarTop + 2 + i * 19, a formula repeated
     * identically in drawSidebar and mouseClicked, so both must change together.
     */
    private static final int CAT_H       = 19;

    private final GuiCustomDojutsuManager gui;
    /**
     * Created in onEnter rather than in the constructor because its position comes from the panel
     * coordinates at that moment; it is null until then.
     */
    private ScrollPane scrollPane;

    /**
     * Filled in order by cat(), so list order is sidebar order and selectedCat indexes it
     * directly.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * Starts at the first category built. It is kept across onEnter calls; only the scroll
     * position resets there.
     */
    private int selectedCat = 0;

    // Visible band & the block currently flashing "Copied!".
    int   viewTop, viewBottom;
    /**
     * Only one block can show the copied state at a time; a new copy replaces this reference.
     * Compared by identity in isFlashing.
     */
    private Block flashBlock;
    /**
     * Wall-clock deadline in milliseconds. It starts at zero, so nothing flashes until the first
     * copy.
     */
    private long  flashUntil;

    public NpcScriptState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
        // All content is built here once per instance, including reading the example script
        // resources, so no file reading happens during drawing.
        buildContent();
    }

    /**
     * Must run before drawScreen or any mouse handler, since those all use scrollPane. Each call
     * makes a fresh pane placed from the panel's current panelX/panelY and scrolls it back to the
     * top.
     */
    public void onEnter() {
        int contentX = gui.panelX + PAD + SIDEBAR_W + PAD;
        int contentY = gui.panelY + CONTENT_TOP;
        // The pane height here and the sidebar height in drawSidebar are both 350; they stay
        // aligned only if both change together.
        int contentW = 424;
        int contentH = 350;
        scrollPane = new ScrollPane(contentX, contentY, contentW, contentH);
        scrollPane.resetScroll();
    }

    public void updateScreen() { }

    /**
     * Draws the sidebar, then the selected category's blocks clipped inside the pane, then the
     * scrollbar sized from the total content height measured first.
     */
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        FontRenderer fr = gui.getFontRenderer();
        drawSidebar(fr, mouseX, mouseY);

        List<Block> blocks = categories.get(selectedCat).blocks;
        // Blocks lay out at the pane width less 10, so 424 - 10 = 414 pixels. mouseClicked uses
        // the same figure, so hit areas match what is drawn.
        int innerW = scrollPane.width - 10;
        int totalH = 0;
        // Every block adds GAP, including the last one, so totalH carries one trailing gap. For
        // example, a Title (24) plus a one-line Para (12) gives 24 + 6 + 12 + 6 = 48.
        for (Block b : blocks) totalH += b.height(fr, innerW) + Block.GAP;

        // Stored in fields rather than passed as arguments because Code.draw reads them through
        // the state to skip its own off-screen lines.
        viewTop    = scrollPane.y;
        viewBottom = scrollPane.y + scrollPane.height;

        // The drag update comes before the scroll offset is read below, so this frame draws at the
        // dragged position.
        scrollPane.updateDrag(mouseX, mouseY);
        scrollPane.beginClip();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        int bx = scrollPane.x;
        // The scroll offset shifts the whole column up. A block's top is the pane top minus the
        // offset, plus the heights and gaps of the blocks before it.
        int by = scrollPane.y - scrollPane.getScrollOffset();
        for (Block b : blocks) {
            // Recomputed per block rather than cached; this must give the same values that were
            // summed into totalH above, or the scrollbar and layout disagree.
            int h = b.height(fr, innerW);
            // only draw blocks that overlap the viewport
            if (by + h >= viewTop && by <= viewBottom) {
                b.draw(fr, bx, by, innerW, mouseX, mouseY, this);
            }
            by += h + Block.GAP;
        }
        scrollPane.endClip();

        // The same call with four 1f arguments as before the blocks, repeated after the clip ends
        // so the scrollbar is drawn after it whatever the blocks did.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Hands the measured content height to the pane for its scrollbar.
        scrollPane.drawScrollbar(totalH);
    }

    /**
     * Draws a background and a one-pixel right border, then one row per category, using the same
     * row geometry as the click test in mouseClicked.
     */
    private void drawSidebar(FontRenderer fr, int mouseX, int mouseY) {
        int sx = gui.panelX + PAD;
        int sy = gui.panelY + CONTENT_TOP;
        int sh = 350;
        Block.rect(sx, sy, sx + SIDEBAR_W, sy + sh, 0xFF141414);
        // One pixel wide, placed at the sidebar's right edge.
        Block.rect(sx + SIDEBAR_W, sy, sx + SIDEBAR_W + 1, sy + sh, 0xFF444444);

        for (int i = 0; i < categories.size(); i++) {
            int ry = sy + 2 + i * CAT_H;
            boolean sel = i == selectedCat;
            // Horizontal bounds include both ends while vertical bounds are half-open, so two
            // adjacent rows never both report hover. For i = 2 the row covers sy + 40 up to but
            // not including sy + 59.
            boolean hov = mouseX >= sx && mouseX <= sx + SIDEBAR_W
                    && mouseY >= ry && mouseY < ry + CAT_H;
            // A selected row keeps its fill even when it is not hovered, and selection decides the
            // fill colour over hover.
            if (sel || hov) {
                Block.rect(sx + 1, ry, sx + SIDEBAR_W, ry + CAT_H - 1,
                        sel ? 0xFF2E2E2E : 0xFF202020);
            }
            // The selected row also gets a 2-pixel strip on its left edge as a marker.
            if (sel) Block.rect(sx + 1, ry, sx + 3, ry + CAT_H - 1, 0xFF8B6914);
            // The label sits 7 px in and 6 px down within the 19-px row. Its colour is the
            // selected one, otherwise the hovered one, otherwise the default.
            fr.func_78276_b(categories.get(i).label, sx + 7, ry + 6,
                    sel ? 0xFFFFEE88 : (hov ? 0xFFCCCCCC : 0xFF888888));
        }
    }

    /**
     * Handles the left button only. Order matters: sidebar rows first, then the scroll pane
     * itself, then blocks; each stage returns once it consumes the click.
     */
    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton != 0) return;

        // Sidebar category selection
        int sx = gui.panelX + PAD;
        int sy = gui.panelY + CONTENT_TOP;
        // A click in the sidebar column but below the last row finds no row and falls through to
        // the pane checks instead of returning.
        if (mouseX >= sx && mouseX <= sx + SIDEBAR_W) {
            for (int i = 0; i < categories.size(); i++) {
                int ry = sy + 2 + i * CAT_H;
                if (mouseY >= ry && mouseY < ry + CAT_H) {
                    // Re-selecting the current category keeps its scroll position. Switching
                    // resets to the top, because the old offset belongs to different content.
                    if (i != selectedCat) { selectedCat = i; scrollPane.resetScroll(); }
                    return;
                }
            }
        }

        // The pane gets the click before any block, so a press the pane consumes is not also
        // passed to a block beneath it.
        if (scrollPane.mouseClicked(mouseX, mouseY, mouseButton)) return;
        // Clicks outside the pane's content area are dropped, so a Copy button scrolled out of
        // view cannot be hit outside the clipped region.
        if (!scrollPane.isMouseInContentArea(mouseX, mouseY)) return;

        // Forward the click to whichever block was hit (e.g. a Copy button).
        FontRenderer fr = gui.getFontRenderer();
        int innerW = scrollPane.width - 10;
        int bx = scrollPane.x;
        // Rebuilds the same layout as drawScreen so block positions match what was drawn. Here
        // every block is tested, not only the visible ones.
        int by = scrollPane.y - scrollPane.getScrollOffset();
        for (Block b : categories.get(selectedCat).blocks) {
            int h = b.height(fr, innerW);
            // The first block that consumes the click stops the walk; h is only used to advance to
            // the next block's top.
            if (b.click(mouseX, mouseY, bx, by, innerW, this)) return;
            by += h + Block.GAP;
        }
    }

    /**
     * Release and raw mouse input go straight to the pane, which owns the dragging and scrolling
     * state.
     */
    public void mouseReleased(int mx, int my, int button) { scrollPane.mouseReleased(mx, my, button); }

    public void handleMouseInput() { scrollPane.handleMouseInput(); }

    /**
     * Keys do nothing in this tab.
     */
    public void keyTyped(char c, int key) { }

    /**
     * Hands the text to GuiScreen.func_146275_d, then marks src as flashing for 1200 ms. For
     * example, a copy at time t flashes while the clock reads below t + 1200.
     */
    void copyToClipboard(Block src, String text) {
        GuiScreen.func_146275_d(text);
        flashBlock = src;
        flashUntil = System.currentTimeMillis() + 1200L;
    }

    /**
     * True only for the exact block copied last, and only before its deadline. A later copy from
     * another block ends this one's flash at once.
     */
    boolean isFlashing(Block src) {
        return src == flashBlock && System.currentTimeMillis() < flashUntil;
    }

    // ==================================================================
    //  Blocks — the reusable widgets a category's content is built from.
    // ==================================================================

    abstract static class Block {
        /**
         * Vertical spacing after every block, used in drawScreen's height sum, in its drawing loop
         * and in mouseClicked's loop.
         */
        static final int GAP = 6;
        /** Pixel height this block needs at the given content width. */
        abstract int height(FontRenderer fr, int width);
        /**
         * Called with the block's top-left corner in screen coordinates and the shared state,
         * which gives access to the visible band and the flash status.
         */
        abstract void draw(FontRenderer fr, int x, int y, int width,
                           int mouseX, int mouseY, NpcScriptState st);
        /** Hit-test hook for interactive blocks. Returns true when consumed. */
        boolean click(int mouseX, int mouseY, int x, int y, int width, NpcScriptState st) {
            // Blocks without an override never consume clicks, so mouseClicked keeps walking past
            // them.
            return false;
        }

        /**
         * All four edges are inclusive, so a box of width w accepts w + 1 columns and height h
         * accepts h + 1 rows.
         */
        static boolean over(int mx, int my, int x, int y, int w, int h) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
        /**
         * Single helper through which every block draws its filled rectangles, from two corners
         * and a colour.
         */
        static void rect(int x1, int y1, int x2, int y2, int c) {
            Gui.func_73734_a(x1, y1, x2, y2, c);
        }
    }

    /** A coloured, underlined heading (the category/feature name at the top). */
    static final class Title extends Block {
        final String text;
        Title(String t) { text = t; }
        /**
         * Fixed 24 px: the text is drawn at +2 and the underline at +16, which leaves space before
         * the gap.
         */
        @Override int height(FontRenderer fr, int w) { return 24; }
        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            fr.func_175063_a(text, x, y + 2, 0xFFFFEE88);
            // The underline spans the full content width and is one pixel tall.
            rect(x, y + 16, x + w, y + 17, 0xFF8B6914);
        }
    }

    /** A yellow sub-heading that opens a group of paragraphs / bullets. */
    static final class Heading extends Block {
        final String text;
        Heading(String t) { text = t; }
        /**
         * Fixed 16 px, with the text drawn 4 px down.
         */
        @Override int height(FontRenderer fr, int w) { return 16; }
        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            fr.func_175063_a(text, x, y + 4, 0xFFCCAA44);
        }
    }

    /** A word-wrapped grey paragraph. */
    static final class Para extends Block {
        final String text;
        Para(String t) { text = t; }
        /**
         * One list entry per wrapped line at 10 px each, plus 2, so a paragraph that wraps to
         * three lines is 32 px tall. draw wraps at the same width, so the height and the drawn
         * lines agree.
         */
        @Override int height(FontRenderer fr, int w) {
            return fr.func_78271_c(text, w).size() * 10 + 2;
        }
        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            // Starts 1 px down, so with 10-px lines the text stays inside the 2 extra pixels that
            // height adds.
            int ly = y + 1;
            for (String line : fr.func_78271_c(text, w)) {
                fr.func_78276_b(line, x, ly, 0xFFCCCCCC);
                ly += 10;
            }
        }
    }

    /** A faint horizontal rule — splits unrelated topics within a category. */
    static final class Divider extends Block {
        /**
         * 5 px tall, with the one-pixel rule in the middle at y + 2.
         */
        @Override int height(FontRenderer fr, int w) { return 5; }
        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            rect(x, y + 2, x + w, y + 3, 0xFF444444);
        }
    }

    /** A code snippet with a hover-highlighted "Copy" button. */
    static final class Code extends Block {
        /**
         * Layout constants: Copy button size, header strip height, body padding above and below
         * the lines, and line spacing.
         */
        static final int COPY_W = 44, COPY_H = 11, HEAD_H = 14, PAD = 5, LINE_H = 9;
        final String caption;
        final String code;
        /**
         * Split once at construction. The limit of -1 keeps trailing empty pieces, so code that
         * ends in a newline gets a blank last line that counts toward height.
         */
        final String[] lines;

        Code(String caption, String code) {
            this.caption = caption;
            this.code = code;
            this.lines = code.split("\n", -1);
        }

        /**
         * Body height comes from the line count alone, with no wrapping. A one-line snippet gives
         * 5 * 2 + 9 = 19, so the whole block is 14 + 19 = 33 px; long lines run past the width and
         * rely on the pane's clip.
         */
        int bodyH() { return PAD * 2 + lines.length * LINE_H; }

        @Override int height(FontRenderer fr, int w) { return HEAD_H + bodyH(); }

        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            rect(x, y, x + w, y + HEAD_H, 0xFF262626);
            // A null or empty caption draws nothing in the header, leaving only the button.
            if (caption != null && !caption.isEmpty()) {
                // The caption goes through func_78269_a with the width left beside the button,
                // which is 414 - 44 - 12 = 358 at the default pane width.
                fr.func_78276_b(fr.func_78269_a(caption, w - COPY_W - 12),
                        x + 4, y + 3, 0xFF888888);
            }
            // The button sits 2 px from the header's right edge and 2 px from its top. click()
            // computes the same position, so both must change together.
            int bx = x + w - COPY_W - 2;
            int by = y + 2;
            boolean hov = over(mx, my, bx, by, COPY_W, COPY_H);
            // Flash state takes precedence over hover for the fill, the top edge, the label text
            // and the label colour.
            boolean flashing = st.isFlashing(this);
            rect(bx, by, bx + COPY_W, by + COPY_H,
                    flashing ? 0xFF2A4A2A : (hov ? 0xFF3A3A3A : 0xFF1E1E1E));
            rect(bx, by, bx + COPY_W, by + 1, flashing ? 0xFF55CC55 : 0xFF888888);
            String lbl = flashing ? "Copied!" : "Copy";
            // Centred horizontally: the label starts half of what remains of COPY_W after
            // func_78256_a's value for that label.
            fr.func_78276_b(lbl, bx + (COPY_W - fr.func_78256_a(lbl)) / 2, by + 2,
                    flashing ? 0xFF88EE88 : (hov ? 0xFFFFFFFF : 0xFFAAAAAA));

            int bodyY = y + HEAD_H;
            // The body fill and its one-pixel left edge span the full body height even when lines
            // below are skipped.
            rect(x, bodyY, x + w, bodyY + bodyH(), 0xFF141414);
            rect(x, bodyY, x + 1, bodyY + bodyH(), 0xFF333333);
            int ly = bodyY + PAD;
            for (String line : lines) {
                // Each line is drawn only if it overlaps the band drawScreen stored, which saves
                // work for long scripts. This relies on drawScreen having set viewTop/viewBottom
                // earlier in the same frame.
                if (ly + LINE_H >= st.viewTop && ly <= st.viewBottom) {
                    fr.func_78276_b(line, x + 6, ly, colorFor(line));
                }
                ly += LINE_H;
            }
        }

        /**
         * Lines whose trimmed text starts with "//" get one colour and all others get another. The
         * not-found and failed-to-load texts from loadResource also start with "//", so they show
         * in the comment colour.
         */
        private static int colorFor(String line) {
            String t = line.trim();
            if (t.startsWith("//")) return 0xFF5E7E5E;
            return 0xFF9CDCA0;
        }

        /**
         * Uses the same button rectangle as draw. A hit copies the original code string rather
         * than the split lines and consumes the click; clicks anywhere else on the block fall
         * through.
         */
        @Override boolean click(int mx, int my, int x, int y, int w, NpcScriptState st) {
            int bx = x + w - COPY_W - 2;
            int by = y + 2;
            if (over(mx, my, bx, by, COPY_W, COPY_H)) {
                st.copyToClipboard(this, code);
                return true;
            }
            return false;
        }
    }

    /** A proportionally-wrapped table with a header row. */
    static final class Table extends Block {
        final String[] headers;
        /**
         * One weight per column; each column's share of the width is its weight over the total.
         */
        final int[] weights;
        /**
         * Each row is an array of cell strings. Missing trailing cells draw nothing, and null
         * cells render as empty text.
         */
        final String[][] rows;

        Table(String[] headers, int[] weights, String[][] rows) {
            this.headers = headers;
            this.weights = weights;
            this.rows = rows;
        }

        /**
         * Returns headers.length + 1 boundaries from x to the right edge; weights needs an entry
         * per header and a nonzero sum. With weights {5, 6} and w = 414 the total is 11 and the
         * middle boundary is x + 414 * 5 / 11 = x + 188, giving columns 188 and 226 wide.
         */
        private int[] colX(int x, int w) {
            int total = 0;
            for (int wt : weights) total += wt;
            int[] xs = new int[headers.length + 1];
            xs[0] = x;
            int acc = 0;
            for (int i = 0; i < headers.length; i++) {
                acc += weights[i];
                // Each boundary is the running weight share of w, multiplied in long before
                // dividing; the integer division rounds each boundary down.
                xs[i + 1] = x + (int) ((long) w * acc / total);
            }
            return xs;
        }

        /**
         * A row's height is set by its tallest cell: at least one line, 9 px per wrapped line,
         * plus 4. A cell that wraps to 3 lines makes the row 31 px. Text wraps at the column width
         * less 6.
         */
        private int rowH(FontRenderer fr, String[] cells, int[] xs) {
            int maxLines = 1;
            // Cells beyond the number of columns are ignored, here and in drawRow alike.
            for (int i = 0; i < cells.length && i < xs.length - 1; i++) {
                int cw = xs[i + 1] - xs[i] - 6;
                maxLines = Math.max(maxLines,
                        fr.func_78271_c(nz(cells[i]), cw).size());
            }
            return maxLines * 9 + 4;
        }

        @Override int height(FontRenderer fr, int w) {
            // Uses x = 0 because each boundary is x plus an offset that does not depend on x, so
            // the heights match draw at any position.
            int[] xs = colX(0, w);
            int h = rowH(fr, headers, xs);
            for (String[] r : rows) h += rowH(fr, r, xs);
            // The extra pixel is the bottom border that draw places just below the last row.
            return h + 1;
        }

        @Override void draw(FontRenderer fr, int x, int y, int w, int mx, int my, NpcScriptState st) {
            int[] xs = colX(x, w);
            int ry = y;

            // The header row gets its own fill and lighter text. Body rows alternate between two
            // fills, starting with the second of the two colours used.
            int hh = rowH(fr, headers, xs);
            rect(x, ry, x + w, ry + hh, 0xFF2A2A2A);
            drawRow(fr, headers, xs, ry, 0xFFDDDDDD);
            ry += hh;

            boolean alt = false;
            for (String[] r : rows) {
                int rh = rowH(fr, r, xs);
                rect(x, ry, x + w, ry + rh, alt ? 0xFF161616 : 0xFF1C1C1C);
                drawRow(fr, r, xs, ry, 0xFFCCCCCC);
                ry += rh;
                alt = !alt;
            }
            // outer border + column separators
            rect(x, y, x + w, y + 1, 0xFF444444);
            // Drawn at ry, which by now is the end of the last row; this is the pixel height adds.
            rect(x, ry, x + w, ry + 1, 0xFF444444);
            // One separator at every boundary, including both outer edges, running from the top
            // border to the bottom row's end.
            for (int cx : xs) rect(cx, y, cx + 1, ry, 0xFF333333);
        }

        private void drawRow(FontRenderer fr, String[] cells, int[] xs, int ry, int color) {
            for (int i = 0; i < cells.length && i < xs.length - 1; i++) {
                int cw = xs[i + 1] - xs[i] - 6;
                // Text is inset 4 px from the left boundary and 2 px from the row top, using the
                // 9-px line step that rowH assumes.
                int ly = ry + 2;
                for (String line : fr.func_78271_c(nz(cells[i]), cw)) {
                    fr.func_78276_b(line, xs[i] + 4, ly, color);
                    ly += 9;
                }
            }
        }

        /**
         * Turns null cells into empty text before wrapping.
         */
        private static String nz(String s) { return s == null ? "" : s; }
    }

    // ==================================================================
    //  Content builder — the readable part. Each category is a sequence
    //  of blocks.
    // ==================================================================

    private Category cat(String label) {
        // Appends a new category to the list and returns it, so buildContent can chain add()
        // calls; the order of cat() calls is the sidebar order.
        Category c = new Category(label);
        categories.add(c);
        return c;
    }

    static final class Category {
        final String label;
        final List<Block> blocks = new ArrayList<>();
        Category(String label) { this.label = label; }
        /**
         * Returns this so that a whole section reads as one chained expression.
         */
        Category add(Block b) { blocks.add(b); return this; }
    }

    /**
     * Builds every category top to bottom. The sidebar lists them in this order, and index 0 is
     * the one selected first. Section-sign sequences inside the texts are Minecraft formatting
     * codes applied when the text is drawn, and each example script is read from a bundled
     * resource while this runs.
     */
    private void buildContent() {

        // ---------------- Overview ----------------
        cat("Overview")
            .add(new Title("CustomNPCs Scripting"))
            .add(new Para("Every Dynamic Dojutsu NPC hook lives on one static class. Load it once at the top "
                    + "of any CustomNPCs script tab, then call its static methods. In the examples \u00a7fnpc"
                    + "\u00a77 is the script's own NPC and \u00a7ftarget\u00a77 is another living entity "
                    + "(usually \u00a7fnpc.getAttackTarget()\u00a77). Pass \u00a7fnull\u00a77 as the target to "
                    + "use whatever the NPC is looking at."))
            .add(new Code("Import \u2014 top of every script",
                    "var Shinobi = Java.type(\"com.velralio.shinobiaddon.compat.customnpcs.ShinobiNPCScriptAPI\");"))
            .add(new Divider())
            .add(new Heading("Good to know"))
            .add(new Para("\u00b7 All calls are server-side and safe to spam \u2014 they no-op on the client and "
                    + "when the entity can't be resolved.\n"
                    + "\u00b7 Most return a boolean: true when the technique actually fired.\n"
                    + "\u00b7 No held item or helmet is needed for cast() / castDojutsu() / castGenjutsu().\n"
                    + "\u00b7 The eye-form switchers \u00a7odo\u00a7r need the matching Dynamic helmet on the NPC.\n"
                    + "\u00b7 Kotoamatsukami only works on a real player target.\n"
                    + "\u00b7 Outer Path / Gedo Mazo is intentionally not exposed."))
            .add(new Para("\u00a77Use the list on the left to jump between topics. The \u00a7fExamples\u00a77 page "
                    + "has full, working boss scripts you can copy straight into a CustomNPCs script tab."));

        // ---------------- Kekkei Genkai ----------------
        cat("Kekkei Genkai")
            .add(new Title("Kekkei Genkai \u2014 cast()"))
            .add(new Para("cast() fires any registered Kekkei Genkai ability id (Swift, Steel, Blaze, Dark, "
                    + "Typhoon, Crystal, Scorch, and so on)."))
            .add(new Table(
                    new String[]{ "Call", "Meaning" },
                    new int[]{ 5, 6 },
                    new String[][]{
                            { "Shinobi.cast(npc, id)", "power 5.0, chakra cost ignored" },
                            { "Shinobi.cast(npc, id, power)", "given power, chakra cost ignored" },
                            { "Shinobi.cast(npc, id, power, false)", "require and consume the NPC's chakra" }
                    }))
            .add(new Table(
                    new String[]{ "Lookup helper", "Returns" },
                    new int[]{ 5, 6 },
                    new String[][]{
                            { "listAbilities()", "String[] of every ability id" },
                            { "listAbilitiesByKG(kgName)", "String[] of ids for that Kekkei Genkai" },
                            { "exists(id)", "boolean \u2014 is this a real ability id" },
                            { "getKG(id)", "the Kekkei Genkai display name" },
                            { "getCost(id)", "chakra cost (double)" },
                            { "getRank(id)", "rank character, D through S" }
                    }))
            .add(new Code("Fire a KG ability at the target every 4 seconds",
                    "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    var target = npc.getAttackTarget();\n"
                    + "    if (target == null) return;\n"
                    + "    if (npc.getTicks() % 80 == 0) {\n"
                    + "        Shinobi.cast(npc, \"swift_thunderous_cross\", 6.0, true);\n"
                    + "    }\n"
                    + "}"));

        // ---------------- Dojutsu ----------------
        cat("Dojutsu")
            .add(new Title("Dojutsu \u2014 castDojutsu()"))
            .add(new Para("castDojutsu(npc, id, target) covers the Sharingan / Mangekyo, Byakugan, Ketsuryugan "
                    + "and Six Paths techniques. No helmet required \u2014 these are self-contained NPC "
                    + "recreations. Bracketed aliases work too."))
            .add(new Table(
                    new String[]{ "Id", "Target", "Effect" },
                    new int[]{ 4, 2, 7 },
                    new String[][]{
                            { "amaterasu", "yes", "black flames that ignite and stick to the target" },
                            { "kagutsuchi", "yes", "straight-flying orb of black flame (alias hinokagutsuchi)" },
                            { "kotoamatsukami", "player", "celestial hypnosis \u2014 only affects a player target" },
                            { "izanagi", "self", "next lethal hit on the NPC is undone, once" },
                            { "izanami", "yes", "traps the target in a loop; counters their Izanagi" },
                            { "kaiten", "self", "spins up the real Kaiten dome (~6s deflect + repel)" },
                            { "vacuum_palm", "yes", "armor-piercing air bullet + heavy knockback" },
                            { "sixty_four_palms", "yes", "~2.5s chakra-point flurry then a knockback finisher" },
                            { "blood_transformation", "self", "Speed / Strength / Resistance / Regen buff" },
                            { "blood_prison", "yes", "immobilise + blindness / nausea + bleed DoT" },
                            { "exploding_human", "yes", "delayed spherical blood detonation (~4 block mark)" },
                            { "blood_dragon", "yes", "a pair of homing blood dragons + Corrosion" },
                            { "shinra_tensei", "self", "radial repulsion shockwave + i-frames + cleanse" },
                            { "bansho_tenin", "yes", "yanks the target to the caster + brief slow" },
                            { "chibaku_tensei", "self", "narutomod's real gravity sphere" },
                            { "tengai_shinsei", "yes", "marks the spot, drops a meteor ~3s later (alias meteor)" },
                            { "preta_path", "self", "absorbing shield ~15s, heals caster on absorb" },
                            { "naraka_path", "self", "King of Hell ~30s, auto-revives caster at low HP" },
                            { "animal_path", "yes", "summons a giant dog (also _chameleon / _bird)" },
                            { "asura_path", "yes", "mechanised ranged barrage on the target" }
                    }))
            .add(new Code("Itachi-style AI: Amaterasu on a timer, Izanagi as a panic button",
                    "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    var target = npc.getAttackTarget();\n"
                    + "    if (target == null) return;\n"
                    + "    if (npc.getTicks() % 100 == 0) Shinobi.castDojutsu(npc, \"amaterasu\", target);\n"
                    + "    if (npc.getHealth() / npc.getMaxHealth() < 0.2) Shinobi.castDojutsu(npc, \"izanagi\");\n"
                    + "}"));

        // ---------------- Genjutsu ----------------
        cat("Genjutsu")
            .add(new Title("Genjutsu"))
            .add(new Para("castGenjutsu(npc, id, target) uses the Mangekyo-tier config values for duration and "
                    + "damage, so admins tune them through the normal config files. isUnderGenjutsu(npc) and "
                    + "breakGenjutsu(npc) let an NPC free itself \u2014 there is no breakout UI for NPCs."))
            .add(new Table(
                    new String[]{ "Genjutsu id", "Effect" },
                    new int[]{ 4, 8 },
                    new String[][]{
                            { "tsukuyomi", "Itachi's nightmare genjutsu" },
                            { "coercion", "Coercion Sharingan \u2014 freezes the target" },
                            { "kuroyume", "Black Dream \u2014 drowning nightmare + DoT" },
                            { "shackling_stakes", "pins the target in place + DoT" },
                            { "blood_prison", "Ketsuryugan pin + DoT" }
                    }))
            .add(new Code("Trap the target, and shake off any genjutsu on yourself",
                    "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    if (Shinobi.isUnderGenjutsu(npc) && npc.getTicks() % 60 == 0) {\n"
                    + "        Shinobi.breakGenjutsu(npc);\n"
                    + "    }\n"
                    + "    var target = npc.getAttackTarget();\n"
                    + "    if (target != null && npc.getTicks() % 160 == 0) {\n"
                    + "        Shinobi.castGenjutsu(npc, \"tsukuyomi\", target);\n"
                    + "    }\n"
                    + "}"));

        // ---------------- Curse Marks ----------------
        cat("Curse Marks")
            .add(new Title("Curse Marks"))
            .add(new Para("setCurseMarkStage() creates the mark if needed and sets it directly (0 = sealed, "
                    + "1 = stage one, 2 = stage two). itemId is a shinobiaddon registry name such as "
                    + "\u00a7fdynamicdojutsu:cursemark_sasuke\u00a77."))
            .add(new Table(
                    new String[]{ "Method", "Effect" },
                    new int[]{ 5, 7 },
                    new String[][]{
                            { "initCurseMark(npc, itemId)", "attach a mark (sealed)" },
                            { "setCurseMarkStage(npc, itemId, n)", "create if needed + set stage 0/1/2" },
                            { "sealCurseMark(npc)", "back to stage 0, keep the mark" },
                            { "removeCurseMark(npc)", "delete the mark entirely" },
                            { "getCurseMarkStage(npc)", "0/1/2, or -1 if no mark" }
                    }))
            .add(new Code("Stage up as the NPC loses health",
                    "var mark = \"dynamicdojutsu:cursemark_sasuke\";\n"
                    + "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    var hp = npc.getHealth() / npc.getMaxHealth();\n"
                    + "    if      (hp < 0.33) Shinobi.setCurseMarkStage(npc, mark, 2);\n"
                    + "    else if (hp < 0.66) Shinobi.setCurseMarkStage(npc, mark, 1);\n"
                    + "}"));

        // ---------------- Gates & Breathing ----------------
        cat("Gates & Breath")
            .add(new Title("Eight Gates & Seven Heavens"))
            .add(new Para("Both are item-free recreations that tick on their own once open \u2014 no per-tick "
                    + "call needed. Drive them directly with openEightGate(npc, 0..8) / setSevenHeavens(npc, "
                    + "0..7), or feed battle XP with trainEightGates(npc, xp) / trainSevenHeavens(npc, xp) "
                    + "and let the tiers open at their thresholds. Gates 4+ cost the NPC health; the Eighth "
                    + "Gate always kills its user after ~30s. Seven Heavens is pure buff + self-heal."))
            .add(new Table(
                    new String[]{ "Method", "Effect" },
                    new int[]{ 5, 7 },
                    new String[][]{
                            { "openEightGate(npc, n)", "jump straight to gate n (0..8)" },
                            { "trainEightGates(npc, xp)", "add XP; gates auto-open. returns the new gate" },
                            { "getEightGate(npc)", "current gate (0..8)" },
                            { "closeEightGates(npc)", "shut all gates (recoil if gate 3+)" },
                            { "setSevenHeavens(npc, n)", "set breathing activation (0..7)" },
                            { "trainSevenHeavens(npc, xp)", "add XP; activations auto-open" },
                            { "closeSevenHeavens(npc)", "stop the breathing method" }
                    }))
            .add(new Code("Grind gates during the fight, open the Eighth as a last resort",
                    "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    var hp = npc.getHealth() / npc.getMaxHealth();\n"
                    + "    if (hp < 0.15) {\n"
                    + "        Shinobi.openEightGate(npc, 8);   // kills the NPC ~30s later\n"
                    + "    } else if (npc.getAttackTarget() != null) {\n"
                    + "        Shinobi.trainEightGates(npc, 4);\n"
                    + "    }\n"
                    + "}"));

        // ---------------- Susanoo ----------------
        cat("Susanoo")
            .add(new Title("Susanoo"))
            .add(new Para("summonSusanoo(npc, form, lifespanTicks) manifests narutomod's own Susanoo and "
                    + "keeps it alive around the NPC. The clothed forms fight on their own and mirror "
                    + "whatever the NPC is targeting. Flame colour follows the NPC's equipped Dynamic "
                    + "Sharingan helmet \u2014 call setSharinganForm first. form: \u00a7fclothed"
                    + "\u00a77 / \u00a7ffull\u00a77, \u00a7fribcage\u00a77 / "
                    + "\u00a7fhalf\u00a77, or \u00a7fskeletal\u00a77. A lifespan of 0 or less means 60 "
                    + "seconds."))
            .add(new Table(
                    new String[]{ "Method", "Effect" },
                    new int[]{ 5, 7 },
                    new String[][]{
                            { "summonSusanoo(npc, form, ticks)", "summon (idempotent)" },
                            { "summonSusanoo(npc, form)", "summon for the default 60s" },
                            { "dismissSusanoo(npc)", "drop the Susanoo" },
                            { "hasSusanoo(npc)", "true while one is live" },
                            { "getSusanooForm(npc)", "\"clothed\" / \"ribcage\" / \"skeletal\", or \"\"" }
                    }))
            .add(new Code("Susanoo below half health, drop it once healed back up",
                    "function tick(event){\n"
                    + "    var npc = event.npc;\n"
                    + "    var hp = npc.getHealth() / npc.getMaxHealth();\n"
                    + "    if (hp < 0.5 && !Shinobi.hasSusanoo(npc)) Shinobi.summonSusanoo(npc, \"clothed\", 1200);\n"
                    + "    if (hp > 0.7 &&  Shinobi.hasSusanoo(npc)) Shinobi.dismissSusanoo(npc);\n"
                    + "}"));

        // ---------------- Eye forms ----------------
        cat("Eye Forms")
            .add(new Title("Eye-form switchers"))
            .add(new Para("These change which eye texture renders on an NPC's equipped Dynamic helmet by "
                    + "writing NBT directly, bypassing the player progression guards. The NPC must already "
                    + "have the matching Dynamic helmet assigned in the CustomNPCs editor."))
            .add(new Table(
                    new String[]{ "Method", "formKey values" },
                    new int[]{ 5, 7 },
                    new String[][]{
                            { "setSharinganForm(npc, key, pattern)",
                                    "off, base, mangekyo, ems, rinnegan, rinne_tomoe, rinne_sharingan" },
                            { "setByakuganForm(npc, key, active)", "off, byakugan, tenseigan" },
                            { "setKetsuryuganActive(npc, bool)", "\u2014 just on / off" }
                    }))
            .add(new Para("For \u00a7fmangekyo\u00a77 / \u00a7fems\u00a77, pattern is a Mangekyo pattern id "
                    + "such as \u00a7fitachi\u00a77, \u00a7fobito\u00a77 or \u00a7fsasuke\u00a77. Pass null "
                    + "or \"\" to keep the current pattern."))
            .add(new Code("Give the NPC Itachi's Mangekyo when it spawns",
                    "function init(event){\n"
                    + "    Shinobi.setSharinganForm(event.npc, \"mangekyo\", \"itachi\");\n"
                    + "}"));

        // ---------------- Example boss scripts ----------------
        Category ex = cat("Boss Scripts")
            .add(new Title("Full boss scripts"))
            .add(new Para("Complete, working CustomNPCs AI scripts built on ShinobiNPCScriptAPI. Assign the "
                    + "matching Kekkei Genkai release item(s) to the NPC, paste one into a script tab, and "
                    + "set the trigger to \u00a7fTick\u00a77 (the scripts also define \u00a7fTarget\u00a77 and "
                    + "\u00a7fDamaged\u00a77 handlers). Each uses weighted attack picks, two HP phases, "
                    + "wind-up telegraphs and reactive combos. Tune the CONFIG block at the top."))
            .add(new Para("\u00a78Long lines are clipped in this preview \u2014 hit \u00a77Copy"
                    + "\u00a78 to grab the whole file, then paste it into your editor or the script tab."))
            .add(new Divider());
        // The Boss Scripts category is kept in a variable because its examples are added through
        // addScriptExample calls rather than chained add() calls.
        addScriptExample(ex, "swift_dark_boss.txt", "Swift + Dark Release",
            "Untouchable speedster that feeds on your chakra. Swift kit controls tempo; Dark kit banks "
            + "energy with Inhaling Maw / taking hits, then unloads a scaling Judgment beam. Dodge-"
            + "teleports, rage on spike damage. Needs Futon assigned for the Vacuum Wave call.");
        // Dividers go only between examples, so this category ends with the last script's Code
        // block.
        ex.add(new Divider());
        addScriptExample(ex, "dark_boss.txt", "Dark Release",
            "Pure Dark Release. Spams Inhaling Maw to build stored energy, then unleashes Judgment as a "
            + "finisher; Abyss Chains for close-range lockdown. Simple, self-contained.");
        ex.add(new Divider());
        addScriptExample(ex, "swift_boss.txt", "Swift + Raiton + Futon",
            "Swift Release with narutomod Raiton (Gian) and Futon (Vacuum Wave) mixed in via direct jutsu "
            + "calls. Two phases, dodge-teleports, rage on spike damage.");
        ex.add(new Divider());
        addScriptExample(ex, "blaze_boss.txt", "Blaze Release",
            "Flame Wrapping Fire for mid-range pressure, Blaze Porcupine as an area-denial field "
            + "(auto-followed by a Wrap combo), and Blaze Flame Slice as the phase-2 signature on a "
            + "30 s internal cooldown.");
        ex.add(new Divider());
        addScriptExample(ex, "typhoon_boss.txt", "Typhoon Release",
            "Re-casts Thunderhead Formation every ~55 s (and on the phase flip) as a standing storm. "
            + "Strong / Extreme Consecutive Winds for damage, Pressure Collapse to pull from range.");
        ex.add(new Divider());
        addScriptExample(ex, "ink_boss.txt", "Ink Release",
            "Keeps Ink Clones refreshed on a loop and re-summons them reactively on heavy hits. Ink Ball "
            + "for ranged pressure, Ink Wave close range (auto-followed by a triple Ball burst).");
        ex.add(new Divider());
        addScriptExample(ex, "steel_boss.txt", "Steel Release",
            "Applies Steel Armor once on the target() event (state-checked so it never toggles off). "
            + "Steel Blades / Projectile as the core kit; the dome Shield triggers a scripted spike + "
            + "projectile bombardment combo.");
        ex.add(new Divider());
        addScriptExample(ex, "black_lightning_boss.txt", "Black Lightning Release",
            "Keeps BL Chakra Mode active by polling isBlChakraModeActive() and only re-casting when it "
            + "is off. Stalking Orbs, Conductor's Grip up close, Thousand Strike Descent as the phase-2 "
            + "finisher on a 40 s cooldown.");
        ex.add(new Divider());
        addScriptExample(ex, "barrier_boss.txt", "Barrier Release",
            "Canopy Method Formation as a standing protective dome (refreshed on a loop). Four Violet "
            + "Flames traps the target and triggers a Red Yang bombardment combo; Four Red Yang is the "
            + "Kage-calibre phase-2 finisher.");

        // ---------------- Hashirama / Wood Style ----------------
        Category hz = cat("Hashirama");
        // Built with separate add calls on hz; the result is the same as chaining.
        hz.add(new Title("Hashirama (Wood Style) scripts"));
        hz.add(new Para("These drive narutomod's own \u00a7fMokuton\u00a77 jutsu directly "
            + "(\u00a7fItemMokuton.WOODBURIAL / ARMATTACK / SPIKE\u00a77) rather than "
            + "through ShinobiNPCScriptAPI, since Wood Style is base-mod, not a shinobiaddon "
            + "KG. Give the NPC a Mokuton scroll and set the script trigger to \u00a7fTick\u00a77."));
        hz.add(new Divider());
        // Uses the same helper as the boss scripts, so the resource file name becomes this Code
        // block's caption.
        addScriptExample(hz, "hashirama_balanced.txt", "Hashirama \u2014 balanced",
            "NBT-aware version: reads the real JutsuCDMap cooldowns off the held Mokuton item "
            + "so it never fights the mod's own cooldown gate. Wood Burial / Wood Arm / a 3-hit "
            + "Wood Spike burst, weighted by distance and HP phase.");
        hz.add(new Divider());
        addScriptExample(hz, "hashirama_aggressive.txt", "Hashirama \u2014 aggressive",
            "Tuned way up: instant multi-spike bursts (6 at once when below 30% HP), 60% "
            + "counter chance on hit, near-guaranteed opening Spike barrage, rich random voice "
            + "lines per jutsu. No NBT cooldown reads \u2014 it just goes.");
        hz.add(new Divider());
        // The section after the examples holds only headings and paragraphs, so it has no Copy
        // button.
        hz.add(new Heading("Can Hashirama ride the Wood Golem?"));
        hz.add(new Para("Short answer: mechanically yes, practically not worth it. "
            + "\u00a7fItemMokuton.GOLEM.jutsu.createJutsu(stack, npc, power)\u00a77 spawns "
            + "the golem and narutomod's base class force-mounts the caster onto it, and it "
            + "steers from the rider's movement inputs \u2014 so an NPC's pathing would move it around."));
        hz.add(new Para("The problems that make it impractical for an NPC boss:"));
        // The four numbered points live in one paragraph joined by newlines rather than in
        // separate blocks, so they share one height computation.
        hz.add(new Para("\u00a77 1. The golem's max health is \u00a7fchakra level x 50\u00a77. A "
            + "CustomNPC with no narutomod chakra level gets a 0-HP golem that dies on the "
            + "same tick.\n"
            + "\u00a77 2. It drains ~50 chakra/second from the summoner; at 0 chakra it despawns. "
            + "You'd have to top the NPC's chakra pathway up every tick.\n"
            + "\u00a77 3. It has \u00a7odieOnNoPassengers\u00a7r \u2014 if the NPC is ever knocked "
            + "off or dismounts, the golem vanishes, and only a summoner "
            + "\u00a7oplayer\u00a7r can re-mount it (right-click). No script hook re-seats an "
            + "NPC.\n"
            + "\u00a77 4. The golem has no AI of its own \u2014 no target selector, no attack "
            + "task. Mounted, it is mostly a slow-moving statue."));
        hz.add(new Para("If you still want it: grant the NPC a chakra level, top up its chakra "
            + "every tick, and detect a dismount to re-cast \u00a7fGOLEM\u00a77. Otherwise, "
            + "summoning the golem as a standalone entity (no rider) is the cleaner option."));
    }

    /** Adds a titled, copyable example-script section loaded from
     *  {@code /assets/dynamicdojutsu/npc_scripts/<resource>}. */
    private void addScriptExample(Category c, String resource, String title, String desc) {
        // Each example becomes three blocks: the title as a Heading, the description as a Para
        // prefixed with a formatting code, and a Code block captioned with the file name.
        c.add(new Heading(title));
        c.add(new Para("\u00a77" + desc));
        // The path is absolute under /assets/dynamicdojutsu/npc_scripts/. A missing or unreadable
        // file still produces a Code block, holding one error line instead of a script.
        c.add(new Code(resource, loadResource(
                "/assets/dynamicdojutsu/npc_scripts/" + resource)));
    }

    /** Reads a bundled script resource into a single string (tabs expanded). */
    private static String loadResource(String path) {
        // try-with-resources closes the stream on every path, including exceptions. A leading
        // slash makes Class.getResourceAsStream resolve from the classpath root.
        try (InputStream in = NpcScriptState.class.getResourceAsStream(path)) {
            // A missing resource yields a one-line comment-style text, so the block still lays out
            // and its Copy button copies that text.
            if (in == null) return "// resource not found: " + path;
            StringBuilder sb = new StringBuilder();
            // Decodes as UTF-8 explicitly instead of using the platform default charset.
            BufferedReader r = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            String line; boolean first = true;
            while ((line = r.readLine()) != null) {
                // The newline goes only between lines, so the result has no trailing newline, and
                // Code's split gives one display line per line that readLine returned.
                if (!first) sb.append('\n');
                // Expands each tab to four spaces before the text is split and drawn.
                sb.append(line.replace("\t", "    "));
                first = false;
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception while reading becomes display text that includes the exception's
            // string form, so building the content does not fail because of a script file.
            return "// failed to load " + path + ": " + e;
        }
    }

}
