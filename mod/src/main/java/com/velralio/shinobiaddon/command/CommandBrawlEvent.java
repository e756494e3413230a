/*
 * Server command, named brawlevent and needing permission level 2, that asks BrawlEventManager to
 * spawn the brawl event around the player who runs it and reports success or failure in chat.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.handler.BrawlEventManager;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/** {@code /brawlevent} — OP-only manual trigger for the Uchiha brawl world event. */
public class CommandBrawlEvent extends CommandBase {

    @Override
    public String func_71517_b() { return "brawlevent"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/brawlevent — spawn the Uchiha brawl event near you";
    }

    @Override
    public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // The sender must resolve to a server player, since the event is placed relative to that
        // player.
        EntityPlayerMP player = func_71521_c(sender);
        // A false result is reported to the sender in red and nothing is thrown, so no usage error
        // appears.
        boolean ok = BrawlEventManager.spawnBrawl(player);
        if (ok) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GREEN
                + "Uchiha brawl event spawned nearby."));
        } else {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED
                + "Couldn't spawn it — one is already running, or no valid ground was found nearby."));
        }
    }
}
