// Stand-in for Forge's LivingSetAttackTargetEvent, written from this project's calls: a living
// entity picks a new attack target.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;

public class LivingSetAttackTargetEvent extends LivingEvent {

    private final EntityLivingBase target;

    public LivingSetAttackTargetEvent(EntityLivingBase entity, EntityLivingBase target) {
        super(entity);
        this.target = target;
    }

    public EntityLivingBase getTarget() {
        return target;
    }
}
