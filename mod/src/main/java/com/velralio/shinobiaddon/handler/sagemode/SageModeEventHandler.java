package com.velralio.shinobiaddon.handler.sagemode;

import com.velralio.shinobiaddon.jutsu.sagemode.AxolotlSageModeJutsu;
import com.velralio.shinobiaddon.jutsu.sagemode.SlugSageModeJutsu;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Server-side handler for Sage Mode jutsu tick processing.
 * 
 * This handler delegates to existing Sage Mode jutsu classes (SlugSageModeJutsu, 
 * AxolotlSageModeJutsu) at the start of every server-side player tick.
 */
public class SageModeEventHandler {

	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs on the server only and only in the START phase, so both jutsu updates see the
		// player's state before the rest of that player's tick.
		if (event.side == Side.CLIENT || event.phase != TickEvent.Phase.START) return;

		EntityPlayer player = event.player;

		// Delegate tick processing to the existing Sage Mode jutsu classes
		SlugSageModeJutsu.onUpdate(player);
		// Both updates run on every such tick in this order: Slug first, then Axolotl, for the
		// same player.
		AxolotlSageModeJutsu.onUpdate(player);
	}
}
