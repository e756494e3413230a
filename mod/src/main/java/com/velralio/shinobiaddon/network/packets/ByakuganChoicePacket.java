/*
 * Carries one boolean from client to server and hands it to
 * DojutsuAdvancementHandler.processByakuganChoice for the sending player. The handler only
 * captures the player and queues that call onto the player's world thread, where game state may be
 * changed.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.handler.DojutsuAdvancementHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Client → Server: the player's Byakugan choice (chooseDynamic true or false).
 *
 * Server: passes the choice to DojutsuAdvancementHandler.processByakuganChoice
 *         on the world thread.
 */
public class ByakuganChoicePacket implements IMessage {

    private boolean chooseDynamic;

    /**
     * The no-arg constructor lets the network layer create an empty instance before fromBytes
     * fills it.
     */
    public ByakuganChoicePacket() {}
    public ByakuganChoicePacket(boolean chooseDynamic) { this.chooseDynamic = chooseDynamic; }

    @Override public void fromBytes(ByteBuf buf) { chooseDynamic = buf.readBoolean(); }
    @Override public void toBytes(ByteBuf buf)   { buf.writeBoolean(chooseDynamic);    }

    public static class Handler implements IMessageHandler<ByakuganChoicePacket, IMessage> {
        @Override
        public IMessage onMessage(ByakuganChoicePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The player comes from the connection, not the packet, so a client can only make a
            // choice for itself. The lambda reads message.chooseDynamic, which fromBytes has
            // already set.
            player.func_71121_q().func_152344_a(
                    () -> DojutsuAdvancementHandler.processByakuganChoice(player, message.chooseDynamic)
            );
            return null;
        }
    }
}
