/*
 * Sends a player's UUID in string form with a color int to the client, where the handler files the
 * pair in ChakraColorManager's per-player cache. Both directions handle the string first and the
 * int second.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.ChakraColorManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketSyncChakraColor implements IMessage {

    private String playerUUID;
    private int    rgb;

    public PacketSyncChakraColor() {}

    public PacketSyncChakraColor(String playerUUID, int rgb) {
        this.playerUUID = playerUUID;
        this.rgb = rgb;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, playerUUID);
        buf.writeInt(rgb);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.playerUUID = ByteBufUtils.readUTF8String(buf);
        this.rgb = buf.readInt();
    }

    public static class Handler implements IMessageHandler<PacketSyncChakraColor, IMessage> {
        @Override
        public IMessage onMessage(final PacketSyncChakraColor message, MessageContext ctx) {
            // Cache the received color under the player's UUID
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // Parsing happens inside the queued task. A string that is not a valid UUID
                    // makes UUID.fromString throw there, and nothing is cached for that message.
                    UUID uuid = UUID.fromString(message.playerUUID);
                    ChakraColorManager.cachePlayerColor(uuid, message.rgb);
                }
            });
            // Returning null means no reply goes back to the sender.
            return null;
        }
    }
}
