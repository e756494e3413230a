// Stand-in for Minecraft's NBTTagShort, written from this project's calls: a short tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTPrimitive {

    private short data;

    public NBTTagShort(short data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeShort(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // Reading charges nothing to a size tracker, unlike vanilla, whose read also takes one.
        this.data = in.readShort();
    }

    @Override
    public byte func_74732_a() {
        return 2;
    }

    @Override
    public NBTTagShort func_74737_b() {
        return new NBTTagShort(this.data);
    }

    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "s";
    }
}
