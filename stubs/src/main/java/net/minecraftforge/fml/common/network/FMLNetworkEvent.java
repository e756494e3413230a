// Stand-in for FML's FMLNetworkEvent, written from this project's calls: connection events (a
// connection between a client and the server closes, on the server's side or on the client's).
package net.minecraftforge.fml.common.network;

import net.minecraft.client.network.NetHandlerPlayClient;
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

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent<NetHandlerPlayClient> {
        // host: the client's handler of the connection that closed
        public ClientDisconnectionFromServerEvent(NetHandlerPlayClient handler) {
            super(handler);
        }
    }
}
