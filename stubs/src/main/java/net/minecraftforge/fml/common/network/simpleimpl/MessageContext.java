// Stand-in for FML's MessageContext, written from this project's calls: where a message was
// received (the side, and the connection it came through).
package net.minecraftforge.fml.common.network.simpleimpl;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraftforge.fml.relauncher.Side;

public class MessageContext {

    public final Side side;
    private final NetHandlerPlayServer serverHandler;
    private final NetHandlerPlayClient clientHandler;

    // host: a message received on the server from this player's connection
    public MessageContext(NetHandlerPlayServer serverHandler) {
        this.side = Side.SERVER;
        this.serverHandler = serverHandler;
        this.clientHandler = null;
    }

    // host: a message received on the client
    public MessageContext(NetHandlerPlayClient clientHandler) {
        this.side = Side.CLIENT;
        this.serverHandler = null;
        this.clientHandler = clientHandler;
    }

    public NetHandlerPlayServer getServerHandler() {
        return serverHandler;
    }

    public NetHandlerPlayClient getClientHandler() {
        return clientHandler;
    }
}
