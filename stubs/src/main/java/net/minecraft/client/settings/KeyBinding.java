// Stand-in for Minecraft's KeyBinding, written from this project's calls: a key binding holding the pressed state
// and press count a key press gives it (the host presses keys through Minecraft's pressKey).
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;

public class KeyBinding {
    private final String description;
    private final int keyCode;
    private boolean pressed;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
    }

    public boolean func_151468_f() {
        if (this.pressTime == 0) {
            return false;
        }
        --this.pressTime;
        return true;
    }

    public boolean func_151470_d() {
        return this.pressed;
    }

    public int func_151463_i() {
        return this.keyCode;
    }

    public String func_151464_g() {
        return this.description;
    }

    public String getDisplayName() {
        String name = Keyboard.getKeyName(this.keyCode);
        return name != null ? name : "Key " + this.keyCode;
    }

    // host: a key press (true) or release (false) of this binding's key, as the game's keyboard handling gives it.
    public void hostSetPressed(boolean down) {
        this.pressed = down;
        if (down) {
            ++this.pressTime;
        }
    }
}
