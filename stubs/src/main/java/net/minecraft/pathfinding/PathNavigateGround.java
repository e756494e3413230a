// Stand-in for Minecraft's PathNavigateGround, written from this project's calls: present; finds no paths.
package net.minecraft.pathfinding;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class PathNavigateGround extends PathNavigate {
    private boolean canSwim;

    public PathNavigateGround(EntityLiving entity, World worldIn) {
        super(entity, worldIn);
    }

    public void func_179693_d(boolean canSwim) {
        this.canSwim = canSwim;
    }
}
