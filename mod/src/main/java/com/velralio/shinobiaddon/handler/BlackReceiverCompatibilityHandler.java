package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Compatibility handler between narutomod's Black Receiver and ShinobiAddon's Dynamic Dojutsu.
 *
 * Players carrying a Black Receiver have nausea removed when they own:
 *   - Dynamic Sharingan with Rinnegan unlocked
 *   - Dynamic Byakugan in its Tenseigan form
 * Players holding a base Rinnegan or Tenseigan are left to narutomod's own handling.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class BlackReceiverCompatibilityHandler {

    /**
     * Fires for every living entity each tick. Only server-side players go further.
     */
    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        // Works when ticksExisted % 20 == 8: once a second, but on a different tick from the % 20
        // == 0 checks in BaseDojutsuInterceptor.
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();

        // Check once per second (every 20 ticks) to reduce overhead
        if (player.field_70173_aa % 20 != 8) return;

        // If player doesn't have Black Receiver, do nothing
        if (!hasBlackReceiver(player)) return;

        // Creative mode bypass
        if (player.func_184812_l_()) return;

        // If player has base narutomod dojutsu, they're out of our management scope
        // Let Black Receiver's default nausea behavior apply
        if (hasBaseDojutsu(player)) return;

        // Player has only ShinobiAddon dojutsu - remove nausea if qualifying
        if (hasQualifyingDynamicDojutsu(player)) {
            // Only nausea is cleared, and only on checked ticks, so nausea applied in between can
            // last up to 20 ticks.
            if (player.func_70644_a(net.minecraft.init.MobEffects.field_76431_k)) {
                player.func_184589_d(net.minecraft.init.MobEffects.field_76431_k);
            }
        }
    }

    /**
     * Check if player has Black Receiver in inventory
     */
    private static boolean hasBlackReceiver(EntityPlayer player) {
        return net.narutomod.procedure.ProcedureUtils.hasItemInInventory(player,
            net.narutomod.item.ItemBlackReceiver.block);
    }

    /**
     * Check if player has any base narutomod dojutsu (Rinnegan/Tenseigan)
     */
    private static boolean hasBaseDojutsu(EntityPlayer player) {
        // Any base Rinnegan or Tenseigan anywhere in the inventory skips the removal, even when a
        // qualifying dynamic eye is also held.
        return net.narutomod.procedure.ProcedureUtils.hasItemInInventory(player, net.narutomod.item.ItemRinnegan.helmet) ||
               net.narutomod.procedure.ProcedureUtils.hasItemInInventory(player, net.narutomod.item.ItemTenseigan.helmet);
    }

    /**
     * Check if player has dynamic dojutsu with Rinnegan unlocked or Tenseigan
     */
    private static boolean hasQualifyingDynamicDojutsu(EntityPlayer player) {
        // Check if wearing Dynamic Sharingan with Rinnegan unlocked
        ItemStack helmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // A Dynamic Sharingan or Byakugan in the active helmet settles the answer, and the
        // inventory is not consulted then.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet);
        }

        // Check if wearing Dynamic Byakugan with Tenseigan
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isTenseigan(helmet);
        }

        // Check inventory for Dynamic Sharingan with Rinnegan
        ItemStack sharinganStack = net.narutomod.procedure.ProcedureUtils.getMatchingItemStack(player,
            ItemDynamicSharingan.helmet);
        // A null result and an empty stack both count as not found.
        if (sharinganStack != null && !sharinganStack.func_190926_b()) {
            if (ItemDynamicSharingan.isRinneganUnlocked(sharinganStack)) {
                return true;
            }
        }

        // Check inventory for Dynamic Byakugan with Tenseigan
        ItemStack byakuganStack = net.narutomod.procedure.ProcedureUtils.getMatchingItemStack(player,
            ItemDynamicByakugan.helmet);
        if (byakuganStack != null && !byakuganStack.func_190926_b()) {
            if (ItemDynamicByakugan.isTenseigan(byakuganStack)) {
                return true;
            }
        }

        return false;
    }
}
