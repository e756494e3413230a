// Stand-in for Minecraft's SPacketAnimation, written from this project's calls: carries its values; processing
// it does nothing (the host's sync keeps the client up to date; sounds and animations are not played).
package net.minecraft.network.play.server;

import net.minecraft.entity.Entity;
import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;

public class SPacketAnimation implements Packet<INetHandlerPlayClient> {
    private int entityId;
    private int type;

    public SPacketAnimation() {
    }

    public SPacketAnimation(Entity entity, int animationType) {
        this.entityId = entity.func_145782_y();
        this.type = animationType;
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }
}
