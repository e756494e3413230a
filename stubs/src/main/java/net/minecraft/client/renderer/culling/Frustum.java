// Stand-in for Minecraft's Frustum, written from this project's calls: the camera of the host's frame (no display).
package net.minecraft.client.renderer.culling;

public class Frustum implements ICamera {
}
