// Stand-in for Minecraft's ItemStack, written from this project's calls: an item with a count,
// metadata (damage) and an optional NBT tag; the empty stack has no item and count 0.
package net.minecraft.item;

import com.google.common.collect.Multimap;
import javax.annotation.Nullable;
import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class ItemStack {

    public static final ItemStack field_190927_a = new ItemStack((Item) null);
    private final Item item;
    private int stackSize;
    private int itemDamage;
    private NBTTagCompound stackTagCompound;

    public ItemStack(Block block) {
        this(Item.func_150898_a(block));
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int amount) {
        this(item, amount, 0);
    }

    public ItemStack(Item item, int amount, int meta) {
        this.item = item;
        this.stackSize = amount;
        this.itemDamage = Math.max(0, meta);
    }

    public ItemStack(NBTTagCompound compound) {
        Item found = ForgeRegistries.ITEMS.getValue(new ResourceLocation(compound.func_74779_i("id")));
        this.item = found == null ? Items.field_190931_a : found;
        this.stackSize = compound.func_74771_c("Count");
        this.itemDamage = Math.max(0, compound.func_74765_d("Damage"));
        if (compound.func_150297_b("tag", 10)) this.stackTagCompound = compound.func_74775_l("tag");
    }

    public boolean func_190926_b() {
        return this == field_190927_a || this.item == null || this.item == Items.field_190931_a
                || this.stackSize <= 0 || this.itemDamage < -32768 || this.itemDamage > 65535;
    }

    public NBTTagCompound func_77955_b(NBTTagCompound nbt) {
        ResourceLocation name = this.item == null ? null : this.item.getRegistryName();
        nbt.func_74778_a("id", name == null ? "minecraft:air" : name.toString());
        nbt.func_74774_a("Count", (byte) this.stackSize);
        nbt.func_74777_a("Damage", (short) this.itemDamage);
        if (this.stackTagCompound != null) nbt.func_74782_a("tag", this.stackTagCompound.func_74737_b());
        return nbt;
    }

    public ActionResult<ItemStack> func_77957_a(World worldIn, EntityPlayer playerIn, EnumHand hand) {
        return func_77973_b().func_77659_a(worldIn, playerIn, hand);
    }

    public ItemStack func_77950_b(World worldIn, EntityLivingBase entityLiving) {
        return func_77973_b().func_77654_b(this, worldIn, entityLiving);
    }

    public Item func_77973_b() {
        return func_190926_b() ? Items.field_190931_a : this.item;
    }

    public int func_77976_d() {
        return func_77973_b().getItemStackLimit(this);
    }

    public boolean func_77985_e() {
        return func_77976_d() > 1 && (!func_77984_f() || !func_77951_h());
    }

    public boolean func_77984_f() {
        // The Unbreakable tag is not checked here, so unlike Minecraft an unbreakable stack of a
        // damageable item still counts as damageable.
        return !func_190926_b() && this.item.func_77645_m();
    }

    public boolean func_77981_g() {
        return func_77973_b().func_77614_k();
    }

    public boolean func_77951_h() {
        return func_77984_f() && this.itemDamage > 0;
    }

    /**
     * Reads the field directly; Forge's version asks the item's getDamage or getMetadata, which
     * items may override.
     */
    public int func_77952_i() {
        return this.itemDamage;
    }

    public int func_77960_j() {
        return this.itemDamage;
    }

    public void func_77964_b(int meta) {
        this.itemDamage = Math.max(0, meta);
    }

    public int func_77958_k() {
        return func_77973_b().getMaxDamage(this);
    }

    public void func_77972_a(int amount, EntityLivingBase entityIn) {
        // Unlike Minecraft, creative players still wear the stack down, Unbreaking gives no chance
        // to skip damage, and breaking plays no animation or statistic.
        if (!func_77984_f()) return;
        this.itemDamage += amount;
        if (this.itemDamage > func_77958_k()) {
            func_190918_g(1);
            this.itemDamage = 0;
        }
    }

    public void func_77961_a(EntityLivingBase entityIn, EntityPlayer playerIn) {
        func_77973_b().func_77644_a(this, entityIn, playerIn);
    }

    public boolean func_111282_a(EntityPlayer playerIn, EntityLivingBase entityIn, EnumHand hand) {
        return func_77973_b().func_111207_a(this, playerIn, entityIn, hand);
    }

    public Multimap<String, AttributeModifier> func_111283_C(EntityEquipmentSlot equipmentSlot) {
        // Ignores any AttributeModifiers list in the stack's tag, which Minecraft reads in place
        // of the item's own modifiers.
        return func_77973_b().getAttributeModifiers(equipmentSlot, this);
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(this.item, this.stackSize, this.itemDamage);
        if (this.stackTagCompound != null) copy.stackTagCompound = this.stackTagCompound.func_74737_b();
        return copy;
    }

    // whole stacks: count, item, metadata and tag
    public static boolean func_77989_b(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        return a.stackSize == b.stackSize && a.item == b.item && a.itemDamage == b.itemDamage && func_77970_a(a, b);
    }

    // tags only
    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a.func_190926_b() && b.func_190926_b()) return true;
        if (a.func_190926_b() || b.func_190926_b()) return false;
        if (a.stackTagCompound == null) return b.stackTagCompound == null;
        return a.stackTagCompound.equals(b.stackTagCompound);
    }

    public static boolean func_179545_c(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return !a.func_190926_b() && !b.func_190926_b() && a.item == b.item && a.itemDamage == b.itemDamage;
    }

    public boolean func_77969_a(ItemStack other) {
        return !other.func_190926_b() && this.item == other.item && this.itemDamage == other.itemDamage;
    }

    public boolean func_77942_o() {
        return !func_190926_b() && this.stackTagCompound != null;
    }

    @Nullable
    public NBTTagCompound func_77978_p() {
        return this.stackTagCompound;
    }

    public void func_77982_d(@Nullable NBTTagCompound nbt) {
        this.stackTagCompound = nbt;
    }

    public void func_77945_a(World worldIn, Entity entityIn, int inventorySlot, boolean isCurrentItem) {
        if (!func_190926_b()) this.item.func_77663_a(this, worldIn, entityIn, inventorySlot, isCurrentItem);
    }

    public int func_77988_m() {
        return func_77973_b().func_77626_a(this);
    }

    public void func_77974_b(World worldIn, EntityLivingBase entityLiving, int timeLeft) {
        func_77973_b().func_77615_a(this, worldIn, entityLiving, timeLeft);
    }

    public String func_82833_r() {
        NBTTagCompound display = this.stackTagCompound == null ? null : this.stackTagCompound.func_74775_l("display");
        // Only Name is read; Minecraft also falls back to a translated LocName entry before the
        // item's own name.
        if (display != null && display.func_150297_b("Name", 8)) return display.func_74779_i("Name");
        return func_77973_b().func_77653_i(this);
    }

    public ItemStack func_151001_c(String displayName) {
        if (this.stackTagCompound == null) this.stackTagCompound = new NBTTagCompound();
        if (!this.stackTagCompound.func_150297_b("display", 10)) this.stackTagCompound.func_74782_a("display", new NBTTagCompound());
        this.stackTagCompound.func_74775_l("display").func_74778_a("Name", displayName);
        return this;
    }

    public boolean func_82837_s() {
        return this.stackTagCompound != null && this.stackTagCompound.func_74775_l("display").func_150297_b("Name", 8);
    }

    public boolean func_77948_v() {
        return this.stackTagCompound != null && this.stackTagCompound.func_150297_b("ench", 9)
                && !this.stackTagCompound.func_150295_c("ench", 10).func_82582_d();
    }

    public ItemStack func_77979_a(int amount) {
        int i = Math.min(amount, this.stackSize);
        ItemStack split = this.func_77946_l();
        split.func_190920_e(i);
        this.func_190918_g(i);
        return split;
    }

    public int func_190916_E() {
        return func_190926_b() ? 0 : this.stackSize;
    }

    public void func_190920_e(int size) {
        this.stackSize = size;
    }

    public void func_190917_f(int quantity) {
        func_190920_e(this.stackSize + quantity);
    }

    public void func_190918_g(int quantity) {
        func_190917_f(-quantity);
    }

    @Override
    public String toString() {
        return this.stackSize + "x" + func_77973_b().func_77667_c(this) + "@" + this.itemDamage;
    }
}
