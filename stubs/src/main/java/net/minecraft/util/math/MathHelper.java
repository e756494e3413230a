// Stand-in for Minecraft's MathHelper, written from this project's calls: plain math helpers.
package net.minecraft.util.math;

public class MathHelper {

    /**
     * Exact Math.sin here; Minecraft reads sine and cosine from a lookup table, so results differ
     * slightly.
     */
    public static float func_76126_a(float value) {
        return (float) Math.sin(value);
    }

    public static float func_76134_b(float value) {
        return (float) Math.cos(value);
    }

    public static float func_76129_c(float value) {
        return (float) Math.sqrt(value);
    }

    public static float func_76133_a(double value) {
        return (float) Math.sqrt(value);
    }

    public static int func_76128_c(double value) {
        return (int) Math.floor(value);
    }

    public static int func_76123_f(float value) {
        return (int) Math.ceil(value);
    }

    public static int func_76143_f(double value) {
        return (int) Math.ceil(value);
    }

    public static int func_76125_a(int num, int min, int max) {
        return num < min ? min : Math.min(num, max);
    }

    public static float func_76131_a(float num, float min, float max) {
        return num < min ? min : Math.min(num, max);
    }

    public static float func_76142_g(float value) {
        value = value % 360.0F;
        if (value >= 180.0F) value -= 360.0F;
        if (value < -180.0F) value += 360.0F;
        return value;
    }

    /**
     * Minecraft uses a table-based approximation; this is exact.
     */
    public static double func_181159_b(double y, double x) {
        return Math.atan2(y, x);
    }
}
