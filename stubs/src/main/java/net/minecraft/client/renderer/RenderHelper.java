// Stand-in for Minecraft's RenderHelper, written from this project's calls: lighting helpers (drawing does nothing).
package net.minecraft.client.renderer;

public class RenderHelper {
    public static void func_74518_a() {
    }

    public static void func_74519_b() {
    }
}
