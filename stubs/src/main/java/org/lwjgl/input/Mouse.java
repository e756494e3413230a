// Stand-in for LWJGL's Mouse, written from this project's calls: the pointer and wheel state the host sets.
package org.lwjgl.input;

public class Mouse {
    private static int x;
    private static int y;
    private static int eventDWheel;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }

    // host: sets the pointer position in display pixels (origin bottom left, as LWJGL has it).
    public static void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }
}
