/*
 * Carries no payload. On receipt, the client schedules a task on its main thread that stops the
 * local player's current item use, if the player exists and is using an item, so the use animation
 * ends at once.
 */
package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → Client.
 * Tells the client to cancel its local item-use (right-click charge) so the
 * use animation stops immediately.
 */
public class CancelItemUsePacket implements IMessage {

    public CancelItemUsePacket() {}

    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<CancelItemUsePacket, IMessage> {
        @Override
        public IMessage onMessage(CancelItemUsePacket msg, MessageContext ctx) {
            // The work is scheduled onto the client thread because the handler itself runs on the
            // network thread, not the game thread where the player is updated.
            net.minecraft.client.Minecraft.func_71410_x().func_152344_a(() -> {
                EntityPlayerSP player = net.minecraft.client.Minecraft.func_71410_x().field_71439_g;
                if (player != null && player.func_184587_cr()) {
                    player.func_184602_cy();
                }
            });
            return null;
        }
    }
}
