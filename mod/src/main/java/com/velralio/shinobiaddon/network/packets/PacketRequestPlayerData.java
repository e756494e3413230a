/*
 * Client-to-server request for another player's stat sheet, identified by UUID. The server handler
 * schedules work on the server thread. When the stat sheet is disabled in config, it refuses with
 * an action-bar message. Otherwise it looks the UUID up among players in the requester's world and
 * replies with PacketSendPlayerData for that player, or for the requester when no one is found.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketRequestPlayerData implements IMessage {

    private UUID targetUUID;

    public PacketRequestPlayerData() {}

    public PacketRequestPlayerData(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The two longs are read most-significant first, matching toBytes; Java evaluates
        // constructor arguments left to right, which keeps that order.
        targetUUID = new UUID(buf.readLong(), buf.readLong());
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(targetUUID.getMostSignificantBits());
        buf.writeLong(targetUUID.getLeastSignificantBits());
    }

    public static class Handler implements IMessageHandler<PacketRequestPlayerData, IMessage> {
        @Override
        public IMessage onMessage(PacketRequestPlayerData message, MessageContext ctx) {
            EntityPlayerMP requester = ctx.getServerHandler().field_147369_b;

            FMLCommonHandler.instance().getMinecraftServerInstance().func_152344_a(() -> {
                if (!NinjaStatConfig.enableStatSheet) {
                    requester.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "The Ninja Stat Sheet is disabled."), true);
                    return;
                }
                // Only the requester's current world is searched, so a player in another dimension
                // falls back to the requester's own data.
                EntityPlayer target = requester.field_70170_p.func_152378_a(message.targetUUID);
                if (target == null) {
                    // Target not found in the requester's world: show the requester's own data
                    target = requester;
                }
                JutsuPacketHandler.INSTANCE.sendTo(new PacketSendPlayerData(target), requester);
            });
            return null;
        }
    }
}
