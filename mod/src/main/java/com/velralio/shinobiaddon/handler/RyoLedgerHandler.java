package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncRyoBalance;
import com.velralio.shinobiaddon.stats.RyoLedger;
import com.velralio.shinobiaddon.stats.RyoWallet;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * On login: apply any pending ryo change recorded while the player was
 * offline and send a packet to sync the wallet balance to the client.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class RyoLedgerHandler {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        // The cast below is needed because sendTo only accepts a server-side EntityPlayerMP.
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        RyoLedger ledger = RyoLedger.get(player.field_70170_p);
        // Without a ledger the method returns before the sync packet, so the client keeps whatever
        // balance it had.
        if (ledger == null) return;

        long delta = ledger.consumePending(player.func_110124_au());
        // With no pending change, the ledger is only written for players it already has an account
        // for or who hold ryo.
        if (delta != 0) {
            long current = RyoWallet.getBalance(player);
            // Clamped at zero: a balance of 50 with a pending delta of -80 ends at 0, and the
            // extra 30 is dropped.
            RyoWallet.setBalance(player, Math.max(0, current + delta));
            // Notify the player
            String msg = delta > 0
                ? TextFormatting.GREEN + "+" + String.format("%,d", delta) + " ryo was added to your wallet while you were away."
                : TextFormatting.RED + "-" + String.format("%,d", -delta) + " ryo was taken from your wallet while you were away.";
            player.func_145747_a(new TextComponentString(msg));
        } else if (ledger.hasAccount(player.func_110124_au()) || RyoWallet.getBalance(player) > 0) {
            // Keep the ledger in sync even when nothing happened while offline
            ledger.setBalance(player.func_110124_au(), player.func_70005_c_(), RyoWallet.getBalance(player));
        }

        // Sync the wallet balance to the client
        JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncRyoBalance(RyoWallet.getBalance(player)), player);
    }
}
