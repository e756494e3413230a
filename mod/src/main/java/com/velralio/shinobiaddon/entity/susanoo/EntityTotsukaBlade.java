/*
 * Thrown blade that deals 100 damage to the first living entity it hits other than its shooter.
 * Any target with max health below 100 is marked as sealed for 100 ticks in that entity's own
 * data. Server-side impacts spawn seal and impact particles and sounds and then remove the blade.
 * On the client it leaves a smoke trail each tick, and it has no gravity and is removed after 200
 * ticks whether or not it hit anything.
 */
package com.velralio.shinobiaddon.entity.susanoo;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.narutomod.Particles;

public class EntityTotsukaBlade extends EntityThrowable {
    private static final float DAMAGE = 100.0F;
    /**
     * Set only by the thrower constructor and never saved, so a blade built from the world alone
     * uses the fallback damage source and skips no one.
     */
    private EntityLivingBase shooter;
    
    public EntityTotsukaBlade(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 0.5F);
    }
    
    public EntityTotsukaBlade(World worldIn, EntityLivingBase throwerIn) {
        super(worldIn, throwerIn);
        this.shooter = throwerIn;
        this.func_70105_a(0.5F, 0.5F);
    }
    
    @Override
    protected void func_70184_a(RayTraceResult result) {
        if (!this.field_70170_p.field_72995_K) {
            if (result.field_72308_g != null && result.field_72308_g instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) result.field_72308_g;
                // Returns before removal, so a hit on the shooter leaves the blade flying.
                if (target == this.shooter) return;
                
                // With a shooter, the source names both blade and shooter; otherwise a static
                // DamageSource field is used.
                DamageSource damage = this.shooter != null ? 
                    DamageSource.func_188403_a(this, this.shooter) : 
                    DamageSource.field_76376_m;
                
                target.func_70097_a(damage, DAMAGE);
                
                // Targets with less max health than the blade's damage get marked as sealed for 100 ticks
                if (target.func_110138_aP() < DAMAGE) {
                    // For example, a target with 20 max health is marked and one with 200 is not.
                    // The check uses max health and ignores the result of func_70097_a, so marking
                    // happens even if the damage was refused.
                    target.getEntityData().func_74757_a("NoAI", true);
                    // The expiry is the world's func_82737_E value plus 100. Both keys go into the
                    // target's entity data, which this class only writes and never reads.
                    target.getEntityData().func_74772_a("totsuka_seal_time", target.field_70170_p.func_82737_E() + 100L);
                }
                
                // Add seal effect
                spawnSealingEffects(target);
            }
            
            // Impact effects
            spawnImpactEffects();
            
            // Removed after any server impact other than the shooter, including blocks and
            // non-living entities that took no damage.
            this.func_70106_y();
        }
    }
    
    private void spawnSealingEffects(EntityLivingBase target) {
        // Spawn seal particles using SMOKE
        for (int i = 0; i < 20; ++i) {
            // Twenty smoke particles spread up to 1 block either way horizontally and from the
            // feet to the top of the target's field_70131_O.
            double x = target.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5D) * 2.0D;
            double y = target.field_70163_u + (this.field_70146_Z.nextDouble() * target.field_70131_O);
            double z = target.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5D) * 2.0D;
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE, x, y, z, 1, 0.1D, 0.1D, 0.1D, 0.0D, 0.2D, 0.0D, new int[]{0x80800080, 40, 0});
        }
        
        // Seal sound
        this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187810_eg, SoundCategory.HOSTILE, 1.0F, 1.5F);
    }
    
    private void spawnImpactEffects() {
        // Impact particles using FLAME
        for (int i = 0; i < 10; ++i) {
            // Ten flame particles within half a block of the blade on each axis.
            double x = this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5D);
            double y = this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5D);
            double z = this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5D);
            Particles.spawnParticle(this.field_70170_p, Particles.Types.FLAME, x, y, z, 1, 0.1D, 0.1D, 0.1D, 0.0D, 0.1D, 0.0D, new int[]{0x80FF4500, 20, 0});
        }
        
        // Impact sound
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvents.field_187686_e, SoundCategory.PLAYERS, 0.8F, 1.8F);
    }
    
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        
        // Trail effect using SMOKE
        if (this.field_70170_p.field_72995_K) {
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE, 
                this.field_70165_t, this.field_70163_u, this.field_70161_v, 
                1, 0.1D, 0.1D, 0.1D, 0.0D, 0.0D, 0.0D, new int[]{0x60FFD700, 20, 0});
        }
        
        // A blade that hits nothing is removed once it is older than 200 ticks.
        if (this.field_70173_aa > 200) {
            this.func_70106_y();
        }
    }
    
    @Override
    protected float func_70185_h() {
        // Zero gravity keeps the blade on a straight line for its whole 200-tick life.
        return 0.0F;
    }
    
    @Override
    public boolean func_70067_L() {
        return true;
    }
    
    @Override
    public float func_70111_Y() {
        return 0.3F;
    }
}
