// Stand-in for Minecraft's EnumAction, written from this project's calls: how an item is used.
package net.minecraft.item;

public enum EnumAction {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW
}
