// Stand-in for Minecraft's StructureBoundingBox, written from this project's calls.
package net.minecraft.world.gen.structure;

import net.minecraft.util.EnumFacing;

public class StructureBoundingBox {
    public int field_78897_a;
    public int field_78895_b;
    public int field_78896_c;
    public int field_78893_d;
    public int field_78894_e;
    public int field_78892_f;

    public StructureBoundingBox() {
    }

    /**
     * This stub sorts each pair of corners, so (5,0,0, 2,3,3) gives x from 2 to 5. Minecraft's
     * six-int constructor stores the values as passed, so the same call there keeps minimum x 5
     * and maximum x 2.
     */
    public StructureBoundingBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.field_78897_a = Math.min(x1, x2);
        this.field_78895_b = Math.min(y1, y2);
        this.field_78896_c = Math.min(z1, z2);
        this.field_78893_d = Math.max(x1, x2);
        this.field_78894_e = Math.max(y1, y2);
        this.field_78892_f = Math.max(z1, z2);
    }

    public static StructureBoundingBox func_175897_a(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int sizeX, int sizeY, int sizeZ,
            EnumFacing facing) {
        switch (facing) {
            case NORTH:
                return new StructureBoundingBox(x + offsetX, y + offsetY, z - sizeZ + 1 + offsetZ, x + sizeX - 1 + offsetX,
                        y + sizeY - 1 + offsetY, z + offsetZ);
            case SOUTH:
                return new StructureBoundingBox(x + offsetX, y + offsetY, z + offsetZ, x + sizeX - 1 + offsetX, y + sizeY - 1 + offsetY,
                        z + sizeZ - 1 + offsetZ);
            case WEST:
                return new StructureBoundingBox(x - sizeZ + 1 + offsetZ, y + offsetY, z + offsetX, x + offsetZ, y + sizeY - 1 + offsetY,
                        z + sizeX - 1 + offsetX);
            case EAST:
                return new StructureBoundingBox(x + offsetZ, y + offsetY, z + offsetX, x + sizeZ - 1 + offsetZ, y + sizeY - 1 + offsetY,
                        z + sizeX - 1 + offsetX);
            default:
                return new StructureBoundingBox(x + offsetX, y + offsetY, z + offsetZ, x + sizeX - 1 + offsetX, y + sizeY - 1 + offsetY,
                        z + sizeZ - 1 + offsetZ);
        }
    }

    public boolean func_78884_a(StructureBoundingBox other) {
        return this.field_78893_d >= other.field_78897_a && this.field_78897_a <= other.field_78893_d && this.field_78892_f >= other.field_78896_c
                && this.field_78896_c <= other.field_78892_f && this.field_78894_e >= other.field_78895_b && this.field_78895_b <= other.field_78894_e;
    }

    public void func_78886_a(int x, int y, int z) {
        this.field_78897_a += x;
        this.field_78895_b += y;
        this.field_78896_c += z;
        this.field_78893_d += x;
        this.field_78894_e += y;
        this.field_78892_f += z;
    }
}
