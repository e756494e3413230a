package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Cancels attacks involving an entity trapped inside a tsukuyomi
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TsukuyomiCombatHandler {

    /**
     * HIGH priority cancels the attack before listeners at normal and lower priority act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingAttackEvent event) {
        // Only process on server side
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        EntityLivingBase target = event.getEntityLiving();
        // Stays null for sources without a living entity, e.g. falls, which are then checked only
        // against the target.
        EntityLivingBase attacker = null;

        // Get the attacker if it's a living entity
        if (event.getSource().func_76346_g() instanceof EntityLivingBase) {
            attacker = (EntityLivingBase) event.getSource().func_76346_g();
        }

        // Check if TARGET is trapped - prevent them from taking damage
        if (ItachiTsukuyomi.isTrappedInTsukuyomi(target)) {
            // Returning here skips the attacker check, since the attack is already cancelled.
            event.setCanceled(true);
            return;
        }

        // Check if ATTACKER is trapped - prevent them from dealing damage
        if (attacker != null && ItachiTsukuyomi.isTrappedInTsukuyomi(attacker)) {
            event.setCanceled(true);
        }
    }

}
