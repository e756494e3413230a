// Stand-in for Minecraft's BlockLiquid, written from this project's calls: water and lava, with
// their level property (0 is a source).
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.IBlockState;

public abstract class BlockLiquid extends Block {

    public static final PropertyInteger field_176367_b = PropertyInteger.func_177719_a("level", 0, 15);

    protected BlockLiquid(Material materialIn) {
        super(materialIn);
        this.func_180632_j(this.func_176223_P().func_177226_a(field_176367_b, 0));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176367_b);
    }
}
