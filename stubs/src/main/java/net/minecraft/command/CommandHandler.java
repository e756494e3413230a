// Stand-in for Minecraft's CommandHandler, written from this project's calls: commands by name
// and alias; running one checks its permission, runs it, and tells the sender a command
// exception's message in red.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;

public abstract class CommandHandler implements ICommandManager {
    private final Map<String, ICommand> commandMap = new HashMap<>();

    @Override
    public int func_71556_a(ICommandSender sender, String rawCommand) {
        rawCommand = rawCommand.trim();
        if (rawCommand.startsWith("/")) {
            rawCommand = rawCommand.substring(1);
        }
        String[] parts = rawCommand.split(" ");
        String name = parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Unlike Minecraft, no Forge CommandEvent is posted and selector arguments are not
        // expanded into one run per match. An exception other than CommandException is not caught
        // and turned into a generic error message.
        ICommand command = this.commandMap.get(name);
        if (command == null) {
            TextComponentTranslation msg = new TextComponentTranslation("commands.generic.notFound");
            msg.func_150256_b().func_150238_a(TextFormatting.RED);
            sender.func_145747_a(msg);
            return 0;
        }
        if (!command.func_184882_a(this.func_184879_a(), sender)) {
            TextComponentTranslation msg = new TextComponentTranslation("commands.generic.permission");
            msg.func_150256_b().func_150238_a(TextFormatting.RED);
            sender.func_145747_a(msg);
            return 0;
        }
        try {
            command.func_184881_a(this.func_184879_a(), sender, args);
            return 1;
        } catch (WrongUsageException e) {
            TextComponentTranslation msg = new TextComponentTranslation("commands.generic.usage",
                    new TextComponentTranslation(e.getMessage(), e.func_74844_a()));
            msg.func_150256_b().func_150238_a(TextFormatting.RED);
            sender.func_145747_a(msg);
        } catch (CommandException e) {
            TextComponentTranslation msg = new TextComponentTranslation(e.getMessage(), e.func_74844_a());
            msg.func_150256_b().func_150238_a(TextFormatting.RED);
            sender.func_145747_a(msg);
        }
        return 0;
    }

    protected abstract net.minecraft.server.MinecraftServer func_184879_a();

    public ICommand func_71560_a(ICommand command) {
        this.commandMap.put(command.func_71517_b(), command);
        for (String alias : command.func_71514_a()) {
            ICommand existing = this.commandMap.get(alias);
            if (existing == null || !existing.func_71517_b().equals(alias)) {
                this.commandMap.put(alias, command);
            }
        }
        return command;
    }
}
