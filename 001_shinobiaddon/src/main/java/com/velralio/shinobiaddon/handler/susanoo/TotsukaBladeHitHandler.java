/*
 * On each living-hurt event where the damage source's entity is a player, checks that player's
 * main hand for the Totsuka Blade whose tag flag "susanoo_manifested" is true, and only then hands
 * attacker, target and stack to TotsukaBladeSealing.executeSealing. An action-bar message follows
 * only when that call reports an attempt. A nested client-side subscriber adds a blank line and
 * the string from TotsukaBladeSealing.getSealingInfo to the blade's tooltip, so sealing logic and
 * its display both live in that one class.
 */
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
 * Detects when the Totsuka Blade hits entities and executes sealing abilities
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class TotsukaBladeHitHandler {
    
    /**
     * HIGH priority makes this run before normal-priority hurt handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityHit(LivingHurtEvent event) {
        if (event.getSource().func_76346_g() instanceof EntityPlayer) {
            EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
            EntityLivingBase target = event.getEntityLiving();
            
            // Check if attacker is holding Totsuka Blade
            ItemStack heldItem = attacker.func_184614_ca();
            // The tag presence check comes first because reading a flag from a stack with no tag
            // would fail, and untagged blades never seal.
            if (heldItem.func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE && 
                heldItem.func_77942_o() && 
                heldItem.func_77978_p().func_74767_n("susanoo_manifested")) {
                
                // Execute sealing ability
                boolean sealingAttempted = TotsukaBladeSealing.executeSealing(attacker, target, heldItem);
                if (sealingAttempted) {
                    // The true argument sends the text to the action bar instead of chat.
                    attacker.func_146105_b(
                        new TextComponentString(TextFormatting.LIGHT_PURPLE + "Totsuka Blade - Sealing Strike!"),
                        true
                    );
                }
            }
        }
    }
    
    /**
     * Tooltip to show sealing information
     */
    @Mod.EventBusSubscriber(value = Side.CLIENT, modid = "shinobiaddon")
    public static class ClientHandler {
        
        @SubscribeEvent
        public static void onTooltip(ItemTooltipEvent event) {
            if (event.getItemStack().func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE) {
                // getSealingInfo needs a player, so tooltips built without one get no extra lines.
                if (event.getEntityPlayer() != null) {
                    String cooldownInfo = TotsukaBladeSealing.getSealingInfo(event.getEntityPlayer());
                    event.getToolTip().add("");
                    event.getToolTip().add(cooldownInfo);
                }
            }
        }
    }
}
