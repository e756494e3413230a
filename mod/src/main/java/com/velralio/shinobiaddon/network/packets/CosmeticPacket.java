/*
 * Sends a player's cosmetic choices, two eye colour strings and two show flags, from client to
 * server. toBytes and fromBytes keep the same field order. The server handler stores each value in
 * CosmeticManager for the sending player, then calls broadcastCosmetics for that player, all on
 * the world thread.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.CosmeticManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Client → Server: player has changed their cosmetic settings.
 * Server stores them and broadcasts the player's cosmetics.
 */
public class CosmeticPacket implements IMessage {

    /**
     * Both colour strings must be non-null when the packet is written, because writeUTF8String
     * encodes them directly.
     */
    private String  standardEyeColor;
    private String  byakuganEyeColor;
    private boolean showHiruko;
    private boolean showUkon;

    public CosmeticPacket() {}

    public CosmeticPacket(String standardEyeColor, String byakuganEyeColor,
                          boolean showHiruko, boolean showUkon) {
        this.standardEyeColor = standardEyeColor;
        this.byakuganEyeColor = byakuganEyeColor;
        this.showHiruko       = showHiruko;
        this.showUkon         = showUkon;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Each string is written as a varint length followed by its UTF-8 bytes, then each flag
        // takes one byte; fromBytes must read in exactly this order.
        ByteBufUtils.writeUTF8String(buf, standardEyeColor);
        ByteBufUtils.writeUTF8String(buf, byakuganEyeColor);
        buf.writeBoolean(showHiruko);
        buf.writeBoolean(showUkon);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        standardEyeColor = ByteBufUtils.readUTF8String(buf);
        byakuganEyeColor = ByteBufUtils.readUTF8String(buf);
        showHiruko       = buf.readBoolean();
        showUkon         = buf.readBoolean();
    }

    // ── Handler (server side) ───────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CosmeticPacket, IMessage> {
        @Override
        public IMessage onMessage(CosmeticPacket message, MessageContext ctx) {
            // The player comes from the connection, not the packet, so a client can change only
            // its own settings.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            // The four setters run before broadcastCosmetics inside the same queued task, so the
            // broadcast sees the new values.
            player.func_71121_q().func_152344_a(() -> {
                // Store settings in the server-side manager
                CosmeticManager.setStandardEyeColor(player, message.standardEyeColor);
                CosmeticManager.setByakuganEyeColor(player, message.byakuganEyeColor);
                CosmeticManager.setShowHiruko(player, message.showHiruko);
                CosmeticManager.setShowUkon(player, message.showUkon);

                // Broadcast the updated settings
                CosmeticManager.broadcastCosmetics(player);
            });
            return null;
        }
    }
}
