// Stand-in for Minecraft's Mirror, written from this project's calls.
package net.minecraft.util;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK
}
