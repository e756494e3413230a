// Stand-in for Minecraft's Template, written from this project's calls: a structure template with
// no blocks (the host loads no structure files).
package net.minecraft.world.gen.structure.template;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Template {
    private BlockPos size = BlockPos.field_177992_a;

    public BlockPos func_186259_a() {
        return this.size;
    }

    public void func_186260_a(World worldIn, BlockPos pos, PlacementSettings placementIn) {
    }

    public void func_189962_a(World worldIn, BlockPos pos, PlacementSettings placementIn, int flags) {
    }
}
