// Stand-in for NarutoMod's EntitySummonAnimal, written from this project's calls: summoned animals bound
// to the one who summoned them.
package net.narutomod.entity;

import java.util.UUID;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * Keeps the summoner's UUID and saves it under SummonerId only when it is set. An animal built
 * from a world alone has a null owner until NBT loading supplies one.
 */
public class EntitySummonAnimal {

    public abstract static class Base extends EntityCreature {
        private UUID ownerId;

        public Base(World world) {
            super(world);
        }

        public Base(EntityLivingBase summoner) {
            this(summoner.field_70170_p);
            this.ownerId = summoner.func_110124_au();
            this.func_70012_b(summoner.field_70165_t, summoner.field_70163_u, summoner.field_70161_v, summoner.field_70177_z, 0.0f);
        }

        public UUID getOwnerId() {
            return this.ownerId;
        }

        @Override
        public void func_70014_b(NBTTagCompound compound) {
            super.func_70014_b(compound);
            if (this.ownerId != null) {
                compound.func_186854_a("SummonerId", this.ownerId);
            }
        }

        @Override
        public void func_70037_a(NBTTagCompound compound) {
            super.func_70037_a(compound);
            if (compound.func_186855_b("SummonerId")) {
                this.ownerId = compound.func_186857_a("SummonerId");
            }
        }
    }
}
