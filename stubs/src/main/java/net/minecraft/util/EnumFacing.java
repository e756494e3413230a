// Stand-in for Minecraft's EnumFacing, written from this project's calls: the six directions with
// their axis and offsets.
package net.minecraft.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import net.minecraft.util.math.Vec3i;

/**
 * UP and DOWN give -90 here, while Minecraft computes (horizontal index & 3) * 90 and, with their
 * horizontal index of -1, gives 270; the two are the same turn but differ in value.
 */
public enum EnumFacing {
    DOWN(Axis.Y, 0, -1, 0),
    UP(Axis.Y, 0, 1, 0),
    NORTH(Axis.Z, 0, 0, -1),
    SOUTH(Axis.Z, 0, 0, 1),
    WEST(Axis.X, -1, 0, 0),
    EAST(Axis.X, 1, 0, 0);

    private final Axis axis;
    private final int x;
    private final int y;
    private final int z;

    EnumFacing(Axis axis, int x, int y, int z) {
        this.axis = axis;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public EnumFacing func_176734_d() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            default: return WEST;
        }
    }

    public EnumFacing func_176735_f() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    public float func_185119_l() {
        switch (this) {
            case SOUTH: return 0.0F;
            case WEST: return 90.0F;
            case NORTH: return 180.0F;
            case EAST: return 270.0F;
            default: return -90.0F;
        }
    }

    public Vec3i func_176730_m() {
        return new Vec3i(this.x, this.y, this.z);
    }

    public Axis func_176740_k() {
        return this.axis;
    }

    public int func_82601_c() {
        return this.x;
    }

    public int func_96559_d() {
        return this.y;
    }

    public int func_82599_e() {
        return this.z;
    }

    public enum Axis {
        X,
        Y,
        Z
    }

    public enum Plane implements Iterable<EnumFacing> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final EnumFacing[] facings;

        Plane(EnumFacing... facings) {
            this.facings = facings;
        }

        public EnumFacing func_179518_a(Random rand) {
            return this.facings[rand.nextInt(this.facings.length)];
        }

        @Override
        public Iterator<EnumFacing> iterator() {
            return Arrays.asList(this.facings).iterator();
        }
    }
}
