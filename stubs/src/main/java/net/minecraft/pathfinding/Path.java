// Stand-in for Minecraft's Path, written from this project's calls (no paths are found in the host).
package net.minecraft.pathfinding;

public class Path {
}
