package com.velralio.shinobiaddon.stats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.item.ItemRyo10000;
import net.narutomod.item.ItemRyo1M;

/**
 * RyoWallet — Central access point for the ninja economy.
 *
 * Ryo is ninja currency at four denominations:
 * <ul>
 *   <li>100 Ryo</li>
 *   <li>1,000 Ryo</li>
 *   <li>10,000 Ryo</li>
 *   <li>1,000,000 Ryo</li>
 * </ul>
 */
public final class RyoWallet {

    /**
     * Key of the balance inside the PlayerPersisted compound; existing balances are stored under
     * this exact string.
     */
    public static final String KEY = "ryo_balance";

    private RyoWallet() {}

    // ── Core balance methods ──────────────────────────────────────────────────

    public static long getBalance(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74763_f(KEY);
    }

    public static void setBalance(EntityPlayer player, long amount) {
        // Negative amounts are clamped to 0, so the stored balance is never below zero.
        ShinobiPersistedData.get(player).func_74772_a(KEY, Math.max(0L, amount));
    }

    public static void deposit(EntityPlayer player, long ryo) {
        // Zero and negative deposits are ignored, so deposit can never lower the balance.
        if (ryo <= 0L) return;
        setBalance(player, getBalance(player) + ryo);
    }

    /**
     * Attempts to withdraw Ryo. Returns false and makes no changes if the player
     * cannot afford the full amount.
     */
    public static boolean withdraw(EntityPlayer player, long ryo) {
        long balance = getBalance(player);
        // There is no partial withdrawal: a shortfall leaves the balance as it was.
        if (balance < ryo) return false;
        setBalance(player, balance - ryo);
        return true;
    }

    // ── Inventory ↔ Balance transfers ────────────────────────────────────────

    /**
     * Scans the player's full inventory for all four Ryo item denominations
     * and removes them. The balance is not changed.
     *
     * @return the total Ryo value collected from inventory items
     */
    public static long collectFromInventory(EntityPlayer player) {
        long total = 0L;
        // Every slot is visited. Each Ryo stack is emptied in full, and other items stay where
        // they are.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_190926_b()) continue;
            long value = ryoValue(stack.func_77973_b());
            if (value > 0L) {
                // Value is the denomination times the stack count, e.g. 5 items of 1,000 add
                // 5,000.
                total += value * stack.func_190916_E();
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
            }
        }
        return total;
    }

    /**
     * Distributes {@code amount} Ryo as the largest possible Ryo item denominations
     * into the player's inventory. Whatever is not given as items is added to the balance.
     */
    public static void giveToInventory(EntityPlayer player, long amount) {
        // Largest denominations go first so the fewest items are handed out, e.g. 2,012,350 gives
        // 2×1M, 1×10,000, 2×1,000 and 3×100, and 50 goes to the balance.
        long remaining = amount;
        remaining = tryGiveDenom(player, 1_000_000L, remaining);
        remaining = tryGiveDenom(player, 10_000L,    remaining);
        remaining = tryGiveDenom(player, 1_000L,     remaining);
        remaining = tryGiveDenom(player, 100L,       remaining);
        // Value that did not fit as one denomination is retried as the next smaller one. Only what
        // is still left lands in the balance.
        if (remaining > 0L) {
            deposit(player, remaining);
        }
    }

    /**
     * Returns the Ryo not handed out as this denomination: the remainder below denom plus the
     * value of any units not placed.
     */
    private static long tryGiveDenom(EntityPlayer player, long denom, long amount) {
        Item item = itemForDenomination(denom);
        if (item == null || amount < denom) return amount;
        long items = amount / denom;
        while (items > 0) {
            // Each stack holds at most 64 items.
            int batch   = (int) Math.min(items, 64L);
            ItemStack s = new ItemStack(item, batch);
            player.field_71071_by.func_70441_a(s);
            int leftover = s.func_190916_E();
            long given   = batch - leftover;
            items -= given;
            // A batch not fully taken ends the loop instead of retrying the same inventory.
            if (leftover > 0) break;
        }
        // e.g. amount 2,550 at denom 1,000 returns 550 if both items were placed, or 1,550 if one
        // was not.
        return amount % denom + items * denom;
    }

    // ── GUI support ──────────────────────────────────────────────────────────

    /** Returns true if the player carries any Ryo items in their inventory. */
    public static boolean hasRyoInInventory(EntityPlayer player) {
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && ryoValue(s.func_77973_b()) > 0L) return true;
        }
        return false;
    }

    /** Returns the total count of items of the given denomination in the player's inventory. */
    public static int getInventoryCount(EntityPlayer player, long denomination) {
        // Unknown denominations count as 0.
        Item target = itemForDenomination(denomination);
        if (target == null) return 0;
        int count = 0;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && s.func_77973_b() == target) {
                count += s.func_190916_E();
            }
        }
        return count;
    }

    /**
     * Removes all items of the given denomination from inventory.
     * Returns the total Ryo value collected.
     */
    public static long collectByDenomination(EntityPlayer player, long denomination) {
        Item target = itemForDenomination(denomination);
        if (target == null) return 0L;
        long total = 0L;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && s.func_77973_b() == target) {
                // Cast to long before multiplying, so a large stack of 1M items does not overflow
                // int.
                total += (long) s.func_190916_E() * denomination;
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
            }
        }
        return total;
    }

    /**
     * Withdraws exactly one unit of the given denomination from the player's balance
     * and gives it as an item. Silently does nothing if the balance is insufficient.
     */
    public static void withdrawOne(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        if (item == null) return;
        // Checked before anything is debited, so no item is created when the balance is short.
        if (getBalance(player) < denomination) return;
        withdraw(player, denomination);
        ItemStack stack = new ItemStack(item, 1);
        // When the add call reports failure, the stack goes to func_71019_a instead.
        if (!player.field_71071_by.func_70441_a(stack)) {
            player.func_71019_a(stack, false);
        }
    }

    /**
     * Turns as many whole units as the balance covers into items, e.g. a balance of 25,300 at
     * 1,000 gives 25 items and leaves 300.
     */
    public static void withdrawByDenomination(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        if (item == null) return;
        long balance = getBalance(player);
        long count = balance / denomination;
        if (count <= 0) return;
        // The full amount is debited before any item is given.
        withdraw(player, count * denomination);
    
        while (count > 0) {
            // Stacks of at most 64; the last one takes the remainder.
            int batch = (int) Math.min(count, 64L);
            ItemStack stack = new ItemStack(item, batch);
            player.field_71071_by.func_70441_a(stack);
            if (!stack.func_190926_b()) {
                player.func_71019_a(stack, false);
            }
            count -= batch;
        }
    }

    // ── Item ↔ value mapping ──────────────────────────────────────────────────

    /** Returns the ItemRyo block/item for the given denomination, or null if unknown. */
    private static Item itemForDenomination(long denom) {
        // Must stay in step with ryoValue below, or items would convert one way only.
        if (denom == 100L)       return ItemRyo100.block;
        if (denom == 1_000L)     return ItemRyo1000.block;
        if (denom == 10_000L)    return ItemRyo10000.block;
        if (denom == 1_000_000L) return ItemRyo1M.block;
        return null;
    }

    /** Returns the Ryo value for a given Item, or 0 if it is not a Ryo item. */
    private static long ryoValue(Item item) {
        if (item == ItemRyo100.block)    return 100L;
        if (item == ItemRyo1000.block)   return 1_000L;
        if (item == ItemRyo10000.block)  return 10_000L;
        if (item == ItemRyo1M.block)     return 1_000_000L;
        return 0L;
    }
}
