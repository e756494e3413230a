// Stand-in for Minecraft's IChunkProvider, written from this project's calls (a parameter type of
// Forge's world generators; the host generates no chunks).
package net.minecraft.world.chunk;

public interface IChunkProvider {
}
