// Stand-in for Forge's Fluid, written from this project's calls: a named fluid with its textures
// and block.
package net.minecraftforge.fluids;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;

public class Fluid {

    protected final String fluidName;
    protected final ResourceLocation still;
    protected final ResourceLocation flowing;
    protected Block block;

    public Fluid(String fluidName, ResourceLocation still, ResourceLocation flowing) {
        this.fluidName = fluidName.toLowerCase(java.util.Locale.ENGLISH);
        this.still = still;
        this.flowing = flowing;
    }

    public final String getName() {
        return fluidName;
    }

    public Fluid setBlock(Block block) {
        this.block = block;
        return this;
    }

    public final Block getBlock() {
        return block;
    }
}
