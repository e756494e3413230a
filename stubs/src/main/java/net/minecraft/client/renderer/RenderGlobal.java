// Stand-in for Minecraft's RenderGlobal, written from this project's calls: the world renderer handed to
// RenderWorldLastEvent (drawing does nothing).
package net.minecraft.client.renderer;

public class RenderGlobal {
}
