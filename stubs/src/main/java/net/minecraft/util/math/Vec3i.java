// Stand-in for Minecraft's Vec3i, written from this project's calls: an integer x/y/z.
package net.minecraft.util.math;

public class Vec3i implements Comparable<Vec3i> {

    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3i(double x, double y, double z) {
        this(MathHelper.func_76128_c(x), MathHelper.func_76128_c(y), MathHelper.func_76128_c(z));
    }

    public int func_177958_n() {
        return this.x;
    }

    public int func_177956_o() {
        return this.y;
    }

    public int func_177952_p() {
        return this.z;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vec3i)) return false;
        Vec3i v = (Vec3i) o;
        return v.func_177958_n() == func_177958_n() && v.func_177956_o() == func_177956_o() && v.func_177952_p() == func_177952_p();
    }

    @Override
    public int hashCode() {
        return (func_177956_o() + func_177952_p() * 31) * 31 + func_177958_n();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (func_177956_o() != o.func_177956_o()) return func_177956_o() - o.func_177956_o();
        return func_177952_p() == o.func_177952_p() ? func_177958_n() - o.func_177958_n() : func_177952_p() - o.func_177952_p();
    }

    @Override
    public String toString() {
        // Gives "[x, y, z]", such as "[1, 64, -3]", whereas Minecraft's Vec3i names each axis, as
        // in "x=1".
        return "[" + func_177958_n() + ", " + func_177956_o() + ", " + func_177952_p() + "]";
    }
}
