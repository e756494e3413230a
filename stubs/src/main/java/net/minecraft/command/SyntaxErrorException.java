// Stand-in for Minecraft's SyntaxErrorException, written from this project's calls.
package net.minecraft.command;

public class SyntaxErrorException extends CommandException {
    public SyntaxErrorException(String message, Object... replacements) {
        super(message, replacements);
    }
}
