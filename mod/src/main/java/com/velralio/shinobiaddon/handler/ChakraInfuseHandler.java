package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPacketTitle;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.narutomod.Chakra;

/**
 * Handles the server-side logic for the DynamicDojutsu ChakraInfuse action.
 *
 * Action:   Transform the player's held-item stack into its chakra-infused
 *           equivalent, regardless of stack size, consuming chakra per item.
 * Side:     SERVER only.
 * Feedback: Translated action-bar message via SPacketTitle ACTIONBAR.
 */
public class ChakraInfuseHandler {

    /** Immutable entry: which output item and how much chakra each input item costs. */
    private static final class Entry {
        /**
         * Both fields are final and set once, so an Entry can be shared by every call without
         * copying.
         */
        final Item output;
        final double chakraPerItem;
        Entry(Item output, double chakraPerItem) {
            this.output = output;
            this.chakraPerItem = chakraPerItem;
        }
    }

    /**
     * Input item → (output item, chakra cost per item).
     * All unmapped items are rejected.
     */
    private static final Map<Item, Entry> INFUSION_MAP = new HashMap<>();
    static {
        // Keys are the input items; an input may appear only once, since a second put for the same
        // key replaces the first entry.
        INFUSION_MAP.put(ShinobiAddonItems.CLOTH,       new Entry(ShinobiAddonItems.CHAKRA_INFUSED_CLOTH,        50.0));
        INFUSION_MAP.put(Items.field_151042_j,          new Entry(ShinobiAddonItems.CHAKRA_INFUSED_IRON,         100.0));
        INFUSION_MAP.put(ShinobiAddonItems.STEEL_INGOT, new Entry(ShinobiAddonItems.CHAKRA_INFUSED_STEEL,        200.0));
        // chakra_infused_iron has no entry → cannot be infused again.
    }

    /**
     * Execute the infusion for {@code player}.
     *
     * @param player the sending player (never null)
     */
    public static void handle(EntityPlayerMP player) {
        // Only the main hand is read, so a stack in the off hand is never infused.
        ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);

        // 1. Empty hand — silent no-op (no message, nothing to confirm or deny).
        if (held.func_190926_b()) return;

        // 2. Item not in map — action-bar error.
        Entry entry = INFUSION_MAP.get(held.func_77973_b());
        if (entry == null) {
            sendActionBar(player,
                new TextComponentTranslation("dynamicdojutsu.infuse.not_infusable"));
            return;
        }

        // The whole stack is converted at once. For example, 64 items at 100.0 each cost 6400.0
        // chakra.
        int  count     = held.func_190916_E();
        double totalCost = entry.chakraPerItem * count;

        // 3. Insufficient chakra — names the exact numerical requirement.
        if (Chakra.pathway(player).getAmount() < totalCost) {
            // The cost is cast to int only for display, which truncates any fractional part.
            sendActionBar(player,
                new TextComponentTranslation("dynamicdojutsu.infuse.no_chakra", (int) totalCost));
            return;
        }

        // 4. Success — deduct, swap, confirm.
        Chakra.pathway(player).consume(totalCost);
        // The slot gets a fresh stack of the output item with the same count, so nothing else from
        // the input stack carries over.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(entry.output, count));
        sendActionBar(player,
            new TextComponentTranslation("dynamicdojutsu.infuse.success", count));
    }

    /** Sends {@code message} to the player's action bar via {@link SPacketTitle}. */
    private static void sendActionBar(EntityPlayerMP player, ITextComponent message) {
        player.field_71135_a.func_147359_a(
            new SPacketTitle(SPacketTitle.Type.ACTIONBAR, message));
    }
}
