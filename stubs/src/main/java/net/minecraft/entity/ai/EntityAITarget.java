// Stand-in for Minecraft's EntityAITarget, written from this project's calls.
package net.minecraft.entity.ai;

import javax.annotation.Nullable;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;

public abstract class EntityAITarget extends EntityAIBase {
    protected final EntityCreature field_75299_d;
    protected boolean field_75297_f;
    protected EntityLivingBase field_188509_g;

    public EntityAITarget(EntityCreature creature, boolean checkSight) {
        this(creature, checkSight, false);
    }

    /**
     * onlyNearby is dropped, while in Minecraft it makes targets that the owner cannot find a path
     * to unsuitable.
     */
    public EntityAITarget(EntityCreature creature, boolean checkSight, boolean onlyNearby) {
        this.field_75299_d = creature;
        this.field_75297_f = checkSight;
    }

    protected double func_111175_f() {
        return this.field_75299_d.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111126_e();
    }

    @Override
    public boolean func_75253_b() {
        EntityLivingBase target = this.field_75299_d.func_70638_az();
        if (target == null || !target.func_70089_S()) {
            return false;
        }
        double d = this.func_111175_f();
        return this.field_75299_d.func_70068_e(target) <= d * d;
    }

    @Override
    public void func_75251_c() {
        this.field_75299_d.func_70624_b(null);
        this.field_188509_g = null;
    }

    /**
     * Minecraft also checks teams, the owner's home area and the classes it may attack here, and
     * this stub does not.
     */
    protected boolean func_75296_a(@Nullable EntityLivingBase target, boolean includeInvincibles) {
        if (target == null || target == this.field_75299_d || !target.func_70089_S()) {
            return false;
        }
        if (target instanceof EntityPlayer && !includeInvincibles && (((EntityPlayer) target).func_184812_l_() || ((EntityPlayer) target).func_175149_v())) {
            return false;
        }
        return !this.field_75297_f || this.field_75299_d.func_70635_at().func_75522_a(target);
    }
}
