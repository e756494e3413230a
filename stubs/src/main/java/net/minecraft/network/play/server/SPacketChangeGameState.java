// Stand-in for Minecraft's SPacketChangeGameState, written from this project's calls: carries its values; processing
// it does nothing (the host's sync keeps the client up to date; sounds and animations are not played).
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;

public class SPacketChangeGameState implements Packet<INetHandlerPlayClient> {
    private int state;
    private float value;

    public SPacketChangeGameState() {
    }

    public SPacketChangeGameState(int state, float value) {
        this.state = state;
        this.value = value;
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }
}
