package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.msabilities.AmenominakaAbility;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Handles Amenominaka ability bookkeeping.
 *
 * When a caster wearing a Rinne Sharingan form dies, all players transported
 * by their Amenominaka are force-returned immediately.
 */
public class AmenominakaReturnHandler {

    // ── Caster death → force-return all transported players ───────────────────

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Only the server copy of the death event proceeds, so the force-return runs once rather
        // than again on the client.
        if (event.getEntity().field_70170_p.field_72995_K) return;
        if (!(event.getEntity() instanceof EntityPlayer)) return;

        EntityPlayer player =
                (EntityPlayer) event.getEntity();

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b()) return;
        // Deaths while wearing any other dojutsu helmet leave transported players where they are.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        int form = ItemDynamicSharingan.getEffectiveForm(helmet);
        // Forms 4, 5 and 6 count as Rinne Sharingan; every other form returns early.
        boolean isRinneSharinganForm = (form == ItemDynamicSharingan.FORM_RINNE_SHARINGAN || form == ItemDynamicSharingan.FORM_RINNE_TOMOE || form == ItemDynamicSharingan.FORM_RINNEGAN);
        if (!isRinneSharinganForm) return;

        // Cancel all active transports and return players.
        AmenominakaAbility.forceReturnAll(player);
        System.out.println("[Amenominaka] Caster " + player.func_70005_c_()
                + " died — force-returning all transported players.");
    }
}
