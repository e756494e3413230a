// Stand-in for NarutoMod's EntityBijuManager, written from this project's calls: which player is the
// jinchuriki of each tailed beast (the host seals a beast into a player).
package net.narutomod.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityBijuManager<T extends EntityTailedBeast.Base> {

    private static final List<EntityBijuManager<?>> MANAGERS = new ArrayList<>();
    private final Class<T> entityClass;
    private final int tails;
    private UUID jinchurikiId;
    private boolean hasLived;

    public EntityBijuManager(Class<T> entityClass, int tails) {
        this.entityClass = entityClass;
        this.tails = tails;
        MANAGERS.add(this);
    }

    public static boolean isJinchurikiOf(EntityLivingBase entity, Class<? extends EntityTailedBeast.Base> clazz) {
        for (EntityBijuManager<?> bm : MANAGERS) {
            if (bm.entityClass == clazz) {
                return bm.isJinchuriki(entity);
            }
        }
        return false;
    }

    public static int getTails(EntityLivingBase entity) {
        for (EntityBijuManager<?> bm : MANAGERS) {
            if (bm.isJinchuriki(entity)) {
                return bm.tails;
            }
        }
        return 0;
    }

    // host: makes the player this tailed beast's jinchuriki, as the game does when a beast is sealed into a player; a
    // player is the vessel of one beast at a time.
    public void setJinchurikiPlayer(EntityPlayer player) {
        for (EntityBijuManager<?> bm : MANAGERS) {
            if (bm.isJinchuriki(player)) {
                bm.jinchurikiId = null;
            }
        }
        this.jinchurikiId = player.func_110124_au();
    }

    private boolean isJinchuriki(EntityLivingBase entity) {
        return this.jinchurikiId != null && this.jinchurikiId.equals(entity.func_110124_au());
    }

    public boolean hasJinchuriki() {
        return this.jinchurikiId != null;
    }

    public boolean getHasLived() {
        return this.hasLived;
    }

    public T getEntityInWorld(World world) {
        for (Entity e : world.field_72996_f) {
            if (this.entityClass.isInstance(e) && e.func_70089_S()) {
                this.hasLived = true;
                return this.entityClass.cast(e);
            }
        }
        return null;
    }
}
