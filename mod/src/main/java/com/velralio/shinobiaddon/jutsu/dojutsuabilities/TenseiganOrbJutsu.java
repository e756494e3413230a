/*
 * A jutsu callback that fires one Tenseigan orb projectile on the server. The item-based entry
 * takes the caster's look direction and passes it to the direction-based entry, which spawns the
 * orb with a fixed speed and no spread. Power stays fixed at 1.0 with no charge-up delay.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiganOrb;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.Vec3d;

public class TenseiganOrbJutsu implements ShinobiJutsuCallback {

    /**
     * Both values are passed to shoot: the launch speed and a spread of 0, so the orb flies
     * exactly along the given direction.
     */
    private static final float VELOCITY = 0.95f;
    private static final float INACCURACY = 0.0f;

    @Override
    public boolean createJutsu(ItemStack item, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        Vec3d lookVec = entity.func_70040_Z();
        return this.createJutsu(entity, lookVec.field_72450_a, lookVec.field_72448_b, lookVec.field_72449_c, power);
    }

    /**
     * Returns false on the client; on the server it returns whether the world accepted the spawned
     * projectile.
     */
    public boolean createJutsu(EntityLivingBase entity, double x, double y, double z, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        EntityTenseiganOrb projectile = new EntityTenseiganOrb(entity.field_70170_p, entity);
        projectile.shoot(x, y, z, VELOCITY, INACCURACY);
        return entity.field_70170_p.func_72838_d(projectile);
    }

    public float getBasePower() {
        return 1.0f;
    }

    @Override
    public float getMaxPower() {
        return 1.0f;
    }

    @Override
    public float getPowerupDelay() {
        return 0.0f;
    }
}
