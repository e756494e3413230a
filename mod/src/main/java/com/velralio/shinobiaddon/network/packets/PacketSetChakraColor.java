/*
 * Carries one color int from the client to the server, where the handler stores it as the sending
 * player's chakra color and then broadcasts it. The handler takes the player from the server-side
 * context and defers both steps to a task queued through player.func_71121_q().
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.ChakraColorManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketSetChakraColor implements IMessage {

    private int rgb;

    public PacketSetChakraColor() {}

    public PacketSetChakraColor(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(rgb);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.rgb = buf.readInt();
    }

    public static class Handler implements IMessageHandler<PacketSetChakraColor, IMessage> {
        @Override
        public IMessage onMessage(PacketSetChakraColor message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The int is copied to a local before the lambda and passed on exactly as received.
            int rgb = message.rgb;
            // setChakraColor runs before broadcastChakraColor inside one task, so the broadcast
            // happens after the new value is stored.
            player.func_71121_q().func_152344_a(() -> {
                ChakraColorManager.setChakraColor(player, rgb);
                ChakraColorManager.broadcastChakraColor(player);
            });
            return null;
        }
    }
}
