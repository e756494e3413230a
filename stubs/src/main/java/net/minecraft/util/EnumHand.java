// Stand-in for Minecraft's EnumHand, written from this project's calls.
package net.minecraft.util;

public enum EnumHand {
    MAIN_HAND,
    OFF_HAND
}
