// Stand-in for Minecraft's NBTTagInt, written from this project's calls: a int tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTPrimitive {

    private int data;

    public NBTTagInt(int data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeInt(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // Unlike Minecraft, no NBTSizeTracker is charged while reading this tag.
        this.data = in.readInt();
    }

    @Override
    public byte func_74732_a() {
        return 3;
    }

    @Override
    public NBTTagInt func_74737_b() {
        return new NBTTagInt(this.data);
    }

    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "";
    }
}
