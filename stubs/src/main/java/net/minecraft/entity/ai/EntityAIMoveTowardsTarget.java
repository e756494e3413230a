// Stand-in for Minecraft's EntityAIMoveTowardsTarget, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityCreature;

public class EntityAIMoveTowardsTarget extends EntityAIBase {
    public EntityAIMoveTowardsTarget(EntityCreature creature, double speed, float targetMaxDistance) {
    }

    @Override
    public boolean func_75250_a() {
        return false;
    }
}
