// Stand-in for Minecraft's EntityItemFrame, written from this project's calls: holds one stack.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;

public class EntityItemFrame extends Entity {
    private static final DataParameter<ItemStack> ITEM = EntityDataManager.func_187226_a(EntityItemFrame.class, DataSerializers.field_187196_f);

    public EntityItemFrame(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 0.5F);
    }

    @Override
    protected void func_70088_a() {
        this.func_184212_Q().func_187214_a(ITEM, ItemStack.field_190927_a);
    }

    public ItemStack func_82335_i() {
        return this.func_184212_Q().func_187225_a(ITEM);
    }

    public void func_82334_a(ItemStack stack) {
        // The copy is not linked back to this frame, as Minecraft links it.
        ItemStack copy = stack.func_77946_l();
        copy.func_190920_e(Math.min(copy.func_190916_E(), 1));
        this.func_184212_Q().func_187227_b(ITEM, copy);
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Only the item is saved; Minecraft also saves its rotation and drop chance.
        if (!this.func_82335_i().func_190926_b()) {
            compound.func_74782_a("Item", this.func_82335_i().func_77955_b(new NBTTagCompound()));
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        if (compound.func_150297_b("Item", 10)) {
            this.func_82334_a(new ItemStack(compound.func_74775_l("Item")));
        }
    }
}
