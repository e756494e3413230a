// Stand-in for Minecraft's BlockPos, written from this project's calls: a block's integer position.
package net.minecraft.util.math;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

public class BlockPos extends Vec3i {

    public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(double x, double y, double z) {
        super(x, y, z);
    }

    public BlockPos(Entity entity) {
        this(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
    }

    public BlockPos(Vec3d vec) {
        this(vec.field_72450_a, vec.field_72448_b, vec.field_72449_c);
    }

    public BlockPos(Vec3i vec) {
        this(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
    }

    /**
     * Minecraft returns this same object when all three offsets are 0; here a new position is made
     * every time.
     */
    public BlockPos func_177982_a(int x, int y, int z) {
        return new BlockPos(func_177958_n() + x, func_177956_o() + y, func_177952_p() + z);
    }

    public BlockPos func_177984_a() {
        return func_177981_b(1);
    }

    public BlockPos func_177981_b(int n) {
        return func_177967_a(EnumFacing.UP, n);
    }

    public BlockPos func_177977_b() {
        return func_177967_a(EnumFacing.DOWN, 1);
    }

    public BlockPos func_177972_a(EnumFacing facing) {
        return func_177967_a(facing, 1);
    }

    public BlockPos func_177967_a(EnumFacing facing, int n) {
        return func_177982_a(facing.func_82601_c() * n, facing.func_96559_d() * n, facing.func_82599_e() * n);
    }

    public BlockPos func_185334_h() {
        return this;
    }

    public static Iterable<BlockPos> func_191532_a(int x1, int y1, int z1, int x2, int y2, int z2) {
        List<BlockPos> list = new ArrayList<>();
        for (MutableBlockPos pos : func_191531_b(x1, y1, z1, x2, y2, z2)) list.add(pos.func_185334_h());
        return list;
    }

    public static Iterable<MutableBlockPos> func_177975_b(BlockPos from, BlockPos to) {
        return func_191531_b(Math.min(from.func_177958_n(), to.func_177958_n()), Math.min(from.func_177956_o(), to.func_177956_o()),
                Math.min(from.func_177952_p(), to.func_177952_p()), Math.max(from.func_177958_n(), to.func_177958_n()),
                Math.max(from.func_177956_o(), to.func_177956_o()), Math.max(from.func_177952_p(), to.func_177952_p()));
    }

    // Every position of the box (corners included), x fastest, then y, then z, through one reused
    // mutable position.
    public static Iterable<MutableBlockPos> func_191531_b(int x1, int y1, int z1, int x2, int y2, int z2) {
        return () -> new Iterator<MutableBlockPos>() {
            private final MutableBlockPos pos = new MutableBlockPos(x1 - 1, y1, z1);

            @Override
            public boolean hasNext() {
                return pos.x < x2 || pos.y < y2 || pos.z < z2;
            }

            @Override
            public MutableBlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                if (pos.x < x2) {
                    pos.x++;
                } else if (pos.y < y2) {
                    pos.x = x1;
                    pos.y++;
                } else {
                    pos.x = x1;
                    pos.y = y1;
                    pos.z++;
                }
                return pos;
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {

        protected int x;
        protected int y;
        protected int z;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(0, 0, 0);
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public int func_177958_n() {
            return this.x;
        }

        @Override
        public int func_177956_o() {
            return this.y;
        }

        @Override
        public int func_177952_p() {
            return this.z;
        }

        public MutableBlockPos func_181079_c(int xIn, int yIn, int zIn) {
            this.x = xIn;
            this.y = yIn;
            this.z = zIn;
            return this;
        }

        @Override
        public BlockPos func_185334_h() {
            return new BlockPos(this);
        }
    }

    public static final class PooledMutableBlockPos extends MutableBlockPos {

        /**
         * A plain unsynchronized list; Minecraft synchronizes retain and release on its pool.
         */
        private static final List<PooledMutableBlockPos> POOL = new ArrayList<>();
        private boolean released;

        private PooledMutableBlockPos(int xIn, int yIn, int zIn) {
            super(xIn, yIn, zIn);
        }

        public static PooledMutableBlockPos func_185346_s() {
            if (!POOL.isEmpty()) {
                PooledMutableBlockPos pos = POOL.remove(POOL.size() - 1);
                pos.released = false;
                pos.func_181079_c(0, 0, 0);
                return pos;
            }
            return new PooledMutableBlockPos(0, 0, 0);
        }

        public void func_185344_t() {
            // Here a second release is ignored; Minecraft adds the position to the pool again, and
            // when retaining skips any popped entry not marked released.
            if (!this.released && POOL.size() < 100) POOL.add(this);
            this.released = true;
        }

        @Override
        public PooledMutableBlockPos func_181079_c(int xIn, int yIn, int zIn) {
            super.func_181079_c(xIn, yIn, zIn);
            return this;
        }
    }
}
