// Stand-in for Minecraft's WrongUsageException, written from this project's calls.
package net.minecraft.command;

public class WrongUsageException extends SyntaxErrorException {
    public WrongUsageException(String message, Object... replacements) {
        super(message, replacements);
    }
}
