/*
 * Sends a client its own standard and Byakugan eye colour ids. The client files them in
 * EyeColorManager's cache under the local player's UUID. Unlike the broadcast packet, no UUID
 * travels in the payload; the receiving client supplies it.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.EyeColorManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Two strings are written and read in the same order, standard first, then Byakugan.
 */
public class EyeColorSyncPacket implements IMessage {

    private String standardColorId;
    private String byakuganColorId;

    public EyeColorSyncPacket() {
    }

    public EyeColorSyncPacket(String standardColorId, String byakuganColorId) {
        this.standardColorId = standardColorId;
        this.byakuganColorId = byakuganColorId;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, standardColorId);
        ByteBufUtils.writeUTF8String(buf, byakuganColorId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        standardColorId = ByteBufUtils.readUTF8String(buf);
        byakuganColorId = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler implements IMessageHandler<EyeColorSyncPacket, IMessage> {

        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(EyeColorSyncPacket message, MessageContext ctx) {
            // The work is scheduled onto the main client thread, where the local player field is
            // read safely with the rest of game state.
            Minecraft.func_71410_x().func_152344_a(() -> {
                EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
                // With no local player yet, there is no UUID to key the cache by, so the colours
                // are dropped.
                if (player == null)
                    return;

                // The UUID string is used as the key, the same form EyeColorBroadcastPacket
                // passes, so both packets fill one shared cache.
                EyeColorManager.cacheColors(
                        player.func_110124_au().toString(),
                        message.standardColorId,
                        message.byakuganColorId
                );
            });
            return null;
        }
    }
}
