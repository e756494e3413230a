// Stand-in for Minecraft's NBTTagCompound, written from this project's calls: named tags with typed
// getters (a missing or other-typed key reads as 0 / "" / an empty tag), type checks and copy.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NBTTagCompound extends NBTBase {

    /**
     * Tags keep their insertion order in this stub, so writing and toString follow that order.
     * Minecraft stores them in a HashMap, whose order does not follow insertion.
     */
    private final Map<String, NBTBase> tagMap = new LinkedHashMap<>();

    @Override
    void func_74734_a(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> e : this.tagMap.entrySet()) {
            out.writeByte(e.getValue().func_74732_a());
            out.writeUTF(e.getKey());
            e.getValue().func_74734_a(out);
        }
        out.writeByte(0);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException {
        // This stub throws an IOException once depth passes 512 and keeps no size quota. Minecraft
        // throws a RuntimeException there and also charges every tag read against an
        // NBTSizeTracker limit.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        this.tagMap.clear();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            NBTBase tag = NBTBase.create(id);
            tag.func_152446_a(in, depth + 1);
            this.tagMap.put(key, tag);
        }
    }

    public Set<String> func_150296_c() {
        return this.tagMap.keySet();
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    public void func_74782_a(String key, NBTBase value) {
        this.tagMap.put(key, value);
    }

    public void func_74774_a(String key, byte value) {
        this.tagMap.put(key, new NBTTagByte(value));
    }

    public void func_74777_a(String key, short value) {
        this.tagMap.put(key, new NBTTagShort(value));
    }

    public void func_74768_a(String key, int value) {
        this.tagMap.put(key, new NBTTagInt(value));
    }

    public void func_74772_a(String key, long value) {
        this.tagMap.put(key, new NBTTagLong(value));
    }

    public void func_186854_a(String key, UUID value) {
        func_74772_a(key + "Most", value.getMostSignificantBits());
        func_74772_a(key + "Least", value.getLeastSignificantBits());
    }

    public UUID func_186857_a(String key) {
        return new UUID(func_74763_f(key + "Most"), func_74763_f(key + "Least"));
    }

    public boolean func_186855_b(String key) {
        return func_150297_b(key + "Most", 99) && func_150297_b(key + "Least", 99);
    }

    public void func_74776_a(String key, float value) {
        this.tagMap.put(key, new NBTTagFloat(value));
    }

    public void func_74780_a(String key, double value) {
        this.tagMap.put(key, new NBTTagDouble(value));
    }

    public void func_74778_a(String key, String value) {
        this.tagMap.put(key, new NBTTagString(value));
    }

    public void func_74783_a(String key, int[] value) {
        this.tagMap.put(key, new NBTTagIntArray(value));
    }

    public void func_74757_a(String key, boolean value) {
        func_74774_a(key, (byte) (value ? 1 : 0));
    }

    public NBTBase func_74781_a(String key) {
        return this.tagMap.get(key);
    }

    public byte func_150299_b(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag == null ? 0 : tag.func_74732_a();
    }

    public boolean func_74764_b(String key) {
        return this.tagMap.containsKey(key);
    }

    public boolean func_150297_b(String key, int type) {
        int id = func_150299_b(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    private NBTPrimitive number(String key) {
        return func_150297_b(key, 99) ? (NBTPrimitive) this.tagMap.get(key) : null;
    }

    public byte func_74771_c(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0 : n.func_150290_f();
    }

    public short func_74765_d(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0 : n.func_150289_e();
    }

    public int func_74762_e(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0 : n.func_150287_d();
    }

    public long func_74763_f(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0L : n.func_150291_c();
    }

    public float func_74760_g(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0.0F : n.func_150288_h();
    }

    public double func_74769_h(String key) {
        NBTPrimitive n = number(key);
        return n == null ? 0.0D : n.func_150286_g();
    }

    public String func_74779_i(String key) {
        return func_150297_b(key, 8) ? this.tagMap.get(key).func_150285_a_() : "";
    }

    public int[] func_74759_k(String key) {
        return func_150297_b(key, 11) ? ((NBTTagIntArray) this.tagMap.get(key)).func_150302_c() : new int[0];
    }

    public NBTTagCompound func_74775_l(String key) {
        return func_150297_b(key, 10) ? (NBTTagCompound) this.tagMap.get(key) : new NBTTagCompound();
    }

    public NBTTagList func_150295_c(String key, int type) {
        if (func_150299_b(key) == 9) {
            NBTTagList list = (NBTTagList) this.tagMap.get(key);
            if (list.func_82582_d() || list.func_150303_d() == type) return list;
        }
        return new NBTTagList();
    }

    public boolean func_74767_n(String key) {
        return func_74771_c(key) != 0;
    }

    public void func_82580_o(String key) {
        this.tagMap.remove(key);
    }

    @Override
    public boolean func_82582_d() {
        return this.tagMap.isEmpty();
    }

    @Override
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : this.tagMap.entrySet()) copy.func_74782_a(e.getKey(), e.getValue().func_74737_b());
        return copy;
    }

    public void func_179237_a(NBTTagCompound other) {
        for (String key : other.tagMap.keySet()) {
            NBTBase tag = other.tagMap.get(key);
            if (tag.func_74732_a() == 10 && func_150297_b(key, 10)) {
                func_74775_l(key).func_179237_a((NBTTagCompound) tag);
            } else {
                func_74782_a(key, tag.func_74737_b());
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && ((NBTTagCompound) o).tagMap.equals(this.tagMap);
    }

    @Override
    public int hashCode() {
        return this.tagMap.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> e : this.tagMap.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            // Keys are printed as they are in this stub, so a key with spaces or quotes is left
            // unquoted. Minecraft quotes and escapes any key made of characters other than
            // letters, digits and ._+-.
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
