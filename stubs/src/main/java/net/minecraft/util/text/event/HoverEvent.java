// Stand-in for Minecraft's HoverEvent, written from this project's calls: what hovering chat text shows.
package net.minecraft.util.text.event;

import net.minecraft.util.text.ITextComponent;

public class HoverEvent {

    private final HoverEvent.Action action;
    private final ITextComponent value;

    public HoverEvent(HoverEvent.Action action, ITextComponent value) {
        this.action = action;
        this.value = value;
    }

    public enum Action {
        SHOW_TEXT,
        SHOW_ITEM,
        SHOW_ENTITY
    }
}
