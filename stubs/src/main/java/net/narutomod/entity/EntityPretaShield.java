// Stand-in for NarutoMod's EntityPretaShield, written from this project's calls: the Preta Path shield.
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityPretaShield {

    public static class EntityCustom extends EntityShieldBase {
        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase summoner) {
            super(summoner);
        }
    }
}
