// Stand-in for Minecraft's EntityArmorStand, written from this project's calls: a living entity
// that wears what it is given.
package net.minecraft.entity.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityArmorStand extends EntityLivingBase {
    public EntityArmorStand(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 1.975F);
    }

    public EntityArmorStand(World worldIn, double x, double y, double z) {
        this(worldIn);
        this.func_70107_b(x, y, z);
    }
}
