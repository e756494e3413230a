// Stand-in for Minecraft's MouseHelper, written from this project's calls: the mouse movement since
// the last frame (there is no mouse here, so it stays as set).
package net.minecraft.util;

public class MouseHelper {

    public int field_74377_a;
    public int field_74375_b;
}
