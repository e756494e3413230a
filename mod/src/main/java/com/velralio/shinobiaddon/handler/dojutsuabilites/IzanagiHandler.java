/*
 * Forwards two server events to the Izanagi and Izanami logic. Each player tick at the END phase
 * calls IzanagiAbility.tickIzanagi while the ability is active. Each player death is first offered
 * to IzanamiGenjutsuHandler.shouldPreventDeath and then to IzanagiAbility.triggerIzanagi, and
 * either one returning true cancels the death.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class IzanagiHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        if (IzanagiAbility.isIzanagiActive(player)) {
            IzanagiAbility.tickIzanagi(player);
        }
    }

    /**
     * HIGHEST priority runs this listener ahead of lower-priority death listeners, so a cancel
     * here happens before they see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        EntityPlayer player = (EntityPlayer) event.getEntityLiving();

        // Checked before Izanagi so a countered Izanami takes precedence. shouldPreventDeath is
        // not a pure check: it also moves the player and raises health.
        if (IzanamiGenjutsuHandler.shouldPreventDeath(event.getEntityLiving())) {
            event.setCanceled(true);
            return;
        }

        if (IzanagiAbility.isIzanagiActive(player)) {
            // A false result leaves the event uncancelled, so the death goes ahead.
            boolean deathPrevented = IzanagiAbility.triggerIzanagi(player);

            if (deathPrevented) {
                event.setCanceled(true);
                System.out.println("[Izanagi] Death prevented for " +
                        player.func_70005_c_() + " - reality rewritten!");
            }
        }
    }
}
