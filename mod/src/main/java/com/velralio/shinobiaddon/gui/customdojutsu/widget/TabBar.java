package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

/**
 * Horizontal tab bar at the top of the editor.
 * Tabs divide equally across {@code totalWidth}. The selected tab has a coloured bottom accent.
 * Call {@link #mouseClicked} from the owning GUI's mouseClicked method.
 */
public class TabBar {
    private static final int TAB_H = 16;
    private static final int ACCENT_H = 2;

    public final int x, y, totalWidth;
    private final List<String> labels;
    private int selected;

    public TabBar(int x, int y, int totalWidth, List<String> labels, int selected) {
        this.x = x;
        this.y = y;
        this.totalWidth = totalWidth;
        this.labels = labels;
        // Clamped into range. An empty label list yields 0.
        this.selected = Math.max(0, Math.min(selected, labels.size() - 1));
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int i) {
        this.selected = Math.max(0, Math.min(i, labels.size() - 1));
    }

    public int getHeight() {
        return TAB_H;
    }

    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        if (labels.isEmpty()) {
            return;
        }
        // Integer division puts the remainder on the last tab. Example: width 301 with 3 tabs
        // gives 100, 100, 101.
        int tabW = totalWidth / labels.size();

        for (int i = 0; i < labels.size(); i++) {
            int tx = x + i * tabW;
            int tabEnd = (i == labels.size() - 1) ? x + totalWidth : tx + tabW;
            boolean active = (i == selected);
            // Only inactive tabs show hover.
            boolean hovered = !active && mouseX >= tx && mouseX <= tabEnd && mouseY >= y && mouseY <= y + TAB_H;

            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

            int bg = active ? 0xFF2A2A2A : (hovered ? 0xFF222222 : 0xFF1A1A1A);
            drawRect(tx, y, tabEnd, y + TAB_H, bg);

            // sides + top border
            drawRect(tx, y, tx + 1, y + TAB_H, 0xFF444444);
            drawRect(tabEnd - 1, y, tabEnd, y + TAB_H, 0xFF444444);
            drawRect(tx, y, tabEnd, y + 1, 0xFF444444);

            // bottom: accent for active, normal border for others
            if (active) {
                // The active tab's 2 px accent replaces the 1 px bottom border.
                drawRect(tx, y + TAB_H - ACCENT_H, tabEnd, y + TAB_H, 0xFF8B6914);
            } else {
                drawRect(tx, y + TAB_H - 1, tabEnd, y + TAB_H, 0xFF444444);
            }

            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

            String label = labels.get(i);
            int lw = fr.func_78256_a(label);
            // The label is centred in the tab. One wider than the tab starts left of tx.
            int lx = tx + (tabEnd - tx - lw) / 2;
            int labelColor = active ? 0xFFFFEE88 : (hovered ? 0xFFCCCCCC : 0xFF888888);
            // (16 - 8) / 2 = 4 px down from the top.
            fr.func_175063_a(label, lx, y + (TAB_H - 8) / 2, labelColor);
        }
    }

    /** Returns the index clicked, or -1 if nothing was hit. */
    public int mouseClicked(int mx, int my) {
        if (labels.isEmpty()) {
            return -1;
        }
        if (my < y || my > y + TAB_H) {
            return -1;
        }
        int tabW = totalWidth / labels.size();
        for (int i = 0; i < labels.size(); i++) {
            int tx = x + i * tabW;
            int tabEnd = (i == labels.size() - 1) ? x + totalWidth : tx + tabW;
            // Neighbouring tabs share their boundary pixel, and the earlier tab wins it.
            if (mx >= tx && mx <= tabEnd) {
                // The tab is not switched here: the caller reads the tab being left first, then calls
                // setSelected.
                return i;
            }
        }
        return -1;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
