// Stand-in for LWJGL's Keyboard, written from this project's calls: key codes and the state the host sets.
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

/**
 * Key state here comes only from setKeyState, unlike LWJGL, which reads the real keyboard.
 */
public class Keyboard {
    public static final int KEY_NONE = 0;
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_R = 19;
    public static final int KEY_I = 23;
    public static final int KEY_RETURN = 28;
    public static final int KEY_G = 34;
    public static final int KEY_H = 35;
    public static final int KEY_K = 37;
    public static final int KEY_L = 38;
    public static final int KEY_Z = 44;
    public static final int KEY_X = 45;
    public static final int KEY_C = 46;
    public static final int KEY_V = 47;
    public static final int KEY_B = 48;
    public static final int KEY_N = 49;
    public static final int KEY_UP = 200;
    public static final int KEY_DOWN = 208;

    private static final Set<Integer> down = new HashSet<>();
    private static int eventKey;
    private static char eventCharacter;
    private static boolean eventKeyState;

    public static boolean isKeyDown(int key) {
        return down.contains(key);
    }

    /**
     * Ignored in this stub, unlike LWJGL, where enabling it makes a held key repeat its press
     * events.
     */
    public static void enableRepeatEvents(boolean enable) {
    }

    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }

    public static String getKeyName(int key) {
        for (java.lang.reflect.Field field : Keyboard.class.getFields()) {
            try {
                if (field.getName().startsWith("KEY_") && field.getInt(null) == key) {
                    return field.getName().substring(4);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public static boolean getEventKeyState() {
        return eventKeyState;
    }

    // host: a key event as the keyboard would give it: the key's state and the current event (key, character).
    public static void setKeyState(int key, char character, boolean pressed) {
        if (pressed) {
            down.add(key);
        } else {
            down.remove(key);
        }
        eventKey = key;
        eventCharacter = character;
        eventKeyState = pressed;
    }
}
