// Stand-in for Minecraft's NBTPrimitive, written from this project's calls: a numeric tag read as
// any number type.
package net.minecraft.nbt;

public abstract class NBTPrimitive extends NBTBase {

    abstract Number number();

    public long func_150291_c() {
        return number().longValue();
    }

    public int func_150287_d() {
        return number().intValue();
    }

    public short func_150289_e() {
        return number().shortValue();
    }

    public byte func_150290_f() {
        return number().byteValue();
    }

    public double func_150286_g() {
        return number().doubleValue();
    }

    public float func_150288_h() {
        return number().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        // Values are compared as doubles in this stub, so two long tags above 2^53 that differ can
        // still be equal. Minecraft compares each type's own field.
        return super.equals(o) && ((NBTPrimitive) o).func_150286_g() == func_150286_g();
    }

    @Override
    public int hashCode() {
        return Double.hashCode(func_150286_g());
    }
}
