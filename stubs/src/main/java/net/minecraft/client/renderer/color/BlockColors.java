// Stand-in for Minecraft's BlockColors, written from this project's calls: the block tint handlers, by block.
package net.minecraft.client.renderer.color;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.block.Block;

public class BlockColors {
    private final Map<Block, IBlockColor> handlers = new HashMap<>();

    public void func_186722_a(IBlockColor handler, Block... blocks) {
        for (Block block : blocks) {
            this.handlers.put(block, handler);
        }
    }
}
