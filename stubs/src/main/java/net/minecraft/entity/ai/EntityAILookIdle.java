// Stand-in for Minecraft's EntityAILookIdle, written from this project's calls: present, does nothing.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityAILookIdle extends EntityAIBase {
    public EntityAILookIdle(EntityLiving entity) {
    }

    @Override
    public boolean func_75250_a() {
        return false;
    }
}
