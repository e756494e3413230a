// Stand-in for NarutoMod's EntityKingOfHell, written from this project's calls: a summoned creature.
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityKingOfHell {

    public static class EntityCustom extends EntitySummonAnimal.Base {
        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase summoner) {
            super(summoner);
        }
    }
}
