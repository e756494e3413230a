// Stand-in for Minecraft's Container, written from this project's calls: a list of slots.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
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

    public void func_75134_a(EntityPlayer player) {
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
