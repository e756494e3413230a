// Stand-in for Forge's Constants, written from this project's calls: NBT tag type ids.
package net.minecraftforge.common.util;

public class Constants {

    public static class NBT {
        public static final int TAG_STRING = 8;
    }
}
