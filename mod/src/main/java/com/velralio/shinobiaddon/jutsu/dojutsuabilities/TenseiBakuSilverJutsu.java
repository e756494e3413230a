/*
 * Spawns a silver beam entity at the caster's charged power on the server and returns whether the
 * world accepted it, with no sound, unlike the gold beam.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public class TenseiBakuSilverJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Client-side calls return false without spawning anything.
        if (entity.field_70170_p.field_72995_K) return false;

        // Spawn the Tensei Baku Silver beam entity
        EntityTenseiBakuSilverCustom beam = new EntityTenseiBakuSilverCustom(entity.field_70170_p, entity, power);
        return entity.field_70170_p.func_72838_d(beam);
    }

    @Override
    public float getPowerupDelay() {
        // Delay 35 and cap 60, against 10 and 100 for the gold beam.
        return 35;
    }

    @Override
    public float getMaxPower() {
        return 60f;
    }

    public float getBasePower() {
        return 5;
    }
}
