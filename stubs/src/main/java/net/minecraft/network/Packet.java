// Stand-in for Minecraft's Packet, written from this project's calls: a message that a handler
// of its side processes.
package net.minecraft.network;

public interface Packet<T extends INetHandler> {
    void func_148833_a(T handler);
}
