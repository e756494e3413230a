// Stand-in for Minecraft's SPacketTitle, written from this project's calls: processing it shows
// its text on the client's in-game GUI (title, subtitle or action bar).
package net.minecraft.network.play.server;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.util.text.ITextComponent;

public class SPacketTitle implements Packet<INetHandlerPlayClient> {
    private SPacketTitle.Type type;
    private ITextComponent message;
    private int fadeInTime;
    private int displayTime;
    private int fadeOutTime;

    public SPacketTitle() {
    }

    public SPacketTitle(SPacketTitle.Type type, ITextComponent message) {
        this(type, message, -1, -1, -1);
    }

    public SPacketTitle(int fadeInTime, int displayTime, int fadeOutTime) {
        this(SPacketTitle.Type.TIMES, null, fadeInTime, displayTime, fadeOutTime);
    }

    public SPacketTitle(SPacketTitle.Type type, @Nullable ITextComponent message, int fadeInTime, int displayTime, int fadeOutTime) {
        this.type = type;
        this.message = message;
        this.fadeInTime = fadeInTime;
        this.displayTime = displayTime;
        this.fadeOutTime = fadeOutTime;
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
        GuiIngame gui = Minecraft.func_71410_x().field_71456_v;
        String text = this.message == null ? "" : this.message.func_150254_d();
        switch (this.type) {
            case TITLE:
                gui.func_175178_a(text, "", -1, -1, -1);
                break;
            case SUBTITLE:
                // Vanilla passes a null title here, so only the subtitle changes; this call passes
                // an empty title instead.
                gui.func_175178_a("", text, -1, -1, -1);
                break;
            case ACTIONBAR:
                gui.func_175188_a(this.message, false);
                break;
            case TIMES:
                gui.func_175178_a(null, null, this.fadeInTime, this.displayTime, this.fadeOutTime);
                break;
            // RESET only clears here; vanilla also restores the default title times.
            default:
                gui.func_175178_a(null, null, -1, -1, -1);
                break;
        }
    }

    public enum Type {
        TITLE,
        SUBTITLE,
        ACTIONBAR,
        TIMES,
        CLEAR,
        RESET
    }
}
