/*
 * Draws a 12-pixel square checkbox with its label to the right and flips its state when a click
 * lands inside the square. `draw` and `mouseClicked` share one hit test, so the box highlights
 * only where a click would count. The position and label are public fields, so the owning GUI can
 * move or rename the box between frames.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

/**
 * A labelled checkbox widget (plain {@code int} coordinates, no GuiButton dependency).
 */
public class Checkbox {
    /**
     * Side length of the square. The label begins 4 px past it, and `totalWidth` uses the same
     * spacing.
     */
    private static final int BOX_SIZE = 12;

    public int x, y;
    public String label;
    private boolean checked;

    public Checkbox(int x, int y, String label, boolean checked) {
        this.x = x;
        this.y = y;
        this.label = label;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean v) {
        this.checked = v;
    }

    public void draw(FontRenderer fr, int mouseX, int mouseY) {
        boolean hovered = isHovered(mouseX, mouseY);
        // The attribute push and pop keep the GL state that the rectangle calls change from
        // leaking into the label text drawn afterwards.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x, y, x + BOX_SIZE, y + BOX_SIZE, 0xFF1A1A1A);
        int borderColor = hovered ? 0xFF8888FF : 0xFF666666;
        // Four 1-pixel strips drawn over the filled square make the border. Only the border colour
        // changes on hover.
        drawRect(x, y, x + BOX_SIZE, y + 1, borderColor);
        drawRect(x, y + BOX_SIZE - 1, x + BOX_SIZE, y + BOX_SIZE, borderColor);
        drawRect(x, y, x + 1, y + BOX_SIZE, borderColor);
        drawRect(x + BOX_SIZE - 1, y, x + BOX_SIZE, y + BOX_SIZE, borderColor);
        if (checked) {
            // Two green bars form the tick. With x = 0 and y = 0, the short bar spans x 2..5 and y
            // 5..10, and the wide bar spans x 4..10 and y 3..7.
            drawRect(x + 2, y + 5, x + 5, y + BOX_SIZE - 2, 0xFF55CC55);
            drawRect(x + 4, y + 3, x + BOX_SIZE - 2, y + 7, 0xFF55CC55);
        }
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a(label, x + BOX_SIZE + 4, y + 2, hovered ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    /** Toggles the state and returns true if the click was inside the box. */
    public boolean mouseClicked(int mx, int my) {
        // Only the square is clickable, not the label beside it.
        if (isHovered(mx, my)) {
            checked = !checked;
            return true;
        }
        return false;
    }

    /** Total pixel width including label text. */
    public int totalWidth(FontRenderer fr) {
        // For example, a label 30 px wide gives 12 + 4 + 30 = 46.
        return BOX_SIZE + 4 + fr.func_78256_a(label);
    }

    private boolean isHovered(int mx, int my) {
        // The bounds are inclusive on both edges, so a point at x + BOX_SIZE still counts as
        // inside.
        return mx >= x && mx <= x + BOX_SIZE && my >= y && my <= y + BOX_SIZE;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.func_73734_a(x1, y1, x2, y2, color);
    }
}
