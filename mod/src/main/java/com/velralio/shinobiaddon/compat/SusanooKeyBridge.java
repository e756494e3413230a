package com.velralio.shinobiaddon.compat;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Forwards the Susanoo key press (server side only) to ItemDynamicSharingan
 * when the player's active dojutsu helmet is the dynamic Sharingan.
 */
public class SusanooKeyBridge {

	/**
	 * Returns without effect on the client world, for non-player entities and for spectators, so
	 * only a server-side player reaches the Sharingan logic.
	 */
	public static void handle(Entity entity, World world, boolean is_pressed) {
		if (world.field_72995_K)
			return;
		if (!(entity instanceof EntityPlayer))
			return;
		EntityPlayer player = (EntityPlayer) entity;
		if (player.func_175149_v())
			return;

		// The empty-stack check runs before the item comparison, so a player with no active
		// dojutsu helmet returns early.
		ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
		if (helmet.func_190926_b())
			return;
		if (helmet.func_77973_b() != ItemDynamicSharingan.helmet)
			return;

		ItemDynamicSharingan.trySusanooKeyPress(player, helmet, is_pressed);
	}
}
