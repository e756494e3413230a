package com.velralio.shinobiaddon.stats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.item.ItemRyo10000;
import net.narutomod.item.ItemRyo1M;

/**
 * Reads and writes the player's RYO balance (key {@code ryo_balance} inside the
 * player's persisted data), keeping the world {@link RyoLedger} in sync.
 *
 * Withdrawing spawns the corresponding item into the player's inventory (dropping
 * on the ground if full), and depositing collects the matching items from the
 * inventory and converts them back to balance.
 */
public final class RyoWallet {
    public static final String KEY = "ryo_balance";

    private RyoWallet() {
    }

    public static long getBalance(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74763_f(KEY);
    }

    public static void setBalance(EntityPlayer player, long amount) {
        // The player data and the ledger always receive the same clamped value.
        long clamped = Math.max(0L, amount);
        ShinobiPersistedData.get(player).func_74772_a(KEY, clamped);

        // keep the world ledger in sync so the leaderboard and offline trades
        // reflect the player's current balance
        if (player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
            RyoLedger ledger = RyoLedger.get(player.field_70170_p);
            if (ledger != null) {
                ledger.setBalance(player.func_110124_au(), player.func_70005_c_(), clamped);
            }
        }
    }

    // --------------------------------------------------------------- adjustments

    public static void deposit(EntityPlayer player, long ryo) {
        if (ryo <= 0L) {
            return;
        }
        setBalance(player, getBalance(player) + ryo);
    }

    public static boolean withdraw(EntityPlayer player, long ryo) {
        long balance = getBalance(player);
        // If the balance is short, nothing changes and false is returned.
        if (balance < ryo) {
            return false;
        }
        setBalance(player, balance - ryo);
        return true;
    }

    // ---------------------------------------------------------- inventory items

    /**
     * Removes every RYO item carried by the player (including the 1M block) and
     * returns their total face value.
     */
    public static long collectFromInventory(EntityPlayer player) {
        long total = 0L;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_190926_b()) {
                continue;
            }
            long value = ryoValue(stack.func_77973_b());
            if (value > 0L) {
                // Face value times stack size. For example, 5 coins of 1,000 add 5,000.
                total += value * stack.func_190916_E();
                // The slot is emptied here. Crediting the returned total is left to the caller.
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
            }
        }
        return total;
    }

    /**
     * Converts an amount into whole RYO items in the player's inventory using the
     * largest denominations first. Any remainder that cannot be handed out is
     * deposited onto the balance.
     */
    public static void giveToInventory(EntityPlayer player, long amount) {
        long remaining = amount;
        // Largest coins go first, and the part below 100 always goes to the balance. For example,
        // 1,234,567 becomes 1×1M, 23×10,000, 4×1,000 and 5×100, with 67 deposited. Coins that
        // don't fit carry their value down to smaller denominations and finally to the balance.
        remaining = tryGiveDenom(player, 1_000_000L, remaining);
        remaining = tryGiveDenom(player, 10_000L, remaining);
        remaining = tryGiveDenom(player, 1_000L, remaining);
        remaining = tryGiveDenom(player, 100L, remaining);
        if (remaining > 0L) {
            deposit(player, remaining);
        }
    }

    private static long tryGiveDenom(EntityPlayer player, long denom, long amount) {
        Item item = itemForDenomination(denom);
        if (item == null || amount < denom) {
            return amount;
        }
        long items = amount / denom;
        while (items > 0L) {
            // Stacks are built at most 64 at a time. Adding to the inventory shrinks the stack by
            // what fit, so its remaining count is what was left over.
            int batch = (int) Math.min(items, 64L);
            ItemStack stack = new ItemStack(item, batch);
            player.field_71071_by.func_70441_a(stack);
            int leftover = stack.func_190916_E();
            items -= (batch - leftover);
            if (leftover > 0) {
                break; // inventory full
            }
        }
        // Returns the part below denom plus the value of coins not placed. For example, 25,000
        // with only one 10,000 coin placed returns 5,000 + 10,000 = 15,000.
        return (amount % denom) + (items * denom);
    }

    public static boolean hasRyoInInventory(EntityPlayer player) {
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && ryoValue(stack.func_77973_b()) > 0L) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------- denomination inventory

    public static int getInventoryCount(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        if (item == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && s.func_77973_b() == item) {
                count += s.func_190916_E();
            }
        }
        return count;
    }

    /** Removes every coin of one denomination from the inventory and returns their total value. */
    public static long collectByDenomination(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        if (item == null) {
            return 0L;
        }
        long total = 0L;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && s.func_77973_b() == item) {
                // The multiplication is done in long because denomination is long, so large stacks
                // of 1M coins do not wrap an int.
                total += s.func_190916_E() * denomination;
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
            }
        }
        return total;
    }

    /** Turns one stored coin into the physical item; drops it when the inventory is full. */
    public static void withdrawOne(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        // The balance is checked before deducting, so a short balance leaves both the balance and
        // the inventory unchanged.
        if (item == null || getBalance(player) < denomination) {
            return;
        }
        withdraw(player, denomination);
        ItemStack stack = new ItemStack(item, 1);
        // A coin that can't be added is dropped at the player's feet rather than lost.
        if (!player.field_71071_by.func_70441_a(stack)) {
            player.func_71019_a(stack, false);
        }
    }

    /** Cashes out every whole coin of one denomination held in the balance. */
    public static void withdrawByDenomination(EntityPlayer player, long denomination) {
        Item item = itemForDenomination(denomination);
        if (item == null) {
            return;
        }
        long balance = getBalance(player);
        // Only whole coins are paid out, and the rest stays in the balance. For example, 2,550 at
        // 1,000 gives 2 coins and leaves 550.
        long count = balance / denomination;
        if (count <= 0L) {
            return;
        }
        withdraw(player, count * denomination);
        while (count > 0L) {
            int batch = (int) Math.min(count, 64L);
            ItemStack stack = new ItemStack(item, batch);
            if (!player.field_71071_by.func_70441_a(stack)) {
                player.func_71019_a(stack, false);
            }
            count -= batch;
        }
    }

    /**
     * Only these four values map to an item. Any other denomination gives null, and callers then
     * do nothing or return 0.
     */
    private static Item itemForDenomination(long denom) {
        if (denom == 100L) {
            return ItemRyo100.block;
        }
        if (denom == 1_000L) {
            return ItemRyo1000.block;
        }
        if (denom == 10_000L) {
            return ItemRyo10000.block;
        }
        if (denom == 1_000_000L) {
            return ItemRyo1M.block;
        }
        return null;
    }

    /**
     * A value of 0 marks the item as not RYO, and callers use it as a filter.
     */
    private static long ryoValue(Item item) {
        if (item == ItemRyo100.block) {
            return 100L;
        }
        if (item == ItemRyo1000.block) {
            return 1_000L;
        }
        if (item == ItemRyo10000.block) {
            return 10_000L;
        }
        if (item == ItemRyo1M.block) {
            return 1_000_000L;
        }
        return 0L;
    }
}
