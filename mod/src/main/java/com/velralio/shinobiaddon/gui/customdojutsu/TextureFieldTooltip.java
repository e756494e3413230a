/*
 * Supplies one static list of coloured help lines for texture fields.
 */
package com.velralio.shinobiaddon.gui.customdojutsu;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.text.TextFormatting;

/**
 * Help text shared by the texture fields of the custom-dojutsu editor.
 */
public final class TextureFieldTooltip
{
    /**
     * Private, so the class is never instantiated and only HELP is used.
     */
    private TextureFieldTooltip() { }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws. Each line carries its own
     * colour prefix, and the empty strings act as spacer lines.
     */
    public static final List<String> HELP = Arrays.asList(
        TextFormatting.YELLOW + "Texture field help",
        TextFormatting.GRAY + "Type a full resource location, e.g.",
        TextFormatting.GRAY + "dynamicdojutsu:textures/dynamic/ms/mangekyo_itachi.png",
        TextFormatting.GRAY + "or a path from your own resource pack.",
        "",
        TextFormatting.GRAY + "Leave it blank to use the normal/default",
        TextFormatting.GRAY + "texture for this stage " + "\u2014" + " you don't have",
        TextFormatting.GRAY + "to pick anything here.",
        "",
        TextFormatting.DARK_GRAY + "Click the ... button to browse known paths."
    );
}
