// Stand-in for Minecraft's EntityWolf, written from this project's calls.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityAgeable;
import net.minecraft.world.World;

public class EntityWolf extends EntityTameable {
    public EntityWolf(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.6F, 0.85F);
    }

    @Override
    public EntityWolf func_90011_a(EntityAgeable ageable) {
        EntityWolf child = new EntityWolf(this.field_70170_p);
        // The child is not marked tamed, unlike Minecraft.
        child.func_184754_b(this.func_184753_b());
        return child;
    }
}
