// Stand-in for Minecraft's ICommandManager, written from this project's calls.
package net.minecraft.command;

public interface ICommandManager {
    int func_71556_a(ICommandSender sender, String rawCommand);
}
