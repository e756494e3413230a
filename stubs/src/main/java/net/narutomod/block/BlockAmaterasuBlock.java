// Stand-in for NarutoMod's BlockAmaterasuBlock, written from this project's calls: the black-flame block
// and the level each placed block burns at.
package net.narutomod.block;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockAmaterasuBlock {

    // Set when NarutomodMod registers the block.
    public static Block block;

    public static void placeBlock(World world, BlockPos pos, int level) {
        if (block instanceof BlockCustom && world.func_175623_d(pos)) {
            world.func_175656_a(pos, block.func_176223_P());
            ((BlockCustom) block).levels.computeIfAbsent(world, w -> new HashMap<>()).put(pos.func_185334_h(), level);
        }
    }

    public static class BlockCustom extends Block {
        private final Map<World, Map<BlockPos, Integer>> levels = new WeakHashMap<>();

        public BlockCustom() {
            super(Material.field_151581_o);
            this.setRegistryName("narutomod", "amaterasublock");
            this.func_149663_c("amaterasublock");
        }

        public int getLevel(World world, BlockPos pos) {
            if (world.func_180495_p(pos).func_177230_c() != this) {
                return 0;
            }
            Map<BlockPos, Integer> map = this.levels.get(world);
            return map == null ? 0 : map.getOrDefault(pos, 0);
        }
    }
}
