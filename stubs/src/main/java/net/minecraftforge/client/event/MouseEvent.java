// Stand-in for Forge's MouseEvent, written from this project's calls: a mouse button or wheel
// input on the client (canceled: the game ignores it).
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

@Cancelable
public class MouseEvent extends Event {

    private final int button;
    private final boolean buttonstate;
    private final int dwheel;

    // host: the input as the host read it (Forge reads it from the mouse)
    public MouseEvent(int button, boolean buttonstate, int dwheel) {
        this.button = button;
        this.buttonstate = buttonstate;
        this.dwheel = dwheel;
    }

    public int getButton() {
        return button;
    }

    public boolean isButtonstate() {
        return buttonstate;
    }

    public int getDwheel() {
        return dwheel;
    }
}
