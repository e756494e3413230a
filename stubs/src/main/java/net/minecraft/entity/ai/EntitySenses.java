// Stand-in for Minecraft's EntitySenses, written from this project's calls.
package net.minecraft.entity.ai;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;

public class EntitySenses {
    private final EntityLiving entity;
    private final Set<Entity> seen = new HashSet<>();
    private final Set<Entity> unseen = new HashSet<>();

    public EntitySenses(EntityLiving entity) {
        this.entity = entity;
    }

    public void func_75523_a() {
        this.seen.clear();
        this.unseen.clear();
    }

    public boolean func_75522_a(Entity other) {
        if (this.seen.contains(other)) {
            return true;
        }
        if (this.unseen.contains(other)) {
            return false;
        }
        boolean canSee = this.entity.func_70685_l(other);
        (canSee ? this.seen : this.unseen).add(other);
        return canSee;
    }
}
