// Stand-in for Minecraft's NBTTagDouble, written from this project's calls: a double tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTPrimitive {

    private double data;

    public NBTTagDouble(double data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeDouble(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        this.data = in.readDouble();
    }

    @Override
    public byte func_74732_a() {
        return 6;
    }

    @Override
    public NBTTagDouble func_74737_b() {
        return new NBTTagDouble(this.data);
    }

    /**
     * Number.intValue truncates toward zero, so -1.5 reads as -1 through the int and long getters
     * in this stub. Minecraft floors a double tag and gets -2.
     */
    @Override
    Number number() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.data + "d";
    }
}
