// Stand-in for Minecraft's PathNavigate, written from this project's calls: present; finds no paths.
package net.minecraft.pathfinding;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public abstract class PathNavigate {
    protected EntityLiving field_75515_a;
    protected World field_75513_b;

    public PathNavigate(EntityLiving entity, World worldIn) {
        this.field_75515_a = entity;
        this.field_75513_b = worldIn;
    }

    public boolean func_75497_a(Entity entity, double speed) {
        // Finds no path and returns false; vanilla computes a path toward the entity.
        return false;
    }

    @Nullable
    public Path func_75505_d() {
        return null;
    }

    public void func_75499_g() {
    }

    public void func_75501_e() {
    }
}
