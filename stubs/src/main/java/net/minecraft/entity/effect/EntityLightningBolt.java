// Stand-in for Minecraft's EntityLightningBolt, written from this project's calls: unless it is
// an effect only, its first tick sets fire to and hurts the entities within three blocks.
package net.minecraft.entity.effect;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;

public class EntityLightningBolt extends Entity {
    private final boolean effectOnly;
    private int lightningState = 2;

    public EntityLightningBolt(World worldIn, double x, double y, double z, boolean effectOnlyIn) {
        super(worldIn);
        this.func_70012_b(x, y, z, 0.0F, 0.0F);
        this.effectOnly = effectOnlyIn;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.lightningState == 2 && !this.field_70170_p.field_72995_K && !this.effectOnly) {
            AxisAlignedBB box = new AxisAlignedBB(this.field_70165_t - 3.0D, this.field_70163_u - 3.0D, this.field_70161_v - 3.0D,
                    this.field_70165_t + 3.0D, this.field_70163_u + 6.0D + 3.0D, this.field_70161_v + 3.0D);
            // Fire and damage are applied directly, skipping the lightning reaction Minecraft
            // calls on each entity, and no blocks are set alight.
            for (Entity entity : this.field_70170_p.func_72839_b(this, box)) {
                entity.func_70015_d(8);
                entity.func_70097_a(DamageSource.field_180137_b, 5.0F);
            }
        }
        if (--this.lightningState < 0) {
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
