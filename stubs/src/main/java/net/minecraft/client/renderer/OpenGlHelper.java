// Stand-in for Minecraft's OpenGlHelper, written from this project's calls: GL helpers (drawing does nothing).
package net.minecraft.client.renderer;

public class OpenGlHelper {
    public static int field_77476_b = 33985;

    public static void func_77475_a(int target, float x, float y) {
    }
}
