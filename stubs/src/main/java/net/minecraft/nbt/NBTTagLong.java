// Stand-in for Minecraft's NBTTagLong, written from this project's calls: a long tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTPrimitive {

    private long data;

    public NBTTagLong(long data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeLong(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // Reading charges nothing to a size tracker, unlike vanilla, whose read also takes one.
        this.data = in.readLong();
    }

    @Override
    public byte func_74732_a() {
        return 4;
    }

    @Override
    public NBTTagLong func_74737_b() {
        return new NBTTagLong(this.data);
    }

    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "L";
    }
}
