// Stand-in for Minecraft's ServerCommandManager, written from this project's calls: the server's
// command handler (of vanilla's own commands, the host has /advancement).
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;

public class ServerCommandManager extends CommandHandler {
    private final MinecraftServer server;

    public ServerCommandManager(MinecraftServer serverIn) {
        this.server = serverIn;
        this.func_71560_a(new CommandAdvancement());
    }

    @Override
    protected MinecraftServer func_184879_a() {
        return this.server;
    }
}
