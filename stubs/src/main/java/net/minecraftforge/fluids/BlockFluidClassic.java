// Stand-in for Forge's BlockFluidClassic, written from this project's calls: the block of a fluid
// (its fluid, quanta per block, and where it may flow).
package net.minecraftforge.fluids;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockFluidClassic extends Block {

    protected final Fluid definedFluid;
    protected int quantaPerBlock = 8;

    public BlockFluidClassic(Fluid fluid, Material material) {
        super(material);
        this.definedFluid = fluid;
        if (fluid.getBlock() == null) fluid.setBlock(this);
    }

    public BlockFluidClassic setQuantaPerBlock(int quantaPerBlock) {
        this.quantaPerBlock = quantaPerBlock > 16 || quantaPerBlock < 1 ? 8 : quantaPerBlock;
        return this;
    }

    // Whether the fluid may replace what is at pos (here: air only).
    public boolean canDisplace(IBlockAccess world, BlockPos pos) {
        return world.func_175623_d(pos);
    }

    public boolean displaceIfPossible(World world, BlockPos pos) {
        return canDisplace(world, pos);
    }

    protected boolean canFlowInto(IBlockAccess world, BlockPos pos) {
        return world.func_175623_d(pos);
    }
}
