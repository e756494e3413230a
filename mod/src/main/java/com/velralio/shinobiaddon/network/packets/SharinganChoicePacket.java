/*
 * Carries the client's yes/no Sharingan choice to the server, where the handler passes it with the
 * sending player to DojutsuAdvancementHandler.processSharinganChoice.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.handler.DojutsuAdvancementHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Sent from client to server with the player's Sharingan choice (dynamic or not).
 */
public class SharinganChoicePacket implements IMessage {

    private boolean chooseDynamic;

    /**
     * Forge's message system creates the packet through this no-argument constructor before
     * filling it with fromBytes.
     */
    public SharinganChoicePacket() {}

    public SharinganChoicePacket(boolean chooseDynamic) {
        this.chooseDynamic = chooseDynamic;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads the single boolean that toBytes wrote; the two must stay in step.
        this.chooseDynamic = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(chooseDynamic);
    }

    public static class Handler implements IMessageHandler<SharinganChoicePacket, IMessage> {
        @Override
        public IMessage onMessage(SharinganChoicePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The choice is applied inside a lambda handed to func_152344_a instead of being run
            // directly in onMessage.
            player.func_71121_q().func_152344_a(() ->
                DojutsuAdvancementHandler.processSharinganChoice(player, message.chooseDynamic)
            );
            // Returning null sends no reply packet.
            return null;
        }
    }
}
