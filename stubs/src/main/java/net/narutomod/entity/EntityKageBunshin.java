// Stand-in for NarutoMod's EntityKageBunshin, written from this project's calls: shadow clones of a
// summoner.
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityKageBunshin {

    public static boolean isPlayerClone(Entity entity) {
        return entity instanceof EC && ((EC) entity).getSummoner() instanceof net.minecraft.entity.player.EntityPlayer;
    }

    public static class EC extends EntityClone.Base {
        public EC(World world) {
            super(world);
        }

        public EC(EntityLivingBase summoner) {
            super(summoner);
        }
    }
}
