package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.jutsu.abilities.TotsukaBladeSealing;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Totsuka Blade Hit Handler
 * - Handles sealing mechanics when players hit entities with Totsuka Blade
 * - Only triggers when Susanoo is manifested
 * Registers event listeners for:
 * - LivingHurtEvent (sealing mechanics)
 * - ItemTooltipEvent (sealing info, client only)
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TotsukaBladeHitHandler {
    
    /**
     * Handles entity hit events for Totsuka Blade sealing mechanics
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityHit(LivingHurtEvent event) {
        // Only damage whose source entity is a player can start a seal. HIGH priority runs this
        // before normal-priority listeners of the same event.
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        
        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
        EntityLivingBase target = event.getEntityLiving();
        
        // Only the stack from func_184614_ca is checked. A Totsuka Blade in the off hand never
        // seals.
        ItemStack heldItem = attacker.func_184614_ca();
        
        // Check if player is holding Totsuka Blade and if Susanoo is manifested
        if (heldItem.func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE &&
            heldItem.func_77942_o() &&
            heldItem.func_77978_p().func_74767_n("susanoo_manifested")) {
            
            // Try to execute sealing mechanics
            boolean sealingAttempted = TotsukaBladeSealing.executeSealing(attacker, target, heldItem);
            
            // Only the message depends on the result. The damage event itself is not cancelled or
            // changed here.
            if (sealingAttempted) {
                // Show sealing message to attacker
                attacker.func_146105_b(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "Totsuka Blade - Sealing Strike!"
                ), true);
            }
        }
    }
    
    /**
     * Client-side tooltip handler
     */
    @Mod.EventBusSubscriber(value = Side.CLIENT, modid = "dynamicdojutsu")
    public static class ClientHandler {
        
        @SubscribeEvent
        public static void onTooltip(ItemTooltipEvent event) {
            // The null check skips tooltips built without a player, because the cooldown text is
            // looked up per player.
            if (event.getItemStack().func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE &&
                event.getEntityPlayer() != null) {
                
                // Get sealing cooldown information
                String cooldownInfo = TotsukaBladeSealing.getSealingInfo(event.getEntityPlayer());
                // The empty line separates the cooldown text from the rest of the tooltip.
                event.getToolTip().add("");
                event.getToolTip().add(cooldownInfo);
            }
        }
    }
}
