// Stand-in for NarutoMod's EntityCrow, written from this project's calls: the crow (a bat-like flyer).
package net.narutomod.entity;

import net.minecraft.entity.passive.EntityBat;
import net.minecraft.world.World;

public class EntityCrow {

    public static class EntityCustom extends EntityBat {
        public EntityCustom(World world) {
            super(world);
        }
    }
}
