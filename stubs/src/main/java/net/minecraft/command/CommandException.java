// Stand-in for Minecraft's CommandException, written from this project's calls: a translation key
// and its arguments, shown to the sender in red.
package net.minecraft.command;

public class CommandException extends Exception {
    private final Object[] errorObjects;

    public CommandException(String message, Object... objects) {
        super(message);
        this.errorObjects = objects;
    }

    public Object[] func_74844_a() {
        return this.errorObjects;
    }
}
