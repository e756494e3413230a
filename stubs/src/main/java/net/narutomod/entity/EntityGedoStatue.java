// Stand-in for NarutoMod's EntityGedoStatue, written from this project's calls: the summoned statue.
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityGedoStatue {

    public static EntityLivingBase getThisEntity(World world) {
        for (Entity e : world.field_72996_f) {
            if (e instanceof EntityCustom && e.func_70089_S()) {
                return (EntityCustom) e;
            }
        }
        return null;
    }

    // No tailed beast is ever sealed into the statue here.
    public static boolean gotAll9Bijus() {
        return false;
    }

    public static class EntityCustom extends EntitySummonAnimal.Base {
        private boolean sitting;

        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase summoner) {
            super(summoner);
        }

        public EntityCustom(EntityLivingBase summoner, boolean sitting) {
            super(summoner);
            this.sitting = sitting;
        }

        public boolean isSitting() {
            return this.sitting;
        }

        public int getAge() {
            return this.field_70173_aa;
        }
    }
}
