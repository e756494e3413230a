// Stand-in for Minecraft's GuiNewChat, written from this project's calls: the chat box, keeping the lines it got.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.text.ITextComponent;

public class GuiNewChat extends Gui {
    // host: called with each chat line's formatted text as it arrives (the start prints it).
    public static Consumer<String> hostListener;
    // host: every chat line received, formatted, oldest first.
    public final List<String> hostLines = new ArrayList<>();

    public void func_146227_a(ITextComponent component) {
        String text = component.func_150254_d();
        this.hostLines.add(text);
        if (hostListener != null) {
            hostListener.accept(text);
        }
    }
}
