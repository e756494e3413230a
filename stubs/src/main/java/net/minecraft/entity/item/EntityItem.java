// Stand-in for Minecraft's EntityItem, written from this project's calls: a dropped stack that a
// player touching it picks up (Forge's pickup event) once its pickup delay is over. It does not fall.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class EntityItem extends Entity {
    private static final DataParameter<ItemStack> ITEM = EntityDataManager.func_187226_a(EntityItem.class, DataSerializers.field_187196_f);
    private int age;
    private int pickupDelay;
    private String thrower;
    public int lifespan = 6000;

    public EntityItem(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.25F, 0.25F);
    }

    public EntityItem(World worldIn, double x, double y, double z) {
        this(worldIn);
        this.func_70107_b(x, y, z);
        this.field_70177_z = (float) (Math.random() * 360.0D);
    }

    public EntityItem(World worldIn, double x, double y, double z, ItemStack stack) {
        this(worldIn, x, y, z);
        this.func_92058_a(stack);
    }

    @Override
    protected void func_70088_a() {
        this.func_184212_Q().func_187214_a(ITEM, ItemStack.field_190927_a);
    }

    public ItemStack func_92059_d() {
        return this.func_184212_Q().func_187225_a(ITEM);
    }

    public void func_92058_a(ItemStack stack) {
        this.func_184212_Q().func_187227_b(ITEM, stack);
    }

    public void func_174869_p() {
        this.pickupDelay = 10;
    }

    public void func_174867_a(int ticks) {
        this.pickupDelay = ticks;
    }

    public void func_145799_b(String thrower) {
        this.thrower = thrower;
    }

    @Override
    public void func_70071_h_() {
        if (this.func_92059_d().func_190926_b()) {
            this.func_70106_y();
            return;
        }
        super.func_70071_h_();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            --this.pickupDelay;
        }
        this.func_70091_d(net.minecraft.entity.MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
        this.field_70159_w *= 0.98D;
        this.field_70181_x *= 0.98D;
        this.field_70179_y *= 0.98D;
        // Expiry always kills the item; Forge posts ItemExpireEvent, whose handler can extend the
        // lifespan, and Minecraft counts age on both sides, skipping an age of -32768.
        if (!this.field_70170_p.field_72995_K && ++this.age >= this.lifespan) {
            this.func_70106_y();
        }
    }

    @Override
    public void func_70100_b_(EntityPlayer player) {
        if (this.field_70170_p.field_72995_K || this.pickupDelay > 0 || this.field_70128_L) {
            return;
        }
        // The event's allow result is ignored, no owner limit applies and no pickup animation or
        // statistic follows, unlike Forge and Minecraft.
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        ItemStack stack = this.func_92059_d();
        if (player.field_71071_by.func_70441_a(stack) || stack.func_190926_b()) {
            if (stack.func_190926_b()) {
                this.func_70106_y();
            }
        }
    }

    @Override
    public boolean func_70075_an() {
        return false;
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Health and Owner are not saved, unlike Minecraft.
        compound.func_74777_a("Age", (short) this.age);
        compound.func_74777_a("PickupDelay", (short) this.pickupDelay);
        compound.func_74768_a("Lifespan", this.lifespan);
        if (this.thrower != null) {
            compound.func_74778_a("Thrower", this.thrower);
        }
        compound.func_74782_a("Item", this.func_92059_d().func_77955_b(new NBTTagCompound()));
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        this.age = compound.func_74765_d("Age");
        this.pickupDelay = compound.func_74765_d("PickupDelay");
        if (compound.func_74764_b("Lifespan")) {
            this.lifespan = compound.func_74762_e("Lifespan");
        }
        if (compound.func_74764_b("Thrower")) {
            this.thrower = compound.func_74779_i("Thrower");
        }
        this.func_92058_a(new ItemStack(compound.func_74775_l("Item")));
        if (this.func_92059_d().func_190926_b()) {
            this.func_70106_y();
        }
    }
}
