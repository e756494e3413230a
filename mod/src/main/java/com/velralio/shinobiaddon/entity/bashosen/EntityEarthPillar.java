/*
 * A pillar that grows from scale 0.01 to 5 over its first 12 updates. On each growth update it
 * hits every living entity in a box that widens with its scale, with damage that falls as it
 * grows. After that it holds full scale and sheds dust until despawnTime. It replaces the parent's
 * func_70071_h_ without calling super, and copies its own coordinates into field_70169_q,
 * field_70167_r and field_70166_s itself. It keeps its scale in ownScale behind getCurrentScale.
 * The entity to spare and to credit comes only from setShooter.
 */
package com.velralio.shinobiaddon.entity.bashosen;

import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemJutsu;

/**
 * EntityEarthPillar — spawned by the EntityEarthWaveCoordinator.
 * Rises from the ground, damaging and launching nearby entities while it grows,
 * then holds at full scale until despawnTime is reached.
 */
public class EntityEarthPillar extends EntitySteelBlades {

    /**
     * Compared with >, so the pillar is removed on the first update where field_70173_aa exceeds
     * it. The coordinator overwrites it with pillarDespawn.
     */
    public int despawnTime = 80; // ticks — ~4 s
    /**
     * Added to the vertical motion on every growth update that an entity stays in range, so an
     * entity caught over several updates accumulates it.
     */
    public float launchStrength = 0.15F;

    /**
     * Stays null unless setShooter is called. While null, no entity is skipped and
     * causeJutsuDamage receives null as the shooter.
     */
    private EntityLivingBase shooterRef;

    public EntityEarthPillar(World world) {
        super(world);
    }

    public EntityEarthPillar(EntityLivingBase shooter, World world) {
        super(shooter, world);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.DOTON;
    }

    @Override
    public void func_70071_h_() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;

        // Grows over growTime ticks, then holds at full scale
        final int growTime = 12;
        final float maxScale = 5.0F;

        if (this.field_70173_aa <= growTime) {
            // The scale rises linearly: age 0 clamps up to 0.01, age 6 gives 2.5 and age 12 gives
            // the full 5.
            float scale = MathHelper.func_76131_a(maxScale * this.field_70173_aa / (float) growTime, 0.01F, maxScale);
            this.setCurrentScale(scale);

            if (this.field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) this.field_70170_p;
                ws.func_175739_a(EnumParticleTypes.BLOCK_DUST,
                        this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        12, 0.5, 0.3, 0.5, 0.18, Block.func_176210_f(Blocks.field_150348_b.func_176223_P()));
                ws.func_175739_a(EnumParticleTypes.BLOCK_DUST,
                        this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        8, 0.6, 0.2, 0.6, 0.14, Block.func_176210_f(Blocks.field_150347_e.func_176223_P()));
                ws.func_175739_a(EnumParticleTypes.FALLING_DUST,
                        this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                        10, 0.8, 0.2, 0.8, 0.15, Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));

                // The burst of explosion and smoke particles appears only on ages 0 through 3.
                if (this.field_70173_aa <= 3) {
                    ws.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                            this.field_70165_t, this.field_70163_u, this.field_70161_v,
                            6, 1.0, 0.2, 1.0, 0.04);
                    ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                            this.field_70165_t, this.field_70163_u, this.field_70161_v,
                            8, 0.8, 0.3, 0.8, 0.03);
                }
            }

            if (!this.field_70170_p.field_72995_K) {
                // Damage falls as the pillar grows: age 1 gives 35, age 6 gives 35 * (1 - 5/12),
                // about 20.4, and age 12 gives about 2.9. Age 0 gives about 37.9 because the
                // multiplier is just above 1.
                float damageMultiplier = 1.0F - ((float)(this.field_70173_aa - 1) / (float) growTime);
                float tickDamage = 35.0F * damageMultiplier;
                // The box grows with the current scale. Example: at scale 2.5 the bounding box is
                // widened by 3.0 on every side.
                float range = 1.2F * this.getCurrentScale();
                AxisAlignedBB aabb = this.func_174813_aQ().func_72314_b(range, range, range);

                for (Entity e : this.field_70170_p.func_72839_b(this, aabb)) {
                    if (e instanceof EntityLivingBase) {
                        // The shooter is matched by func_145782_y and not by reference.
                        if (this.shooterRef != null && e.func_145782_y() == this.shooterRef.func_145782_y()) {
                            continue;
                        }
                        EntityLivingBase living = (EntityLivingBase) e;
                        living.field_70172_ad = 10;
                        living.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.getShooterEntity()), tickDamage);
                        living.field_70181_x += (double) launchStrength;
                        living.field_70133_I = true;
                    }
                }
            }
        } else {
            // Once growth is over, the scale is pinned to maxScale on every update and no more
            // damage is dealt.
            this.setCurrentScale(maxScale);
        }

        // Ambient stone particles while standing
        if (this.field_70173_aa > growTime && this.field_70173_aa % 6 == 0 && this.field_70170_p instanceof WorldServer) {
            ((WorldServer) this.field_70170_p).func_175739_a(
                    EnumParticleTypes.BLOCK_DUST,
                    this.field_70165_t, this.field_70163_u + 2.0, this.field_70161_v,
                    4, 0.4, 0.3, 0.4, 0.08,
                    Block.func_176210_f(Blocks.field_150348_b.func_176223_P()));
        }

        if (this.field_70173_aa > this.despawnTime) {
            this.func_70106_y();
        }
    }

    public void setShooter(EntityLivingBase shooter) {
        this.shooterRef = shooter;
    }

    private EntityLivingBase getShooterEntity() {
        return this.shooterRef;
    }

    /**
     * Starts at 0.01, the same value as the growth clamp's floor, so getCurrentScale returns that
     * minimum before the first update.
     */
    private float ownScale = 0.01F;

    public void setCurrentScale(float scale) {
        this.ownScale = scale;
    }

    @Override
    public float getCurrentScale() {
        return this.ownScale;
    }
}
