// Stand-in for Minecraft's INetHandlerPlayClient, written from this project's calls: what the
// client's NetHandlerPlayClient is to the server's packets.
package net.minecraft.network.play;

import net.minecraft.network.INetHandler;

public interface INetHandlerPlayClient extends INetHandler {
}
