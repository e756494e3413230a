package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.EightTrigrams64PalmsAbility;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Counts the palms of the Eight Trigrams 64 Palms stance: every melee hit a player lands while the
 * stance is active goes to EightTrigrams64PalmsAbility.onPlayerHitEntity. The stance timer and the
 * cooldown are ticked elsewhere (the Byakugan helmet and ShinobiTickHandler).
 */
public class Sixty4PalmsEventHandler {

    /**
     * Set while a strike is being handled. The strike deals its own bonus damage from the same
     * player, which fires this event again; that nested hit is not another palm.
     */
    private boolean handlingStrike = false;

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (handlingStrike) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        // Only direct hits count: the player must be the immediate source, not a projectile's
        // owner.
        Entity source = event.getSource().func_76364_f();
        if (!(source instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) source;
        if (player == event.getEntityLiving()) return;
        if (!EightTrigrams64PalmsAbility.isStanceActive(player)) return;

        handlingStrike = true;
        try {
            EightTrigrams64PalmsAbility.onPlayerHitEntity(player, event.getEntityLiving(), event.getAmount());
        } finally {
            handlingStrike = false;
        }
    }
}
