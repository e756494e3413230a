package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Copies jutsu cast by locked-on targets.
 * Consumes chakra equal to the jutsu when copying.
 */
public class SharinganCopyHandler {

    /**
     * Fires when any living entity casts a jutsu. The event's entity is the caster being copied
     * from.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onCastJutsu(ItemJutsu.LivingCastJutsuEvent event) {
        EntityLivingBase target = event.getEntityLiving();

        // Server only. This also makes the WorldServer cast below valid.
        if (target.field_70170_p.field_72995_K) return;

        // Skip if jutsu cannot be copied
        if (!event.jutsuenum.jutsu.canBeCopied()) return;

        WorldServer world = (WorldServer) target.field_70170_p;

        // Check all players to see if anyone has this entity locked
        for (EntityPlayerMP player : world.func_73046_m().func_184103_al().func_181057_v()) {

            // Get active Dojutsu helmet from custom slot
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) continue;

            // Check if active
            if (!ItemDynamicSharingan.isActive(helmet)) continue;

            // Forms 4, 5 and 6 cannot copy
            int form = ItemDynamicSharingan.getEffectiveForm(helmet);
            boolean isSharingan = (form != ItemDynamicSharingan.FORM_RINNEGAN && form != ItemDynamicSharingan.FORM_RINNE_TOMOE && form != ItemDynamicSharingan.FORM_RINNE_SHARINGAN);
            if (!isSharingan) continue;

            // Check if this player has locked onto this entity and system is enabled
            if (!SharinganLockOnHandler.hasTarget(player)) continue;
            // Reference comparison: the locked target must be this exact entity.
            if (SharinganLockOnHandler.getTarget(player) != target) continue;
            if (!SharinganLockOnHandler.isSystemEnabled(player)) continue;

            // Get the jutsu instance for this player from their inventory
            Item item = event.jutsuenum.getType().getItem();
            if (!(item instanceof ItemJutsu.Base)) continue;

            // The copier must already own the matching jutsu item. Its stack is what runs the
            // copy.
            ItemStack jutsuStack = ProcedureUtils.getMatchingItemStack(player, item);
            if (jutsuStack == null) continue;

            // Check if player has enough chakra
            Chakra.Pathway chakra = Chakra.pathway(player);
            // Cost scales with the cast power, e.g. chakraUsage 50 at power 2 costs 100.
            double cost = event.jutsuenum.chakraUsage * event.power;

            if (chakra.getAmount() < cost) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra to copy!"), true);
                continue;
            }

            // Copy and execute the jutsu for this player (use the actual jutsu instance from inventory)
            boolean success = event.jutsuenum.jutsu.createJutsu(jutsuStack, player, event.power);
            // Chakra is taken only after a successful copy, so a failed createJutsu costs nothing.
            if (success) {
                // Consume chakra equal to jutsu cost
                chakra.consume(cost);

                // Show feedback with jutsu name
                String jutsuName = event.jutsuenum.unlocalizedName.replace("_", " ");
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Copied: " + TextFormatting.WHITE + jutsuName
                ), true);
            }
        }
    }
}
