// Stand-in for NarutoMod's EntityChibakuTenseiBall, written from this project's calls: the gravity ball
// cast by a user, and satellites made of the blocks it pulled up.
package net.narutomod.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EntityChibakuTenseiBall {

    public static class EntityCustom extends Entity {
        public EntityCustom(World world) {
            super(world);
            this.func_70105_a(1.0f, 1.0f);
        }

        public EntityCustom(EntityLivingBase user) {
            this(user.field_70170_p);
            this.func_70107_b(user.field_70165_t, user.field_70163_u + user.func_70047_e(), user.field_70161_v);
            this.field_70181_x = 0.2;
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            this.func_70107_b(this.field_70165_t, this.field_70163_u + this.field_70181_x, this.field_70161_v);
            if (!this.field_70170_p.field_72995_K && this.field_70173_aa > 200) {
                this.func_70106_y();
            }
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

    public static class Satellite extends Entity {
        private final Map<BlockPos, IBlockState> blocks = new HashMap<>();

        public Satellite(World world) {
            super(world);
            this.func_70105_a(1.0f, 1.0f);
        }

        public Satellite(EntityLivingBase user, Map<BlockPos, IBlockState> blocksIn) {
            this(user.field_70170_p);
            this.blocks.putAll(blocksIn);
            this.func_70107_b(user.field_70165_t, user.field_70163_u + 30.0, user.field_70161_v);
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
