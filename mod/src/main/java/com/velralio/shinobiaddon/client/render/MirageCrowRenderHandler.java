/*
 * Hides other players on the client while their entity data holds a true "mirage_crow_active"
 * flag. It does this by cancelling both the main player render event and the specials render
 * event, and the local player is exempt from both.
 */
package com.velralio.shinobiaddon.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Mirage Crow invisibility on the client.
 * Cancels rendering for other players who have the effect flag set.
 * Always renders the local player.
 */
@SideOnly(Side.CLIENT)
@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
public class MirageCrowRenderHandler {

    /**
     * The key read from each player's entity data compound; the result depends only on the copy of
     * that data this client holds.
     */
    private static final String NBT_MIRAGE_CROW_ACTIVE = "mirage_crow_active";

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        EntityPlayer localPlayer = Minecraft.func_71410_x().field_71439_g;

        // Always render self
        if (player == localPlayer) return;

        if (isMirageCrowActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Applies the same flag check and self exemption to the specials pass, so a hidden player's
     * extras are cancelled too.
     */
    @SubscribeEvent
    public static void onRenderPlayerSpecialsPre(RenderPlayerEvent.Specials.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        EntityPlayer localPlayer = Minecraft.func_71410_x().field_71439_g;

        if (player == localPlayer) return;

        if (isMirageCrowActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Called once per event for each non-local player being drawn.
     */
    private static boolean isMirageCrowActive(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        return playerData.func_74767_n(NBT_MIRAGE_CROW_ACTIVE);
    }
}
