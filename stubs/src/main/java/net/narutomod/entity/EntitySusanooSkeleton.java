// Stand-in for NarutoMod's EntitySusanooSkeleton, written from this project's calls: the skeletal Susanoo
// (half or full body).
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntitySusanooSkeleton {

    public static class EntityCustom extends EntitySusanooBase {
        private boolean fullBody;

        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase owner) {
            super(owner);
        }

        public boolean isFullBody() {
            return this.fullBody;
        }
    }
}
