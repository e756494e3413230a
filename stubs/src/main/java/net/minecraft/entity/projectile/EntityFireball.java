// Stand-in for Minecraft's EntityFireball, written from this project's calls.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * Adds no flight, impact or saved data, unlike the game's fireball, which has all three.
 */
public abstract class EntityFireball extends Entity {
    public EntityFireball(World worldIn) {
        super(worldIn);
        this.func_70105_a(1.0F, 1.0F);
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
    }
}
