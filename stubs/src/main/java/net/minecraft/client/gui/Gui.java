// Stand-in for Minecraft's Gui, written from this project's calls: the drawing helpers of screens (shapes draw
// nothing; strings go through the FontRenderer, which records them).
package net.minecraft.client.gui;

public class Gui {
    protected float field_73735_i;

    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
    }

    protected void func_73730_a(int startX, int endX, int y, int color) {
    }

    protected void func_73728_b(int x, int startY, int endY, int color) {
    }

    protected void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {
    }

    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_175063_a(text, (float) (x - font.func_78256_a(text) / 2), (float) y, color);
    }

    public static void func_146110_a(int x, int y, float u, float v, int width, int height, float textureWidth,
            float textureHeight) {
    }
}
