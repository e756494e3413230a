// Stand-in for Minecraft's InventoryPlayer, written from this project's calls: main inventory (36),
// armour (4) and off hand (1) as one slot range 0..40, the selected hotbar slot, item ticking, and the
// stack carried on the pointer in a container screen.
package net.minecraft.entity.player;

import java.util.Arrays;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.NonNullList;

/**
 * Keeps the main, armour and off-hand slots behind one index range, as the game's inventory does;
 * where adding, clearing or ticking items differs from the game, the method says so.
 */
public class InventoryPlayer implements IInventory {
    public final NonNullList<ItemStack> field_70462_a = NonNullList.func_191197_a(36, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_70460_b = NonNullList.func_191197_a(4, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    private final List<NonNullList<ItemStack>> allInventories = Arrays.asList(this.field_70462_a, this.field_70460_b, this.field_184439_c);
    public int field_70461_c;
    public EntityPlayer field_70458_d;
    public boolean field_70459_e;
    private ItemStack carried = ItemStack.field_190927_a;

    public InventoryPlayer(EntityPlayer player) {
        this.field_70458_d = player;
    }

    public ItemStack func_70448_g() {
        return this.field_70461_c >= 0 && this.field_70461_c < 9 ? this.field_70462_a.get(this.field_70461_c) : ItemStack.field_190927_a;
    }

    public int func_70447_i() {
        for (int i = 0; i < this.field_70462_a.size(); ++i) {
            if (this.field_70462_a.get(i).func_190926_b()) {
                return i;
            }
        }
        return -1;
    }

    private boolean canMergeStacks(ItemStack existing, ItemStack stack) {
        return !existing.func_190926_b() && existing.func_77973_b() == stack.func_77973_b() && existing.func_77985_e()
                && existing.func_190916_E() < existing.func_77976_d() && (!existing.func_77981_g() || existing.func_77960_j() == stack.func_77960_j())
                && ItemStack.func_77970_a(existing, stack);
    }

    /**
     * There is no creative-mode case here. When no slot is free, this returns false and the rest
     * of the stack is kept. The game's version instead empties the stack and returns true for a
     * creative player.
     */
    public boolean func_70441_a(ItemStack stack) {
        if (stack.func_190926_b()) {
            return false;
        }
        if (stack.func_77951_h()) {
            int slot = this.func_70447_i();
            if (slot < 0) {
                return false;
            }
            this.field_70462_a.set(slot, stack.func_77946_l());
            stack.func_190920_e(0);
            return true;
        }
        while (!stack.func_190926_b()) {
            int slot = -1;
            if (this.canMergeStacks(this.func_70448_g(), stack)) {
                slot = this.field_70461_c;
            } else if (this.canMergeStacks(this.field_184439_c.get(0), stack)) {
                slot = 40;
            } else {
                for (int i = 0; i < this.field_70462_a.size(); ++i) {
                    if (this.canMergeStacks(this.field_70462_a.get(i), stack)) {
                        slot = i;
                        break;
                    }
                }
            }
            if (slot >= 0) {
                ItemStack existing = this.func_70301_a(slot);
                int moved = Math.min(stack.func_190916_E(), Math.min(existing.func_77976_d(), this.func_70297_j_()) - existing.func_190916_E());
                existing.func_190917_f(moved);
                stack.func_190918_g(moved);
                continue;
            }
            int empty = this.func_70447_i();
            if (empty < 0) {
                return false;
            }
            ItemStack placed = stack.func_77946_l();
            int moved = Math.min(stack.func_190916_E(), Math.min(stack.func_77976_d(), this.func_70297_j_()));
            placed.func_190920_e(moved);
            this.field_70462_a.set(empty, placed);
            stack.func_190918_g(moved);
        }
        return true;
    }

    public boolean func_70431_c(ItemStack stack) {
        for (NonNullList<ItemStack> list : this.allInventories) {
            for (ItemStack s : list) {
                if (!s.func_190926_b() && s.func_77969_a(stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A tag must equal the stack's whole tag here, where the game matches it as a subset. The
     * stack carried on the pointer is never counted or removed here, unlike the game, which checks
     * it after the slots.
     */
    public int func_174925_a(@Nullable Item item, int metadata, int removeCount, @Nullable NBTTagCompound tag) {
        int removed = 0;
        for (int i = 0; i < this.func_70302_i_(); ++i) {
            ItemStack s = this.func_70301_a(i);
            if (s.func_190926_b() || item != null && s.func_77973_b() != item || metadata > -1 && s.func_77960_j() != metadata
                    || tag != null && !tag.equals(s.func_77978_p())) {
                continue;
            }
            int n = removeCount < 0 ? s.func_190916_E() : Math.min(removeCount - removed, s.func_190916_E());
            removed += n;
            if (removeCount != 0) {
                s.func_190918_g(n);
                if (s.func_190926_b()) {
                    this.func_70299_a(i, ItemStack.field_190927_a);
                }
                if (removeCount > 0 && removed >= removeCount) {
                    return removed;
                }
            }
        }
        return removed;
    }

    public void func_184437_d(ItemStack stack) {
        for (NonNullList<ItemStack> list : this.allInventories) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.field_190927_a);
                    return;
                }
            }
        }
    }

    // Ticks every carried item (Item.onUpdate) and every worn armour piece (Forge's onArmorTick).
    public void func_70429_k() {
        for (NonNullList<ItemStack> list : this.allInventories) {
            for (int i = 0; i < list.size(); ++i) {
                ItemStack s = list.get(i);
                if (!s.func_190926_b()) {
                    // Only the main list passes the selected flag for the held slot. The game
                    // passes currentItem == i for each list, so it can also flag an armour or
                    // off-hand slot at that index.
                    s.func_77945_a(this.field_70458_d.field_70170_p, this.field_70458_d, i, this.field_70461_c == i && list == this.field_70462_a);
                }
            }
        }
        for (ItemStack s : this.field_70460_b) {
            if (!s.func_190926_b()) {
                s.func_77973_b().onArmorTick(this.field_70458_d.field_70170_p, this.field_70458_d, s);
            }
        }
    }

    private NonNullList<ItemStack> listFor(int[] index) {
        for (NonNullList<ItemStack> list : this.allInventories) {
            if (index[0] < list.size()) {
                return list;
            }
            index[0] -= list.size();
        }
        return null;
    }

    @Override
    public int func_70302_i_() {
        return this.field_70462_a.size() + this.field_70460_b.size() + this.field_184439_c.size();
    }

    @Override
    public ItemStack func_70301_a(int index) {
        int[] i = {index};
        NonNullList<ItemStack> list = this.listFor(i);
        return list == null ? ItemStack.field_190927_a : list.get(i[0]);
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        int[] i = {index};
        NonNullList<ItemStack> list = this.listFor(i);
        if (list != null) {
            list.set(i[0], stack);
        }
    }

    @Override
    public ItemStack func_70298_a(int index, int count) {
        ItemStack s = this.func_70301_a(index);
        if (s.func_190926_b() || count <= 0) {
            return ItemStack.field_190927_a;
        }
        ItemStack split = s.func_77979_a(count);
        if (s.func_190926_b()) {
            this.func_70299_a(index, ItemStack.field_190927_a);
        }
        return split;
    }

    @Override
    public ItemStack func_70304_b(int index) {
        ItemStack s = this.func_70301_a(index);
        this.func_70299_a(index, ItemStack.field_190927_a);
        return s;
    }

    @Override
    public void func_70296_d() {
        this.field_70459_e = true;
    }

    public void func_70437_b(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack func_70445_o() {
        return this.carried;
    }

    public void func_174888_l() {
        for (NonNullList<ItemStack> list : this.allInventories) {
            list.clear();
        }
    }

    public NBTTagList func_70442_a(NBTTagList list) {
        for (int i = 0; i < this.field_70462_a.size(); ++i) {
            this.writeSlot(list, i, this.field_70462_a.get(i));
        }
        for (int i = 0; i < this.field_70460_b.size(); ++i) {
            this.writeSlot(list, i + 100, this.field_70460_b.get(i));
        }
        for (int i = 0; i < this.field_184439_c.size(); ++i) {
            this.writeSlot(list, i + 150, this.field_184439_c.get(i));
        }
        return list;
    }

    private void writeSlot(NBTTagList list, int slot, ItemStack s) {
        if (!s.func_190926_b()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74774_a("Slot", (byte) slot);
            s.func_77955_b(tag);
            list.func_74742_a(tag);
        }
    }

    public void func_70443_b(NBTTagList list) {
        this.func_174888_l();
        for (int i = 0; i < list.func_74745_c(); ++i) {
            NBTTagCompound tag = list.func_150305_b(i);
            int slot = tag.func_74771_c("Slot") & 255;
            ItemStack s = new ItemStack(tag);
            if (s.func_190926_b()) {
                continue;
            }
            if (slot < this.field_70462_a.size()) {
                this.field_70462_a.set(slot, s);
            } else if (slot >= 100 && slot < this.field_70460_b.size() + 100) {
                this.field_70460_b.set(slot - 100, s);
            } else if (slot >= 150 && slot < this.field_184439_c.size() + 150) {
                this.field_184439_c.set(slot - 150, s);
            }
        }
    }

    // host: the stack a player's equipment slot shows
    ItemStack stackIn(EntityEquipmentSlot slot) {
        if (slot == EntityEquipmentSlot.MAINHAND) {
            return this.func_70448_g();
        }
        if (slot == EntityEquipmentSlot.OFFHAND) {
            return this.field_184439_c.get(0);
        }
        return this.field_70460_b.get(slot.func_188454_b());
    }
}
