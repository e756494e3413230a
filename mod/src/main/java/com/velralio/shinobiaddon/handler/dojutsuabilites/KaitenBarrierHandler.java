/*
 * Makes a player with Kaiten active immune to attacks whose func_76364_f entity exists and is
 * someone other than the player, by cancelling the LivingAttackEvent. Attacks where that entity is
 * null are left to proceed.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KaitenAbility;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * There is no EventBusSubscriber annotation here and the listener is an instance method, so an
 * instance must be registered on the event bus for it to run.
 */
public class KaitenBarrierHandler {

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        EntityLivingBase target = event.getEntityLiving();

        // only server matters
        if (target.field_70170_p.field_72995_K) return;

        // only players
        if (!(target instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) target;

        // not using kaiten
        if (!KaitenAbility.isKaitenActive(player)) return;

        // player takes no damage from other entities
        DamageSource source = event.getSource();
        Entity attacker = source.func_76364_f();

        // Ignore world damage (fall, lava, void, etc.)
        if (attacker != null && attacker != player) {
            event.setCanceled(true);
            return;
        }
    }
}
