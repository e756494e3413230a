// Stand-in for Minecraft's ItemBlock, written from this project's calls: the item form of a block, which places one
// of it against the face clicked (in the clicked block's place when that one may be replaced).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemBlock extends Item {

    protected final Block field_150939_a;

    public ItemBlock(Block block) {
        this.field_150939_a = block;
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        return this.field_150939_a.func_149739_a();
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World worldIn, BlockPos pos, EnumHand hand, EnumFacing facing,
            float hitX, float hitY, float hitZ) {
        ItemStack stack = player.func_184586_b(hand);
        if (!worldIn.func_180495_p(pos).func_177230_c().func_176200_f(worldIn, pos)) {
            pos = pos.func_177972_a(facing);
        }
        if (stack.func_190926_b() || !worldIn.func_180495_p(pos).func_177230_c().func_176200_f(worldIn, pos)) {
            return EnumActionResult.FAIL;
        }
        worldIn.func_175656_a(pos, this.field_150939_a.func_176223_P());
        stack.func_190918_g(1);
        return EnumActionResult.SUCCESS;
    }

    public Block func_179223_d() {
        return this.field_150939_a;
    }
}
