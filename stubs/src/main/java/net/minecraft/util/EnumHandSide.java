// Stand-in for Minecraft's EnumHandSide, written from this project's calls.
package net.minecraft.util;

public enum EnumHandSide {
    LEFT,
    RIGHT
}
