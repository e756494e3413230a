// Stand-in for Minecraft's EntityAIAttackMelee, written from this project's calls: while the owner
// has a live target it looks at it and hits it when in reach (no path finding).
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumHand;

public class EntityAIAttackMelee extends EntityAIBase {
    protected EntityCreature field_75441_b;
    protected int field_75439_d;
    double speedTowardsTarget;
    boolean longMemory;

    public EntityAIAttackMelee(EntityCreature creature, double speedIn, boolean useLongMemory) {
        this.field_75441_b = creature;
        this.speedTowardsTarget = speedIn;
        this.longMemory = useLongMemory;
    }

    /**
     * Runs whenever the target is alive, while Minecraft also needs a path to it or the target in
     * reach to start, and without long memory stops once navigation goes idle.
     */
    @Override
    public boolean func_75250_a() {
        EntityLivingBase target = this.field_75441_b.func_70638_az();
        return target != null && target.func_70089_S();
    }

    @Override
    public void func_75249_e() {
        this.field_75441_b.func_70661_as().func_75497_a(this.field_75441_b.func_70638_az(), this.speedTowardsTarget);
    }

    @Override
    public void func_75251_c() {
        this.field_75441_b.func_70661_as().func_75499_g();
    }

    /**
     * Minecraft also finds a new path to the target every few ticks here, which this stub never
     * does.
     */
    @Override
    public void func_75246_d() {
        EntityLivingBase target = this.field_75441_b.func_70638_az();
        if (target == null) {
            return;
        }
        this.field_75441_b.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        this.field_75439_d = Math.max(this.field_75439_d - 1, 0);
        this.func_190102_a(target, this.field_75441_b.func_70092_e(target.field_70165_t, target.func_174813_aQ().field_72338_b, target.field_70161_v));
    }

    protected void func_190102_a(EntityLivingBase target, double distanceSq) {
        if (distanceSq <= this.func_179512_a(target) && this.field_75439_d <= 0) {
            this.field_75439_d = 20;
            this.field_75441_b.func_184609_a(EnumHand.MAIN_HAND);
            this.field_75441_b.func_70652_k(target);
        }
    }

    protected double func_179512_a(EntityLivingBase target) {
        return this.field_75441_b.field_70130_N * 2.0F * this.field_75441_b.field_70130_N * 2.0F + target.field_70130_N;
    }
}
