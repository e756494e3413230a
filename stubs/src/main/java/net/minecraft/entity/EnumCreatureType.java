// Stand-in for Minecraft's EnumCreatureType, written from this project's calls.
package net.minecraft.entity;

public enum EnumCreatureType {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE
}
