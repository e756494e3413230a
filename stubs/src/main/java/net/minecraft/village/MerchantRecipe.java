// Stand-in for Minecraft's MerchantRecipe, written from this project's calls: a trade (what is
// bought, an optional second item, what is sold) and its use count; used up at its most uses.
package net.minecraft.village;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class MerchantRecipe {
    private ItemStack itemToBuy;
    private ItemStack secondItemToBuy;
    private ItemStack itemToSell;
    private int toolUses;
    private int maxTradeUses;

    public MerchantRecipe(NBTTagCompound tagCompound) {
        this.func_77390_a(tagCompound);
    }

    public MerchantRecipe(ItemStack buy1, ItemStack buy2, ItemStack sell, int toolUsesIn, int maxTradeUsesIn) {
        this.itemToBuy = buy1;
        this.secondItemToBuy = buy2;
        this.itemToSell = sell;
        this.toolUses = toolUsesIn;
        this.maxTradeUses = maxTradeUsesIn;
    }

    public MerchantRecipe(ItemStack buy1, ItemStack buy2, ItemStack sell) {
        this(buy1, buy2, sell, 0, 7);
    }

    public MerchantRecipe(ItemStack buy1, ItemStack sell) {
        this(buy1, ItemStack.field_190927_a, sell);
    }

    public ItemStack func_77394_a() {
        return this.itemToBuy;
    }

    public ItemStack func_77396_b() {
        return this.secondItemToBuy;
    }

    public boolean func_77398_c() {
        return !this.secondItemToBuy.func_190926_b();
    }

    public ItemStack func_77397_d() {
        return this.itemToSell;
    }

    public boolean func_82784_g() {
        return this.toolUses >= this.maxTradeUses;
    }

    public void func_77399_f() {
        ++this.toolUses;
    }

    public void func_77390_a(NBTTagCompound tag) {
        this.itemToBuy = new ItemStack(tag.func_74775_l("buy"));
        this.itemToSell = new ItemStack(tag.func_74775_l("sell"));
        this.secondItemToBuy = tag.func_150297_b("buyB", 10) ? new ItemStack(tag.func_74775_l("buyB")) : ItemStack.field_190927_a;
        this.toolUses = tag.func_74762_e("uses");
        // Minecraft also reads a "rewardExp" flag here, which defaults to true, and writes it
        // back; this stub keeps no such flag, so saving a loaded trade drops it.
        this.maxTradeUses = tag.func_150297_b("maxUses", 99) ? tag.func_74762_e("maxUses") : 7;
    }

    public NBTTagCompound func_77395_g() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("buy", this.itemToBuy.func_77955_b(new NBTTagCompound()));
        tag.func_74782_a("sell", this.itemToSell.func_77955_b(new NBTTagCompound()));
        if (!this.secondItemToBuy.func_190926_b()) {
            tag.func_74782_a("buyB", this.secondItemToBuy.func_77955_b(new NBTTagCompound()));
        }
        tag.func_74768_a("uses", this.toolUses);
        tag.func_74768_a("maxUses", this.maxTradeUses);
        return tag;
    }
}
