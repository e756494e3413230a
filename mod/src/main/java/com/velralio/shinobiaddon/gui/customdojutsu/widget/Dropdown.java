package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * A closed/open dropdown selector widget.
 * <p>
 * When closed, renders a one-line button showing the current selection.
 * When open, renders a popup list (8 items visible, scrollable with the wheel)
 * that extends downward.
 * Must be rendered last in drawScreen so popup renders on top.
 */
public class Dropdown {
    private static final int ITEM_H  = 12;
    private static final int MAX_SHOW = 8;
    /**
     * One item row plus 2 px of border, giving 14.
     */
    private final int height = ITEM_H + 2; // 14

    public int x, y, width;
    private final List<String> options;
    private int selectedIndex;
    private boolean open = false;
    private int popupScrollOffset = 0; // index of first visible item in popup

    public Dropdown(int x, int y, int width, List<String> options, int selectedIndex) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.options = options;
        // The index is clamped into range. An empty list gives min(i, -1) = -1, then max(0, -1) =
        // 0, so selectedIndex is 0 even with no options.
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, options.size() - 1));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedValue() {
        // This range check covers the empty-list case, where index 0 does not exist and "" is
        // shown instead.
        return selectedIndex >= 0 && selectedIndex < options.size() ? options.get(selectedIndex) : "";
    }

    public boolean isOpen() {
        return open;
    }

    // Collapses the popup.
    public void close() {
        open = false;
    }

    /**
     * Draws the closed button and, if open, the popup list on top.
     * Call this AFTER all other widget drawing so it renders above them.
     */
    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        // Always draw the button
        boolean buttonHovered = !open && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x, y, x + width, y + height, buttonHovered ? 0xFF3A3A3A : 0xFF222222);
        drawRect(x, y, x + width, y + 1, 0xFF666666);
        drawRect(x, y + height - 1, x + width, y + height, 0xFF666666);
        drawRect(x, y, x + 1, y + height, 0xFF666666);
        drawRect(x + width - 1, y, x + width, y + height, 0xFF666666);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // Selected value followed by a down arrow
        String display = getSelectedValue() + " \u25BC";
        // (14 - 8) / 2 = 3 px down from the top.
        fr.func_175063_a(display, x + 3, y + (height - 8) / 2, 0xFFCCCCCC);

        if (open) {
            drawPopup(fr, mouseX, mouseY);
        }
    }

    private void drawPopup(FontRenderer fr, int mouseX, int mouseY) {
        // At most 8 rows are visible. Example: 20 options gives 8 * 12 + 2 = 98 px of popup.
        int visibleCount = Math.min(options.size(), MAX_SHOW);
        int popupH = visibleCount * ITEM_H + 2;
        int popupY = y + height;

        // Background + border
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x, popupY, x + width, popupY + popupH, 0xFF1A1A1A);
        drawRect(x, popupY, x + width, popupY + 1, 0xFF666666);
        drawRect(x, popupY + popupH - 1, x + width, popupY + popupH, 0xFF666666);
        drawRect(x, popupY, x + 1, popupY + popupH, 0xFF666666);
        drawRect(x + width - 1, popupY, x + width, popupY + popupH, 0xFF666666);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Items
        int end = Math.min(options.size(), popupScrollOffset + visibleCount);
        for (int i = popupScrollOffset; i < end; i++) {
            // The +1 skips the popup's top border row.
            int itemY = popupY + 1 + (i - popupScrollOffset) * ITEM_H;
            boolean hov = mouseX >= x && mouseX <= x + width && mouseY >= itemY && mouseY < itemY + ITEM_H;
            boolean sel = i == selectedIndex;
            // A selected row uses the selection colour even when hovered.
            if (hov || sel) {
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                drawRect(x + 1, itemY, x + width - 1, itemY + ITEM_H, sel ? 0xFF2A3A2A : 0xFF2A2A2A);
                GL11.glPopAttrib();
                GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            }
            fr.func_78276_b(options.get(i), x + 3, itemY + 2, sel ? 0xFF88CC88 : (hov ? 0xFFFFFFFF : 0xFFCCCCCC));
        }
    }

    /** Call from the owning GUI's mouseClicked. Returns true if the event was consumed. */
    public boolean mouseClicked(int mx, int my) {
        // While closed, only a click on the button opens the popup. Any other click returns false
        // so other widgets can handle it.
        if (!open) {
            if (mx >= x && mx <= x + width && my >= y && my <= y + height) {
                open = true;
                return true;
            }
            return false;
        }
        // open: check popup item hit
        int visibleCount = Math.min(options.size(), MAX_SHOW);
        int popupY = y + height;
        int popupH = visibleCount * ITEM_H + 2;
        if (mx >= x && mx <= x + width && my >= popupY && my < popupY + popupH) {
            // The -1 removes the top border. Integer division then maps each 12 px band to one
            // item.
            int relY = my - popupY - 1;
            int clickedIdx = popupScrollOffset + relY / ITEM_H;
            // This guards against an index past the end of the options.
            if (clickedIdx >= 0 && clickedIdx < options.size() && relY / ITEM_H < visibleCount) {
                selectedIndex = clickedIdx;
            }
            // Any click inside the popup closes it, whether or not an item was selected.
            open = false;
            return true;
        }
        // click outside popup closes it
        open = false;
        return true; // consume so nothing else triggers
    }

    /** Call from the owning GUI's handleMouseInput to forward scroll events to the popup. */
    public void handleMouseInput() {
        if (!open) {
            return;
        }
        // This reads the wheel delta of the current LWJGL event, so it must be called while mouse
        // events are being processed.
        int delta = Mouse.getEventDWheel();
        if (delta == 0) {
            return;
        }
        int maxScroll = Math.max(0, options.size() - MAX_SHOW);
        // Scrolling moves one item per wheel event, whatever the magnitude. The offset is kept
        // across close and reopen.
        popupScrollOffset -= Integer.signum(delta);
        if (popupScrollOffset < 0) {
            popupScrollOffset = 0;
        }
        if (popupScrollOffset > maxScroll) {
            popupScrollOffset = maxScroll;
        }
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
