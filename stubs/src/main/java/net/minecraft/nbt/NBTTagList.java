// Stand-in for Minecraft's NBTTagList, written from this project's calls: tags of one type in order,
// with typed getters (an index out of range or of another type reads as an empty value or 0).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NBTTagList extends NBTBase implements Iterable<NBTBase> {

    private List<NBTBase> tagList = new ArrayList<>();
    private byte tagType = 0;

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        out.writeByte(this.tagList.isEmpty() ? 0 : this.tagType);
        out.writeInt(this.tagList.size());
        for (NBTBase tag : this.tagList) tag.func_74734_a(out);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // Unlike vanilla, reading here keeps no size tracker, so only nesting depth is limited,
        // and a list whose type byte is 0 but whose count is above 0 is read rather than rejected
        // as missing its type.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        this.tagType = in.readByte();
        int n = in.readInt();
        this.tagList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            NBTBase tag = NBTBase.create(this.tagType);
            tag.func_152446_a(in, depth + 1);
            this.tagList.add(tag);
        }
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    public void func_74742_a(NBTBase tag) {
        // Rejected tags (an end tag, or one of another type than the list already holds) are
        // dropped silently; vanilla logs a warning for each.
        if (tag.func_74732_a() == 0) return;
        if (this.tagType == 0) {
            this.tagType = tag.func_74732_a();
        } else if (this.tagType != tag.func_74732_a()) {
            return;
        }
        this.tagList.add(tag);
    }

    @Override
    public boolean func_82582_d() {
        return this.tagList.isEmpty();
    }

    public NBTTagCompound func_150305_b(int index) {
        NBTBase tag = func_179238_g(index);
        return tag.func_74732_a() == 10 ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    public String func_150307_f(int index) {
        NBTBase tag = func_179238_g(index);
        return tag.func_74732_a() == 8 ? tag.func_150285_a_() : "";
    }

    public double func_150309_d(int index) {
        NBTBase tag = func_179238_g(index);
        return tag.func_74732_a() == 6 ? ((NBTPrimitive) tag).func_150286_g() : 0.0D;
    }

    public float func_150308_e(int index) {
        NBTBase tag = func_179238_g(index);
        return tag.func_74732_a() == 5 ? ((NBTPrimitive) tag).func_150288_h() : 0.0F;
    }

    public NBTBase func_179238_g(int index) {
        return index >= 0 && index < this.tagList.size() ? this.tagList.get(index) : new NBTTagEnd();
    }

    public int func_74745_c() {
        return this.tagList.size();
    }

    @Override
    public NBTTagList func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = this.tagType;
        for (NBTBase tag : this.tagList) copy.tagList.add(tag.func_74737_b());
        return copy;
    }

    public int func_150303_d() {
        return this.tagType;
    }

    @Override
    public Iterator<NBTBase> iterator() {
        return this.tagList.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagList && ((NBTTagList) o).tagType == this.tagType && ((NBTTagList) o).tagList.equals(this.tagList);
    }

    @Override
    public int hashCode() {
        return this.tagList.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < this.tagList.size(); i++) sb.append(i > 0 ? "," : "").append(this.tagList.get(i));
        return sb.append(']').toString();
    }
}
