// Stand-in for Minecraft's MoverType, written from this project's calls.
package net.minecraft.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
