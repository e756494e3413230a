// Stand-in for Minecraft's EntityShulkerBullet, written from this project's calls.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityShulkerBullet extends Entity {
    public EntityShulkerBullet(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.3125F, 0.3125F);
    }

    @Override
    protected void func_70088_a() {
    }

    /**
     * Saves nothing; Minecraft's saves owner and target.
     */
    @Override
    protected void func_70014_b(NBTTagCompound compound) {
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
    }
}
