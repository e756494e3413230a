/*
 * Plays a wind sound at the caster and then spawns one FUTON stream that knocks targets back. Its
 * width, range and damage grow linearly with charged power, capped at 10. The stream is spawned
 * only on the server world; on the client the method returns false and nothing happens.
 */
package com.velralio.shinobiaddon.jutsu.bashosen;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenStream;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

/**
 * Coil of Wind — Bashosen (芭蕉扇)
 *
 * Fires a wind stream using EntityBashosenStream with FUTON element type
 * and knockback.
 *
 * Power scaling (0–10):
 *   damage  : power * 5
 *   range   : 40 → 45 blocks
 *   knockback: 3 (fixed)
 *   thickness (hitbox) : 4.5 → 5.3
 */
public class CoilOfWindJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        // Wind blast sound
        SoundEvent windSound = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:futon_rasengan"));
        // If the sound lookup returns null, the sound is skipped, but the stream is still spawned.
        if (windSound != null)
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    windSound, SoundCategory.PLAYERS, 5f, 0.85f);

        EntityBashosenStream stream = new EntityBashosenStream(entity);
        stream.maxLife            = 80;
        // The hitbox width grows 0.08 per point of power: 4.5 at p=0 and 5.3 at p=10.
        stream.field_70130_N      = 4.5 + power * 0.08;
        // Range is 40 blocks at p=0 and 45 at p=10.
        stream.range              = 40 + power * 0.5;
        // There is no base damage, so p=0 deals 0 and p=10 deals 50.
        stream.damage             = power * 5f;
        stream.streamColor        = 0xFFEEEEEE;  // silver-white wind
        stream.particleColor      = 0xFFF3F6F4;
        stream.jutsuType          = ItemJutsu.JutsuEnum.Type.FUTON;
        // Fire stays off with a zero duration. A fixed knockback of strength 3 takes its place.
        stream.setFire            = false;
        stream.fireDuration       = 0;
        stream.applyKnockback     = true;
        stream.knockbackStrength  = 3f;
        stream.visualParticleType = Particles.Types.SMOKE;
        // The loop sound uses the same key as the one-shot sound played above.
        stream.loopSoundKey       = "narutomod:futon_rasengan"; // wind loop

        entity.field_70170_p.func_72838_d(stream);
        return true;
    }

    @Override public float getPowerupDelay() { return 40; }
    /**
     * Caps power at 10, which bounds width, range and damage at the p=10 values above.
     */
    @Override public float getMaxPower()     { return 10; }
}
