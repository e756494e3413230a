/*
 * Launches one flute-notes entity from the user on each cast, with a zero powerup delay and a max
 * power of 1.
 */
package com.velralio.shinobiaddon.jutsu.flute;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.flute.EntityFluteNotes;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/**
 * Flute Jutsu: Simple Melody
 *
 * Sends out flute notes from the user.
 */
public class SimpleMelodyJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Only the server spawns the entity; on the client the method still returns true but does
        // nothing.
        if (!entity.field_70170_p.field_72995_K) {
            entity.field_70170_p.func_72838_d(new EntityFluteNotes(entity.field_70170_p, entity));
        }
        return true;
    }

    @Override
    public float getPowerupDelay() {
        return 0F;
    }

    @Override
    public float getMaxPower() {
        return 1F;
    }

    public float getBasePower() {
        return 1F;
    }
}
