// Stand-in for LWJGL's GL11, written from this project's calls: OpenGL 1.1 (no device here, drawing does nothing).
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_LINES = 1;
    public static final int GL_LINE_LOOP = 2;
    public static final int GL_TRIANGLES = 4;
    public static final int GL_TRIANGLE_STRIP = 5;
    public static final int GL_TRIANGLE_FAN = 6;
    public static final int GL_QUADS = 7;
    public static final int GL_POLYGON = 9;
    public static final int GL_ONE = 1;
    public static final int GL_GREATER = 516;
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;
    public static final int GL_BLEND = 3042;
    public static final int GL_SCISSOR_TEST = 3089;
    public static final int GL_TEXTURE_2D = 3553;
    public static final int GL_MODELVIEW = 5888;
    public static final int GL_TEXTURE = 5890;
    public static final int GL_FLAT = 7424;
    public static final int GL_SMOOTH = 7425;
    public static final int GL_LINEAR = 9729;
    public static final int GL_TEXTURE_MAG_FILTER = 10240;
    public static final int GL_TEXTURE_MIN_FILTER = 10241;
    public static final int GL_ALL_ATTRIB_BITS = 1048575;

    public static void glBegin(int mode) {
    }

    public static void glEnd() {
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    /**
     * Always false in this stub, even after glEnable of the same capability; OpenGL reports
     * whether it is enabled, but nothing here records glEnable or glDisable.
     */
    public static boolean glIsEnabled(int cap) {
        return false;
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glMatrixMode(int mode) {
    }

    public static void glPushMatrix() {
    }

    public static void glPopMatrix() {
    }

    public static void glPushAttrib(int mask) {
    }

    public static void glPopAttrib() {
    }

    public static void glScissor(int x, int y, int width, int height) {
    }

    public static void glTexCoord2f(float s, float t) {
    }

    public static void glTexParameteri(int target, int name, int param) {
    }

    public static void glTranslatef(float x, float y, float z) {
    }

    public static void glVertex2d(double x, double y) {
    }

    public static void glVertex2f(float x, float y) {
    }

    public static void glVertex2i(int x, int y) {
    }

    public static void glVertex3d(double x, double y, double z) {
    }

    public static void glVertex3f(float x, float y, float z) {
    }
}
