// Stand-in for Minecraft's IResourcePack, written from this project's calls: a resource pack.
package net.minecraft.client.resources;

public interface IResourcePack {
}
