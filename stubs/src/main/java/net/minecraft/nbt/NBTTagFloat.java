// Stand-in for Minecraft's NBTTagFloat, written from this project's calls: a float tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTPrimitive {

    private float data;

    public NBTTagFloat(float data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeFloat(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        this.data = in.readFloat();
    }

    @Override
    public byte func_74732_a() {
        return 5;
    }

    @Override
    public NBTTagFloat func_74737_b() {
        return new NBTTagFloat(this.data);
    }

    /**
     * Number.intValue truncates toward zero, so -1.5f reads as -1 in this stub. Minecraft floors a
     * float tag for its int and long getters and gets -2.
     */
    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "f";
    }
}
