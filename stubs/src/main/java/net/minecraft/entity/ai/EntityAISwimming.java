// Stand-in for Minecraft's EntityAISwimming, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityAISwimming extends EntityAIBase {
    public EntityAISwimming(EntityLiving entity) {
    }

    @Override
    public boolean func_75250_a() {
        return false;
    }
}
