// Stand-in for Minecraft's DataFixer, written from this project's calls: upgrades old saved data
// (there is none here, so it holds only its version).
package net.minecraft.util.datafix;

public class DataFixer {

    private final int version;

    public DataFixer(int versionIn) {
        this.version = versionIn;
    }
}
