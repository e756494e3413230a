// Stand-in for Minecraft's NBTTagEnd, written from this project's calls: the "no tag" value a list
// gives for an index out of range.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;

public class NBTTagEnd extends NBTBase {

    @Override
    void func_74734_a(DataOutput out) {
    }

    @Override
    void func_152446_a(DataInput in, int depth) {
    }

    @Override
    public byte func_74732_a() {
        return 0;
    }

    @Override
    public NBTTagEnd func_74737_b() {
        return new NBTTagEnd();
    }

    @Override
    public String toString() {
        return "END";
    }
}
