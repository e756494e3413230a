/*
 * An iron-material block with hardness 50 and blast resistance 6000. It sets no harvest tool and
 * no creative tab.
 */
package com.velralio.shinobiaddon.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class BlockSteelShield extends Block {
    public BlockSteelShield() {
        super(Material.field_151573_f);
        this.func_149663_c("steel_shield_block");
        this.func_149711_c(50.0F);
        this.func_149752_b(6000.0F);
    }
}
