// Stand-in for Minecraft's NetHandlerPlayClient, written from this project's calls: the client's side of the
// connection to the integrated server (packets are delivered in process).
package net.minecraft.client.network;

import net.minecraft.network.play.INetHandlerPlayClient;

public class NetHandlerPlayClient implements INetHandlerPlayClient {
}
