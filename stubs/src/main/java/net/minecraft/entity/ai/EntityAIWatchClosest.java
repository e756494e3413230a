// Stand-in for Minecraft's EntityAIWatchClosest, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;

public class EntityAIWatchClosest extends EntityAIBase {
    public EntityAIWatchClosest(EntityLiving entity, Class<? extends Entity> watchTarget, float maxDistance) {
        this(entity, watchTarget, maxDistance, 0.02F);
    }

    public EntityAIWatchClosest(EntityLiving entity, Class<? extends Entity> watchTarget, float maxDistance, float chance) {
    }

    @Override
    public boolean func_75250_a() {
        return false;
    }
}
