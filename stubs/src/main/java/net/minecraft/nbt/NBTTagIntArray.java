// Stand-in for Minecraft's NBTTagIntArray, written from this project's calls: an int array tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagIntArray extends NBTBase {

    private int[] data;

    public NBTTagIntArray(int[] data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeInt(this.data.length);
        for (int i : this.data) out.writeInt(i);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // The length is read with no size quota in this stub. Minecraft charges each read against
        // an NBTSizeTracker and throws once a stream goes past its limit.
        this.data = new int[in.readInt()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = in.readInt();
    }

    @Override
    public byte func_74732_a() {
        return 11;
    }

    @Override
    public NBTTagIntArray func_74737_b() {
        return new NBTTagIntArray(this.data.clone());
    }

    public int[] func_150302_c() {
        return this.data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagIntArray && Arrays.equals(((NBTTagIntArray) o).data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < this.data.length; i++) sb.append(i > 0 ? "," : "").append(this.data[i]);
        return sb.append(']').toString();
    }
}
