/*
 * Keeps a scrollable list of ability names from which the user picks any subset and arranges it in
 * order. The order of `selected` is what `getOrdered` returns, and its first four positions are
 * labelled R, G, V and C. `draw`, `mouseClicked` and `handleMouseInput` all place row i at y + i *
 * ROW_H - scrollOffset, so any change to row layout must be made in all three. The scroll offset
 * is clamped on wheel input and clamped again at the top of each draw, in case `height` was
 * changed.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * A scrollable multi-select list with assignment order tracking.
 * <p>
 * Displays all available abilities with clickable checkboxes.
 * Selected items show [R]/[G]/[V]/[C] order labels (or [+] beyond those) and up/down arrows.
 * Scroll wheel clamps at min 0 / max totalHeight-height.
 */
public class MultiSelectList {
    /**
     * The row height is also the scroll step, so one wheel notch moves the list by exactly one
     * row.
     */
    private static final int ROW_H = 14;
    private static final int ARROW_W = 10;
    private static final int SCROLL_SPD = ROW_H;
    /**
     * Positions 0 to 3 of `selected` get these labels. Any later entries show [+] and use the grey
     * colours.
     */
    private static final String[] SLOTS = {"R", "G", "V", "C"};

    public int x, y, width, height;
    /**
     * A private copy, so changes to the caller's list do not change the rows shown.
     */
    private final List<String> allAbilities;
    /**
     * Kept in the user's chosen order, with no duplicates and only names found in `allAbilities`.
     * The constructor enforces this, and `mouseClicked` only ever appends a listed ability that is
     * not yet selected.
     */
    private final List<String> selected;
    private int scrollOffset = 0;

    public MultiSelectList(int x, int y, int width, int height,
                           List<String> allAbilities,
                           List<String> currentSelected) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.allAbilities = new ArrayList<String>(allAbilities);
        this.selected = new ArrayList<String>();
        // A null selection leaves the list empty. For example, a selection of [A, X, A] against
        // abilities [A, B] becomes [A], because unknown names and repeats are dropped.
        if (currentSelected != null) {
            for (String s : currentSelected) {
                if (this.allAbilities.contains(s) && !this.selected.contains(s)) {
                    this.selected.add(s);
                }
            }
        }
    }

    /** Returns the currently selected abilities in assignment order (R=first … C=fourth). */
    public List<String> getOrdered() {
        // Returns a copy, so the caller cannot reorder the internal list.
        return new ArrayList<String>(selected);
    }

    /** Draws the list. Call {@link #mouseClicked} and {@link #handleMouseInput} from the owning GUI. */
    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        // For example, 10 abilities take 140 px. In a 100 px list that gives maxScroll 40, and
        // when everything fits, maxScroll is 0.
        int totalH = allAbilities.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - height);
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        // Outer border
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x, y, x + width, y + height, 0xFF1A1A1A);
        drawRect(x, y, x + width, y + 1, 0xFF444444);
        drawRect(x, y + height - 1, x + width, y + height, 0xFF444444);
        drawRect(x, y, x + 1, y + height, 0xFF444444);
        drawRect(x + width - 1, y, x + width, y + height, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // glScissor takes window pixels with the origin at bottom-left, so y is flipped and
        // everything is multiplied by the actual GUI scale factor. Example: y
        // 20, height 100, scale 2, screenH 480 gives a scissor bottom of 480 - 240 = 240.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        int scale = new ScaledResolution(Minecraft.func_71410_x()).func_78325_e();
        int screenH = Minecraft.func_71410_x().field_71440_d;
        GL11.glScissor(x * scale, screenH - (y + height) * scale, width * scale, height * scale);

        // Rows that are partly scrolled past an edge are still drawn, and the scissor trims them.
        // Only rows that lie fully outside are skipped.
        for (int i = 0; i < allAbilities.size(); i++) {
            String ability = allAbilities.get(i);
            int rowY = y + i * ROW_H - scrollOffset;
            if (rowY + ROW_H < y || rowY > y + height) {
                continue;
            }

            boolean isSelected = selected.contains(ability);
            // This is -1 for an unselected ability. It is only read when isSelected is true.
            int slotIdx = selected.indexOf(ability);
            // The hover band excludes the 1-pixel border on each side.
            boolean hovered = mouseX >= x + 1 && mouseX <= x + width - 1 && mouseY >= rowY && mouseY < rowY + ROW_H;

            // Row background
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            if (hovered) {
                drawRect(x + 1, rowY, x + width - 1, rowY + ROW_H, 0xFF252525);
            }
            if (isSelected) {
                // A 3 px stripe on the left edge: greenish for the four labelled slots, grey for
                // [+] entries.
                drawRect(x + 1, rowY, x + 4, rowY + ROW_H, slotIdx < SLOTS.length ? 0xFF4A6A4A : 0xFF4A4A4A);
            }
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

            // Checkbox
            int cbX = x + 5;
            int cbY = rowY + 3;
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(cbX, cbY, cbX + 8, cbY + 8, isSelected ? 0xFF2A4A2A : 0xFF333333);
            drawRect(cbX, cbY, cbX + 8, cbY + 1, 0xFF666666);
            drawRect(cbX, cbY + 7, cbX + 8, cbY + 8, 0xFF666666);
            drawRect(cbX, cbY, cbX + 1, cbY + 8, 0xFF666666);
            drawRect(cbX + 7, cbY, cbX + 8, cbY + 8, 0xFF666666);
            if (isSelected) {
                drawRect(cbX + 2, cbY + 3, cbX + 4, cbY + 7, 0xFF55CC55);
                drawRect(cbX + 3, cbY + 2, cbX + 7, cbY + 5, 0xFF55CC55);
            }
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

            // Order label + name
            if (isSelected) {
                String slotLabel = slotIdx < SLOTS.length ? "[" + SLOTS[slotIdx] + "]" : "[+]";
                fr.func_78276_b(slotLabel, x + 15, rowY + 3, slotIdx < SLOTS.length ? 0xFF88CC88 : 0xFF888888);
            }
            // Selected names move right to 34 px to leave room for the slot label.
            int nameX = x + (isSelected ? 34 : 17);
            fr.func_78276_b(ability, nameX, rowY + 3, isSelected ? 0xFFCCCCCC : 0xFF888888);

            // Up / Down arrows
            if (isSelected) {
                // The two arrow cells are ARROW_W wide and end 4 px before the right edge, which
                // is where the scrollbar track starts. With width 150, the up arrow covers x+126
                // to x+135 and the down arrow covers x+136 to x+145.
                int arrowX = x + width - ARROW_W * 2 - 4;
                boolean upHov = mouseX >= arrowX && mouseX < arrowX + ARROW_W && mouseY >= rowY && mouseY < rowY + ROW_H;
                boolean dnHov = mouseX >= arrowX + ARROW_W && mouseX < arrowX + ARROW_W * 2 && mouseY >= rowY && mouseY < rowY + ROW_H;
                // An arrow lights up only when it is hovered and the move is possible: the first
                // entry cannot move up, and the last entry cannot move down.
                fr.func_78276_b("\u25B2", arrowX + 1, rowY + 3, upHov && slotIdx > 0 ? 0xFFFFFFFF : 0xFF555555);
                fr.func_78276_b("\u25BC", arrowX + ARROW_W + 1, rowY + 3, dnHov && slotIdx < selected.size() - 1 ? 0xFFFFFFFF : 0xFF555555);
            }
        }

        // Clipping is switched off here, so nothing drawn after the list is cut to its bounds.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Scrollbar track + thumb
        if (maxScroll > 0) {
            int sbX = x + width - 4;
            int totalH2 = allAbilities.size() * ROW_H;
            // For example, height 100 and content 140 give a thumb of 100 / 140 * 100 = 71 px,
            // with a minimum of 10.
            int thumbH = Math.max(10, (int) ((float) height / totalH2 * height));
            float frac = (float) scrollOffset / maxScroll;
            // For example, an offset of 20 out of a maximum of 40 gives frac 0.5, so thumbY = y +
            // (100 - 71) * 0.5 = y + 14.
            int thumbY = y + (int) ((height - thumbH) * frac);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(sbX, y, sbX + 4, y + height, 0xFF222222);
            drawRect(sbX + 1, thumbY, sbX + 3, thumbY + thumbH, 0xFF888888);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Returns true if the event was consumed (click on a row inside the widget area). */
    public boolean mouseClicked(int mx, int my) {
        // Clicks outside the list return false, so the owning GUI can pass them to other widgets.
        if (mx < x || mx > x + width || my < y || my > y + height) {
            return false;
        }

        for (int i = 0; i < allAbilities.size(); i++) {
            String ability = allAbilities.get(i);
            int rowY = y + i * ROW_H - scrollOffset;
            // If the click falls below the last row, because the content is shorter than the list,
            // no row matches and the method returns false.
            if (my < rowY || my >= rowY + ROW_H) {
                continue;
            }

            boolean isSelected = selected.contains(ability);
            int slotIdx = selected.indexOf(ability);

            // The arrows are tested before the toggle, so clicking an arrow reorders the entry
            // without deselecting it. A click on an arrow that cannot move is still consumed and
            // changes nothing.
            if (isSelected) {
                int arrowX = x + width - ARROW_W * 2 - 4;
                if (mx >= arrowX && mx < arrowX + ARROW_W) {
                    if (slotIdx > 0) {
                        // Removing and reinserting one position earlier swaps the entry with its
                        // neighbour. For example, clicking up on C in [A, B, C] gives [A, C, B].
                        selected.remove(slotIdx);
                        selected.add(slotIdx - 1, ability);
                    }
                    return true;
                }
                if (mx >= arrowX + ARROW_W && mx < arrowX + ARROW_W * 2) {
                    if (slotIdx < selected.size() - 1) {
                        selected.remove(slotIdx);
                        selected.add(slotIdx + 1, ability);
                    }
                    return true;
                }
            }

            // Deselecting an entry shifts every later entry up one slot, so the entry that was G
            // becomes R when R is removed. A new selection is appended and takes the next free
            // slot.
            if (isSelected) {
                selected.remove(ability);
            } else {
                selected.add(ability);
            }
            return true;
        }
        return false;
    }

    /** Call from the owning GUI's handleMouseInput to forward scroll events. */
    public void handleMouseInput() {
        int delta = Mouse.getEventDWheel();
        if (delta == 0) {
            return;
        }
        int totalH = allAbilities.size() * ROW_H;
        int maxScroll = Math.max(0, totalH - height);
        // Only the sign of the wheel delta is used, so each wheel event moves the list by one row
        // whatever its size. A positive delta lowers the offset and reveals earlier rows.
        scrollOffset -= Integer.signum(delta) * SCROLL_SPD;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
