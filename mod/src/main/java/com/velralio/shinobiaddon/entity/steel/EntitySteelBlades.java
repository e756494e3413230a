/*
 * Spawns a short-lived damaging burst at a shooter's position. For its first growTime ticks of age
 * (field_70173_aa) it grows toward maxScale and emits block-dust particles on the server. On each
 * of those server ticks it also hurts every living entity other than the shooter inside a box that
 * widens with the scale, and the damage falls off linearly. After that the scale holds at maxScale
 * until the age passes 40, when func_70106_y ends it.
 */
package com.velralio.shinobiaddon.entity.steel;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemJutsu;

public class EntitySteelBlades extends Entity implements ItemJutsu.IJutsu {
    private final int growTime = 10;
    private final float maxScale = 3.0f;
    private float currentScale = 1.0f;
    private final float baseDamage = 30.0f;
    /**
     * Set only by the two-argument constructor; when it is null, the damage pass skips no one and
     * causeJutsuDamage receives null.
     */
    private EntityLivingBase shooter;

    public EntitySteelBlades(World worldIn) {
        super(worldIn);
        func_70105_a(0.5f, 1.0f);
    }

    public EntitySteelBlades(EntityLivingBase shooter, World worldIn) {
        this(worldIn);
        this.shooter = shooter;
        // Places the entity at the shooter's x and z, raised by func_70047_e() above the shooter's
        // y.
        func_70107_b(shooter.field_70165_t, shooter.field_70163_u + (double)shooter.func_70047_e(), shooter.field_70161_v);
    }   

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // SCALING & PARTICLES
        if (this.field_70173_aa <= growTime) {
            // Scale ramps linearly with age and is clamped to 0.01..3.0; at age 5 it is 3.0 * 5 /
            // 10 = 1.5, and at age 10 it reaches 3.0.
            this.currentScale = MathHelper.func_76131_a(maxScale * this.field_70173_aa / growTime, 0.01f, maxScale);
            if (field_70170_p instanceof WorldServer) {
                ((WorldServer)field_70170_p).func_175739_a(EnumParticleTypes.BLOCK_DUST, field_70165_t, field_70163_u, field_70161_v, 4, 0.1, 0.2, 0.1, 0.1,
                        Block.func_149682_b(Blocks.field_150339_S));
            }
        } else {
            this.currentScale = maxScale;
        }

        // DAMAGE ENTITIES
        if (!field_70170_p.field_72995_K && this.field_70173_aa <= growTime) {
            // Damage drops by a tenth of baseDamage per tick: age 1 gives 30, age 5 gives 30 * (1
            // - 0.4) = 18, age 10 gives 3, and past age 10 none is dealt.
            float damage = baseDamage * (1.0f - (float)(this.field_70173_aa - 1) / growTime);
            // The hit box is the entity's own bounds grown on each axis by 0.75 of the current
            // scale, which is 2.25 at full scale.
            float radius = 0.75f * this.currentScale;
            AxisAlignedBB area = func_174813_aQ().func_72314_b(radius, radius, radius);
            for (Entity entity : field_70170_p.func_72839_b(this, area)) {
                if (entity instanceof EntityLivingBase) {
                    EntityLivingBase living = (EntityLivingBase)entity;
                    if (shooter == null || entity.func_145782_y() != shooter.func_145782_y()) {
                        living.field_70172_ad = 10;
                        living.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shooter), damage);
                        // These velocity fields and the flag below are reset after the damage
                        // call, so they override whatever that call left in them.
                        living.field_70159_w = 0.0;
                        living.field_70179_y = 0.0;
                        living.field_70133_I = false;
                    }
                }
            }
        }

        // LIFESPAN
        if (this.field_70173_aa > 40) {
            func_70106_y();
        }
    }

    /**
     * Returns the value last set by the tick: 0.01..3.0 while growing, then 3.0.
     */
    public float getCurrentScale() {
        return this.currentScale;
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    protected void func_70088_a() {
    }

    /**
     * Nothing is read or written, so currentScale and shooter are not kept in saved data.
     */
    @Override
    protected void func_70037_a(NBTTagCompound tagCompound) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound tagCompound) {
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.DOTON;
    }
}
