// Stand-in for Minecraft's EntityAIWander, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityCreature;

public class EntityAIWander extends EntityAIBase {
    public EntityAIWander(EntityCreature creature, double speed) {
        this(creature, speed, 120);
    }

    public EntityAIWander(EntityCreature creature, double speed, int chance) {
    }

    @Override
    public boolean func_75250_a() {
        return false;
    }
}
