/*
 * A rock-material ore block with hardness 3 and blast resistance 5, mined with a pickaxe of
 * harvest level 2 or higher and listed in the building blocks tab.
 */
package com.velralio.shinobiaddon.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;

public class BlockSteelOre extends Block {

    public BlockSteelOre() {
        super(Material.field_151576_e);
        this.func_149711_c(3F);
        this.func_149752_b(5F);
        this.setHarvestLevel("pickaxe", 2);
        this.func_149647_a(CreativeTabs.field_78030_b);
    }
}
