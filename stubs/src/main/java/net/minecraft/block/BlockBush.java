// Stand-in for Minecraft's BlockBush, written from this project's calls: plants (grass, flowers,
// dead bushes).
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockBush extends Block {

    protected BlockBush(Material materialIn) {
        super(materialIn);
    }
}
