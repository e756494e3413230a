// Stand-in for Minecraft's ItemBlock, written from this project's calls: the item form of a block.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBlock extends Item {

    protected final Block field_150939_a;

    public ItemBlock(Block block) {
        this.field_150939_a = block;
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        return this.field_150939_a.func_149739_a();
    }

    public Block func_179223_d() {
        return this.field_150939_a;
    }
}
