// Stand-in for NarutoMod's ProcedureGravityPower, written from this project's calls: tears the blocks
// around a point out of the ground as one earth-blocks entity.
package net.narutomod.procedure;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.narutomod.entity.EntityEarthBlocks;

public class ProcedureGravityPower {

    // Null when there is nothing but air within the radius.
    public static EntityEarthBlocks.Base dislodgeBlocks(World world, BlockPos pos, int radius) {
        Map<BlockPos, IBlockState> blocks = ProcedureUtils.getNonAirBlocks(world, new AxisAlignedBB(pos).func_186662_g(radius));
        if (blocks.isEmpty()) {
            return null;
        }
        for (BlockPos p : blocks.keySet()) {
            world.func_175698_g(p);
        }
        EntityEarthBlocks.Base entity = new EntityEarthBlocks.Base(world, blocks);
        entity.func_70107_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);
        world.func_72838_d(entity);
        return entity;
    }
}
