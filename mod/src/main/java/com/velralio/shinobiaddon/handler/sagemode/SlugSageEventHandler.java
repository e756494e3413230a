/*
 * Drives two sage-mode jutsus each server tick for every player, calling the slug update and then
 * the axolotl update.
 */
package com.velralio.shinobiaddon.handler.sagemode;

import com.velralio.shinobiaddon.jutsu.sagemode.AxolotlSageModeJutsu;
import com.velralio.shinobiaddon.jutsu.sagemode.SlugSageModeJutsu;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class SlugSageEventHandler {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only run on server side, during START phase
        if (event.side == Side.CLIENT || event.phase != TickEvent.Phase.START) {
            return;
        }

        EntityPlayer player = event.player;

        // Both updates run for every player, in this order, during the START phase only.
        SlugSageModeJutsu.onUpdate(player);
        AxolotlSageModeJutsu.onUpdate(player);
    }
}
