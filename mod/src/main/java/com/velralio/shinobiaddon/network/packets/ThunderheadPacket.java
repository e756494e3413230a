package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.client.handler.ThunderheadClientHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Server → client packet that activates or deactivates the Thunderhead effect on the client.
 *
 * {@code active = true}  → client activates the effect.
 * {@code active = false} → client deactivates the effect.
 * {@code durationTicks}  → only used on activation; passed to the client handler.
 */
public class ThunderheadPacket implements IMessage {

    private boolean active;
    private int durationTicks;

    /**
     * Forge builds incoming messages through this no-argument constructor and then fills them with
     * fromBytes, so it must stay.
     */
    public ThunderheadPacket() {}

    public ThunderheadPacket(boolean active, int durationTicks) {
        this.active = active;
        this.durationTicks = durationTicks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Read order must match toBytes exactly: the boolean first, then the int. Swapping either
        // side misreads the stream.
        this.active = buf.readBoolean();
        this.durationTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.active);
        buf.writeInt(this.durationTicks);
    }

    public static class Handler implements IMessageHandler<ThunderheadPacket, IMessage> {

        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(final ThunderheadPacket msg, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(() -> {
                if (msg.active) {
                    ThunderheadClientHandler.activate(msg.durationTicks);
                } else {
                    ThunderheadClientHandler.deactivate();
                }
            });
            // Returning null sends no reply packet back to the server.
            return null;
        }
    }
}
