/*
 * Server-to-client counterpart of CosmeticPacket: it carries one player's UUID as a string, plus
 * the same two colours and two flags. On the client thread, the handler parses the UUID, wraps the
 * values in a CosmeticManager.CosmeticSnapshot and caches the snapshot under that UUID.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.CosmeticManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → Client: a player's full cosmetic snapshot.
 *
 * Receiving clients store the snapshot in {@link CosmeticManager}'s cache.
 */
public class CosmeticSyncPacket implements IMessage {

    /**
     * Sent as text and parsed back with UUID.fromString on the client, so it must be in the
     * standard hyphenated UUID form.
     */
    private String  playerUUID;
    private String  standardEyeColor;
    private String  byakuganEyeColor;
    private boolean showHiruko;
    private boolean showUkon;

    public CosmeticSyncPacket() {}

    public CosmeticSyncPacket(String playerUUID, String standardEyeColor,
                               String byakuganEyeColor, boolean showHiruko, boolean showUkon) {
        this.playerUUID       = playerUUID;
        this.standardEyeColor = standardEyeColor;
        this.byakuganEyeColor = byakuganEyeColor;
        this.showHiruko       = showHiruko;
        this.showUkon         = showUkon;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The order must match fromBytes: UUID, standard colour, Byakugan colour, then the Hiruko
        // and Ukon flags.
        ByteBufUtils.writeUTF8String(buf, playerUUID);
        ByteBufUtils.writeUTF8String(buf, standardEyeColor);
        ByteBufUtils.writeUTF8String(buf, byakuganEyeColor);
        buf.writeBoolean(showHiruko);
        buf.writeBoolean(showUkon);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        playerUUID       = ByteBufUtils.readUTF8String(buf);
        standardEyeColor = ByteBufUtils.readUTF8String(buf);
        byakuganEyeColor = ByteBufUtils.readUTF8String(buf);
        showHiruko       = buf.readBoolean();
        showUkon         = buf.readBoolean();
    }

    // ── Handler (client side) ───────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CosmeticSyncPacket, IMessage> {
        @Override
        public IMessage onMessage(CosmeticSyncPacket message, MessageContext ctx) {
            // Queued onto the client thread so the cache is updated there rather than on the
            // network thread.
            Minecraft.func_71410_x().func_152344_a(() -> {
                // A string that is not a valid UUID makes fromString throw
                // IllegalArgumentException inside the queued task, and nothing is cached.
                UUID uuid = UUID.fromString(message.playerUUID);
                // The arguments follow the packet's own field order, standard colour before
                // Byakugan colour; swapping the two strings would cache the colours under the
                // wrong slots.
                CosmeticManager.CosmeticSnapshot snap =
                        new CosmeticManager.CosmeticSnapshot(
                                message.standardEyeColor,
                                message.byakuganEyeColor,
                                message.showHiruko,
                                message.showUkon
                        );
                CosmeticManager.cachePlayerCosmetics(uuid, snap);
            });
            return null;
        }
    }
}
