/*
 * Pushes the server's ryo balance to the client as a single long. On the main client thread it is
 * written under ryo_balance in the local player's persisted compound, replacing whatever value was
 * there.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncRyoBalance implements IMessage {

    private long balance;

    public PacketSyncRyoBalance() {}

    public PacketSyncRyoBalance(long balance) {
        this.balance = balance;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The balance is a long, so values beyond the int range round-trip unchanged, as long as
        // both sides use the 8-byte form.
        this.balance = buf.readLong();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.balance);
    }

    public static class Handler implements IMessageHandler<PacketSyncRyoBalance, IMessage> {

        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncRyoBalance message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                // If the client player does not exist yet, the value is discarded rather than kept
                // for later.
                if (player == null) return;
                ShinobiPersistedData.get(player).func_74772_a("ryo_balance", message.balance);
            });
            return null;
        }
    }
}
