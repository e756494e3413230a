// Stand-in for Minecraft's EntityAIHurtByTarget, written from this project's calls: targets the
// entity that last hurt the owner.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;

public class EntityAIHurtByTarget extends EntityAITarget {
    private final Class<?>[] excludedReinforcementTypes;
    private int revengeTimerOld;

    /**
     * entityCallsForHelp is ignored, while Minecraft then also turns nearby creatures of the
     * owner's kind on the attacker.
     */
    public EntityAIHurtByTarget(EntityCreature creature, boolean entityCallsForHelp, Class<?>... excludedReinforcementTypes) {
        super(creature, true);
        this.excludedReinforcementTypes = excludedReinforcementTypes;
    }

    @Override
    public boolean func_75250_a() {
        EntityLivingBase revenge = this.field_75299_d.func_70643_av();
        return this.field_75299_d.func_142015_aE() != this.revengeTimerOld && revenge != null && this.func_75296_a(revenge, false);
    }

    @Override
    public void func_75249_e() {
        this.field_75299_d.func_70624_b(this.field_75299_d.func_70643_av());
        this.field_188509_g = this.field_75299_d.func_70638_az();
        this.revengeTimerOld = this.field_75299_d.func_142015_aE();
    }
}
