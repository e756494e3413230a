// Stand-in for NarutoMod's EntityItachi, written from this project's calls: the Itachi mob.
package net.narutomod.entity;

import net.minecraft.entity.EntityCreature;
import net.minecraft.world.World;

public class EntityItachi {

    public static class EntityCustom extends EntityCreature {
        public EntityCustom(World world) {
            super(world);
        }
    }
}
