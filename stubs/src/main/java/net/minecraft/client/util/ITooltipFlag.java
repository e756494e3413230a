// Stand-in for Minecraft's ITooltipFlag, written from this project's calls: the tooltip flag passed to
// addInformation.
package net.minecraft.client.util;

public interface ITooltipFlag {
    enum TooltipFlags implements ITooltipFlag {
        NORMAL,
        ADVANCED
    }
}
