/*
 * Client-to-server message carrying one flag, zoom in or zoom out. The server handler passes that
 * flag and the sending player to ByakuganVisionAbility.adjustZoom on the player's world thread.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ByakuganVisionAbility;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketByakuganZoom implements IMessage {

    private boolean zoomIn;

    public PacketByakuganZoom() {}

    public PacketByakuganZoom(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    @Override public void fromBytes(ByteBuf buf) { zoomIn = buf.readBoolean(); }
    @Override public void toBytes(ByteBuf buf)   { buf.writeBoolean(zoomIn); }

    public static class Handler implements IMessageHandler<PacketByakuganZoom, IMessage> {
        @Override
        public IMessage onMessage(PacketByakuganZoom message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The flag is copied to a local before scheduling, so the lambda carries only the
            // value read from the buffer.
            final boolean zoomIn = message.zoomIn;
            player.func_71121_q().func_152344_a(() -> {
                ByakuganVisionAbility.adjustZoom(player, zoomIn);
            });
            return null;
        }
    }
}
