// Stand-in for Minecraft's NBTBase, written from this project's calls: a named-binary-tag value with
// its type id, copy and binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {

    abstract void func_74734_a(DataOutput out) throws IOException;

    abstract void func_152446_a(DataInput in, int depth) throws IOException;

    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    public boolean func_82582_d() {
        return false;
    }

    protected String func_150285_a_() {
        return toString();
    }

    /**
     * Ids 0 and 12 throw in this stub, as does any id it doesn't list. Minecraft's factory gives
     * an end tag for 0 and a long-array tag for 12, and returns null for other unknown ids.
     */
    static NBTBase create(byte id) {
        switch (id) {
            case 1: return new NBTTagByte((byte) 0);
            case 2: return new NBTTagShort((short) 0);
            case 3: return new NBTTagInt(0);
            case 4: return new NBTTagLong(0L);
            case 5: return new NBTTagFloat(0.0F);
            case 6: return new NBTTagDouble(0.0D);
            case 7: return new NBTTagByteArray(new byte[0]);
            case 8: return new NBTTagString("");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            case 11: return new NBTTagIntArray(new int[0]);
            default: throw new IllegalArgumentException("Unknown NBT tag type " + id);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTBase && ((NBTBase) o).func_74732_a() == func_74732_a();
    }

    @Override
    public int hashCode() {
        return func_74732_a();
    }
}
