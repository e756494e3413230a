// Stand-in for Minecraft's DataFixesManager, written from this project's calls: makes the game's
// data fixer.
package net.minecraft.util.datafix;

public class DataFixesManager {

    public static DataFixer func_188279_a() {
        return new DataFixer(1343);
    }
}
