package com.velralio.shinobiaddon.handler.water;

import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;

import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Forge event handler that protects entities riding a Water Beast from
 * two specific environmental damage sources.
 *
 * LivingAttackEvent fires at the very start of attackEntityFrom(), so
 * canceling it here stops the hit before any damage is applied.
 */
public class WaterBeastRiderProtectionHandler {

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        DamageSource source = event.getSource();
        // Compared by reference, so only these two static DamageSource instances are blocked;
        // every other source returns early and is handled normally.
        if (source != DamageSource.field_76369_e && source != DamageSource.field_76368_d) return;
        // Cancels only when func_184187_bx() returns an EntityWaterBeast; a null result fails
        // instanceof, so the hit goes through.
        if (event.getEntity().func_184187_bx() instanceof EntityWaterBeast) {
            event.setCanceled(true);
        }
    }
}
