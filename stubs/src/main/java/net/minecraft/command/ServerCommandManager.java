// Stand-in for Minecraft's ServerCommandManager, written from this project's calls: the server's
// command handler (vanilla's own commands are not in the host).
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;

public class ServerCommandManager extends CommandHandler {
    private final MinecraftServer server;

    public ServerCommandManager(MinecraftServer serverIn) {
        this.server = serverIn;
    }

    @Override
    protected MinecraftServer func_184879_a() {
        return this.server;
    }
}
