/*
 * Carries one player's UUID and their standard and Byakugan eye colour ids to a client, which
 * stores them in EyeColorManager's colour cache under that UUID. The three strings are written and
 * read in the same fixed order. The handler applies the cache update on the client's main thread
 * rather than the network thread.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.EyeColorManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class EyeColorBroadcastPacket implements IMessage {

    /**
     * The UUID is kept as a string and passed to EyeColorManager.cacheColors unchanged as the
     * cache key.
     */
    private String playerUUID;
    private String standardColorId;
    private String byakuganColorId;

    public EyeColorBroadcastPacket() {
    }

    public EyeColorBroadcastPacket(String playerUUID, String standardColorId, String byakuganColorId) {
        this.playerUUID = playerUUID;
        this.standardColorId = standardColorId;
        this.byakuganColorId = byakuganColorId;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The write order must match fromBytes exactly, since the strings carry no field tags;
        // swapping two lines on one side would swap the colours on arrival.
        ByteBufUtils.writeUTF8String(buf, playerUUID);
        ByteBufUtils.writeUTF8String(buf, standardColorId);
        ByteBufUtils.writeUTF8String(buf, byakuganColorId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        playerUUID = ByteBufUtils.readUTF8String(buf);
        standardColorId = ByteBufUtils.readUTF8String(buf);
        byakuganColorId = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler implements IMessageHandler<EyeColorBroadcastPacket, IMessage> {

        @Override
        public IMessage onMessage(EyeColorBroadcastPacket message, MessageContext ctx) {
            // onMessage runs on a network thread, so the cache write is scheduled onto the main
            // client thread. This keeps it in step with code that reads the cache there.
            Minecraft.func_71410_x().func_152344_a(() ->
                    EyeColorManager.cacheColors(
                            message.playerUUID,
                            message.standardColorId,
                            message.byakuganColorId
                    )
            );
            // A null return means no reply packet is sent back.
            return null;
        }
    }
}
