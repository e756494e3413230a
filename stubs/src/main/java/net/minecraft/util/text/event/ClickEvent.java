// Stand-in for Minecraft's ClickEvent, written from this project's calls: what clicking chat text does.
package net.minecraft.util.text.event;

public class ClickEvent {

    private final ClickEvent.Action action;
    private final String value;

    public ClickEvent(ClickEvent.Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum Action {
        OPEN_URL,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        CHANGE_PAGE
    }
}
