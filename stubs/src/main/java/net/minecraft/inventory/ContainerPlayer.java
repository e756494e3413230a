// Stand-in for Minecraft's ContainerPlayer, written from this project's calls: the player's own
// inventory screen (armour, main inventory, off hand slots), whose changed slots fire the
// inventory_changed trigger for the server's player.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public class ContainerPlayer extends Container {
    private final EntityPlayer player;

    public ContainerPlayer(InventoryPlayer playerInventory, boolean localWorld, EntityPlayer player) {
        this.player = player;
        for (int i = 0; i < 4; ++i) {
            this.func_75146_a(new Slot(playerInventory, 36 + (3 - i), 8, 8 + i * 18));
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.func_75146_a(new Slot(playerInventory, j + (i + 1) * 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int i = 0; i < 9; ++i) {
            this.func_75146_a(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
        this.func_75146_a(new Slot(playerInventory, 40, 77, 62));
    }

    // The game's check for slots changed since the last one: a change in the server player's own
    // inventory fires the inventory_changed trigger.
    @Override
    public void func_75142_b() {
        List<ItemStack> before = new ArrayList<>(this.field_75153_a);
        super.func_75142_b();
        for (int i = 0; i < before.size(); ++i) {
            if (!ItemStack.func_77989_b(before.get(i), this.field_75153_a.get(i)) && this.player instanceof EntityPlayerMP) {
                CriteriaTriggers.INVENTORY_CHANGED.trigger((EntityPlayerMP) this.player, this.player.field_71071_by);
                return;
            }
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer playerIn) {
        return true;
    }
}
