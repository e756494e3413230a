/*
 * Plays a thunder sound at the caster, then spawns one lightning aura entity there, configured
 * from the charged power. The class only sets and spawns the aura. It returns false on the client
 * world.
 */
package com.velralio.shinobiaddon.jutsu.bashosen;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenLightningAura;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

/**
 * Coil of Lightning — Bashosen (芭蕉扇)
 *
 * Creates a persistent aura that discharges lightning arcs in bursts.
 *
 * Power scaling:
 *   arc interval : 8 ticks @ p=0 → 6 ticks @ p=20  (more frequent)
 *   arcs/burst   : 8 → 14
 *   radius       : 8 → 16 blocks
 *   damage       : 10 → 20 per hit
 */
public class CoilOfLightningJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        SoundEvent thunder = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:lightning_shoot"));
        if (thunder != null)
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    thunder, SoundCategory.PLAYERS, 5f, 0.6f);

        EntityBashosenLightningAura aura = new EntityBashosenLightningAura(entity);
        // Lifetime grows 2 ticks per point of power: 60 at p=0, 100 at p=20.
        aura.lifetime      = 60 + (int)(power * 2);
        // The int cast truncates power*0.1, so the interval drops one tick per 10 power: 8 at p=0,
        // 7 at p=10, 6 at p=20. Math.max keeps it at 3 or higher.
        aura.arcInterval   = Math.max(3, 8 - (int)(power * 0.1f));
        // The int cast floors the bonus: p=20 gives 20*0.3=6 extra arcs, for 14 per burst.
        aura.arcsPerBurst  = 8 + (int)(power * 0.3f);
        aura.radius        = 8 + power * 0.4f;
        aura.damage        = 10 + power * 0.5f;
        aura.arcColor      = 0xFFFFFF44; // yellow lightning

        entity.field_70170_p.func_72838_d(aura);
        return true;
    }

    @Override public float getPowerupDelay() { return 20; }
    /**
     * A maximum power of 20 matches the p=20 figures traced above.
     */
    @Override public float getMaxPower()     { return 20; }
}
