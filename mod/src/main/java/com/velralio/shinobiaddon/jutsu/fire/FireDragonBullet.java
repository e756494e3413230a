/*
 * Casts a fire dragon projectile. A cast below the configured minimum power, or made off the
 * ground when the config demands footing, fails with no effect. Otherwise the dragon sound plays
 * at the caster and one dragon entity is spawned with the cast power.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityFireDragon;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;

/**
 * Fire Dragon Bullet: spawns a fire dragon entity.
 */
public class FireDragonBullet implements ShinobiJutsuCallback {

    @Override
    public boolean canBeCopied() { return true; }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Check minimum power
        if (power < FireJutsuConfig.fireDragonBullet_minCastPower) {
            return false;
        }

        // Check if requires being on ground
        if (FireJutsuConfig.fireDragonBullet_requireOnGround && !entity.field_70122_E) {
            return false;
        }

        // Play sound
        entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                ShinobiAddonSounds.DRAGON_FLAME_BULLET, SoundCategory.PLAYERS, 1.0F, 1.0F);

        // The cast power goes to the dragon entity unchanged; the minimum-power and ground checks
        // above are the only gates on the cast.
        entity.field_70170_p.func_72838_d(new EntityFireDragon.EC(entity, power));
        return true;
    }

    public float getBasePower() { return FireJutsuConfig.fireDragonBullet_basePower; }
    
    @Override
    public float getPowerupDelay() { return FireJutsuConfig.fireDragonBullet_powerupDelay; }
    
    @Override
    public float getMaxPower() { return FireJutsuConfig.fireDragonBullet_maxPower; }
}
