package com.velralio.shinobiaddon.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;

/**
 * Shared utility methods for jutsu procedure helpers that need to operate on multiple
 * world positions (e.g. finding all valid positions inside a bounding box).
 */
public final class ShinobiProcedureUtils {

    private ShinobiProcedureUtils() {}

    /**
     * Returns all air-block positions within the given bounding box, with no additional filter.
     */
    public static List<BlockPos> getAllAirBlocks(World world, AxisAlignedBB bb) {
        return getAllAirBlocks(world, bb, null);
    }

    /**
     * Returns all air-block positions within the given bounding box for which the optional
     * filter predicate also passes.
     *
     * @param world  the world to query
     * @param bb     the bounding box to search inside
     * @param filter optional additional predicate applied per BlockPos (may be null = no filter)
     */
    public static List<BlockPos> getAllAirBlocks(World world, AxisAlignedBB bb, Predicate<BlockPos> filter) {
        List<BlockPos> list = Lists.newArrayList();
        // Minimums are floored and maximums ceiled, with exclusive loop ends. For example, x from
        // 0.2 to 2.5 visits x = 0, 1 and 2.
        int minX = MathHelper.func_76128_c(bb.field_72340_a);
        int maxX = MathHelper.func_76143_f(bb.field_72336_d);
        int minY = MathHelper.func_76128_c(bb.field_72338_b);
        int maxY = MathHelper.func_76143_f(bb.field_72337_e);
        int minZ = MathHelper.func_76128_c(bb.field_72339_c);
        int maxZ = MathHelper.func_76143_f(bb.field_72334_f);
        // One pooled mutable position is reused for every block and must be released. The finally
        // block does this even if the filter throws.
        BlockPos.PooledMutableBlockPos pos = BlockPos.PooledMutableBlockPos.func_185346_s();
        try {
            for (int x = minX; x < maxX; x++) {
                for (int y = minY; y < maxY; y++) {
                    for (int z = minZ; z < maxZ; z++) {
                        pos.func_181079_c(x, y, z);
                        // The filter receives the reused mutable position. It must not keep the
                        // reference, because the position is overwritten on the next iteration.
                        if (world.func_175623_d(pos) && (filter == null || filter.test(pos))) {
                            // Each entry has to be a separate position, since pos keeps changing
                            // after this call.
                            list.add(pos.func_185334_h());
                        }
                    }
                }
            }
        } finally {
            pos.func_185344_t();
        }
        return list;
    }

    /**
     * Returns true if an entity of the given {@code width × height} dimensions, centred on the
     * given block position, would not collide with any block collision box (the test box is
     * widened by 0.5 on each horizontal side).
     *
     * @param world    the world
     * @param width    entity width (e.g. 0.6 for a player)
     * @param height   entity height (e.g. 1.95 for a player)
     * @param flooring the block position the entity's feet would occupy
     */
    public static boolean isSpaceOpenToStandOn(World world, float width, float height, BlockPos flooring) {
        // The box is centred on the block. For example, width 0.6 at (10, 64, 5) spans x 10.2 to
        // 10.8 and z 5.2 to 5.8, from y 64 up to 64 plus height.
        AxisAlignedBB bb = new AxisAlignedBB(
                0.5 + flooring.func_177958_n() - width * 0.5f, flooring.func_177956_o(),
                0.5 + flooring.func_177952_p() - width * 0.5f,
                0.5 + flooring.func_177958_n() + width * 0.5f, height + flooring.func_177956_o(),
                0.5 + flooring.func_177952_p() + width * 0.5f);
        // The extra 0.5 widens that example to x 9.7 to 11.3. Any block collision box inside the
        // widened area makes the space count as blocked.
        return world.func_184144_a(null, bb.func_72314_b(0.5, 0.0, 0.5)).isEmpty();
    }
}
