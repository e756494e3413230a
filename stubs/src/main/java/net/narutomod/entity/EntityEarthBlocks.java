// Stand-in for NarutoMod's EntityEarthBlocks, written from this project's calls: blocks torn out of the
// ground moving as one entity by their motion.
package net.narutomod.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EntityEarthBlocks {

    public static class Base extends Entity {
        private final Map<BlockPos, IBlockState> blocks = new HashMap<>();

        public Base(World world) {
            super(world);
        }

        public Base(World world, Map<BlockPos, IBlockState> blocksIn) {
            this(world);
            this.blocks.putAll(blocksIn);
            int size = Math.max(1, (int) Math.cbrt(blocksIn.size()));
            this.func_70105_a(size, size);
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            if (!this.func_189652_ae()) {
                this.field_70181_x -= 0.04;
            }
            this.func_70107_b(this.field_70165_t + this.field_70159_w, this.field_70163_u + this.field_70181_x, this.field_70161_v + this.field_70179_y);
        }

        @Override
        protected void func_70088_a() {
        }

        @Override
        protected void func_70037_a(NBTTagCompound compound) {
        }

        @Override
        protected void func_70014_b(NBTTagCompound compound) {
        }
    }
}
