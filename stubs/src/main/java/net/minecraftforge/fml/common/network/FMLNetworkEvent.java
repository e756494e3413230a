// Stand-in for FML's FMLNetworkEvent, written from this project's calls: connection events (a
// client's connection to the server closes).
package net.minecraftforge.fml.common.network;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class FMLNetworkEvent<T extends INetHandler> extends Event {

    private final T handler;

    FMLNetworkEvent(T handler) {
        this.handler = handler;
    }

    public T getHandler() {
        return handler;
    }

    public static class ServerDisconnectionFromClientEvent extends FMLNetworkEvent<NetHandlerPlayServer> {
        // host: the server's handler of the connection that closed
        public ServerDisconnectionFromClientEvent(NetHandlerPlayServer handler) {
            super(handler);
        }
    }
}
