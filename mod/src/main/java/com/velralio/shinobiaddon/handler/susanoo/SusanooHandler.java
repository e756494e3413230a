package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.blaze.WrappingFireJutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Per-tick upkeep of a player's Susanoo on the server: eye strain and the dismount cooldown of the
 * custom Susanoo, and the countdown of Flame Wrapping Fire laid on it.
 */
public class SusanooHandler {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Once per tick, server side only.
        if (event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K) return;

        // A Dynamic Sharingan worn on the head ticks the Susanoo itself in its onArmorTick. A
        // Sharingan held elsewhere (a DynamicSlot slot) or none at all gets no armour tick, so
        // strain and the dismount cooldown are kept here instead.
        if (player.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b() != ItemDynamicSharingan.helmet) {
            SusanooAbilityInt.tickCustomSusanoo(player);
        }

        WrappingFireJutsu.tickFlameWrapping(player);
    }
}
