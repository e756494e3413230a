// Stand-in for NarutoMod's EntitySusanooClothed, written from this project's calls: the clothed Susanoo,
// with or without legs.
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntitySusanooClothed {

    public static class EntityCustom extends EntitySusanooBase {
        private boolean legs;

        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase owner) {
            this(owner, false);
        }

        public EntityCustom(EntityLivingBase owner, boolean legs) {
            super(owner);
            this.legs = legs;
        }

        public boolean hasLegs() {
            return this.legs;
        }
    }
}
