/*
 * Tracks the vertical scroll offset for content that the owning GUI draws itself, and draws a
 * scrollbar along the right edge that can be dragged or moved with the wheel. Each frame, the
 * caller draws its content between `beginClip` and `endClip`, shifted by `getScrollOffset`, then
 * calls `drawScrollbar` with the total content height. That call is the only place `maxScroll` is
 * set, so before it runs, wheel input clamps to 0 and dragging does nothing. `mouseClicked` starts
 * a drag on the track, `updateDrag` moves the content while the button is held, and
 * `mouseReleased` ends the drag.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class ScrollPane extends Gui {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLL_SPEED = 12;
    private static final int MIN_THUMB_HEIGHT = 12;

    /**
     * Kept between 0 and maxScroll by clampScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private boolean dragging = false;
    /**
     * The mouse y and the offset are recorded at press time. Each drag update is measured from
     * these values rather than added to the last update.
     */
    private int dragStartY = 0;
    private int dragStartScroll = 0;

    public ScrollPane(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * maxScroll is left unchanged. The next drawScrollbar call recomputes it.
     */
    public void resetScroll() {
        this.scrollOffset = 0;
    }

    public void beginClip() {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        int scale = new ScaledResolution(Minecraft.func_71410_x()).func_78325_e();
        // If the scale factor comes back as 0, 3 is used instead.
        if (scale == 0) {
            scale = 3;
        }
        int screenH = Minecraft.func_71410_x().field_71440_d;
        // GL scissor y counts from the bottom of the window. For example, y 30, height 120, scale
        // 2 and screenH 480 give a scissor bottom of 480 - 300 = 180.
        int scissorY = screenH - (this.y + this.height) * scale;
        GL11.glScissor(this.x * scale, scissorY, this.width * scale, this.height * scale);
    }

    /**
     * Must follow beginClip. Otherwise clipping stays on for everything drawn afterwards.
     */
    public void endClip() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public void drawScrollbar(int totalContentHeight) {
        // For example, content 300 px tall in a 120 px pane gives maxScroll 180. The clamp pulls
        // the offset back if the content has shrunk.
        this.maxScroll = Math.max(0, totalContentHeight - this.height);
        this.clampScroll();
        if (this.maxScroll <= 0) {
            return;
        }
        int barX = this.x + this.width - SCROLLBAR_WIDTH;
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        func_73734_a(barX, this.y, barX + SCROLLBAR_WIDTH, this.y + this.height, -14540254);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        float ratio = (float) this.height / totalContentHeight;
        // For example, 120 / 300 = 0.4 gives a thumb of 48 px, with a minimum of 12.
        int thumbH = Math.max(MIN_THUMB_HEIGHT, (int) (this.height * ratio));
        float scrollFrac = this.maxScroll > 0 ? (float) this.scrollOffset / this.maxScroll : 0.0F;
        // For example, an offset of 90 out of 180 gives 0.5, so thumbY = y + (120 - 48) * 0.5 = y
        // + 36.
        int thumbY = this.y + (int) ((this.height - thumbH) * scrollFrac);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        func_73734_a(barX + 1, thumbY, barX + SCROLLBAR_WIDTH - 1, thumbY + thumbH,
                this.dragging ? -4473925 : -7829368);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public boolean mouseClicked(int mx, int my, int button) {
        if (button != 0) {
            return false;
        }
        int barX = this.x + this.width - SCROLLBAR_WIDTH;
        // A press anywhere on the track starts a drag. The press only anchors the drag and does
        // not jump the offset to the click position.
        if (mx >= barX && mx <= barX + SCROLLBAR_WIDTH && my >= this.y && my <= this.y + this.height) {
            this.dragging = true;
            this.dragStartY = my;
            this.dragStartScroll = this.scrollOffset;
            return true;
        }
        return false;
    }

    public void mouseReleased(int mx, int my, int button) {
        // Any left-button release ends the drag, wherever the mouse is.
        if (button == 0) {
            this.dragging = false;
        }
    }

    public void handleMouseInput() {
        int delta = Mouse.getEventDWheel();
        if (delta != 0) {
            this.scrollOffset -= Integer.signum(delta) * SCROLL_SPEED;
            this.clampScroll();
        }
    }

    public void updateDrag(int mx, int my) {
        if (this.dragging && this.maxScroll > 0) {
            int barH = this.height;
            // height + maxScroll equals the content height whenever scrolling is possible, so this
            // thumb matches the one drawScrollbar draws. In the example above, trackH = 120 - 48 =
            // 72, and dragging 36 px gives a ratio of 0.5, an offset change of 90.
            int thumbH = Math.max(MIN_THUMB_HEIGHT, (int) (barH * ((float) this.height / (this.height + this.maxScroll))));
            int trackH = barH - thumbH;
            // Stops the drag when the thumb fills the whole track and there is no room to move it.
            if (trackH <= 0) {
                return;
            }
            int dy = my - this.dragStartY;
            float scrollRatio = (float) dy / trackH;
            this.scrollOffset = this.dragStartScroll + (int) (scrollRatio * this.maxScroll);
            this.clampScroll();
        }
    }

    public boolean isMouseInContentArea(int mx, int my) {
        // The scrollbar strip is excluded, so content hit tests do not overlap the bar.
        return mx >= this.x && mx <= this.x + this.width - SCROLLBAR_WIDTH && my >= this.y && my <= this.y + this.height;
    }

    private void clampScroll() {
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
    }
}
