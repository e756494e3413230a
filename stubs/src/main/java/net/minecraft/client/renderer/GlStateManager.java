// Stand-in for Minecraft's GlStateManager, written from this project's calls: the GL state (drawing does nothing).
package net.minecraft.client.renderer;

/**
 * No state is kept, while Minecraft's class caches GL state and skips calls that would not change
 * it.
 */
public class GlStateManager {
    /**
     * These enums only name the constants used, while Minecraft's carry many more, each holding
     * its GL value.
     */
    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA, ZERO
    }

    public enum FogMode {
        EXP
    }

    public enum Profile {
        TRANSPARENT_MODEL
    }

    public static void func_187408_a(Profile profile) {
    }

    public static void func_187440_b(Profile profile) {
    }

    public static void func_187401_a(SourceFactor src, DestFactor dst) {
    }

    public static void func_187428_a(SourceFactor srcColor, DestFactor dstColor, SourceFactor srcAlpha,
            DestFactor dstAlpha) {
    }

    public static void func_179112_b(int src, int dst) {
    }

    public static void func_187430_a(FogMode mode) {
    }

    public static void func_179095_a(float density) {
    }

    public static void func_179092_a(int func, float ref) {
    }

    public static void func_179136_a(float factor, float units) {
    }

    public static void func_179103_j(int mode) {
    }

    public static void func_179128_n(int mode) {
    }

    public static void func_179132_a(boolean flag) {
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179109_b(float x, float y, float z) {
    }

    public static void func_179137_b(double x, double y, double z) {
    }

    public static void func_179114_b(float angle, float x, float y, float z) {
    }

    public static void func_179152_a(float x, float y, float z) {
    }

    public static void func_179094_E() {
    }

    public static void func_179121_F() {
    }

    public static void func_179096_D() {
    }

    public static void func_179147_l() {
    }

    public static void func_179084_k() {
    }

    public static void func_179141_d() {
    }

    public static void func_179118_c() {
    }

    public static void func_179145_e() {
    }

    public static void func_179140_f() {
    }

    public static void func_179098_w() {
    }

    public static void func_179090_x() {
    }

    public static void func_179126_j() {
    }

    public static void func_179097_i() {
    }

    public static void func_179089_o() {
    }

    public static void func_179129_p() {
    }

    public static void func_179088_q() {
    }

    public static void func_179113_r() {
    }

    public static void func_179091_B() {
    }

    public static void func_179101_C() {
    }

    public static void func_179127_m() {
    }

    public static void func_179106_n() {
    }

    public static void func_179142_g() {
    }
}
