// Stand-in for Minecraft's EntityAIAvoidEntity, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import com.google.common.base.Predicate;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;

public class EntityAIAvoidEntity<T extends Entity> extends EntityAIBase {
    public EntityAIAvoidEntity(EntityCreature entity, Class<T> classToAvoid, float avoidDistance, double farSpeed, double nearSpeed) {
    }

    public EntityAIAvoidEntity(EntityCreature entity, Class<T> classToAvoid, Predicate<? super T> avoidTargetSelector, float avoidDistance,
            double farSpeed, double nearSpeed) {
    }

    /**
     * Always false, so the owner never flees, unlike Minecraft's version.
     */
    @Override
    public boolean func_75250_a() {
        return false;
    }
}
