package com.velralio.shinobiaddon.jutsu.bashosen;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenStream;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemJutsu;

/**
 * Coil of Fire — Bashosen (芭蕉扇)
 *
 * Fires a continuous stream of katon fire using EntityBashosenStream with
 * KATON element type.
 *
 * Power scaling (0–10):
 *   stream width : 10 → 10.8
 *   range        : 40 → 45 blocks
 *   damage       : power * 4
 *   fire-duration: 5
 */
public class CoilOfFireJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        EntityBashosenStream stream = new EntityBashosenStream(entity);
        stream.maxLife            = 120;
        // At the max power of 10 this is 10.8, range is 45 and damage is 40.
        stream.field_70130_N      = 10.0 + power * 0.08;   // hitbox widens with power
        stream.range              = 40 + power * 0.5;
        stream.damage             = power * 4f;
        stream.streamColor        = 0xFFFF4500;  // orange core
        stream.particleColor      = 0xFFFF6600;
        stream.jutsuType          = ItemJutsu.JutsuEnum.Type.KATON;
        // Fire is set for 5 and there is no knockback, unlike the wind coil, which uses the same
        // stream entity.
        stream.setFire            = true;
        stream.fireDuration       = 5;
        stream.applyKnockback     = false;
        stream.loopSoundKey       = "narutomod:flamethrow"; // fire loop SFX

        entity.field_70170_p.func_72838_d(stream);
        return true;
    }

    @Override public float getPowerupDelay() { return 30; }
    @Override public float getMaxPower()     { return 10; }
}
