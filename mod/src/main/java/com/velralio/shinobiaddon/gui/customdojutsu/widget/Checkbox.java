/*
 * Draws a 12-pixel square toggle box with a text label to its right, and flips its checked state
 * when a click lands on the box. The owning screen calls draw each frame and forwards clicks to
 * mouseClicked, which reports whether the click was consumed.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

/**
 * Toggle checkbox with a label.
 */
public class Checkbox {

    public int x, y;
    public String label;
    private boolean checked;
    private static final int BOX_SIZE = 12;

    public Checkbox(int x, int y, String label, boolean checked) {
        this.x       = x;
        this.y       = y;
        this.label   = label;
        this.checked = checked;
    }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean v) { this.checked = v; }

    /**
     * Hover affects only colours: a blue border on the box and a white instead of grey label.
     */
    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        boolean hovered = isHovered(mouseX, mouseY);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

        // Background
        drawRect(x, y, x + BOX_SIZE, y + BOX_SIZE, 0xFF1A1A1A);
        // Border
        int border = hovered ? 0xFF8888FF : 0xFF666666;
        drawRect(x,           y,           x + BOX_SIZE, y + 1,         border); // top
        drawRect(x,           y + BOX_SIZE - 1, x + BOX_SIZE, y + BOX_SIZE, border); // bottom
        drawRect(x,           y,           x + 1,  y + BOX_SIZE,        border); // left
        drawRect(x + BOX_SIZE - 1, y,     x + BOX_SIZE, y + BOX_SIZE,  border); // right

        GL11.glPopAttrib();

        // Resets the GL colour to opaque white after the rectangle fills so the checkmark and
        // label text are not tinted.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        if (checked) {
            // Draw checkmark using font glyph
            fr.func_78276_b("✓", x + 2, y + 2, 0xFF66DD66);
        }

        // Label to the right, with shadow
        int labelColor = hovered ? 0xFFFFFFFF : 0xFFCCCCCC;
        // The label starts 4 pixels past the box, the same gap that totalWidth adds.
        fr.func_175063_a(label, x + BOX_SIZE + 4, y + 2, labelColor);
    }

    /**
     * Only the box itself is clickable; clicking the label does nothing and returns false.
     */
    public boolean mouseClicked(int mx, int my) {
        if (isHovered(mx, my)) {
            checked = !checked;
            return true;
        }
        return false;
    }

    /** Total width including label. */
    public int totalWidth(FontRenderer fr) {
        // Example: a label 30 pixels wide gives 12 + 4 + 30 = 46.
        return BOX_SIZE + 4 + fr.func_78256_a(label);
    }

    /**
     * Both edges are inclusive, so the hit area is 13 by 13 pixels, one more than the drawn box.
     */
    public boolean isHovered(int mx, int my) {
        return mx >= x && mx <= x + BOX_SIZE && my >= y && my <= y + BOX_SIZE;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
