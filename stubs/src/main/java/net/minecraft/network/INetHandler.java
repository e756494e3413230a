// Stand-in for Minecraft's INetHandler, written from this project's calls.
package net.minecraft.network;

public interface INetHandler {
}
