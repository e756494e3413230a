// Stand-in for Minecraft's NBTTagByteArray, written from this project's calls: a byte array tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagByteArray extends NBTBase {

    private byte[] data;

    public NBTTagByteArray(byte[] data) {
        this.data = data;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeInt(this.data.length);
        for (byte i : this.data) out.writeByte(i);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // The length is read with no size quota in this stub. Minecraft charges each read against
        // an NBTSizeTracker and throws once a stream goes past its limit.
        this.data = new byte[in.readInt()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = in.readByte();
    }

    @Override
    public byte func_74732_a() {
        return 7;
    }

    @Override
    public NBTTagByteArray func_74737_b() {
        return new NBTTagByteArray(this.data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagByteArray && Arrays.equals(((NBTTagByteArray) o).data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < this.data.length; i++) sb.append(i > 0 ? "," : "").append(this.data[i]).append('b');
        return sb.append(']').toString();
    }
}
