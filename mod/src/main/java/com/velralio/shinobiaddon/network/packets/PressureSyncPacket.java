/*
 * Sends a pressure stack count for one entity, identified by its numeric entity id, to the client.
 * There PressureClientHandler.setStacks records it on the main client thread. Both fields are
 * plain ints, read in the same order they are written.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.client.handler.PressureClientHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PressureSyncPacket implements IMessage {

    private int entityId;
    private int stacks;

    public PressureSyncPacket() {}

    public PressureSyncPacket(int entityId, int stacks) {
        this.entityId = entityId;
        this.stacks = stacks;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        stacks   = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(stacks);
    }

    public static class Handler implements IMessageHandler<PressureSyncPacket, IMessage> {
        @Override
        public IMessage onMessage(PressureSyncPacket msg, MessageContext ctx) {
            // scheduled onto the main client thread instead of
            // executing inline on netty's.
            Minecraft mc = Minecraft.func_71410_x();
            // The id and count go to setStacks unchanged, with no lookup or range check here, so a
            // count of 0 is forwarded like any other value.
            mc.func_152344_a(() ->
                PressureClientHandler
                    .setStacks(msg.entityId, msg.stacks));
            return null;
        }
    }
}
