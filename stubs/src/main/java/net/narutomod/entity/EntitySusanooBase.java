// Stand-in for NarutoMod's EntitySusanooBase, written from this project's calls: the Susanoo its owner
// rides, a living entity that lives out its life span and goes when its owner does.
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;

/**
 * Syncs the owner's entity id (-1 until set) and a flame color to clients. On the server it dies
 * when the owner cannot be found or is dead, or once its ticks exceed the life span, which is 1200
 * by default and saved as LifeSpan. Attack damage starts at 10 and max health at 100.
 */
public abstract class EntitySusanooBase extends EntityCreature {
    private static final DataParameter<Integer> OWNER_ID = EntityDataManager.func_187226_a(EntitySusanooBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> FLAME_COLOR = EntityDataManager.func_187226_a(EntitySusanooBase.class, DataSerializers.field_187192_b);
    private int lifeSpan = 1200;

    protected EntitySusanooBase(World world) {
        super(world);
    }

    protected EntitySusanooBase(EntityLivingBase owner) {
        this(owner.field_70170_p);
        this.func_184212_Q().func_187227_b(OWNER_ID, owner.func_145782_y());
        this.func_70012_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v, owner.field_70177_z, 0.0f);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.func_184212_Q().func_187214_a(OWNER_ID, -1);
        this.func_184212_Q().func_187214_a(FLAME_COLOR, 0x20B83DBA);
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e).func_111128_a(10.0);
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0);
    }

    public EntityLivingBase getOwnerPlayer() {
        Entity e = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(OWNER_ID));
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    public int getFlameColor() {
        return this.func_184212_Q().func_187225_a(FLAME_COLOR);
    }

    protected void setFlameColor(int color) {
        this.func_184212_Q().func_187227_b(FLAME_COLOR, color);
    }

    public void setLifeSpan(int ticks) {
        this.lifeSpan = ticks;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase owner = this.getOwnerPlayer();
            if (owner == null || !owner.func_70089_S() || this.field_70173_aa > this.lifeSpan) {
                this.func_70106_y();
            }
        }
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        compound.func_74768_a("LifeSpan", this.lifeSpan);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        this.lifeSpan = compound.func_74762_e("LifeSpan");
    }
}
