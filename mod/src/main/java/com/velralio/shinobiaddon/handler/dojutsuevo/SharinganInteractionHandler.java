package com.velralio.shinobiaddon.handler.dojutsuevo;

import com.velralio.shinobiaddon.gui.GuiSharinganShareConfirmation;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Handles right-click interactions for sharing a Dynamic Sharingan.
 *
 * SUPPORTED INTERACTIONS:
 * - Shift+Right-click another player while wearing a Dynamic Sharingan → Opens confirmation dialog
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SharinganInteractionHandler {

    /**
     * Handle shift+right-click on another player by a Sharingan user.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // These checks run on both sides, so the client and server agree on whether the
        // interaction is cancelled.
        EntityPlayer player = event.getEntityPlayer();
        Entity target = event.getTarget();

        // MUST be a player target and player MUST be sneaking
        if (!player.func_70093_af() || !(target instanceof EntityPlayer)) {
            return;
        }

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Only an active Dynamic Sharingan helmet qualifies; an empty dojutsu slot or another eye
        // ends the handler without cancelling.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        EntityPlayer targetPlayer = (EntityPlayer) target;

        // Target must be different player
        if (targetPlayer == player) {
            // Once past this point, the event is cancelled even if a later check refuses the
            // share. This stops the default interaction for every sneaking Sharingan attempt on
            // another player.
            return;
        }

        // Cancel the event to prevent default interaction
        event.setCanceled(true);

        // Check Sharingan state
        if (ItemDynamicSharingan.isOneEyed(helmet)) {
            // One-eyed Sharingan cannot be shared
            if (!player.field_70170_p.field_72995_K) player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan is already one-eyed!"));
            return;
        }

        // A tomoe level of 0 is treated as unawakened.
        if (ItemDynamicSharingan.getTomoeLevel(helmet) == 0) {
            // Unawakened Sharingan cannot be shared
            if (!player.field_70170_p.field_72995_K) player.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share an unawakened Sharingan!"));
            return;
        }

        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            // Eternal Mangekyo Sharingan cannot be shared
            if (!player.field_70170_p.field_72995_K) player.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share Eternal Mangekyo Sharingan!"));
            return;
        }

        // Check if target already has a helmet equipped
        ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);
        // Any active dojutsu helmet on the target blocks the share, not only a Sharingan.
        if (!targetHelmet.func_190926_b()) {
            if (!player.field_70170_p.field_72995_K) player.func_145747_a(new TextComponentString(TextFormatting.RED + targetPlayer.func_70005_c_() + " must remove their helmet first!"));
            return;
        }

        // Client-side only: open confirmation GUI
        if (player.field_70170_p.field_72995_K) {
            // The dialog is only opened here. Nothing is transferred in this handler.
            openShareConfirmationGUI(targetPlayer);
        }
    }

    /**
     * Open the confirmation GUI for sharing Sharingan.
     * Client-side only.
     */
    @SideOnly(Side.CLIENT)
    private static void openShareConfirmationGUI(EntityPlayer target) {
        // Because of @SideOnly, this method is absent on a dedicated server and must stay behind
        // the client check above.
        Minecraft.func_71410_x().func_147108_a(new GuiSharinganShareConfirmation(target));
    }
}
