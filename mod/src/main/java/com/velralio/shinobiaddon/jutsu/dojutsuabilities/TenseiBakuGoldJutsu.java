/*
 * Spawns a gold beam entity owned by the caster at the charged power, on the server only, and
 * reports whether the world accepted it. Only after a successful spawn does it look up the laser
 * sound by name and play it two blocks above the caster's feet. The charge delay, maximum power
 * and base power are fixed values given to the jutsu callback.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuGoldCustom;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public class TenseiBakuGoldJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // On the client world no beam is created and false is returned, so only the server call
        // spawns the entity.
        if (entity.field_70170_p.field_72995_K) return false;

        // Spawn the Tensei Baku Gold beam entity
        EntityTenseiBakuGoldCustom beam = new EntityTenseiBakuGoldCustom(entity.field_70170_p, entity, power);
        boolean spawned = entity.field_70170_p.func_72838_d(beam);

        if (spawned) {
            // Play laser sound (volume 4.0)
            SoundEvent laserSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:laser"));
            // The registry lookup gives null when no sound with that name is registered; the sound
            // is then skipped and the spawn still counts as a success.
            if (laserSound != null) {
                entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u + 2, entity.field_70161_v,
                        laserSound, SoundCategory.PLAYERS, 4.0f, 1.0f);
            }
        }

        return spawned;
    }

    @Override
    public float getPowerupDelay() {
        return 10;
    }

    @Override
    public float getMaxPower() {
        return 100f;
    }

    public float getBasePower() {
        return 10;
    }
}
