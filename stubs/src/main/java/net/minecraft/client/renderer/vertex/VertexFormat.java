// Stand-in for Minecraft's VertexFormat, written from this project's calls: a vertex format (drawing does nothing).
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
}
