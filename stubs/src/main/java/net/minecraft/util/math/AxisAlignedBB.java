// Stand-in for Minecraft's AxisAlignedBB, written from this project's calls: an immutable box.
package net.minecraft.util.math;

import javax.annotation.Nullable;
import net.minecraft.util.EnumFacing;

public class AxisAlignedBB {

    public final double field_72340_a;
    public final double field_72338_b;
    public final double field_72339_c;
    public final double field_72336_d;
    public final double field_72337_e;
    public final double field_72334_f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_72340_a = Math.min(x1, x2);
        this.field_72338_b = Math.min(y1, y2);
        this.field_72339_c = Math.min(z1, z2);
        this.field_72336_d = Math.max(x1, x2);
        this.field_72337_e = Math.max(y1, y2);
        this.field_72334_f = Math.max(z1, z2);
    }

    public AxisAlignedBB(BlockPos pos) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                pos.func_177958_n() + 1, pos.func_177956_o() + 1, pos.func_177952_p() + 1);
    }

    public AxisAlignedBB(BlockPos a, BlockPos b) {
        this(a.func_177958_n(), a.func_177956_o(), a.func_177952_p(), b.func_177958_n(), b.func_177956_o(), b.func_177952_p());
    }

    public AxisAlignedBB(Vec3d a, Vec3d b) {
        this(a.field_72450_a, a.field_72448_b, a.field_72449_c, b.field_72450_a, b.field_72448_b, b.field_72449_c);
    }

    public AxisAlignedBB func_72321_a(double x, double y, double z) {
        return new AxisAlignedBB(x < 0 ? field_72340_a + x : field_72340_a, y < 0 ? field_72338_b + y : field_72338_b,
                z < 0 ? field_72339_c + z : field_72339_c, x > 0 ? field_72336_d + x : field_72336_d,
                y > 0 ? field_72337_e + y : field_72337_e, z > 0 ? field_72334_f + z : field_72334_f);
    }

    public AxisAlignedBB func_191195_a(double x, double y, double z) {
        return new AxisAlignedBB(x < 0 ? field_72340_a - x : field_72340_a, y < 0 ? field_72338_b - y : field_72338_b,
                z < 0 ? field_72339_c - z : field_72339_c, x > 0 ? field_72336_d - x : field_72336_d,
                y > 0 ? field_72337_e - y : field_72337_e, z > 0 ? field_72334_f - z : field_72334_f);
    }

    public AxisAlignedBB func_72314_b(double x, double y, double z) {
        return new AxisAlignedBB(field_72340_a - x, field_72338_b - y, field_72339_c - z, field_72336_d + x, field_72337_e + y, field_72334_f + z);
    }

    public AxisAlignedBB func_186662_g(double value) {
        return func_72314_b(value, value, value);
    }

    public boolean func_72326_a(AxisAlignedBB other) {
        return field_72340_a < other.field_72336_d && field_72336_d > other.field_72340_a && field_72338_b < other.field_72337_e
                && field_72337_e > other.field_72338_b && field_72339_c < other.field_72334_f && field_72334_f > other.field_72339_c;
    }

    public double func_72320_b() {
        return ((field_72336_d - field_72340_a) + (field_72337_e - field_72338_b) + (field_72334_f - field_72339_c)) / 3.0D;
    }

    public boolean func_72318_a(Vec3d vec) {
        return vec.field_72450_a > field_72340_a && vec.field_72450_a < field_72336_d && vec.field_72448_b > field_72338_b
                && vec.field_72448_b < field_72337_e && vec.field_72449_c > field_72339_c && vec.field_72449_c < field_72334_f;
    }

    // The nearest point where the segment from a to b enters the box (slab method), or null.
    @Nullable
    public RayTraceResult func_72327_a(Vec3d a, Vec3d b) {
        double[] min = {field_72340_a, field_72338_b, field_72339_c};
        double[] max = {field_72336_d, field_72337_e, field_72334_f};
        double[] from = {a.field_72450_a, a.field_72448_b, a.field_72449_c};
        double[] d = {b.field_72450_a - a.field_72450_a, b.field_72448_b - a.field_72448_b, b.field_72449_c - a.field_72449_c};
        EnumFacing[][] faces = {{EnumFacing.WEST, EnumFacing.EAST}, {EnumFacing.DOWN, EnumFacing.UP}, {EnumFacing.NORTH, EnumFacing.SOUTH}};
        double tMin = 0.0D;
        double tMax = 1.0D;
        EnumFacing side = null;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-7D) {
                if (from[i] < min[i] || from[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - from[i]) / d[i];
            double t2 = (max[i] - from[i]) / d[i];
            EnumFacing f = d[i] > 0 ? faces[i][0] : faces[i][1];
            if (t1 > t2) {
                double t = t1;
                t1 = t2;
                t2 = t;
            }
            if (t1 > tMin) {
                tMin = t1;
                side = f;
            }
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }
        // A segment that starts inside or on the box finds no entry face and gives null here;
        // Minecraft tests all six face planes and returns the crossing nearest a, such as the exit
        // face.
        if (side == null) return null;
        return new RayTraceResult(a.func_72441_c(d[0] * tMin, d[1] * tMin, d[2] * tMin), side);
    }

    @Override
    public String toString() {
        return "box[" + field_72340_a + ", " + field_72338_b + ", " + field_72339_c + " -> "
                + field_72336_d + ", " + field_72337_e + ", " + field_72334_f + "]";
    }
}
