/*
 * Client code calls sendToServer with a slot number and a move id, and the packet travels over
 * JutsuPacketHandler.INSTANCE as an int followed by a UTF-8 string. On the server, the handler
 * passes both values to TaijutsuMovesetData.setSlot for the player whose connection delivered it.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Packet for updating taijutsu equipped moves from client to server.
 */
public class TaijutsuMovesetPacket implements IMessage {

    /**
     * Neither value is validated here: the slot has no bounds and the move id is not checked
     * against TaijutsuNodeRegistry, so setSlot receives whatever the client sent.
     */
    private int    slotNumber;
    private String moveId;

    public TaijutsuMovesetPacket() {}

    public TaijutsuMovesetPacket(int slotNumber, String moveId) {
        this.slotNumber = slotNumber;
        this.moveId     = moveId;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.slotNumber = buf.readInt();
        // Read after the int to mirror toBytes; swapping the two would misread both fields.
        this.moveId     = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(slotNumber);
        // moveId must be non-null, since the string is encoded to bytes here.
        ByteBufUtils.writeUTF8String(buf, moveId);
    }

    public static void sendToServer(int slotNumber, String moveId) {
        JutsuPacketHandler.INSTANCE.sendToServer(new TaijutsuMovesetPacket(slotNumber, moveId));
    }

    // =========================================================================
    // HANDLER
    // =========================================================================

    public static class Handler implements IMessageHandler<TaijutsuMovesetPacket, IMessage> {
        @Override
        public IMessage onMessage(TaijutsuMovesetPacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() ->
                TaijutsuMovesetData.setSlot(player, message.slotNumber, message.moveId));
            // null: no reply is sent.
            return null;
        }
    }
}
