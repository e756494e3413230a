// Stand-in for NarutoMod's EntityTailedBeast, written from this project's calls: the tailed beasts' base.
package net.narutomod.entity;

import net.minecraft.entity.EntityCreature;
import net.minecraft.world.World;

public class EntityTailedBeast {

    public abstract static class Base extends EntityCreature {
        public Base(World world) {
            super(world);
        }
    }
}
