// Stand-in for Minecraft's NBTTagString, written from this project's calls: a string tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {

    private String data;

    public NBTTagString(String data) {
        // A null string becomes empty here; vanilla rejects null with an exception.
        this.data = data == null ? "" : data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeUTF(this.data);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        this.data = in.readUTF();
    }

    @Override
    public byte func_74732_a() {
        return 8;
    }

    @Override
    public NBTTagString func_74737_b() {
        return new NBTTagString(this.data);
    }

    @Override
    public boolean func_82582_d() {
        return this.data.isEmpty();
    }

    @Override
    public String func_150285_a_() {
        return this.data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && ((NBTTagString) o).data.equals(this.data);
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + this.data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
