// Stand-in for Minecraft's NBTTagByte, written from this project's calls: a byte tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTPrimitive {

    private byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeByte(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        this.data = in.readByte();
    }

    @Override
    public byte func_74732_a() {
        return 1;
    }

    @Override
    public NBTTagByte func_74737_b() {
        return new NBTTagByte(this.data);
    }

    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "b";
    }
}
