/*
 * Keeps every player's RYO balance by UUID, plus a list of debts each running from one debtor to
 * one creditor, and saves both with the world. Accounts are created the first time a balance is
 * set or an offline change is booked. Each debt is unique per debtor and creditor pair and is
 * dropped once its amount reaches zero or less. Every mutator marks the data dirty so it is
 * written on the next save. Loading rebuilds both collections from NBT, and get resolves the
 * single instance held by dimension 0.
 */
package com.velralio.shinobiaddon.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

/**
 * World-wide, server-side RYO bookkeeping: how much any known player holds,
 * and who owes whom.
 *
 * Held on the overworld map storage, so every known player's balance and every
 * debt is saved with the world. On the client {@link #get(World)} returns null.
 */
public class RyoLedger extends WorldSavedData {
    public static final String NAME = "shinobiaddon_ryo_ledger";

    /** A player and what they hold. Pending = change booked while offline, taken by {@link #consumePending(UUID)}. */
    public static final class Account {
        /**
         * Same UUID as the key this account is stored under in accounts.
         */
        public UUID id;
        public String name = "?";
        public long balance;
        /**
         * Running sum of every queued delta, so it can be negative: balance 50 and delta -80 give
         * balance 0 but pending -80.
         */
        public long pending;
    }

    /** debtor owes creditor. */
    public static final class Debt {
        public UUID debtor;
        public String debtorName = "?";
        public UUID creditor;
        public String creditorName = "?";
        public long amount;
        public String note = "";
    }

    /**
     * One account per player UUID; readers never create entries, only account() does.
     */
    private final Map<UUID, Account> accounts = new HashMap<>();
    /**
     * At most one entry per debtor and creditor pair, because addDebt merges into the match that
     * find returns; only positive amounts are kept.
     */
    private final List<Debt> debts = new ArrayList<>();

    /**
     * Used by get when no ledger exists yet.
     */
    public RyoLedger() {
        super(NAME);
    }

    /**
     * Map storage builds instances through this String constructor when it loads saved data from
     * disk.
     */
    public RyoLedger(String name) {
        super(name);
    }

    // ---------------------------------------------------------------- accounts

    private Account account(UUID id, String name) {
        // Creates the account on first use; a null, empty or "?" name keeps the stored name, so
        // callers that don't know the name don't erase it.
        Account acc = this.accounts.get(id);
        if (acc == null) {
            acc = new Account();
            acc.id = id;
            this.accounts.put(id, acc);
        }
        if (name != null && !name.isEmpty() && !name.equals("?")) {
            acc.name = name;
        }
        return acc;
    }

    public boolean hasAccount(UUID id) {
        return this.accounts.containsKey(id);
    }

    public long getBalance(UUID id) {
        // Unknown ids read as 0 without creating an account.
        Account acc = this.accounts.get(id);
        return acc == null ? 0L : acc.balance;
    }

    public String getName(UUID id) {
        Account acc = this.accounts.get(id);
        return acc == null ? "?" : acc.name;
    }

    public void setBalance(UUID id, String name, long amount) {
        // Negative amounts are clamped to 0.
        account(id, name).balance = Math.max(0L, amount);
        this.func_76185_a();
    }

    /**
     * Book a change of said amount to a player who is not currently online. The
     * balance is updated right away and the change is also kept as pending until
     * {@link #consumePending(UUID)} takes it.
     */
    public void queueOffline(UUID id, String name, long delta) {
        Account acc = account(id, name);
        acc.pending += delta;
        // The clamp here applies only to balance, so pending can record more than the balance
        // actually lost.
        acc.balance = Math.max(0L, acc.balance + delta);
        this.func_76185_a();
    }

    public long consumePending(UUID id) {
        Account acc = this.accounts.get(id);
        // Nothing to take: returns 0 without marking the data dirty.
        if (acc == null || acc.pending == 0L) {
            return 0L;
        }
        long p = acc.pending;
        acc.pending = 0L;
        this.func_76185_a();
        return p;
    }

    public List<Account> topBalances(int n) {
        // Sorts a copy, so the map is untouched; ties keep HashMap order.
        List<Account> list = new ArrayList<>(this.accounts.values());
        list.sort((a, b) -> Long.compare(b.balance, a.balance));
        // n below 0 gives an empty list and n above the size gives all; the sublist is a view of
        // the copy only.
        return list.subList(0, Math.min(Math.max(0, n), list.size()));
    }

    // ------------------------------------------------------------------ debts

    private Debt find(UUID debtor, UUID creditor) {
        // Linear scan over all debts.
        for (Debt d : this.debts) {
            if (d.debtor.equals(debtor) && d.creditor.equals(creditor)) {
                return d;
            }
        }
        return null;
    }

    public long getDebt(UUID debtor, UUID creditor) {
        Debt d = this.find(debtor, creditor);
        return d == null ? 0L : d.amount;
    }

    public void addDebt(UUID debtor, String debtorName, UUID creditor, String creditorName, long amount, String note) {
        Debt d = this.find(debtor, creditor);
        if (d == null) {
            d = new Debt();
            d.debtor = debtor;
            d.creditor = creditor;
            this.debts.add(d);
        }
        // Both names are always replaced by the caller's values, unlike account(), which ignores
        // placeholder names.
        d.debtorName = debtorName;
        d.creditorName = creditorName;
        // A negative amount lowers the debt: owing 30 and adding -50 gives -20, and the entry is
        // removed, so no credit is kept for the debtor.
        d.amount += amount;
        // An empty or null note keeps the previous note.
        if (note != null && !note.isEmpty()) {
            d.note = note;
        }
        if (d.amount <= 0L) {
            this.debts.remove(d);
        }
        this.func_76185_a();
    }

    /** Settle up to {@code amount} of a debt; returns what was actually applied. */
    public long reduceDebt(UUID debtor, UUID creditor, long amount) {
        Debt d = this.find(debtor, creditor);
        if (d == null) {
            return 0L;
        }
        // Negative requests become 0 and overpayments are capped: debt 30 and amount 50 pay 30 and
        // remove the entry.
        long paid = Math.min(Math.max(0L, amount), d.amount);
        d.amount -= paid;
        if (d.amount <= 0L) {
            this.debts.remove(d);
        }
        // Marks dirty even when nothing was paid.
        this.func_76185_a();
        return paid;
    }

    /**
     * Adds the debtor's debts across all creditors.
     */
    public long totalOwedBy(UUID debtor) {
        long t = 0L;
        for (Debt d : this.debts) {
            if (d.debtor.equals(debtor)) {
                t += d.amount;
            }
        }
        return t;
    }

    public long totalOwedTo(UUID creditor) {
        long t = 0L;
        for (Debt d : this.debts) {
            if (d.creditor.equals(creditor)) {
                t += d.amount;
            }
        }
        return t;
    }

    public List<Debt> debtsOf(UUID debtor) {
        List<Debt> r = new ArrayList<>();
        for (Debt d : this.debts) {
            if (d.debtor.equals(debtor)) {
                r.add(d);
            }
        }
        // Largest first; the list holds the ledger's own Debt objects, so editing them changes the
        // ledger.
        r.sort((a, b) -> Long.compare(b.amount, a.amount));
        return r;
    }

    public List<Debt> debtsTo(UUID creditor) {
        List<Debt> r = new ArrayList<>();
        for (Debt d : this.debts) {
            if (d.creditor.equals(creditor)) {
                r.add(d);
            }
        }
        r.sort((a, b) -> Long.compare(b.amount, a.amount));
        return r;
    }

    /** Biggest collective debts, aggregated per debtor across all creditors. */
    public List<Account> topDebtors(int n) {
        // A one-element long array is the mutable per-debtor sum; for each debtor the name from
        // the last debt seen wins.
        Map<UUID, long[]> totals = new HashMap<>();
        Map<UUID, String> names = new HashMap<>();
        for (Debt d : this.debts) {
            totals.computeIfAbsent(d.debtor, k -> new long[1])[0] += d.amount;
            names.put(d.debtor, d.debtorName);
        }
        List<Account> list = new ArrayList<>();
        for (Map.Entry<UUID, long[]> e : totals.entrySet()) {
            // Fresh Account objects, not stored in accounts; balance carries the total owed, not
            // money held.
            Account a = new Account();
            a.id = e.getKey();
            a.name = names.getOrDefault(e.getKey(), "?");
            a.balance = e.getValue()[0];
            list.add(a);
        }
        list.sort((a, b) -> Long.compare(b.balance, a.balance));
        return list.subList(0, Math.min(Math.max(0, n), list.size()));
    }

    // -------------------------------------------------------------- persistence

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Cleared first so a reload replaces the state instead of merging with it.
        this.accounts.clear();
        this.debts.clear();
        NBTTagList al = nbt.func_150295_c("accounts", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < al.func_74745_c(); i++) {
            NBTTagCompound c = al.func_150305_b(i);
            // UUID.fromString throws IllegalArgumentException on a malformed id; only that entry
            // is skipped and loading continues.
            try {
                Account a = new Account();
                a.id = UUID.fromString(c.func_74779_i("id"));
                a.name = c.func_74779_i("name");
                a.balance = c.func_74763_f("balance");
                a.pending = c.func_74763_f("pending");
                this.accounts.put(a.id, a);
            } catch (IllegalArgumentException ignored) { }
        }
        NBTTagList dl = nbt.func_150295_c("debts", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < dl.func_74745_c(); i++) {
            NBTTagCompound c = dl.func_150305_b(i);
            try {
                Debt d = new Debt();
                d.debtor = UUID.fromString(c.func_74779_i("debtor"));
                d.debtorName = c.func_74779_i("debtorName");
                d.creditor = UUID.fromString(c.func_74779_i("creditor"));
                d.creditorName = c.func_74779_i("creditorName");
                d.amount = c.func_74763_f("amount");
                d.note = c.func_74779_i("note");
                // Non-positive debts are dropped, matching the rule that addDebt and reduceDebt
                // keep.
                if (d.amount > 0L) {
                    this.debts.add(d);
                }
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        // Writes under the same keys and field names that func_76184_a reads back.
        NBTTagList al = new NBTTagList();
        for (Account a : this.accounts.values()) {
            NBTTagCompound c = new NBTTagCompound();
            c.func_74778_a("id", a.id.toString());
            c.func_74778_a("name", a.name);
            c.func_74772_a("balance", a.balance);
            c.func_74772_a("pending", a.pending);
            al.func_74742_a(c);
        }
        nbt.func_74782_a("accounts", al);

        NBTTagList dl = new NBTTagList();
        for (Debt d : this.debts) {
            NBTTagCompound c = new NBTTagCompound();
            c.func_74778_a("debtor", d.debtor.toString());
            c.func_74778_a("debtorName", d.debtorName);
            c.func_74778_a("creditor", d.creditor.toString());
            c.func_74778_a("creditorName", d.creditorName);
            c.func_74772_a("amount", d.amount);
            c.func_74778_a("note", d.note);
            dl.func_74742_a(c);
        }
        nbt.func_74782_a("debts", dl);
        return nbt;
    }

    /** The single world-wide ledger, attached to the overworld. */
    public static RyoLedger get(World world) {
        // Client worlds get null, so callers must check before use.
        if (world == null || world.field_72995_K) {
            return null;
        }
        World overworld = world;
        // Uses the server's dimension 0 so that every dimension shares one ledger; if there is no
        // server or no dimension 0, the given world is used instead.
        if (world.func_73046_m() != null && world.func_73046_m().func_71218_a(0) != null) {
            overworld = world.func_73046_m().func_71218_a(0);
        }
        MapStorage storage = overworld.func_175693_T();
        if (storage == null) {
            return null;
        }
        // Returns the instance already loaded or registered under NAME, if there is one.
        RyoLedger data = (RyoLedger) storage.func_75742_a(RyoLedger.class, NAME);
        if (data == null) {
            data = new RyoLedger();
            // Registers the new ledger so later calls return this same object and it gets saved.
            storage.func_75745_a(NAME, data);
        }
        return data;
    }
}
