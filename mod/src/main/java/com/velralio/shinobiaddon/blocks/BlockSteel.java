/*
 * An iron-material building block with hardness 5 and blast resistance 10, mined with a pickaxe of
 * harvest level 2 or higher.
 */
package com.velralio.shinobiaddon.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;

public class BlockSteel extends Block {

    public BlockSteel() {
        super(Material.field_151573_f);
        this.func_149711_c(5F);
        this.func_149752_b(10F);
        this.setHarvestLevel("pickaxe", 2);
        this.func_149647_a(CreativeTabs.field_78030_b);
    }
}
