package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * DeleteLineageResponsePacket — server → client.
 * Tells the client that a lineage was deleted so it can refresh the GUI list.
 * Carries no payload — the client simply shows the manager's list again.
 */
public class DeleteLineageResponsePacket implements IMessage {

    /**
     * No payload. Both methods are still required by IMessage and must stay empty on both sides.
     */
    @Override public void toBytes(ByteBuf buf) {}
    @Override public void fromBytes(ByteBuf buf) {}

    // ── Client-side handler ──────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<DeleteLineageResponsePacket, IMessage> {
        @Override
        public IMessage onMessage(DeleteLineageResponsePacket message, MessageContext ctx) {
            net.minecraft.client.Minecraft.func_71410_x().func_152344_a(() -> {
                // If the GUI manager is currently open, refresh its list
                net.minecraft.client.gui.GuiScreen current =
                        net.minecraft.client.Minecraft.func_71410_x().field_71462_r;
                // Only refreshes if the manager screen is open. Otherwise the message has no
                // effect on the client.
                if (current instanceof GuiCustomDojutsuManager) {
                    ((GuiCustomDojutsuManager) current).showList();
                }
            });
            return null;
        }
    }
}
