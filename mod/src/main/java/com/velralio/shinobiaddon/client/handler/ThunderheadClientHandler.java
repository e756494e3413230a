/*
 * Holds a client-wide active flag with a tick countdown. activate starts it and deactivate clears
 * it. onClientTick counts down at the end of each tick while a world and player exist and the game
 * is not paused, and clears the flag when the count reaches zero.
 */
package com.velralio.shinobiaddon.client.handler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-side handler for Thunderhead.
 * Tracks activation state and duration.
 */
@SideOnly(Side.CLIENT)
public class ThunderheadClientHandler {
	private static boolean active = false;
	private static int ticksRemaining = 0;

	public static void activate(int durationTicks) {
		active = true;
		ticksRemaining = durationTicks;
	}

	public static void deactivate() {
		active = false;
		ticksRemaining = 0;
	}

	public static boolean isActive() {
		return active;
	}

	@SubscribeEvent
	public void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!active)
			return;

		Minecraft mc = Minecraft.func_71410_x();
		if (mc.field_71441_e == null || mc.field_71439_g == null || mc.func_147113_T())
			return;

		// After activate(0) or a negative duration this block is skipped, so the flag stays set
		// until deactivate is called.
		if (ticksRemaining > 0) {
			ticksRemaining--;
			if (ticksRemaining <= 0) {
				active = false;
			}
		}
	}
}
