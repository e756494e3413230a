// Stand-in for Forge's Constants, written from this project's calls: attribute modifier operations and NBT tag type ids.
package net.minecraftforge.common.util;

public class Constants {

    public static class AttributeModifierOperation {
        public static final int ADD = 0;
        public static final int ADD_MULTIPLE = 1;
    }

    public static class NBT {
        public static final int TAG_LONG = 4;
        public static final int TAG_STRING = 8;
        public static final int TAG_LIST = 9;
        public static final int TAG_COMPOUND = 10;
        public static final int TAG_INT_ARRAY = 11;
    }
}
