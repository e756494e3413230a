// Stand-in for Minecraft's NetHandlerPlayClient, written from this project's calls: the client's side of the
// connection to the integrated server (packets are delivered in process). What the client sends to the server waits
// here, in the order sent, until the server handles it on its next tick.
package net.minecraft.client.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.network.play.INetHandlerPlayClient;

public class NetHandlerPlayClient implements INetHandlerPlayClient {
    private final Queue<Runnable> sent = new ArrayDeque<>();

    // host: a packet to the server; the runnable is the server's handling of it
    public void hostSend(Runnable packet) {
        this.sent.add(packet);
    }

    // host: the server handles what this client sent since its last tick, in the order sent
    public void hostHandleSent() {
        for (Runnable packet; (packet = this.sent.poll()) != null; ) {
            packet.run();
        }
    }
}
