/*
 * Provides a scrollable list of every known ability with a checkbox per row; toggling adds or
 * removes the ability from an ordered selection, and getOrdered returns a copy of that order.
 * Position in the selection decides a slot label from R, G, V, C, but abilities in SLOTLESS take
 * no slot and are skipped when counting slots and when moving entries with the arrows. draw,
 * mouseClicked and handleMouseInput share scrollOffset and compute row positions the same way (y +
 * i * ROW_H - scrollOffset), so a click hits the row that was drawn there. The selection stays
 * free of duplicates and of names missing from allAbilities.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class MultiSelectList {

    public int x, y, width, height;
    private final List<String> allAbilities;
    private final List<String> selected;

    private static final int ROW_H   = 14;
    private static final int ARROW_W = 10;
    private static final int SCROLL_SPD = 14;

    private static final String[] SLOTS     = {"R", "G", "V", "C"};
    private static final Set<String> SLOTLESS = new HashSet<>(Arrays.asList("susanoo"));

    /** Slot position of a selected ability, counting only abilities that occupy a slot. */
    private int slotIndexOf(String ability) {
        int idx = 0;
        for (String s : selected) {
            if (s.equals(ability)) return idx;
            if (!SLOTLESS.contains(s)) idx++;
        }
        return -1;
    }

    /** Index in selected of the nearest slotted entry from "from" in direction step, or -1. */
    private int neighbourSlot(int from, int step) {
        // Walks from the neighbour of from in the given direction until it finds a slotted entry
        // or leaves the list, so a slotless entry between two slotted ones is jumped over.
        for (int j = from + step; j >= 0 && j < selected.size(); j += step)
            if (!SLOTLESS.contains(selected.get(j))) return j;
        return -1;
    }

    private int scrollOffset = 0;

    public MultiSelectList(int x, int y, int width, int height,
                           List<String> allAbilities, List<String> currentSelected) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.allAbilities = new ArrayList<>(allAbilities);
        this.selected     = new ArrayList<>();
        // A null list gives an empty selection; unknown names and repeats are dropped, and the
        // first occurrence keeps its order.
        if (currentSelected != null) {
            for (String s : currentSelected) {
                if (this.allAbilities.contains(s) && !selected.contains(s))
                    selected.add(s);
            }
        }
    }

    public List<String> getOrdered() { return new ArrayList<>(selected); }

    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        int totalH    = allAbilities.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - height);
        // Clamps here as well as on wheel input, because height is public and can be changed after
        // scrolling.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        // Border + background
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x, y, x + width, y + height, 0xFF1A1A1A);
        drawRect(x,              y,               x + width, y + 1,              0xFF444444);
        drawRect(x,              y + height - 1,  x + width, y + height,         0xFF444444);
        drawRect(x,              y,               x + 1,     y + height,         0xFF444444);
        drawRect(x + width - 1,  y,               x + width, y + height,         0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Clip rows to the list area
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        int scale = new net.minecraft.client.gui.ScaledResolution(net.minecraft.client.Minecraft.func_71410_x()).func_78325_e();
        int screenH = net.minecraft.client.Minecraft.func_71410_x().field_71440_d;
        // glScissor takes window pixels with the origin at the bottom-left, so GUI coordinates are
        // multiplied by the scale and y is flipped. Example: scale 2, y 50, height 100, window
        // height 480 gives a scissor bottom of 480 - 150 * 2 = 180.
        GL11.glScissor(x * scale, screenH - (y + height) * scale, width * scale, height * scale);

        for (int i = 0; i < allAbilities.size(); i++) {
            String ability = allAbilities.get(i);
            int rowY = y + i * ROW_H - scrollOffset;

            // Rows only partly inside the list are still drawn; the scissor clips their overflow.
            if (rowY + ROW_H < y || rowY > y + height) continue; // cull off-screen rows

            boolean isSelected = selected.contains(ability);
            boolean slotless   = SLOTLESS.contains(ability);
            int slotIdx        = slotless ? -1 : slotIndexOf(ability);
            boolean hovered    = mouseX >= x + 1 && mouseX <= x + width - 1
                              && mouseY >= rowY && mouseY < rowY + ROW_H;

            // Row background
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            if (hovered)
                drawRect(x + 1, rowY, x + width - 1, rowY + ROW_H, 0xFF252525);
            if (isSelected) {
                // The left bar is green only while the ability holds one of the four named slots;
                // a fifth slotted selection or a slotless one gets grey.
                int left = !slotless && slotIdx < SLOTS.length ? 0xFF4A6A4A : 0xFF4A4A4A;
                drawRect(x + 1, rowY, x + 4, rowY + ROW_H, left);
            }
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

            // Checkbox
            int cbX = x + 5, cbY = rowY + 3;
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(cbX, cbY, cbX + 8, cbY + 8, isSelected ? 0xFF2A4A2A : 0xFF333333);
            drawRect(cbX,     cbY,     cbX + 8, cbY + 1, 0xFF666666);
            drawRect(cbX,     cbY + 7, cbX + 8, cbY + 8, 0xFF666666);
            drawRect(cbX,     cbY,     cbX + 1, cbY + 8, 0xFF666666);
            drawRect(cbX + 7, cbY,     cbX + 8, cbY + 8, 0xFF666666);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

            if (isSelected)
                fr.func_78276_b("✓", cbX + 1, cbY - 1, 0xFF66DD66);

            // Slot badge
            if (isSelected) {
                // Slotless entries show [F]; slotted entries past the fourth show [+].
                String slotLabel = slotless ? "[F]" :
                        (slotIdx >= 0 && slotIdx < SLOTS.length ? "[" + SLOTS[slotIdx] + "]" : "[+]");
                fr.func_78276_b(slotLabel, x + 15, rowY + 3,
                        slotless ? 0xFF888888 :
                                (slotIdx >= 0 && slotIdx < SLOTS.length ? 0xFF88CC88 : 0xFF888888));
            }

            // Name
            int nameX = x + (isSelected ? 34 : 17);
            fr.func_78276_b(ability, nameX, rowY + 3,
                    isSelected ? 0xFFCCCCCC : 0xFF888888);

            // Order arrows
            if (isSelected && !slotless) {
                // Both arrows sit at the right end of the row, each ARROW_W wide, with 4 pixels
                // left for the scrollbar.
                int arrowX = x + width - ARROW_W * 2 - 4;
                boolean upHov = mouseX >= arrowX         && mouseX < arrowX + ARROW_W
                        && mouseY >= rowY && mouseY < rowY + ROW_H;
                boolean dnHov = mouseX >= arrowX + ARROW_W && mouseX < arrowX + ARROW_W * 2
                        && mouseY >= rowY && mouseY < rowY + ROW_H;

                fr.func_78276_b("▲", arrowX + 1, rowY + 3,
                        upHov && slotIdx > 0 ? 0xFFFFFFFF : 0xFF555555);
                fr.func_78276_b("▼", arrowX + ARROW_W + 1, rowY + 3,
                        dnHov && neighbourSlot(selected.indexOf(ability), 1) >= 0 ? 0xFFFFFFFF : 0xFF555555);
            }
        }

        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Scrollbar
        if (maxScroll > 0) {
            int sbX    = x + width - 4;
            // Thumb height is the visible fraction of the content, at least 10. Example: height
            // 100 with 10 rows (totalH 140) gives maxScroll 40 and a thumb of 71; scrollOffset 20
            // puts it at y + 14.
            int thumbH  = Math.max(10, (int)((float) height / totalH * height));
            float frac  = (float) scrollOffset / maxScroll;
            int thumbY  = y + (int)((height - thumbH) * frac);

            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(sbX, y,      sbX + 4, y + height, 0xFF222222);
            drawRect(sbX + 1, thumbY, sbX + 3, thumbY + thumbH, 0xFF888888);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        }
    }

    public boolean mouseClicked(int mx, int my) {
        // Clicks outside the box are ignored before rows are tested, so rows scrolled out of view
        // cannot be hit.
        if (mx < x || mx > x + width || my < y || my > y + height) return false;

        for (int i = 0; i < allAbilities.size(); i++) {
            String ability = allAbilities.get(i);
            int rowY = y + i * ROW_H - scrollOffset;
            if (my < rowY || my >= rowY + ROW_H) continue;

            boolean isSelected = selected.contains(ability);
            int selIdx         = selected.indexOf(ability);

            if (isSelected && !SLOTLESS.contains(ability)) {
                int arrowX = x + width - ARROW_W * 2 - 4;
                if (mx >= arrowX && mx < arrowX + ARROW_W) {
                    int j = neighbourSlot(selIdx, -1);
                    // Example: for [a, susanoo, b], up on b swaps indices 2 and 0, giving [b,
                    // susanoo, a]; the slotless entry keeps its index.
                    if (j >= 0) Collections.swap(selected, selIdx, j);
                    // A click on either arrow is consumed even when there is nothing to swap, so
                    // it never toggles the row.
                    return true;
                }
                if (mx >= arrowX + ARROW_W && mx < arrowX + ARROW_W * 2) {
                    int j = neighbourSlot(selIdx, 1);
                    if (j >= 0) Collections.swap(selected, selIdx, j);
                    return true;
                }
            }
            // A newly checked ability is appended, so it takes the last slot; unchecking one moves
            // every later slotted entry up one slot.
            if (isSelected) selected.remove(ability);
            else            selected.add(ability);
            return true;
        }
        return false;
    }

    public void handleMouseInput() {
        // Reads the wheel delta of the current LWJGL mouse event, so this must be called while
        // that event is being handled.
        int delta = Mouse.getEventDWheel();
        if (delta == 0) return;
        int totalH    = allAbilities.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - height);
        // Each wheel event scrolls by exactly one row height in the direction of the delta's sign,
        // whatever its magnitude, and is then clamped to the range 0 to maxScroll.
        scrollOffset -= Integer.signum(delta) * SCROLL_SPD;
        if (scrollOffset < 0)         scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
