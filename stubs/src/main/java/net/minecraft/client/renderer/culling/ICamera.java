// Stand-in for Minecraft's ICamera, written from this project's calls: the view frustum passed to shouldRender.
package net.minecraft.client.renderer.culling;

public interface ICamera {
}
