// Stand-in for Minecraft's WorldBorder, written from this project's calls.
package net.minecraft.world.border;

public class WorldBorder {
}
