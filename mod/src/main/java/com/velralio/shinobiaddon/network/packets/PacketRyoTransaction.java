package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.stats.RyoWallet;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Client → Server: performs a deposit or withdrawal transaction.
 *
 * denomination == -1   → withdraw ALL ryo to inventory
 * denomination > 0     → withdraw one coin of that denomination from bank
 * any other value      → deposit all coins from inventory to bank
 *
 * The server then replies with PacketSyncRyoBalance carrying the current balance.
 */
public class PacketRyoTransaction implements IMessage {

    private long denomination;   // -1 = withdraw-all, > 0 = single denom withdrawal, else deposit-all

    public PacketRyoTransaction() {}

    public PacketRyoTransaction(long denomination) {
        this.denomination = denomination;
    }

    @Override
    public void fromBytes(ByteBuf buf) { this.denomination = buf.readLong(); }

    @Override
    public void toBytes(ByteBuf buf) { buf.writeLong(this.denomination); }

    public static class Handler implements IMessageHandler<PacketRyoTransaction, IMessage> {
        @Override
        public IMessage onMessage(PacketRyoTransaction msg, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // Run on server thread
            player.func_71121_q().func_152344_a(() -> {
                if (msg.denomination > 0) {
                    // Withdraw one specific denomination from bank to inventory
                    RyoWallet.withdrawOne(player, msg.denomination);
                    player.func_71120_a(player.field_71069_bz);
                } else if (msg.denomination == -1) {
                    // Withdraw everything from bank to inventory
                    long balance = RyoWallet.getBalance(player);
                    if (balance > 0) {
                        RyoWallet.withdraw(player, balance);
                        RyoWallet.giveToInventory(player, balance);
                        player.func_71120_a(player.field_71069_bz);
                    }
                } else {
                    // Deposit all physical coins from inventory to bank
                    long collected = RyoWallet.collectFromInventory(player);
                    if (collected > 0) {
                        RyoWallet.deposit(player, collected);
                        player.func_71120_a(player.field_71069_bz);
                    }
                }

                // Always reply with the authoritative balance
                long newTotal = RyoWallet.getBalance(player);
                JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncRyoBalance(newTotal), player);
            });
            return null;
        }
    }
}
