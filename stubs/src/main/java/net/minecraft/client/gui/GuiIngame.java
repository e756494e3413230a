// Stand-in for Minecraft's GuiIngame, written from this project's calls: the in-game HUD keeping the chat, the
// action-bar and title text; its overlay pass posts Forge's overlay events.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiIngame extends Gui {
    // host: called with each action-bar or title text's formatted text as it arrives (the start prints it).
    public static Consumer<String> hostListener;
    // host: every action-bar and title text received, formatted, oldest first.
    public final List<String> hostLines = new ArrayList<>();
    private final Minecraft mc;
    private final GuiNewChat chat = new GuiNewChat();

    public GuiIngame(Minecraft mc) {
        this.mc = mc;
    }

    public GuiNewChat func_146158_b() {
        return this.chat;
    }

    public void func_175188_a(ITextComponent component, boolean animateColor) {
        this.show(component.func_150254_d());
    }

    public void func_175178_a(String title, String subTitle, int timeFadeIn, int displayTime, int timeFadeOut) {
        if (title != null && !title.isEmpty()) {
            this.show(title);
        }
        if (subTitle != null && !subTitle.isEmpty()) {
            this.show(subTitle);
        }
    }

    private void show(String text) {
        this.hostLines.add(text);
        if (hostListener != null) {
            hostListener.accept(text);
        }
    }

    public void func_175180_a(float partialTicks) {
        RenderGameOverlayEvent parent = new RenderGameOverlayEvent(partialTicks, new ScaledResolution(this.mc));
        RenderGameOverlayEvent.ElementType all = RenderGameOverlayEvent.ElementType.ALL;
        if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, all))) {
            return;
        }
        for (RenderGameOverlayEvent.ElementType type : new RenderGameOverlayEvent.ElementType[] {
                RenderGameOverlayEvent.ElementType.HELMET, RenderGameOverlayEvent.ElementType.TEXT}) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, type))) {
                MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, type));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, all));
    }
}
