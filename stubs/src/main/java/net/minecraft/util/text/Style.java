// Stand-in for Minecraft's Style, written from this project's calls: colour and chat events of a
// text component; unset values come from the parent component's style.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

public class Style {

    private Style parent;
    private TextFormatting color;
    private ClickEvent clickEvent;
    private HoverEvent hoverEvent;

    public Style func_150238_a(TextFormatting color) {
        this.color = color;
        return this;
    }

    public Style func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }

    public Style func_150209_a(HoverEvent event) {
        this.hoverEvent = event;
        return this;
    }

    public Style func_150221_a(Style parent) {
        this.parent = parent;
        return this;
    }

    public String func_150235_h() {
        TextFormatting c = this.color;
        for (Style s = this.parent; c == null && s != null; s = s.parent) c = s.color;
        return c == null ? "" : c.toString();
    }
}
