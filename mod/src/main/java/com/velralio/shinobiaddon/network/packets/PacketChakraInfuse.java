/*
 * An empty message; when it reaches the server, Handler runs ChakraInfuseHandler.handle for the
 * sending player inside the Runnable given to func_152344_a. The player comes from the connection,
 * not from the packet, so the client cannot choose another target.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.handler.ChakraInfuseHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketChakraInfuse implements IMessage {
    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf)   {}

    public static class Handler implements IMessageHandler<PacketChakraInfuse, IMessage> {
        @Override
        public IMessage onMessage(PacketChakraInfuse message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> ChakraInfuseHandler.handle(player));
            return null;
        }
    }
}
