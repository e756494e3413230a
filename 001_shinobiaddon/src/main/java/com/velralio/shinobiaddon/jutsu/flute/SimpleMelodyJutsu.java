/*
 * Spawns a flute notes entity for any living caster, not just players, with no charge-up and no
 * chakra cost.
 */
package com.velralio.shinobiaddon.jutsu.flute;

import com.velralio.shinobiaddon.entity.flute.EntityFluteNotes;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemJutsu;

/**
 * Spawns a flute notes entity for the user (server side only).
 */
public class SimpleMelodyJutsu implements ItemJutsu.IJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        if (!entity.field_70170_p.field_72995_K) {
            entity.field_70170_p.func_72838_d(new EntityFluteNotes(entity.field_70170_p, entity));
        }
        // Reports success on every call, including client-side calls that spawn nothing.
        return true;
    }

    public float getPowerupDelay() { return 0f; }

    public float getMaxPower() { return 1f; }

    public float getBasePower() { return 1f; }
}
