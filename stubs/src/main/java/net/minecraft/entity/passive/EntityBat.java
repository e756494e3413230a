// Stand-in for Minecraft's EntityBat, written from this project's calls.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityBat extends EntityLiving {
    public EntityBat(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 0.9F);
    }
}
