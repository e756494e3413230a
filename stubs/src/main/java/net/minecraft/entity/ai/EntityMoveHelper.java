// Stand-in for Minecraft's EntityMoveHelper, written from this project's calls: present; the host
// moves no entity towards a wanted position.
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityMoveHelper {
    protected final EntityLiving field_75648_a;

    public EntityMoveHelper(EntityLiving entity) {
        this.field_75648_a = entity;
    }

    public void func_75641_c() {
    }
}
