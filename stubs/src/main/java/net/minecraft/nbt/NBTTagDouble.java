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

    @Override
    public long func_150291_c() {
        return (long) this.data;
    }

    @Override
    public int func_150287_d() {
        return (int) this.data;
    }

    @Override
    public short func_150289_e() {
        return (short) this.data;
    }

    @Override
    public byte func_150290_f() {
        return (byte) this.data;
    }

    @Override
    public double func_150286_g() {
        return this.data;
    }

    @Override
    public float func_150288_h() {
        return (float) this.data;
    }

    @Override
    public String toString() {
        return this.data + "d";
    }
}
