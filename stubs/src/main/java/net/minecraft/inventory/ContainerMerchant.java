// Stand-in for Minecraft's ContainerMerchant, written from this project's calls (the vendors' trades): the window
// of a trade with a merchant, open while the player is its customer (who it no longer is once the window closes).
// Plain: no trade slots; the game's container-button message buys the offer with that index.
package net.minecraft.inventory;

import net.minecraft.entity.IMerchant;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;

public class ContainerMerchant extends Container {
    private final IMerchant merchant;

    public ContainerMerchant(InventoryPlayer playerInventory, IMerchant merchant, World worldIn) {
        this.merchant = merchant;
    }

    // A trade as the game's trade slots make it: refused while the offer is used up or the player lacks its price;
    // else the price is taken from the inventory, the item sold given (dropped when it does not fit) and the merchant
    // told the offer was used.
    @Override
    public boolean func_75140_a(EntityPlayer playerIn, int id) {
        MerchantRecipeList offers = this.merchant.func_70934_b(playerIn);
        if (offers == null || id < 0 || id >= offers.size()) {
            return false;
        }
        MerchantRecipe offer = offers.get(id);
        InventoryPlayer inventory = playerIn.field_71071_by;
        if (offer.func_82784_g() || !pay(inventory, offer.func_77394_a(), false)
                || offer.func_77398_c() && !pay(inventory, offer.func_77396_b(), false)) {
            return false;
        }
        pay(inventory, offer.func_77394_a(), true);
        if (offer.func_77398_c()) {
            pay(inventory, offer.func_77396_b(), true);
        }
        this.merchant.func_70933_a(offer);
        ItemStack bought = offer.func_77397_d().func_77946_l();
        if (!inventory.func_70441_a(bought)) {
            playerIn.func_71019_a(bought, false);
        }
        return true;
    }

    // Whether the main inventory holds the price (same item and metadata); takes it when asked to.
    private static boolean pay(InventoryPlayer inventory, ItemStack price, boolean take) {
        int left = price.func_190916_E();
        for (int i = 0; i < inventory.field_70462_a.size() && left > 0; ++i) {
            ItemStack stack = inventory.field_70462_a.get(i);
            if (ItemStack.func_179545_c(stack, price)) {
                int n = Math.min(left, stack.func_190916_E());
                left -= n;
                if (take) {
                    stack.func_190918_g(n);
                    if (stack.func_190926_b()) {
                        inventory.field_70462_a.set(i, ItemStack.field_190927_a);
                    }
                }
            }
        }
        return left <= 0;
    }

    @Override
    public boolean func_75145_c(EntityPlayer playerIn) {
        return this.merchant.func_70931_l_() == playerIn;
    }

    @Override
    public void func_75134_a(EntityPlayer playerIn) {
        super.func_75134_a(playerIn);
        this.merchant.func_70932_a_(null);
    }
}
