/*
 * Carries one player's koto hypnosis state from server to client: a UUID, a hypnotized flag and a
 * duration, sent as two longs, a boolean and an int. On the main client thread the handler looks
 * that player up in the client world by UUID. Because of that lookup it can update any loaded
 * player, not only the local one, and it stores both values in that player's entity data under the
 * koto keys.
 */
package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncKotoHypnosis implements IMessage {

    private UUID playerUUID;
    private boolean isHypnotized;
    private int duration;

    public PacketSyncKotoHypnosis() {}

    public PacketSyncKotoHypnosis(UUID playerUUID, boolean isHypnotized, int duration) {
        this.playerUUID = playerUUID;
        this.isHypnotized = isHypnotized;
        this.duration = duration;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The UUID travels as its most- and least-significant halves. Read order must match
        // toBytes exactly, or the flag and duration would be read from the wrong bytes.
        long mostSig = buf.readLong();
        long leastSig = buf.readLong();
        this.playerUUID = new UUID(mostSig, leastSig);
        this.isHypnotized = buf.readBoolean();
        this.duration = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.playerUUID.getMostSignificantBits());
        buf.writeLong(this.playerUUID.getLeastSignificantBits());
        buf.writeBoolean(this.isHypnotized);
        buf.writeInt(this.duration);
    }

    public static class Handler implements IMessageHandler<PacketSyncKotoHypnosis, IMessage> {
        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncKotoHypnosis message, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(() -> {
                EntityPlayer player = Minecraft.func_71410_x().field_71441_e.func_152378_a(message.playerUUID);
                // If the player is not loaded in the client world, the update is dropped and
                // nothing is kept for later.
                if (player != null) {
                    System.out.println("KOTO PACKET DEBUG: Received hypnosis sync - " + message.isHypnotized + " for " + player.func_70005_c_());
                    player.getEntityData().func_74757_a("koto_is_hypnotized", message.isHypnotized);
                    player.getEntityData().func_74768_a("koto_hypnosis_duration", message.duration);
                }
            });
            return null;
        }
    }
}
