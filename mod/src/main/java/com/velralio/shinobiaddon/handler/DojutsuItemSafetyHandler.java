package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Prevents loss of the three main dynamic dojutsu helmets:
 *
 *  Tossing — if a player drops a dojutsu item, the throw is cancelled and the
 *  item is returned to the player's own inventory. If their inventory is full
 *  the toss goes ahead, so the stack stays in the world as a dropped item.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class DojutsuItemSafetyHandler {

	@SubscribeEvent
	public static void onItemToss(ItemTossEvent event) {
		EntityPlayer player = event.getPlayer();
		// The toss is handled on the server only; client-side events pass through unchanged.
		if (player == null || player.field_70170_p.field_72995_K) return;
		ItemStack stack = event.getEntityItem().func_92059_d();
		if (!isProtectedDojutsu(stack)) return;

		// Cancelling the event stops the dropped entity from staying in the world; the stack goes
		// back to the inventory, or the toss goes ahead below if there is no room.
		event.setCanceled(true);

		ItemStack toReturn = stack.func_77946_l();
		if (!player.field_71071_by.func_70441_a(toReturn)) {
			// Inventory full — let the toss go ahead so the stack stays in the world as a saved entity.
			event.setCanceled(false);
			player.func_146105_b(
				new TextComponentString(TextFormatting.YELLOW +
					"Your inventory is full — the dojutsu item was dropped; pick it up once you free up space."),
				false);
		}
	}

	/**
	 * Empty stacks are never protected. Items are matched by identity against the three helmet
	 * items.
	 */
	private static boolean isProtectedDojutsu(ItemStack stack) {
		if (stack.func_190926_b()) return false;
		Item item = stack.func_77973_b();
		return item == ItemDynamicSharingan.helmet
			|| item == ItemDynamicByakugan.helmet
			|| item == ItemDynamicKetsuryugan.helmet;
	}
}
