// Stand-in for Minecraft's Container, written from this project's calls: a list of slots, a click on
// one (picking up or placing the stack carried on the pointer, as the game's window click does), and
// the carried stack dropped when the window closes.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.world.World;

public abstract class Container {
    public List<Slot> field_75151_b = new ArrayList<>();
    public NonNullList<ItemStack> field_75153_a = NonNullList.func_191196_a();
    public int field_75152_c;

    protected Slot func_75146_a(Slot slot) {
        slot.field_75222_d = this.field_75151_b.size();
        this.field_75151_b.add(slot);
        this.field_75153_a.add(ItemStack.field_190927_a);
        return slot;
    }

    public void func_75142_b() {
        for (int i = 0; i < this.field_75151_b.size(); ++i) {
            this.field_75153_a.set(i, this.field_75151_b.get(i).func_75211_c().func_77946_l());
        }
    }

    public boolean func_75140_a(EntityPlayer playerIn, int id) {
        return false;
    }

    public Slot func_75139_a(int slotId) {
        return this.field_75151_b.get(slotId);
    }

    public void func_75141_a(int slotID, ItemStack stack) {
        this.func_75139_a(slotID).func_75215_d(stack);
    }

    // A pick-up click on a slot: the left button (0) takes the whole stack or places the whole carried
    // stack, the right button (1) takes half or places one; a carried stack of the same kind is
    // added to the slot's, one of another kind is swapped with it.
    public ItemStack func_184996_a(int slotId, int dragType, ClickType clickTypeIn, EntityPlayer player) {
        if (clickTypeIn != ClickType.PICKUP || dragType != 0 && dragType != 1 || slotId < 0 || slotId >= this.field_75151_b.size()) {
            return ItemStack.field_190927_a;
        }
        InventoryPlayer inventory = player.field_71071_by;
        Slot slot = this.field_75151_b.get(slotId);
        ItemStack inSlot = slot.func_75211_c();
        ItemStack carried = inventory.func_70445_o();
        ItemStack result = inSlot.func_77946_l();
        if (inSlot.func_190926_b()) {
            if (!carried.func_190926_b() && slot.func_75214_a(carried)) {
                int n = dragType == 0 ? carried.func_190916_E() : 1;
                slot.func_75215_d(carried.func_77979_a(Math.min(n, slot.func_75219_a())));
            }
        } else if (carried.func_190926_b()) {
            inventory.func_70437_b(slot.func_75209_a(dragType == 0 ? inSlot.func_190916_E() : (inSlot.func_190916_E() + 1) / 2));
            if (slot.func_75211_c().func_190926_b()) {
                slot.func_75215_d(ItemStack.field_190927_a);
            }
        } else if (slot.func_75214_a(carried)) {
            if (ItemStack.func_179545_c(inSlot, carried) && ItemStack.func_77970_a(inSlot, carried)) {
                int room = Math.min(slot.func_75219_a(), inSlot.func_77976_d()) - inSlot.func_190916_E();
                int n = Math.min(dragType == 0 ? carried.func_190916_E() : 1, room);
                if (n > 0) {
                    carried.func_190918_g(n);
                    inSlot.func_190917_f(n);
                }
            } else if (carried.func_190916_E() <= slot.func_75219_a()) {
                slot.func_75215_d(carried);
                inventory.func_70437_b(inSlot);
            }
        }
        slot.func_75218_e();
        return result;
    }

    // The shift-click transfer out of a slot; the game's own returns the slot's stack unchanged.
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot slot = this.field_75151_b.get(index);
        return slot != null ? slot.func_75211_c() : ItemStack.field_190927_a;
    }

    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        if (!inventory.func_70445_o().func_190926_b()) {
            player.func_71019_a(inventory.func_70445_o(), false);
            inventory.func_70437_b(ItemStack.field_190927_a);
        }
    }

    protected void func_193327_a(EntityPlayer player, World world, IInventory inventory) {
        for (int i = 0; i < inventory.func_70302_i_(); ++i) {
            ItemStack stack = inventory.func_70304_b(i);
            if (!stack.func_190926_b() && !player.field_71071_by.func_70441_a(stack)) {
                player.func_71019_a(stack, false);
            }
        }
    }

    public abstract boolean func_75145_c(EntityPlayer player);
}
