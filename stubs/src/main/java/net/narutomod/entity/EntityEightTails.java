// Stand-in for NarutoMod's EntityEightTails, written from this project's calls: the 8-tailed beast and its
// jinchuriki record.
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityEightTails {

    private static final EntityBijuManager<EntityCustom> BIJU_MANAGER = new EntityBijuManager<>(EntityCustom.class, 8);

    public static EntityBijuManager<EntityCustom> getBijuManager() {
        return BIJU_MANAGER;
    }

    public static class EntityCustom extends EntityTailedBeast.Base {
        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase summoner) {
            this(summoner.field_70170_p);
            this.func_70012_b(summoner.field_70165_t, summoner.field_70163_u, summoner.field_70161_v, summoner.field_70177_z, 0.0f);
        }
    }
}
